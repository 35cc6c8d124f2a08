/*
 * Passes an answer card's score and answers to HttpUtil.postFormData and reports the outcome as an
 * EvtPostAfterAnswersData event. RESULT_CODE "0" gives code "0"; any other code gives "1" with a
 * fixed failure message instead of the server's error. Network and parsing failures are caught
 * inside onRun and post code "1" with a message asking the user to check the connection.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtPostAfterAnswersData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述：课后答题卡提交
 */
public class AfterAnswerCardPostJob extends Job {

	private static final long serialVersionUID = -3887004408522220943L;
	private static final String PARAMS_SCORE = "score";
	private static final String PARAMS_ANSWERS = "answers";
	/**
	 * Both are passed through as form values unchanged.
	 */
	private String score;
	private String answers;

	public AfterAnswerCardPostJob(String score, String answers) {
		super(new Params(1).requireNetwork());
		this.score = score;
		this.answers = answers;
	}

	// Called in the UI thread.
	@Override
	public void onAdded() {

	}// Called in the JobQueue thread. Do the heavy task in this method.

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_SCORE, score);
		paramsMap.put(PARAMS_ANSWERS, answers);
		// Every exception is caught here, so onRun does not throw for request or parse failures,
		// and each of those paths still posts an event.
		try {
			String content = HttpUtil.postFormData("http://www.studyhub.example/service/stuPostScoreAnswers.jsp", paramsMap);
			Log.i("TEST", content);
			JSONObject jsonObj = new JSONObject(content);
			if (jsonObj.getString("RESULT_CODE").equals("0")) {
				EventBus.getDefault().post(new EvtPostAfterAnswersData("0", "答题卡提交成功!"));
			} else {
				EventBus.getDefault().post(new EvtPostAfterAnswersData("1", "答题卡提交失败!"));
			}
		} catch(Exception e) {
			EventBus.getDefault().post(new EvtPostAfterAnswersData("1", "答题卡提交失败,请检查网络连接!"));
		}
	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
}
