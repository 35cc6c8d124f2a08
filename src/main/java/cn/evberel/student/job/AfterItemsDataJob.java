/*
 * Job that posts a user id, a lesson id, a catalog id and two paging cursors as a form to the
 * preview-items service and parses the JSON reply. It reports the outcome on the default EventBus
 * as an EvtGetAfterItemsData. The event carries a status code ("0" on success, "1" on failure), a
 * message or null, the DATA array or null, and the refresh flag that isRefresh derives from the
 * cursors.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtGetAfterItemsData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 获取课后练习列表的数据
 */
public class AfterItemsDataJob extends Job {

	private static final long serialVersionUID = -3887004408522220943L;

	private static final String PARAMS_STUID = "uId";

	private static final String PARAMS_LESSONID = "lessonId";

	private static final String PARAMS_CATDIRID = "catdirId";

	private static final String PARAMS_LASTID = "lastId";

	private static final String PARAMS_FIRSTID = "firstId";

	private String uId;

	private String lessonId;

	private String catdirId;

	private String lastId;

	private String firstId;

	public AfterItemsDataJob(String uId, String lessonId, String catdirId,
			String lastId, String firstId) {
		// Priority 1 with requireNetwork makes the queue hold the job until a connection exists.
		super(new Params(1).requireNetwork());
		this.uId = uId;
		this.lessonId = lessonId;
		this.catdirId = catdirId;
		this.lastId = lastId;
		this.firstId = firstId;
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_STUID, uId);
		paramsMap.put(PARAMS_LESSONID, lessonId);
		paramsMap.put(PARAMS_CATDIRID, catdirId);
		paramsMap.put(PARAMS_LASTID, lastId);
		paramsMap.put(PARAMS_FIRSTID, firstId);
		String result = HttpUtil.postFormData(
				"http://www.lesson-hub.example/service/stuPreviewItems.jsp",
				paramsMap);
		Log.i("TEST", result);
		JSONObject d = new JSONObject(result);
		// A reply without RESULT_CODE throws here, outside the try; because shouldReRunOnThrowable
		// returns false, the job then ends without posting any event.
		if (d.getString("RESULT_CODE").equals("0")) {
			try {
				JSONArray j = d.getJSONArray("DATA");
				// 获取到数据并返回
				EventBus.getDefault().post(
						new EvtGetAfterItemsData("0",
								null, j, isRefresh()));
			} catch (Exception e) {
				// Reached when DATA is absent or is not a JSON array.
				EventBus.getDefault().post(
						new EvtGetAfterItemsData("1",
								"返回数据有误!", null, isRefresh()));
			}
		} else {
			// Forwards the server's RESULT_ERROR text; if that key is missing, the JSONException
			// escapes onRun.
			EventBus.getDefault().post(
					new EvtGetAfterItemsData("1", d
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
	 * Examples: lastId "" with firstId "42" gives false, and lastId "7" with firstId "42" gives
	 * true.
	 */
	private boolean isRefresh() {
		return ((lastId != null && lastId.length() > 0) || (firstId == null || firstId
				.length() <= 0));
	}

}
