/*
 * A base for a vertical layout that puts a subclass-made content view between a header and a
 * footer LoadingLayout. onInterceptTouchEvent watches gestures bound for the content and starts a
 * drag once the finger passes the touch slop toward an end that the mode allows and the subclass
 * reports as reached. From then on it takes the gesture, and onTouchEvent switches the label
 * between pull and release. The label reads release once half the finger travel reaches 60 dp.
 * Releasing past that point sets refreshing, shows the refreshing text and calls the listener.
 * Every touch is swallowed until the owner calls onRefreshComplete, which clears the state and
 * hides both ends.
 */
package cn.evberel.comm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.student.R;

/**
 * 下拉刷新、上拉加载的基类：在内容视图的顶端下拉或在底端上拉，松开后通知监听器
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		/** 只能下拉刷新 */
		PULL_DOWN_TO_REFRESH,
		/** 只能上拉加载 */
		PULL_FROM_END,
		/** 都可以 */
		BOTH;

		/**
		 * Used both on ACTION_DOWN, to decide whether to claim the gesture at all, and in
		 * startDragging to decide which end may start.
		 */
		boolean permitsPullFromStart() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * 刷新提示的文字
	 */
	public static interface ILoadingLayout {
		public void setLastUpdatedLabel(CharSequence label);
	}

	/** 拉动距离与手指移动距离之比 */
	private static final float FRICTION = 2.0f;

	/**
	 * Defaults to pull-down only, so pulling up from the bottom does nothing until setMode changes
	 * it.
	 */
	private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	private final T refreshableView;
	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	/**
	 * The finger must move past this many pixels before a drag starts, so taps and small jitter
	 * still reach the content.
	 */
	private final int touchSlop;
	/**
	 * 60 dp in pixels. At density 2 this is 120 px, which with FRICTION 2 means 240 px of finger
	 * travel.
	 */
	private final int refreshDistance;

	private float initialY;
	/** 正在拉动的一端：null未拉动，headerLayout下拉，footerLayout上拉 */
	private LoadingLayout dragging;
	/**
	 * True from a release past the threshold until onRefreshComplete. While it is set, both touch
	 * handlers consume everything.
	 */
	private boolean refreshing;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		// This runs from the base constructor, before any field of the subclass is initialized, so
		// createRefreshableView must not depend on them.
		refreshableView = createRefreshableView(context, attrs);
		headerLayout = new LoadingLayout(context, R.string.pull_to_refresh_pull_label);
		footerLayout = new LoadingLayout(context, R.string.pull_to_refresh_from_bottom_pull_label);
		// Height 0 with weight 1 lets the content take all the space left by the header and
		// footer.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addLoadingLayouts(headerLayout, footerLayout);
	}

	/**
	 * 创建可刷新的内容视图
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 内容视图是否已在顶端
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * 内容视图是否已在底端
	 */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * 放置刷新提示，默认放在内容视图的上下
	 */
	protected void addLoadingLayouts(View header, View footer) {
		// Index 0 places the header above the content; the footer is appended after it.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * Setting either kind of listener clears the other, so at most one is called.
	 */
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	/**
	 * Each call returns a new proxy; the label goes to both ends and shows on their next show only
	 * if it is non-empty.
	 */
	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				headerLayout.setLastUpdatedLabel(label);
				footerLayout.setLastUpdatedLabel(label);
			}
		};
	}

	/**
	 * 刷新完成，收起提示
	 */
	public void onRefreshComplete() {
		refreshing = false;
		dragging = null;
		headerLayout.hide();
		footerLayout.hide();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			dragging = null;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragging(event.getY() - initialY);
			break;
		}
		// Returning true once a drag has begun takes the rest of the gesture from the content, and
		// later moves arrive at onTouchEvent.
		return dragging != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			dragging = null;
			// A touch arrives here on DOWN when no child took it. Claiming it only if some pull
			// direction is allowed keeps the later moves coming.
			return mode.permitsPullFromStart() || mode.permitsPullFromEnd();
		case MotionEvent.ACTION_MOVE:
			if (dragging == null) {
				// The drag may not have started during intercept, for example when the touch came
				// straight here, so each move retries.
				startDragging(event.getY() - initialY);
			}
			if (dragging != null) {
				// Example with refreshDistance 120: a finger 250 px from initialY gives 125, which
				// is 120 or more, so the release label shows.
				dragging.showPull(pullDistance(event) >= refreshDistance);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// The distance is measured at the lift position, so pulling back under the threshold
			// before lifting cancels the refresh.
			if (dragging != null && pullDistance(event) >= refreshDistance) {
				refreshing = true;
				dragging.showRefreshing();
				callRefreshListener(dragging == headerLayout);
			} else {
				// Any drag that does not trigger a refresh is cleared and both ends are hidden.
				onRefreshComplete();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			return true;
		}
		return false;
	}

	private void startDragging(float dy) {
		// A positive dy means the finger moved down, which pulls the header. The checks only ever
		// set dragging; it is cleared on DOWN or in onRefreshComplete.
		if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
			dragging = headerLayout;
		} else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
			dragging = footerLayout;
		}
	}

	private float pullDistance(MotionEvent event) {
		// The absolute value makes upward footer pulls positive too, so both ends share one
		// threshold.
		return Math.abs(event.getY() - initialY) / FRICTION;
	}

	/**
	 * If no listener is set, nothing is notified and refreshing stays true until onRefreshComplete
	 * is called.
	 */
	private void callRefreshListener(boolean fromStart) {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * 一端的刷新提示：状态文字和最后更新时间，不拉动时不占空间
	 */
	private static class LoadingLayout extends LinearLayout {
		/**
		 * A string resource id shown while the pull is still short of the threshold.
		 */
		private final int pullLabel;
		private final TextView stateText;
		private final TextView updatedText;

		LoadingLayout(Context context, int pullLabel) {
			super(context);
			this.pullLabel = pullLabel;
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL);
			stateText = new TextView(context);
			updatedText = new TextView(context);
			addView(stateText);
			addView(updatedText);
			// Starts with both texts GONE, so the wrap_content end takes no height.
			hide();
		}

		void showPull(boolean release) {
			stateText.setText(release ? R.string.pull_to_refresh_release_label : pullLabel);
			show();
		}

		void showRefreshing() {
			stateText.setText(R.string.pull_to_refresh_refreshing_label);
			show();
		}

		void setLastUpdatedLabel(CharSequence label) {
			updatedText.setText(label);
		}

		private void show() {
			stateText.setVisibility(VISIBLE);
			// The last-updated line appears only when it has text.
			updatedText.setVisibility(updatedText.length() > 0 ? VISIBLE : GONE);
		}

		void hide() {
			stateText.setVisibility(GONE);
			updatedText.setVisibility(GONE);
		}
	}
}
