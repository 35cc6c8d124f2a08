/*
 * Carries a result code, an error text, a JSONArray and a refresh flag, all set by the constructor
 * and exposed through getters.
 */
package cn.evberel.student.event;

import org.json.JSONArray;

public class EvtGetDocsData {
	private String result_code;
	private String result_error;
	private boolean refresh;
	/**
	 * This null is replaced in the constructor, so getList is null only if null was passed.
	 */
	private JSONArray list = null;
	public EvtGetDocsData(String result_code, String result_error,
			JSONArray list,boolean refresh) {
		super();
		this.list = list;
		this.result_code = result_code;
		this.result_error = result_error;
		this.refresh = refresh;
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
	public boolean isRefresh() {
		return refresh;
	}
	
	
}
