package cn.evberel.student.activity;

/**
 * 状态通知监听
 */
public interface StatusListener {
	
	/**
	 * 通知状态，需要各子类自己按照通知事项实现自己的逻辑
	 */
	public int notifyStatus(int notification);
	
}
