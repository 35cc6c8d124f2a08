/*
 * Holds a result code and an item id. Unlike most classes in this package it has setters, so
 * either value can be replaced after construction.
 */
package cn.evberel.student.event;

public class EvtRcvPostEmChat {
	private String result_code;
	private String itemId;

	public EvtRcvPostEmChat(String result_code, String itemId) {
		super();
		this.result_code = result_code;
		this.itemId = itemId;
	}

	public String getResult_code() {
		return result_code;
	}

	
	/**
	 * A replaced value is seen by every other holder of this same instance.
	 */
	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public String getItemId() {
		return itemId;
	}

	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

}
