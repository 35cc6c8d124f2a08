/*
 * Streams a PCM byte array through an AudioTrack on a background thread. Callers run
 * setDataSource, then prepare to create the track, then play, pause or stop; release frees the
 * track. play starts a PlayAudioThread, and pause and stop raise mThreadExitFlag and join it. The
 * thread writes chunks from mPlayOffset, shares mData and the offset with the caller, and calls
 * onPlayComplete when the data ends. Each state change is posted to the Handler.
 */
package cn.evberel.comm.ifly;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 录音播放器
 */
public class AudioPlayer implements IPlayComplete {
	/**
	 * The Handler message's what value; msg.obj carries the new PlayState int.
	 */
	public static final int STATE_MSG_ID = 16;
	
	/**
	 * Called at the end of every playback-thread run, including after pause or stop, so it must be
	 * set before play.
	 */
	OnCompleteListener listener;
	
	/**
	 * 初始化完成标志,只有初始化完成设置资源成功后才能播放
	 */
	private boolean mBReady = false;

	private AudioParam mAudioParam;

	private byte[] mData;

	/**
	 * Stays 0 until prepare runs, and in that case getPlayerTime returns 1.
	 */
	private int minBufSize = 0;

	private AudioTrack mAudioTrack;

	private volatile PlayAudioThread mPlayAudioThread;

	private volatile boolean mThreadExitFlag = false;

	/**
	 * 一次播放的最小数据长度
	 */
	private int mPrimePlaySize = 0;

	/**
	 * 播放偏移位置
	 */
	private int mPlayOffset = 0;

	/**
	 * 播放状态监听器
	 */
	private Handler mHandler;

	/**
	 * 播放状态
	 */
	private int mPlayState = PlayState.MPS_UNINIT;

	public AudioPlayer(Handler handler, AudioParam audioParam) {
		mHandler = handler;
		mAudioParam = audioParam;
	}

