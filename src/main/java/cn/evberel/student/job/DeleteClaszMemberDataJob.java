/*
 * Job that removes the user from a class chat group in two steps. It first posts the name and chat
 * group id to the delete-member service. Unless the reply's RESULT_CODE is "1", it then leaves the
 * group through EMGroupManager. Each outcome handled here posts an EvtGetDeleteClaszMemberData on
 * the default EventBus, with code "0" on success and "1" on failure and a null data field.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtGetDeleteClaszMemberData;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @description 退出该群Job
 */
public class DeleteClaszMemberDataJob extends Job {

	private static final long serialVersionUID = 5746018779229381611L;

	private static final String PARAMS_NAME = "name";

	private static final String PARAMS_GROUPID = "chatgroupId";

	private String name;

	private String chatgroupId;

	public DeleteClaszMemberDataJob(String name, String chatgroupId) {
		// Priority 1; requireNetwork keeps it queued while offline.
		super(new Params(1).requireNetwork());
		this.name = name;
		this.chatgroupId = chatgroupId;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		// Only EaseMobException is caught, so an HTTP or JSON failure leaves onRun, and with
		// reruns off no event is posted for it.
		try {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put(PARAMS_NAME, name);
			paramsMap.put(PARAMS_GROUPID, chatgroupId);
			String result = HttpUtil.postFormData(
					"http://www.lesson-hub.example/service/teaDeleteClaszMember.jsp",
					paramsMap);
			Log.i("TEST", result);
			JSONObject d = new JSONObject(result);
			// 先调用服务,然后退群成员
			if (d.getString("RESULT_CODE").equals("1")) {
				// Only the exact code "1" counts as server failure; any other code continues to
				// the group exit.
				EventBus.getDefault().post(
						new EvtGetDeleteClaszMemberData(
								"1", "退群失败,请检查网络！",
								null));
			} else {
				// Runs after the service call has already succeeded, so if this throws, the server
				// side is done and only the chat exit failed.
				EMGroupManager.getInstance().exitFromGroup(chatgroupId);
				EventBus.getDefault().post(
						new EvtGetDeleteClaszMemberData(
								"0", "退群成功！", null));
			}
		} catch (EaseMobException e) {
			// The SDK's exception message is appended to the failure text.
			EventBus.getDefault().post(
					new EvtGetDeleteClaszMemberData(
							"1",
							"退群失败:" + e.getMessage(), null));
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
