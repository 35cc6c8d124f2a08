/*
 * Posts the four constructor values (orgId, uId, truename, sex) as a form POST and reports the
 * outcome through the default EventBus. The outcome is an EvtPostEidtOrgData holding a code, a
 * message and the raw DATA text. The job queue runs onRun only once the network requirement is
 * met, and callers learn the result only by subscribing to that event type.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtPostEidtOrgData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class PostEidtOrgDataJob extends Job {
	private static final long serialVersionUID = -2478589594623701881L;

	private String orgId;
	private String uId;
	private String truename,sex;

	public PostEidtOrgDataJob(String orgId, String uId,String truename,String sex) {
		// Priority 1 with requireNetwork makes the queue hold the job until a connection is
		// available.
		super(new Params(1).requireNetwork());
		this.orgId = orgId;
		this.uId = uId;
		this.truename = truename;
		this.sex = sex;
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
		paramsMap.put("orgId", orgId);
		paramsMap.put("uId", uId);
		paramsMap.put("truename", truename);
		paramsMap.put("sex", sex);
		
		String result = HttpUtil.postFormData("http://www.study-portal.example/service/stuUpdateUserOrg.jsp",
				paramsMap);

		Log.i("TEST", result);
		JSONObject d = new JSONObject(result);
		// getString throws when RESULT_CODE is absent, so onRun ends with no event posted; any
		// code other than "0" posts code "1" with a network hint.
		if (d.getString("RESULT_CODE").equals("0")) {
			try {
				// optString returns an empty string instead of throwing when DATA is missing, so
				// success is still reported in that case.
				String data = d.optString("DATA");
				EventBus.getDefault().post(new EvtPostEidtOrgData("0","修改用户机构成功！",data));
			} catch (Exception e) {
				EventBus.getDefault().post(new EvtPostEidtOrgData("1","修改用户机构失败！",null));
			}
		} else {
			EventBus.getDefault().post(new EvtPostEidtOrgData("1","获取失败,请检查网络连接!",null));
		}
	}

	/**
	 * Returning false means a network or JSON error thrown from onRun ends the job rather than
	 * rerunning it, and the empty onCancel posts nothing.
	 */
	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

}