	/**
	 * 获取pcm格式的音频文件数据
	 * 
	 * @param pcmfile
	 *            需要获取播放数据的文件路径
	 * @return 音频数据
	 */
	public byte[] getPCMData(String pcmfile) {
		byte[] buffer = null;
		File file = new File(pcmfile);
		if (file == null)
			return null;

		FileInputStream inStream;
		try {
			inStream = new FileInputStream(file);
			if (inStream == null)
				return null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		long size = file.length();
		// The whole file is loaded into memory, and its length is narrowed to int.
		buffer = new byte[(int) size];
		try {
			inStream.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buffer;
	}

	/**
	 * 设置播放数据资源
	 */
	public void setDataSource(byte[] data) {
		// A null input becomes an empty array: the thread then computes size min(p, 0-0)=0, writes
		// nothing, sees 0>=0 and completes.
		mData = data;
		if (mData == null)
			mData = new byte[0];

	}

	private void createAudioTrack() throws Exception {
		// 获得构建对象的最小缓冲区大小
		minBufSize = AudioTrack.getMinBufferSize(mAudioParam.mFrequency,
				mAudioParam.mChannel, mAudioParam.mSampBit);
		// Each write sends twice the minimum buffer; with a minimum of 4096, chunks are 8192
		// bytes.
		mPrimePlaySize = minBufSize * 2;

		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				mAudioParam.mFrequency, mAudioParam.mChannel,
				mAudioParam.mSampBit, minBufSize, AudioTrack.MODE_STREAM);
	}

	/**
	 * 播放前准备工作
	 */
	public boolean prepare() {
		// setDataSource must run first. The track is created only once, so a repeated prepare
		// returns true without rebuilding it.
		if (mData == null || mAudioParam == null)
			return false;

		if (!mBReady) {
			try {
				createAudioTrack();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			mBReady = true;
			setPlayState(PlayState.MPS_PREPARE);
		}

		return true;
	}

	/**
	 * 停止播放并释放资源
	 */
	public boolean release() {
		// The thread is stopped before the track is released, so it is never writing to a released
		// track.
		stop();
		releaseAudioTrack();

		mBReady = false;
		setPlayState(PlayState.MPS_UNINIT);
		return true;
	}

	private void releaseAudioTrack() {
		if (null != mAudioTrack) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}

	/**
	 * 开始播放
	 */
	public boolean play() {
		if (!mBReady)
			return false;

		// Treating STOP as PREPARE makes play after stop restart from offset 0.
		if (mPlayState == PlayState.MPS_STOP)
			mPlayState = PlayState.MPS_PREPARE;

		// In PLAYING or UNINIT no case matches, so play does nothing but still returns true.
		switch (mPlayState) {
		case PlayState.MPS_PAUSE:
			setPlayState(PlayState.MPS_PLAYING);
			startThread();
			break;
		case PlayState.MPS_PREPARE:
			mPlayOffset = 0;
			setPlayState(PlayState.MPS_PLAYING);
			startThread();
			break;
		}

		return true;
	}

	/**
	 * 暂停播放
	 */
	public boolean pause() {
		if (!mBReady)
			return false;

		if (mPlayState == PlayState.MPS_PLAYING) {
			// PAUSE is set before the join, so a concurrent onPlayComplete keeps it instead of
			// switching to STOP.
			setPlayState(PlayState.MPS_PAUSE);
			stopThread();
		}

		return true;
	}

	/**
	 * 停止播放
	 */
	public boolean stop() {
		if (!mBReady)
			return false;

		setPlayState(PlayState.MPS_STOP);
		stopThread();
		return true;
	}

	/**
	 * Synchronized because both the caller thread and the playback thread change the state.
	 */
	private synchronized void setPlayState(int state) {
		mPlayState = state;
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(STATE_MSG_ID);
			msg.obj = mPlayState;
			msg.sendToTarget();
		}
	}

	private void startThread() {
		if (null == mPlayAudioThread) {
			mThreadExitFlag = false;
			mPlayAudioThread = new PlayAudioThread();
			mPlayAudioThread.start();
		}
	}

	/**
	 * Raises the exit flag and waits while the running thread finishes its current write, stops the
	 * track and calls the listener, so a new thread or a release never meets it still writing.
	 */
	private void stopThread() {
		// A local copy is taken because onPlayComplete on the playback thread may null the field
		// meanwhile.
		PlayAudioThread thread = mPlayAudioThread;
		if (null != thread) {
			mThreadExitFlag = true;
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mPlayAudioThread = null;
		}
	}

	@Override
	public void onPlayComplete() {
		// Clearing the reference lets startThread create a fresh thread on the next play.
		mPlayAudioThread = null;
		if (mPlayState != PlayState.MPS_PAUSE) {
			setPlayState(PlayState.MPS_STOP);
		}
	}

	/**
	 * 播放线程
	 */
	class PlayAudioThread extends Thread {

		@Override
		public void run() {
			// Runs on every start, because the previous run stopped the track.
			mAudioTrack.play();
			while (!mThreadExitFlag) {
				try {

					// the last chunk may be shorter than mPrimePlaySize
					int size = Math.min(mPrimePlaySize, mData.length - mPlayOffset);
					mAudioTrack.write(mData, mPlayOffset, size);
					mPlayOffset += size;

				} catch (Exception e) {
					e.printStackTrace();
					onPlayComplete();
					break;
				}

				if (mPlayOffset >= mData.length) {
					onPlayComplete();
					break;
				}
			}

			if (mAudioTrack != null) {
				mAudioTrack.stop();
			}
			listener.onPlayCompletel(mAudioTrack);
		}
	}

	public interface OnCompleteListener {
		public void onPlayCompletel(AudioTrack audioTrack);
	}

	public void setCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Both divisions are integer: 100000/4096=24, 24/20=1, and ceil(1)+1 gives 2.
	 */
	public int getPlayerTime() {
		if (mData != null && minBufSize != 0)
			return (int) Math.ceil(mData.length / minBufSize / 20) + 1;
		else 
			return 1;
	}
}
