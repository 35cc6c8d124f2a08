/*
 * Audio format for AudioTrack: channel config, sample rate and encoding constant.
 */
package cn.evberel.comm.ifly;

public class AudioParam {
	public int mChannel,mFrequency,mSampBit;
}
