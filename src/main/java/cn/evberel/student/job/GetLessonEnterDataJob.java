/*
 * Job that posts a lesson id to the lesson-enter service and hands the DATA object, re-serialized
 * with toString, to a caller-supplied CallBack instead of the EventBus. The callbacks run on the
 * job's worker thread. onError is reached on a failure code, on a missing DATA object, and through
 * onCancel.
 */
package cn.evberel.student.job;

import cn.evberel.comm.utils.HttpUtil;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 功能:获取讲课页面数据的Job
 */
public class GetLessonEnterDataJob extends Job {
	private static final long serialVersionUID = -3887004408522220943L;

	private static final String PARAMS_LESSONID = "lessonId";

	private String lessonId;

	private CallBack callback;

	public GetLessonEnterDataJob(String lessonId, CallBack callback) {
		// Priority 1 and requireNetwork hold the job until the device is online.
		super(new Params(1).requireNetwork());
		this.lessonId = lessonId;
		this.callback = callback;
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_LESSONID, lessonId);
		String result = HttpUtil.postFormData(
				"http://www.lesson-hub.example/service/stuGetLessonEnter.jsp",
				paramsMap);
		JSONObject d = new JSONObject(result);
		if (d.getString("RESULT_CODE").equals("0")) {
			try {
				JSONObject l = d.getJSONObject("DATA");
				// If onSuccess itself throws, the catch below also calls onError, so the caller
				// can receive both calls.
				callback.onSuccess(l.toString());
			} catch (Exception e) {
				callback.onError();
			}
		} else {
			callback.onError();
		}
	}

	@Override
	protected void onCancel() {
		// With shouldReRunOnThrowable returning false, an exception that escapes onRun, such as
		// unparsable JSON, leads here, so the caller still gets onError.
		callback.onError();
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

	public interface CallBack {
		void onSuccess(String result);

		void onError();
	}
}
