/*
 * Job that sends a phone string and a type value as a form to the phone-check service. It reads
 * RESULT_CODE from the JSON reply and posts an EvtGetCheckPhoneData on the default EventBus. The
 * event is code "0" with the DATA value as a string, or code "1" with an error message.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtGetCheckPhoneData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @description 检查手机号的数据
 */
public class CheckPhoneDataJob extends Job {

	private static final long serialVersionUID = -2478589594623701881L;

	private static final String PHSTRING = "phString";

	private static final String TYPE = "type";

	private String phString;

	private String type;

	public CheckPhoneDataJob(String phString, String type) {
		// Priority 1 and requireNetwork keep the job queued until the device is online.
		super(new Params(1).requireNetwork());
		this.phString = phString;
		this.type = type;

	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PHSTRING, this.phString);
		paramsMap.put(TYPE, this.type);
		String result = HttpUtil.postFormData(
				"http://www.lesson-hub.example/service/stuCheckPhone.jsp",
				paramsMap);
		Log.i("TEST", result);
		JSONObject d = new JSONObject(result);
		// Parsing and the RESULT_CODE lookup sit outside the try, so malformed JSON or a missing
		// code ends the job without an event.
		if (d.getString("RESULT_CODE").equals("0")) {
			try {
				// getString throws when DATA is absent, which sends control to the failure branch
				// below.
				String j = d.getString("DATA");
				// 获取到数据并返回
				EventBus.getDefault().post(
						new EvtGetCheckPhoneData("0",
								null, j));
			} catch (Exception e) {
				EventBus.getDefault().post(
						new EvtGetCheckPhoneData("1",
								"返回数据有误!", null));
			}
		} else {
			// The server's RESULT_ERROR is forwarded; if it is missing, the exception leaves onRun
			// unhandled.
			EventBus.getDefault().post(
					new EvtGetCheckPhoneData("1", d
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
