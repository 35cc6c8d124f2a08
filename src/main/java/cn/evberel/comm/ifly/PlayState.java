package cn.evberel.comm.ifly;

/**
 * 播放标志
 */
public interface PlayState {
	/**
	 * 未初始化
	 */
	int MPS_UNINIT = 0;

	/**
	 * 准备状态
	 */
	int MPS_PREPARE = 1;

	/**
	 * 播放状态
	 */
	int MPS_PLAYING = 2;

	/**
	 * 暂停状态
	 */
	int MPS_PAUSE = 3;

	/**
	 * 停止状态
	 */
	int MPS_STOP = 4;
}
