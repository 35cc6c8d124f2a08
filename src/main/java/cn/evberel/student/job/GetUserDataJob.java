/*
 * Job that looks up one user's profile. It wraps the given name in a one-element JSON array, posts
 * it to the get-users service, and builds a User from the first DATA entry's avatar, nickname and
 * username. The User is passed through ParseManager.setUserHearder and then to the EMValueCallBack
 * on the job's worker thread. Every failure inside the try, including exceptions, reports onError
 * with code 1.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.chat.domain.User;
import cn.evberel.student.chat.parse.ParseManager;

import com.easemob.EMValueCallBack;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 获取用户信息的Job
 */
public class GetUserDataJob extends Job {

	private static final long serialVersionUID = -2412340034393431713L;

	private static final String PARAMS_USERNAMES = "usernames";

	private String usernames;

	private EMValueCallBack<User> callback;

	public GetUserDataJob(String usernames, EMValueCallBack<User> callback) {
		// Priority 1 with requireNetwork keeps the job queued while offline.
		super(new Params(1).requireNetwork());
		this.usernames = usernames;
		this.callback = callback;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		JSONArray usernamesArray = new JSONArray();
		// The whole string becomes a single element; for example, "u1" is sent as ["u1"], and a
		// comma-separated string still counts as one name.
		usernamesArray.put(usernames);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_USERNAMES, usernamesArray.toString());
		try {
			String result = HttpUtil.postFormData(
					"http://www.lesson-hub.example/service/teaGetUsers.jsp",
					paramsMap);
			Log.i("TEST", result);
			JSONObject d = new JSONObject(result);
			if (d.getString("RESULT_CODE").equals("0")) {
				// getJSONArray throws instead of returning null when DATA is absent, so that case
				// reaches the catch and reports the exception message.
				JSONArray j = d.getJSONArray("DATA");
				if (j != null) {
					User user = new User();
					// Only the first entry is read; an empty array gives null here, and the next
					// line's NullPointerException is reported through the catch.
					JSONObject o1 = j.optJSONObject(0);
					String avatar = o1.optString("avatar");
					if (avatar != null) {
						user.setAvatar(avatar);
					}
					user.setNick(o1.optString("nickname"));
					user.setUsername(o1.optString("username"));
					ParseManager.setUserHearder(user);
					callback.onSuccess(user);
				} else {
					callback.onError(1, "没有找到信息");
				}
			} else {
				callback.onError(1, d.getString("RESULT_ERROR"));
			}
		} catch (Exception e) {
			// Catches failures from the HTTP call, JSON parsing and the User building, so no
			// exception from the try escapes onRun.
			callback.onError(1, e.getMessage());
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
