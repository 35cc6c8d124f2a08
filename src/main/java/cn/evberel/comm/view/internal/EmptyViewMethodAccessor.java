package cn.evberel.comm.view.internal;

import android.view.View;

/**
 * Gives access to the empty view setter, including an internal variant that
 * bypasses subclass overrides of setEmptyView()
 */
public interface EmptyViewMethodAccessor {
	/**
	 * Sets the empty view while skipping any subclass override of setEmptyView(), so implementers
	 * can reach the base behaviour directly.
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * The public setter; subclasses may override it.
	 */
	public void setEmptyView(View emptyView);
}
