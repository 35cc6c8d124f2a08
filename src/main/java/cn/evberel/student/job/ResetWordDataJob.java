/*
 * Posts name, phone, type and a new password as a form POST and reports through an EvtResetPwdData
 * whose payload is null in both branches. Success carries a fixed message; failure carries the
 * server's RESULT_ERROR text.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtResetPwdData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class ResetWordDataJob extends Job {
	private static final long serialVersionUID = 3716670565368661397L;

	private String name;
	private String phone;
	private String type;
	private String pwd;

	public ResetWordDataJob(String name, String phone, String type, String pwd) {
		super(new Params(1).requireNetwork());
		this.name = name;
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
		paramsMap.put("name", name);
		paramsMap.put("phone", phone);
		paramsMap.put("type", type);
		paramsMap.put("pwd", pwd);
		
		String result = HttpUtil.postFormData("http://www.study-portal.example/service/resetPassWord.jsp",
				paramsMap);

		Log.i("TEST", result);
		JSONObject d = new JSONObject(result);
		// Only the exact code "0" counts as success; getString throws out of onRun with no event
		// if RESULT_CODE is absent.
		if (d.getString("RESULT_CODE").equals("0")) {
			try {
				EventBus.getDefault().post(new EvtResetPwdData("0","修改密码成功！",null));
			} catch (Exception e) {
				EventBus.getDefault().post(new EvtResetPwdData("1","修改密码失败！",null));
			}
		} else {
			// The server's RESULT_ERROR is passed straight through as the message; a response
			// without it throws and posts nothing.
			EventBus.getDefault().post(new EvtResetPwdData("1",d.getString("RESULT_ERROR"),null));
		}
	}

	/**
	 * Without a rerun, a thrown network or parse error leaves subscribers with no event at all.
	 */
	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

}
