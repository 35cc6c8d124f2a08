/*
 * Holds a result code, an error text and a JSONArray, all given to the constructor. With no
 * setters they stay fixed, and getList returns the stored reference.
 */
package cn.evberel.student.event;

import org.json.JSONArray;

public class EvtGetTeaClaszs {
	private String result_code;
	private String result_error;
	private JSONArray list = null;
	public EvtGetTeaClaszs(String result_code, String result_error,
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
