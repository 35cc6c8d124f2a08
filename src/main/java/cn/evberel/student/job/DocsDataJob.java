/*
 * Job that fetches one page of a lesson's document list. It posts the lesson id and the
 * lastId/firstId cursors to the docs service and parses the JSON reply. It then posts an
 * EvtGetDocsData on the default EventBus. The event carries code "0" with the DATA array, or code
 * "1" with a message, plus the isRefresh flag in both cases.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtGetDocsData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 获取讲义列表的数据
 */
public class DocsDataJob extends Job {

	private static final long serialVersionUID = -3086108066616442812L;

	private static final String PARAMS_LESSONID = "lessonId";

	private static final String PARAMS_LASTID = "lastId";

	private static final String PARAMS_FIRSTID = "firstId";

	private String lessonId;

	private String lastId;

	private String firstId;

	public DocsDataJob(String lessonId, String lastId, String firstId) {
		// Priority 1 with requireNetwork keeps the job waiting until a network is present.
		super(new Params(1).requireNetwork());
		this.lessonId = lessonId;
		this.lastId = lastId;
		this.firstId = firstId;
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_LESSONID, lessonId);
		paramsMap.put(PARAMS_LASTID, lastId);
		paramsMap.put(PARAMS_FIRSTID, firstId);
		String result = HttpUtil.postFormData(
				"http://www.lesson-hub.example/service/stuDocs.jsp", paramsMap);
		Log.i("TEST", result);
		JSONObject d = new JSONObject(result);
		// Parsing and the RESULT_CODE lookup are outside the try; their exceptions end the job
		// without an event, since shouldReRunOnThrowable returns false.
		if (d.getString("RESULT_CODE").equals("0")) {
			try {
				JSONArray j = d.getJSONArray("DATA");
				// 获取到数据并返回
				EventBus.getDefault().post(
						new EvtGetDocsData("0", null, j,
								isRefresh()));
			} catch (Exception e) {
				// Taken when DATA is missing or is not a JSON array.
				EventBus.getDefault().post(
						new EvtGetDocsData("1",
								"验证通过,返回数据有误!", null, isRefresh()));
			}
		} else {
			// Passes on the server's RESULT_ERROR; if that key is absent, the exception escapes.
			EventBus.getDefault().post(
					new EvtGetDocsData("1", d
							.getString("RESULT_ERROR"), null, isRefresh()));
		}
	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

	/**
	 * Example: lastId "3" with firstId "8" gives true; lastId "" with firstId "8" gives false;
	 * firstId null always gives true.
	 */
	private boolean isRefresh() {
		return ((lastId != null && lastId.length() > 0) || (firstId == null || firstId
				.length() <= 0));
	}

}
