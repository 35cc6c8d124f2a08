/*
 * Registers an account by posting name, phone, type and password, then maps DATA onto a User with
 * Gson and posts it in an EvtGetRegisterData. Success carries that User with the locally entered
 * password attached; every other outcome posts code "1" and a null user.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.model.User;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtGetRegisterData;

import com.google.gson.Gson;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterDataJob extends Job {
	private static final long serialVersionUID = -2478589594623701881L;

	private static final String UNAME = "uname";
	private static final String PHONE = "phone";
	private static final String TYPE = "type";
	private static final String PWD = "pwd";
	private String uname;
	private String phone;
	private String type;
	private String pwd;

	public RegisterDataJob(String uname, String phone, String type, String pwd) {
		super(new Params(1).requireNetwork());
		this.uname = uname;
		this.phone = phone;
		this.type = type;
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
		paramsMap.put(UNAME, uname);
		paramsMap.put(PHONE, phone);
		paramsMap.put(TYPE, type);
		paramsMap.put(PWD, pwd);
		
		String result = HttpUtil.postFormData("http://www.study-portal.example/service/stuRegister.jsp",
				paramsMap);

		Log.i("TEST", result);
		JSONObject d = new JSONObject(result);
		// A missing RESULT_CODE throws out of onRun and posts nothing; a non-"0" code posts
		// failure with a network hint.
		if (d.getString("RESULT_CODE").equals("0")) {
			try {
				Gson gson = new Gson();
				// optString yields an empty string for a missing DATA, so Gson may return null
				// here.
				User u = gson.fromJson(d.optString("DATA"), User.class);
				// The password is set from the job's own field, not from the response; a null u
				// makes this throw, which the catch below reports as failure.
				u.setPwd(pwd);
				EventBus.getDefault().post(new EvtGetRegisterData("0","注册成功！",u));
			} catch (Exception e) {
				EventBus.getDefault().post(new EvtGetRegisterData("1","注册失败！",null));
			}
		} else {
			EventBus.getDefault().post(new EvtGetRegisterData("1","注册失败,请检查网络连接!",null));
		}
	}

	/**
	 * Errors thrown by the POST or the initial parse end the job without a rerun.
	 */
	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

}
