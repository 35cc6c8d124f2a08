/*
 * Job that loads one level of an organization tree. It posts a parentId to the area-org service
 * and parses the JSON reply. From DATA it takes the "current" node's name and id, the child "list"
 * array, and DATA's own parentId. It posts all of these in an EvtGetAreaOrgData on the default
 * EventBus, or code "1" with nulls on failure.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtGetAreaOrgData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 获取组织机构列表的job
 */
public class GetAreaOrgDataJob extends Job {

	private static final long serialVersionUID = -2478589594623701881L;

	private String parentId;

	public GetAreaOrgDataJob(String parentId) {
		// Priority 1; requireNetwork keeps it queued until a connection exists.
		super(new Params(1).requireNetwork());
		this.parentId = parentId;

	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("parentId", this.parentId);
		String result = HttpUtil.postFormData(
				"http://www.lesson-hub.example/service/allGetAreaOrg.jsp",
				paramsMap);
		Log.i("TEST", result);
		JSONObject d = new JSONObject(result);
		String resultcode = d.getString("RESULT_CODE");
		if (resultcode.equals("0")) {
			try {
				// If DATA or "current" is missing, the opt call returns null, the next lookup
				// throws NullPointerException, and the catch posts the failure event.
				JSONObject j = d.optJSONObject("DATA");
				JSONObject current = j.optJSONObject("current");
				String name = current.optString("name");
				String id = current.optString("id");

				JSONArray list = j.optJSONArray("list");

				// This local shadows the field, so the event carries the parentId from the reply,
				// not the one that was requested.
				String parentId = j.optString("parentId");
				EventBus.getDefault().post(
						new EvtGetAreaOrgData("0",
								"获取组织机构列表成功！", list, name, parentId, id));
			} catch (Exception e) {
				EventBus.getDefault().post(
						new EvtGetAreaOrgData("1",
								"获取组织机构列表失败！", null, null, null, null));
			}
		} else {
			// Non-zero codes get a fixed message; RESULT_ERROR is not used.
			EventBus.getDefault()
					.post(
							new EvtGetAreaOrgData("1",
									"获取失败,请检查网络连接!", null, null, null, null));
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
