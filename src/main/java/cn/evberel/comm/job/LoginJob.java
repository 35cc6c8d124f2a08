/*
 * Background job that logs a student in. It posts the credentials as a form; on a server result
 * code of "0" it maps DATA to a User, hands it to the chat helper, stores name and password in the
 * application, and then logs into the chat server. Each outcome is reported as an EvtLoginData on
 * the default EventBus, and "0" is posted only from the chat login success callback.
 */
package cn.evberel.comm.job;

import android.util.Log;

import cn.evberel.comm.event.EvtLoginData;
import cn.evberel.comm.model.User;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.MyApplication;
import cn.evberel.student.chatlib.controller.HXSDKHelper;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录：服务端验证用户名密码，保存用户，再登录聊天服务器
 */
public class LoginJob extends Job {
	private static final long serialVersionUID = 4310675284032118735L;

	private String user;
	private String pwd;

	public LoginJob(String user, String pwd) {
		// Priority 1, and the queue holds the job until a network is available.
		super(new Params(1).requireNetwork());
		this.user = user;
		this.pwd = pwd;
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
		paramsMap.put("uname", user);
		paramsMap.put("pwd", pwd);

		try {
			// Any exception from here on, whether network, HTTP status or JSON, is reported with
			// the same network-failure message.
			String result = HttpUtil.postFormData("http://www.study-portal.example/service/stuLogin.jsp", paramsMap);
			Log.i("TEST", result);
			JSONObject d = new JSONObject(result);
			// A missing RESULT_CODE throws and takes the generic path; any code other than "0"
			// forwards the server's RESULT_ERROR text.
			if (!d.getString("RESULT_CODE").equals("0")) {
				EventBus.getDefault().post(new EvtLoginData("1", d.getString("RESULT_ERROR")));
				return;
			}
			// If DATA is absent, optString gives an empty string, Gson returns null, and setPwd
			// throws into the catch below.
			User u = new Gson().fromJson(d.optString("DATA"), User.class);
			u.setPwd(pwd);
			HXSDKHelper.getInstance().setUser(u);
			MyApplication.getInstance().setUserName(user);
			MyApplication.getInstance().setPassword(pwd);
		} catch (Exception e) {
			EventBus.getDefault().post(new EvtLoginData("1", "登录失败,请检查网络连接!"));
			return;
		}

		// Reached only after the server login succeeded; the chat login uses the password from
		// getHXPwd, not pwd directly.
		EMChatManager.getInstance().login(user, MyApplication.getInstance().getHXPwd(), new EMCallBack() {
			@Override
			public void onSuccess() {
				EventBus.getDefault().post(new EvtLoginData("0", "登录成功!"));
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				EventBus.getDefault().post(new EvtLoginData("1", "登录聊天服务器失败: " + message));
			}
		});
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Results are reported through events, so the queue is told never to retry after an
		// exception.
		return false;
	}
}
