/*
 * Sends a new organization name and its parentId as a form POST and answers through the default
 * EventBus with an EvtPostNewOrgData event. The event carries "0" and the raw DATA string on
 * success, or "1" and a message otherwise; the queue runs it only with network access.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtPostNewOrgData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class PostNewOrgDataJob extends Job {
	private static final long serialVersionUID = -1517178451750648813L;

	private String orgname;
	private String parentId;

	public PostNewOrgDataJob(String orgname, String parentId) {
		super(new Params(1).requireNetwork());
		this.orgname = orgname;
		this.parentId = parentId;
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
		paramsMap.put("orgname", orgname);
		paramsMap.put("parentId", parentId);
		
		String result = HttpUtil.postFormData("http://www.study-portal.example/service/stuCreateOrg.jsp",
				paramsMap);

		Log.i("TEST", result);
		JSONObject d = new JSONObject(result);
		// A missing RESULT_CODE makes getString throw out of onRun without posting; a non-"0" code
		// posts failure with a null payload.
		if (d.getString("RESULT_CODE").equals("0")) {
			try {
				// Yields an empty string when DATA is absent, so a success event can carry ""
				// rather than null.
				String data = d.optString("DATA");
				EventBus.getDefault().post(new EvtPostNewOrgData("0","创建机构成功！",data));
			} catch (Exception e) {
				EventBus.getDefault().post(new EvtPostNewOrgData("1","创建机构失败！",null));
			}
		} else {
			EventBus.getDefault().post(new EvtPostNewOrgData("1","获取失败,请检查网络连接!",null));
		}
	}

	/**
	 * No retry: an exception from the POST or from JSON parsing simply ends the job silently.
	 */
	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

}
