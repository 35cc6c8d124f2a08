package cn.evberel.student.event;

import org.json.JSONObject;

/**
 * Result event for joining a class group; the JSON object is read back through getData.
 */
public class EvtGetJoinGroupClaszData {
	private String result_code;
	private String result_error;
	private JSONObject data = null;
	public EvtGetJoinGroupClaszData(String result_code, String result_error,
			JSONObject data) {
		super();
		this.result_code = result_code;
		this.result_error = result_error;
		this.data = data;
	}
	public String getResult_code() {
		return result_code;
	}
	public String getResult_error() {
		return result_error;
	}
	/**
	 * Returns the data field passed to the constructor.
	 */
	public JSONObject getData() {
		return data;
	}
	
}
