/*
 * Carries a result code, an error text, a JSONArray and a refresh flag, all fixed once the
 * constructor runs.
 */
package cn.evberel.student.event;

import org.json.JSONArray;

public class EvtGetSeachClaszGroupData {
	private String result_code;
	private String result_error;
	private boolean refresh;
	private JSONArray list = null;

	/**
	 * Unlike most of the list events, this constructor assigns the two result strings before the
	 * list. The parameter order is the same, so callers are unaffected.
	 */
	public EvtGetSeachClaszGroupData(String result_code, String result_error,
			JSONArray list, boolean refresh) {
		super();
		this.result_code = result_code;
		this.result_error = result_error;
		this.list = list;
		this.refresh = refresh;
	}

	public String getResult_code() {
		return result_code;
	}

	public String getResult_error() {
		return result_error;
	}

	public JSONArray getList() {
		return list;
	}

	public boolean isRefresh() {
		return refresh;
	}

}
