/*
 * Job that parses a JSON result and posts an EvtGetAnswerCardData on the default EventBus with a
 * status code and a message. Neither the success event nor the failure event carries a data
 * payload; the third argument is always null.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.student.event.EvtGetAnswerCardData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @description 答题卡数据的Job
 */
public class AnswerCardDataJob extends Job {

	private static final long serialVersionUID = -303618854377038472L;

	private static final String PARAMS_INFO = "info";

	private String info;

	public AnswerCardDataJob(String info) {
		// Priority 1 with requireNetwork means the queue runs this only while online.
		super(new Params(1).requireNetwork());
		this.info = info;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_INFO, this.info);
		String result = "";
		Log.i("TEST", result);
		JSONObject d = new JSONObject(result);
		// A missing RESULT_CODE throws outside the try and ends the job with no event, since
		// reruns are disabled.
		if (d.getString("RESULT_CODE").equals("0")) {
			try {
				// 获取到数据并返回
				EventBus.getDefault()
						.post(new EvtGetAnswerCardData(
								"0", null, null));
			} catch (Exception e) {
				EventBus.getDefault().post(
						new EvtGetAnswerCardData("1",
								"验证通过,返回数据有误!", null));
			}
		} else {
			// Non-zero codes pass the server's RESULT_ERROR text through as the message.
			EventBus.getDefault().post(
					new EvtGetAnswerCardData("1", d
							.getString("RESULT_ERROR"), null));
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
