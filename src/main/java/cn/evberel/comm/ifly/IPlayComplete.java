/*
 * Callback from AudioPlayer's playback thread when its data runs out.
 */
package cn.evberel.comm.ifly;

public interface IPlayComplete {
	void onPlayComplete();
}
