/*
 * Holds a result code, an error text and a JSONArray, all set by the constructor and with no
 * setters.
 */
package cn.evberel.student.event;

import org.json.JSONArray;

public class EvtGetAnswerCardData {
	private String result_code;
	private String result_error;
	/**
	 * The constructor overwrites this null initializer, so getList is null only when the caller
	 * passed null.
	 */
	private JSONArray list = null;
	public EvtGetAnswerCardData(String result_code, String result_error,
			JSONArray list) {
		super();
		this.list = list;
		this.result_code = result_code;
		this.result_error = result_error;
	}
	public JSONArray getList() {
		return list;
	}
	public String getResult_code() {
		return result_code;
	}
	public String getResult_error() {
		return result_error;
	}
	
}
