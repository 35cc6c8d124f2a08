/*
 * Loads the items and score of one lesson for one user and broadcasts them as an
 * EvtGetLessonItemData event. onRun posts lessonId, uId and a fixed catdirId. getItems then builds
 * ItemBase objects from DATA.items, and getScore fills a Score from DATA.score, before a status
 * "0" event carries both. A reply without a DATA object posts status "1" with a fixed message, and
 * a nonzero RESULT_CODE posts status "1" with the server's RESULT_ERROR. testItems and
 * getItemDataString build the same kind of event from raw resources instead of the network.
 */
package cn.evberel.student.job;

import android.content.res.Resources;
import android.util.Log;

import cn.evberel.comm.model.Item00;
import cn.evberel.comm.model.Item04;
import cn.evberel.comm.model.Item0x;
import cn.evberel.comm.model.Item10;
import cn.evberel.comm.model.Item11;
import cn.evberel.comm.model.Item12;
import cn.evberel.comm.model.Item13;
import cn.evberel.comm.model.Item1x;
import cn.evberel.comm.model.Item1x0;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.model.Score;
import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.event.EvtGetLessonItemData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonItemDataJob extends Job {

    private static final long serialVersionUID = -3887004408522220943L;

    private static final String PARAMS_LESSONID = "lessonId";
    private static final String PARAMS_CATDIRID = "catdirId";
    private static final String PARAMS_UID = "uId";

    private String lessonId;
    private String uId;

    /**
     * Priority 1 with requireNetwork keeps the job queued until a connection exists.
     */
    public LessonItemDataJob(String lessonId, String uId) {
        super(new Params(1).requireNetwork());
        this.lessonId = lessonId;
        this.uId = uId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(PARAMS_LESSONID, lessonId);
        // catdirId is not a constructor argument, so every request from this job sends the same
        // value.
        paramsMap.put(PARAMS_CATDIRID, "21");
        paramsMap.put(PARAMS_UID, uId);

        // Exceptions here or in the JSONObject parse below are not caught, so no event is posted
        // for them; because shouldReRunOnThrowable returns false, the job is then dropped.
        String result = HttpUtil.postFormData(
                "http://www.learning-service.example/service/stuItems.jsp", paramsMap);
        Log.i("TEST", result);

        // 解析返回json字串内容
        JSONObject o = new JSONObject(result);
        String resultcode = o.getString("RESULT_CODE");
        if (resultcode.equals("0")) {
            // success
            try {
                // getJSONObject throws when DATA is absent or not an object, which leads to the
                // catch and the status "1" event; a missing score or items inside DATA does not
                // throw.
                JSONObject data = o.getJSONObject("DATA");// 数据段
                JSONObject jsonScore = data.optJSONObject("score");
                JSONArray jsonItems = data.optJSONArray("items");
                List<ItemBase> list = getItems(jsonItems);
                Score score = getScore(jsonScore);
                EventBus.getDefault().post(new EvtGetLessonItemData("0", null, list, score));
            } catch (Exception e) {
                EventBus.getDefault().post(new EvtGetLessonItemData("1", "返回数据有误!", null, null));
            }

        } else {
            // error
            EventBus.getDefault().post(new EvtGetLessonItemData("1", o.getString("RESULT_ERROR"), null, null));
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
     * 解析返回数据段
     */
    private List<ItemBase> getItems(JSONArray jsonItems) {
        List<ItemBase> list = new ArrayList<ItemBase>();
        // A null array yields an empty list rather than an exception, because the null check is
        // part of the loop condition.
        for (int i = 0; jsonItems != null && i < jsonItems.length(); i++) {
            try {
                // Items that throw JSONException or come back null are skipped, so from five
                // entries with one malformed the list holds four, in their original order.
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
        // A missing score object is replaced with an empty one, so the caller always gets a Score,
        // with ints defaulting to 0 and strings to empty.
        Score score = new Score();
        if (json == null)
            json = new JSONObject();
        score.setId(json.optInt("id"));
        score.setLessonId(json.optString("lessonId"));
        score.setCatdirId(json.optString("catdirId"));
        score.setuId(json.optString("uId"));
        score.setName(json.optString("name"));
        score.setStatus(json.optInt("status"));
        score.setStarttime(json.optString("starttime"));
        score.setEndtime(json.optString("endtime"));
        score.setTotal1(json.optInt("total1"));
        score.setTotal2(json.optInt("total2"));
        // optDouble without a fallback gives NaN for a missing key, so correct1 and correct2 are
        // NaN when DATA.score or these fields are absent, unlike the 0 defaults of the ints.
        score.setCorrect1(json.optDouble("correct1"));
        score.setCorrect2(json.optDouble("correct2"));
        return score;
    }

    // FOR-TEST
    private void testItems() {
        try {
            List<ItemBase> list = new ArrayList<ItemBase>();
            list.add(ItemBase.getInstance(new JSONObject(getItemDataString(R.raw.item00)), 0, null)); // view
            list.add(new Item00(new JSONObject(getItemDataString(R.raw.item00a))));
            list.add(new Item04(new JSONObject(getItemDataString(R.raw.item04))));
            list.add(new Item04(new JSONObject(getItemDataString(R.raw.item04))));// view
            list.add(new Item04(new JSONObject(getItemDataString(R.raw.item04))));
            list.add(new Item0x(new JSONObject(getItemDataString(R.raw.item0x))));
            list.add(new Item10(new JSONObject(getItemDataString(R.raw.item10)))); // to comp
            list.add(new Item11(new JSONObject(getItemDataString(R.raw.item11))));// view
            list.add(new Item11(new JSONObject(getItemDataString(R.raw.item11))));// view
            list.add(new Item12(new JSONObject(getItemDataString(R.raw.item12))));// to comp
            list.add(new Item12(new JSONObject(getItemDataString(R.raw.item12))));// to comp
            list.add(new Item12(new JSONObject(getItemDataString(R.raw.item12))));// to comp
            list.add(new Item13(new JSONObject(getItemDataString(R.raw.item13))));// view
            list.add(new Item13(new JSONObject(getItemDataString(R.raw.item13))));// view
            list.add(new Item1x(new JSONObject(getItemDataString(R.raw.item1x))));
            list.add(new Item1x(new JSONObject(getItemDataString(R.raw.item1x))));
            list.add(new Item1x(new JSONObject(getItemDataString(R.raw.item1x))));
            list.add(new Item1x0(new JSONObject(getItemDataString(R.raw.item1x0))));
            EventBus.getDefault().post(new EvtGetLessonItemData("0", null, list, null));
        } catch (JSONException e) {
            // Only JSONException is caught here; other exceptions escape to the caller.
            e.printStackTrace();
        }
    }

    // FOR-TEST
    private String getItemDataString(int resId) {
        // Stays null when the resource is missing or unreadable, since each catch only prints the
        // stack trace.
        String result = null;

        try {
            InputStream in = MyApplication.getInstance().getApplicationContext().getResources().openRawResource(resId);
            InputStreamReader inputStreamReader = new InputStreamReader(in, "utf-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);

            StringBuilder sb = new StringBuilder();
            // Reads in chunks of up to 4096 chars and appends only count chars each time, so a
            // 10000-char file can take three reads of 4096, 4096 and 1808.
            char[] ca = new char[4096];
            int count;
            while ((count = reader.read(ca)) != -1) {
                sb.append(ca, 0, count);
            }
            result = sb.toString();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
}
