/*
 * Sends a username and avatar value as a form POST and does nothing with the reply. No event is
 * posted, so callers get no success or failure signal.
 */
package cn.evberel.student.job;

import cn.evberel.comm.utils.HttpUtil;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.HashMap;

public class UpdateAvatarDataJob extends Job {
	private static final long serialVersionUID = -1116884531344555305L;

	private static final String PARAMS_USERNAME = "username";
	private static final String PARAMS_AVATAR = "avatar";

	private String username;
	private String avatar;

	public UpdateAvatarDataJob(String username, String avatar) {
		super(new Params(1).requireNetwork());
		this.username = username;
		this.avatar = avatar;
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
		paramsMap.put(PARAMS_AVATAR, avatar);
		// The response string is discarded, so the server's result is never checked.
		HttpUtil.postFormData("http://www.study-portal.example/service/teaUpdateAvatar.jsp",
				paramsMap);
	}

	/**
	 * A failed POST throws out of onRun and the job ends without a retry or any notice to callers.
	 */
	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

}
