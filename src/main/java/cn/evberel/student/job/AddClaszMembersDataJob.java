/*
 * Passes an info string to HttpUtil.postFormData and reports the outcome as an
 * EvtGetAddClaszMembersData event. A RESULT_CODE of "0" posts code "0" with a fixed success
 * message; any other code posts "1" with the server's RESULT_ERROR.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtGetAddClaszMembersData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述：添加班群成员信息
 */
public class AddClaszMembersDataJob extends Job {

	private static final long serialVersionUID = -5818859298115731603L;

	/**
	 * Sent as the only form field, "info"; the constructor replaces the empty default.
	 */
	private String info = "";

	public AddClaszMembersDataJob(String info) {
		// Priority 1; the queue holds the job until a network is available.
		super(new Params(1).requireNetwork());
		this.info = info;
	}

	// Called in the UI thread.
	@Override
	public void onAdded() {

	}// Called in the JobQueue thread. Do the heavy task in this method.

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		String content = HttpUtil.postFormData("http://www.studyhub.example/service/teaAddClaszMembers.jsp",
				paramsMap);

		Log.i("TEST", content);

		// 解析返回数据
		JSONObject jsonObj = new JSONObject(content);
		// If the request or the parsing throws, onRun exits before any event is posted, and
		// because shouldReRunOnThrowable returns false the job then ends without a retry.
		if (jsonObj.getString("RESULT_CODE").equals("0")) {
			try {
				EventBus.getDefault().post(new EvtGetAddClaszMembersData("0", "加入班群成功！", null));
			} catch (Exception e) {
				EventBus.getDefault().post(new EvtGetAddClaszMembersData("1", "加入班群失败！", null));
			}
		} else {
			EventBus.getDefault()
					.post(new EvtGetAddClaszMembersData("1", jsonObj.getString("RESULT_ERROR"), null));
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
