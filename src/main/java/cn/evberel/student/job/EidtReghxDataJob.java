/*
 * Job that posts a user name to the edit service and reports the result as an EvtGetEidtReghxData
 * on the default EventBus. Code "0" comes with a fixed success message and the DATA text, and code
 * "1" with a fixed failure message.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtGetEidtReghxData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @description 修改注册号的Job
 */
public class EidtReghxDataJob extends Job {

	private static final long serialVersionUID = -8607212098720301542L;

	private static final String UNAME = "uname";

	private String uname;

	public EidtReghxDataJob(String uname) {
		// Priority 1, and requireNetwork holds the job until online.
		super(new Params(1).requireNetwork());
		this.uname = uname;

	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(UNAME, this.uname);
		String result = HttpUtil.postFormData(
				"http://www.lesson-hub.example/service/stuEidtReghx.jsp",
				paramsMap);
		Log.i("TEST", result);
		// Invalid JSON or a missing RESULT_CODE throws outside the try and ends the job without an
		// event.
		JSONObject d = new JSONObject(result);
		if (d.getString("RESULT_CODE").equals("0")) {
			try {
				// optString does not throw on a missing DATA key, so any code "0" reply is
				// reported as success.
				String j = d.optString("DATA");
				// 获取到数据并返回
				EventBus.getDefault().post(
						new EvtGetEidtReghxData("0",
								"注册成功！", j));
			} catch (Exception e) {
				EventBus.getDefault().post(
						new EvtGetEidtReghxData("1",
								"注册未完成！", null));
			}
		} else {
			// Any non-zero code gets a fixed network-failure message, and the server's
			// RESULT_ERROR is not read.
			EventBus.getDefault()
					.post(
							new EvtGetEidtReghxData("1",
									"注册未完成,请检查网络连接!", null));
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
