/*
 * Looks up class data for a chat group id and broadcasts the result on the default EventBus as an
 * EvtGetJoinGroupClaszData event. A RESULT_CODE of "0" posts status "0" with the DATA object. Any
 * other code posts status "1" with the server's RESULT_ERROR text.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtGetJoinGroupClaszData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class JoinGroupGetClaszDataJob extends Job {

    private static final long serialVersionUID = -8889297037603763924L;
    private String chatGroupId;

    public JoinGroupGetClaszDataJob(String chatGroupId) {
        super(new Params(1).requireNetwork());
        this.chatGroupId = chatGroupId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("chatGroupId", chatGroupId);

        // Exceptions from the request or from parsing the reply are not caught, so they leave
        // onRun without posting any event, and shouldReRunOnThrowable prevents a retry.
        String result = HttpUtil.postFormData(
                "http://www.learning-service.example/service/allGetClaszByGroupId.jsp", paramsMap);
        Log.i("TEST", result);

        // 解析返回json字串内容
        JSONObject o = new JSONObject(result);
        String resultcode = o.getString("RESULT_CODE");
        if (resultcode.equals("0")) {
            try {
                // optJSONObject returns null when DATA is missing or not an object, so subscribers
                // can receive status "0" with null data.
                JSONObject data = o.optJSONObject("DATA");// 数据段
                EventBus.getDefault().post(new EvtGetJoinGroupClaszData("0", null, data));
            } catch (Exception e) {
                EventBus.getDefault().post(new EvtGetJoinGroupClaszData("1", "返回数据有误!", null));
            }
        } else {
            // error
            EventBus.getDefault().post(new EvtGetJoinGroupClaszData("1", o.getString("RESULT_ERROR"), null));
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
