/*
 * Job that needs a network and sends one audit JSON string as the info form field, only logging
 * the server's reply.
 */
package cn.evberel.comm.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.HashMap;

/**
 * 描述：提交一道题的点评（ItemBase.onAuditChanged生成的JSON）
 */
public class StuAuditDataJob extends Job {

	private static final long serialVersionUID = 2917305573841366012L;

	private static final String PARAMS_INFO = "info";

	private String info;

	public StuAuditDataJob(String info) {
		// Queued with priority 1 and held until a network is available.
		super(new Params(1).requireNetwork());
		this.info = info;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_INFO, info);
		// The reply body is not inspected; an IOException propagates out of onRun, and because
		// shouldReRunOnThrowable returns false the queue does not run the job again.
		String content = HttpUtil.postFormData("http://www.studyhub.example/service/stuAudit.jsp", paramsMap);
		Log.i("TEST", content);
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
}
