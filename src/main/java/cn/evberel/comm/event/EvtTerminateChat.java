/*
 * Holds the list of user names passed to the constructor and returns that same reference from its
 * getter.
 */
package cn.evberel.comm.event;

import java.util.List;

public class EvtTerminateChat {

	private List<String> usernameList;

	public EvtTerminateChat(List<String> usernameList) {
		this.usernameList = usernameList;
	}

	public List<String> getUsernameList() {
		return usernameList;
	}
}
