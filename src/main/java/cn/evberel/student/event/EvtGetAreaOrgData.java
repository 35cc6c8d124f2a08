/*
 * Carries a result code, an error text and a JSONArray together with three strings (name, parentId
 * and orgId), all fixed at construction.
 */
package cn.evberel.student.event;

import org.json.JSONArray;

public class EvtGetAreaOrgData {
	private String result_code;
	private String result_error;
	private JSONArray list = null;
	private String name;
	private String parentId;
	private String orgId;
	/**
	 * After the two result strings, the order is list, name, parentId, orgId. Swapping the three
	 * adjacent String parameters still compiles, so callers must keep this order.
	 */
	public EvtGetAreaOrgData(String result_code, String result_error,
			JSONArray list,String name,String parentId,String orgId) {
		super();
		this.list = list;
		this.result_code = result_code;
		this.result_error = result_error;
		this.name = name;
		this.parentId = parentId;
		this.orgId = orgId;
	}
	public String getOrgId() {
		return orgId;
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
	public String getName() {
		return name;
	}
	public String getParentId() {
		return parentId;
	}
	
	
}
