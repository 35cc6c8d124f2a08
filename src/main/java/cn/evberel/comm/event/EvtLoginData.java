/*
 * Carries one login outcome, a code string and a message, which LoginJob posts on the event bus;
 * both are set once in the constructor and only read afterwards.
 */
package cn.evberel.comm.event;

/**
 * 登录结果："0"成功，"1"失败及失败信息
 */
public class EvtLoginData {
	private String result_code;
	private String result_error;

	public EvtLoginData(String result_code, String result_error) {
		this.result_code = result_code;
		this.result_error = result_error;
	}

	public String getResult_code() {
		return result_code;
	}

	public String getResult_error() {
		return result_error;
	}
}
