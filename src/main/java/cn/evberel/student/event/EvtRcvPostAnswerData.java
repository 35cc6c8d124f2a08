/*
 * Wraps one JSONObject, stored as given and returned by getParams.
 */
package cn.evberel.student.event;

import org.json.JSONObject;

public class EvtRcvPostAnswerData {
	
	private JSONObject params;
	
	public EvtRcvPostAnswerData(JSONObject params) {
		super();
		this.params = params;
	}
	public JSONObject getParams() {
		return params;
	}

}
