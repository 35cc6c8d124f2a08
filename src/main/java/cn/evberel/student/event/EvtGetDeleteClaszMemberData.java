/*
 * Holds a result code, an error text and a String payload, all fixed at construction.
 */
package cn.evberel.student.event;

public class EvtGetDeleteClaszMemberData {
	private String result_code;
	private String result_error;
	/**
	 * The constructor always overwrites this initializer with its data argument.
	 */
	private String data = null;
	public EvtGetDeleteClaszMemberData(String result_code, String result_error,
			String data) {
		super();
		this.data = data;
		this.result_code = result_code;
		this.result_error = result_error;
	}
	public String getData() {
		return data;
	}
	public String getResult_code() {
		return result_code;
	}
	public String getResult_error() {
		return result_error;
	}
	
	
}
