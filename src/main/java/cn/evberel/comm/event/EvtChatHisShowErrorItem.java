/*
 * Immutable holder for one boolean flag, set in the constructor and read through its getter.
 */
package cn.evberel.comm.event;

public class EvtChatHisShowErrorItem {

	private boolean disconnected;

	public EvtChatHisShowErrorItem(boolean disconnected) {
		this.disconnected = disconnected;
	}

	public boolean isDisconnected() {
		return disconnected;
	}

}
