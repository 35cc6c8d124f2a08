package cn.evberel.student.event;

/**
 * Result event for a password reset; the payload is read through getData.
 */
public class EvtResetPwdData {
	private String result_code;
	private String result_error;
	private String data;
	public EvtResetPwdData(String result_code, String result_error, String data) {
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
	public String getData() {
		return data;
	}
	
	

}
