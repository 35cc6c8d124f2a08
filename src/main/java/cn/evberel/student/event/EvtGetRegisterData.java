/*
 * Holds a result code, an error text and a User object, all fixed at construction. getUser hands
 * back the stored reference, so edits to that User are shared with anyone else holding it.
 */
package cn.evberel.student.event;

import cn.evberel.comm.model.User;

/**
 * Result event for registration; the user is read back through getUser.
 */
public class EvtGetRegisterData {
	private String result_code;
	private String result_error;
	private User user;
	/**
	 * The user is stored as given, and a null user stays null.
	 */
	public EvtGetRegisterData(String result_code, String result_error, User user) {
		super();
		this.result_code = result_code;
		this.result_error = result_error;
		this.user = user;
	}
	public String getResult_code() {
		return result_code;
	}
	public String getResult_error() {
		return result_error;
	}
	public User getUser() {
		return user;
	}
	
}
