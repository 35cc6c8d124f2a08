/*
 * Carries only a result code and an error text, with no payload. Both are fixed at construction.
 */
package cn.evberel.student.event;

public class EvtPostLessonAnswersData {
	private String result_code;
	private String result_error;

	public EvtPostLessonAnswersData(String result_code, String result_error) {
		super();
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
