/*
 * Sends a user's new true name to a remote service as a queued job: the constructor stores both
 * values, and the queue later calls onRun, which posts them as form fields and ignores the reply.
 */
package cn.evberel.student.job;

import cn.evberel.comm.utils.HttpUtil;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.HashMap;

public class UpdateTrueNameDataJob extends Job {

	private static final String PARAMS_USERNAME = "username";
	private static final String PARAMS_TRUENAME = "truename";

	private static final long serialVersionUID = -1116884531344555305L;
	private String username;
	private String truename;

	public UpdateTrueNameDataJob(String username, String truename) {
		// Priority 1, and the queue holds the job until a network connection is available.
		super(new Params(1).requireNetwork());
		this.username = username;
		this.truename = truename;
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
		paramsMap.put(PARAMS_USERNAME, username);
		paramsMap.put(PARAMS_TRUENAME, truename);
		HttpUtil.postFormData("http://www.lessons.example/service/teaUpdateTrueName.jsp", paramsMap);

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Returning false means an exception from the post drops the job instead of running it
		// again.
		return false;
	}

}
