/*
 * Carries a result code, an error text, a JSONArray and a refresh flag, set once in the
 * constructor and read back through getters.
 */
package cn.evberel.student.event;

import org.json.JSONArray;

public class EvtGetPreviewItemsData {
	private String result_code;
	private String result_error;
	/**
	 * The refresh flag is passed through unchanged, and nothing in this class acts on it.
	 */
	private boolean refresh;
	private JSONArray list = null;
	public EvtGetPreviewItemsData(String result_code, String result_error,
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
