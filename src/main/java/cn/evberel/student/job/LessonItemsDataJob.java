/*
 * Fetches the score and item list of one lesson, page by page, and broadcasts them as an
 * EvtGetLessonItemsData event. onRun posts the user, lesson, catdirId and the two paging ids.
 * getScore and getItems then turn DATA.score and DATA.items into a Score and a list of ItemBase.
 * Every posted event, success or failure, carries the isRefresh flag derived from lastId and
 * firstId.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.model.Score;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtGetLessonItemsData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonItemsDataJob extends Job {

    private static final long serialVersionUID = -3887004408522220943L;

    private static final String PARAMS_STUID = "uId";
    private static final String PARAMS_LESSONID = "lessonId";
    private static final String PARAMS_CATDIRID = "catdirId";
    private static final String PARAMS_LASTID = "lastId";
    private static final String PARAMS_FIRSTID = "firstId";

    private String uId;
    private String lessonId;
    private String catdirId;
    private String lastId;
    private String firstId;

    /**
     * lastId and firstId may be null or empty; they are sent as given, and only isRefresh
     * interprets them.
     */
    public LessonItemsDataJob(String uId, String lessonId, String catdirId, String lastId, String firstId) {
        super(new Params(1).requireNetwork());
        this.uId = uId;
        this.lessonId = lessonId;
        this.catdirId = catdirId;
        this.lastId = lastId;
        this.firstId = firstId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(PARAMS_STUID, uId);
        paramsMap.put(PARAMS_LESSONID, lessonId);
        paramsMap.put(PARAMS_CATDIRID, catdirId);
        paramsMap.put(PARAMS_LASTID, lastId);
        paramsMap.put(PARAMS_FIRSTID, firstId);

        // Request and top-level parse exceptions are not caught, so no event is posted for them
        // and the job is not retried.
        String result = HttpUtil.postFormData(
                "http://www.learning-service.example/service/stuLessonItems.jsp", paramsMap);
        Log.i("TEST", result);

        // 解析返回json字串内容
        JSONObject o = new JSONObject(result);
        String resultcode = o.getString("RESULT_CODE");
        if (resultcode.equals("0")) {
            // success
            try {
                // A missing DATA object throws and ends in the status "1" event; a missing score
                // or items inside it does not.
                JSONObject data = o.getJSONObject("DATA");// 数据段
                JSONObject jsonScore = data.optJSONObject("score");
                Score score = getScore(jsonScore);
                JSONArray jsonItems = data.optJSONArray("items");
                List<ItemBase> items = getItems(jsonItems);

                EventBus.getDefault().post(new EvtGetLessonItemsData("0", null, score, items, isRefresh()));
            } catch (Exception e) {
                EventBus.getDefault().post(new EvtGetLessonItemsData("1", "验证通过,返回数据有误!", null, null, isRefresh()));
            }

        } else {
            // error
            EventBus.getDefault().post(new EvtGetLessonItemsData("1", o.getString("RESULT_ERROR"), null, null, isRefresh()));
        }
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    // 无分页
    private List<ItemBase> getItems(JSONArray jsonItems) {
        List<ItemBase> list = new ArrayList<ItemBase>();
        for (int i = 0; jsonItems != null && i < jsonItems.length(); i++) {
            try {
                // Elements that throw JSONException or map to null are left out, so the list can
                // be shorter than the array; a null array gives an empty list.
                ItemBase item = ItemBase.getInstance(jsonItems.getJSONObject(i), 0, null);
                if (item != null)
                    list.add(item);
            } catch (JSONException e) {
                // 解析出错跳过，不处理
            }
        }
        return list;
    }

    /**
     * 解析学习页面成绩项目数据段
     */
    private Score getScore(JSONObject json) {
        Score score = new Score();
        // A null score object becomes an empty one, so every field takes its fallback.
        if (json == null)
            json = new JSONObject();
        // Each field has an explicit fallback, so a missing correct1 is 0 here rather than NaN,
        // and missing strings are empty.
        score.setId(json.optInt("id", 0));
        score.setLessonId(json.optString("lessonId", ""));
        score.setCatdirId(json.optString("catdirId", ""));
        score.setuId(json.optString("uId", ""));
        score.setName(json.optString("name", ""));
        score.setStatus(json.optInt("status", 0));
        score.setStarttime(json.optString("starttime", ""));
        score.setEndtime(json.optString("endtime", ""));
        score.setTotal1(json.optInt("total1", 0));
        score.setTotal2(json.optInt("total2", 0));
        score.setCorrect1(json.optDouble("correct1", 0));
        score.setCorrect2(json.optDouble("correct2", 0));
        return score;
    }

    private boolean isRefresh() {
        // A nonempty lastId gives true whatever firstId holds, for example lastId "7".
        if (lastId != null && lastId.length() > 0)
            return true;
        // With lastId empty, a null or empty firstId still gives true; only an empty lastId with a
        // nonempty firstId, such as "42", reaches false.
        if (firstId == null || firstId.length() <= 0)
            return true;
        return false;
    }
}
