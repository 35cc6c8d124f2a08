/*
 * Submits a score and its answers string as a form POST and posts an EvtPostPreviewAnswersData
 * with only a code and a message. Unlike the sibling jobs, every step sits inside one try, so any
 * failure still reaches subscribers as an event.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtPostPreviewAnswersData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class PreviewAnswerCardPostJob extends Job {
	private static final long serialVersionUID = -3887004408522220943L;

	private static final String PARAMS_SCORE = "score";
	private static final String PARAMS_ANSWERS = "answers";

	private String score;
	private String answers;

	public PreviewAnswerCardPostJob(String score,String answers) {
		super(new Params(1).requireNetwork());
		this.score = score;
		this.answers = answers;
	}

	@Override
	public void onAdded() {
	}

	@Override
	protected void onCancel() {
	}

	@Override
	public void onRun() throws Throwable {

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_SCORE, score);
		paramsMap.put(PARAMS_ANSWERS, answers);
		// Catching everything here means an HTTP error, bad JSON or a missing RESULT_CODE all
		// become code "1" with the network message instead of escaping onRun.
		try {
			String result = HttpUtil.postFormData("http://www.study-portal.example/service/stuPostScoreAnswers.jsp",
					paramsMap);
			Log.i("TEST", result);
			JSONObject d = new JSONObject(result);
			// Only an exact "0" counts as success; any other code posts "1" with the
			// submission-failed text.
			if (d.getString("RESULT_CODE").equals("0")) {
				EventBus.getDefault().post(new EvtPostPreviewAnswersData("0","答题卡提交成功"));
			} else {
				EventBus.getDefault().post(new EvtPostPreviewAnswersData("1","答题卡提交失败!"));
			}
		} catch (Exception e) {
			EventBus.getDefault().post(new EvtPostPreviewAnswersData("1","答题卡提交失败,请检查网络连接!"));
		}
	}

	/**
	 * Retry is disabled, though the broad catch above means onRun rarely throws at all.
	 */
	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

}
