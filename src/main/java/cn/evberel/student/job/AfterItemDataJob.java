/*
 * Fetches the items and score for one lesson, with catdirId fixed at "22", and posts them as an
 * EvtGetAfterItemData event. onRun checks RESULT_CODE, then hands the DATA object's items array to
 * getItems and its score object to getScore. Code "0" posts both; a failure while building them
 * posts code "1" with a fixed message; any other code posts the server's RESULT_ERROR.
 * getItemDataString reads a raw resource into a string.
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
import cn.evberel.student.event.EvtGetAfterItemData;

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

/**
 * 描述：请求课后内容数据
 */
public class AfterItemDataJob extends Job {

	private static final long serialVersionUID = -3887004408522220943L;
	private static final String PARAMS_UID = "uId";
	private static final String PARAMS_LESSONID = "lessonId";
	private static final String PARAMS_CATDIRID = "catdirId";
	private String lessonId;
	private String uId;

	public AfterItemDataJob(String lessonId, String uId) {
		super(new Params(1).requireNetwork());
		this.lessonId = lessonId;
		this.uId = uId;
	}

	// Called in the UI thread.
	@Override
	public void onAdded() {

	}// Called in the JobQueue thread. Do the heavy task in this method.

	@Override
	public void onRun() throws Throwable {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(PARAMS_LESSONID, lessonId);
		// Fixed catdirId "22", the same value WorksFragment pairs with tab 2.
		paramsMap.put(PARAMS_CATDIRID, "22");
		paramsMap.put(PARAMS_UID, uId);
		String content = HttpUtil.postFormData("http://www.studyhub.example/service/stuItems.jsp", paramsMap);
		Log.i("TEST", content);
		// 解析返回数据
		JSONObject jsonObj = new JSONObject(content);
		if (jsonObj.getString("RESULT_CODE").equals("0")) {
			try {
				// Only a missing DATA object throws here, since items and score are read with opt;
				// the catch turns any failure while building the event into code "1".
				JSONObject data = jsonObj.getJSONObject("DATA");
				JSONObject jsonScore = data.optJSONObject("score");
				JSONArray jsonItems = data.optJSONArray("items");
				List<ItemBase> items = getItems(jsonItems);
				Score score = getScore(jsonScore);
				EventBus.getDefault().post(new EvtGetAfterItemData("0", null, items, score));
			} catch (Exception e) {
				EventBus.getDefault().post(new EvtGetAfterItemData("1", "返回数据有误!", null, null));
			}
		} else {
			EventBus.getDefault().post(new EvtGetAfterItemData("1", jsonObj.getString("RESULT_ERROR"), null, null));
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
	 * Converts each array element into an ItemBase with ItemBase.getInstance and keeps the order.
	 * A null array gives an empty list; elements that are not objects, or for which getInstance
	 * returns null, are skipped, so three elements with one bad gives a two-item list.
	 */
	private List<ItemBase> getItems(JSONArray jsonItems) {
		List<ItemBase> items = new ArrayList<ItemBase>();
		for (int i = 0; jsonItems != null && i < jsonItems.length(); i++) {
			try {
				ItemBase item = ItemBase.getInstance(jsonItems.getJSONObject(i), 0, null);
				if (item != null)
					items.add(item);
			} catch (JSONException e) {
				continue;
			}
		}
		return items;
	}

	/**
	 * Always returns a Score. A missing score object is replaced by an empty one, so ints default
	 * to 0, strings to "" and correct1 and correct2 to NaN, as optDouble returns NaN for absent
	 * keys.
	 */
	private Score getScore(JSONObject jsonScore) {
		Score score = new Score();
		if (jsonScore == null)
			jsonScore = new JSONObject();
		score.setId(jsonScore.optInt("id"));
		score.setLessonId(jsonScore.optString("lessonId"));
		score.setCatdirId(jsonScore.optString("catdirId"));
		score.setuId(jsonScore.optString("uId"));
		score.setName(jsonScore.optString("name"));
		score.setStatus(jsonScore.optInt("status"));
		score.setStarttime(jsonScore.optString("starttime"));
		score.setEndtime(jsonScore.optString("endtime"));
		score.setTotal1(jsonScore.optInt("total1"));
		score.setTotal2(jsonScore.optInt("total2"));
		score.setCorrect1(jsonScore.optDouble("correct1"));
		score.setCorrect2(jsonScore.optDouble("correct2"));
		return score;
	}

	private void testItems() {
		try {
			List<ItemBase> items = new ArrayList<ItemBase>();
			ItemBase item = ItemBase.getInstance(new JSONObject(getItemDataString(R.raw.item00)), 0, null);
			items.add(item);
			item = new Item00(new JSONObject(getItemDataString(R.raw.item00a)));
			items.add(item);
			item = new Item04(new JSONObject(getItemDataString(R.raw.item04)));
			items.add(item);
			item = new Item04(new JSONObject(getItemDataString(R.raw.item04)));
			items.add(item);
			item = new Item04(new JSONObject(getItemDataString(R.raw.item04)));
			items.add(item);
			item = new Item0x(new JSONObject(getItemDataString(R.raw.item0x)));
			items.add(item);
			item = new Item10(new JSONObject(getItemDataString(R.raw.item10)));
			items.add(item);
			item = new Item11(new JSONObject(getItemDataString(R.raw.item11)));
			items.add(item);
			item = new Item11(new JSONObject(getItemDataString(R.raw.item11)));
			items.add(item);
			item = new Item12(new JSONObject(getItemDataString(R.raw.item12)));
			items.add(item);
			item = new Item12(new JSONObject(getItemDataString(R.raw.item12)));
			items.add(item);
			item = new Item12(new JSONObject(getItemDataString(R.raw.item12)));
			items.add(item);
			item = new Item13(new JSONObject(getItemDataString(R.raw.item13)));
			items.add(item);
			item = new Item13(new JSONObject(getItemDataString(R.raw.item13)));
			items.add(item);
			item = new Item1x(new JSONObject(getItemDataString(R.raw.item1x)));
			items.add(item);
			item = new Item1x(new JSONObject(getItemDataString(R.raw.item1x)));
			items.add(item);
			item = new Item1x(new JSONObject(getItemDataString(R.raw.item1x)));
			items.add(item);
			item = new Item1x0(new JSONObject(getItemDataString(R.raw.item1x0)));
			items.add(item);
			EventBus.getDefault().post(new EvtGetAfterItemData("0", null, items, null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a raw resource as UTF-8 text in chunks of 4096 chars and returns it; a missing
	 * resource or a read error is printed and the method returns null.
	 */
	private String getItemDataString(int resourceId) {
		InputStream inp = null;
		String dataStr = null;
		try {
			inp = MyApplication.getInstance().getApplicationContext().getResources().openRawResource(resourceId);
			InputStreamReader inputReader = new InputStreamReader(inp, "utf-8");
			BufferedReader bufReader = new BufferedReader(inputReader);
			StringBuilder result = new StringBuilder();
			char[] buff = new char[4096];
			int len = 0;
			while ((len = bufReader.read(buff)) != -1) {
				result.append(buff, 0, len);
			}
			dataStr = result.toString();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dataStr;
	}
}
