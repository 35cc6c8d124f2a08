/*
 * Declares one callback that tells implementers playback has completed.
 */
package cn.evberel.student.listener;

public interface PlayerCompleteListener {
	public void onPlayerComplete();
}
