/*
 * Fetches a user's course list from a web service as a queued background job and posts an
 * EvtGetCoursesData event. onRun sends uId, stuId, lastId and firstId as form fields and reads
 * RESULT_CODE from the JSON reply. It posts the DATA array or an error message. Each posted event
 * carries the refresh flag derived from the paging ids.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtGetCoursesData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursesDataJob extends Job {
	private static final long serialVersionUID = -8259124343182494205L;
	private static final String PARAMS_UID = "uId";
	private static final String PARAMS_STUID = "stuId";
	private static final String PARAMS_LASTID = "lastId";
	private static final String PARAMS_FIRSTID = "firstId";
	private String uId;
	private String stuId;
	private String lastId;
	private String firstId;

	public CoursesDataJob(String uId, String stuId, String lastId,
			String firstId) {
		// Priority 1 with requireNetwork, so the queue holds the job until a connection exists.
		super(new Params(1).requireNetwork());
		this.uId = uId;
		this.stuId = stuId;
		this.lastId = lastId;
		this.firstId = firstId;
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
		paramsMap.put(PARAMS_UID, uId);
		paramsMap.put(PARAMS_STUID, stuId);
		paramsMap.put(PARAMS_LASTID, lastId);
		paramsMap.put(PARAMS_FIRSTID, firstId);

		String httpUrl = "http://www.studyportal.example/service/stuCourses.jsp";
		String data = HttpUtil.postFormData(httpUrl, paramsMap);
		Log.i("TEST", data);
		JSONObject d = new JSONObject(data);
		// On success a missing DATA array is reported as code "1" with a fixed message. Any other
		// code forwards the server's RESULT_ERROR.
		if (d.getString("RESULT_CODE").equals("0")) {// 如果发送成功
			try {
				JSONArray j = d.getJSONArray("DATA");
				EventBus.getDefault().post(
						new EvtGetCoursesData("0", null, j, isRefresh()));
			} catch (Exception e) {
				EventBus.getDefault().post(
						new EvtGetCoursesData("1", "验证通过,返回数据有误!", null,
								isRefresh()));
			}
		} else {
			EventBus.getDefault().post(
					new EvtGetCoursesData("1", d.getString("RESULT_ERROR"),
							null, isRefresh()));
		}
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// False ends the job after a throw instead of retrying.
		return false;
	}

	/**
	 * True when lastId is non-empty or firstId is null or empty. CoursesFragment's pull-down
	 * (null, null) gives true, while pull-up (null, "42") gives false, so the fragment appends.
	 */
	private boolean isRefresh() {
		if ((lastId != null && lastId.length() > 0)
				|| (firstId == null || firstId.length() <= 0)) {
			return true;
		}
		return false;
	}
}
