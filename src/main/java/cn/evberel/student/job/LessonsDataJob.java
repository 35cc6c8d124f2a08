/*
 * Requests a user's lesson list by paging ids and broadcasts the raw DATA array as an
 * EvtGetLessonsData event, together with an isRefresh flag computed from lastId and firstId.
 * Status "0" carries the array. A missing or non-array DATA posts status "1" with a fixed message,
 * and a nonzero RESULT_CODE posts status "1" with RESULT_ERROR.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtGetLessonsData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonsDataJob extends Job {

    private static final long serialVersionUID = -3887004408522220943L;

    private static final String PARAMS_UID = "uId";
    private static final String PARAMS_LASTID = "lastId";
    private static final String PARAMS_FIRSTID = "firstId";

    private String uId;
    private String lastId;
    private String firstId;

    /**
     * lastId and firstId may be null or empty; they are sent unchanged and read again by
     * isRefresh.
     */
    public LessonsDataJob(String uId, String lastId, String firstId) {
        super(new Params(1).requireNetwork());
        this.uId = uId;
        this.lastId = lastId;
        this.firstId = firstId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(PARAMS_UID, uId);
        paramsMap.put(PARAMS_LASTID, lastId);
        paramsMap.put(PARAMS_FIRSTID, firstId);

        // Request or parse exceptions are not caught, so they leave without an event and are not
        // retried.
        String result = HttpUtil.postFormData(
                "http://www.learning-service.example/service/stuLessons.jsp", paramsMap);
        Log.i("TEST", result);

        // 解析返回json字串内容
        JSONObject o = new JSONObject(result);
        String resultcode = o.getString("RESULT_CODE");
        if (resultcode.equals("0")) {
            // success
            try {
                // getJSONArray throws when DATA is missing or not an array, moving to the catch; a
                // valid array is passed on unparsed, so subscribers read the lesson fields
                // themselves.
                JSONArray jsonLessons = o.getJSONArray("DATA");// 数据段
                EventBus.getDefault().post(new EvtGetLessonsData("0", null, jsonLessons, isRefresh()));
            } catch (Exception e) {
                EventBus.getDefault().post(new EvtGetLessonsData("1", "返回数据有误!", null, isRefresh()));
            }

        } else {
            // error
            EventBus.getDefault().post(new EvtGetLessonsData("1", o.getString("RESULT_ERROR"), null, isRefresh()));
        }
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    /**
     * True when lastId is nonempty or firstId is null or empty; false only for an empty lastId
     * with a nonempty firstId, as with lastId null and firstId "42".
     */
    private boolean isRefresh() {
        if (lastId != null && lastId.length() > 0)
            return true;
        if (firstId == null || firstId.length() <= 0)
            return true;
        return false;
    }
}
