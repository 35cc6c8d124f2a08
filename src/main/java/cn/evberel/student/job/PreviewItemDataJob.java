/*
 * Fetches the items and score for one lesson and uid, turns them into model objects and posts them
 * in an EvtGetPreviewItemData. onRun sends the request, getItems converts the items array through
 * ItemBase.getInstance, and getScore fills a Score from the score object. Malformed DATA becomes a
 * code "1" event. The testItems and getItemDataString pair builds a list from bundled raw JSON
 * resources instead of the network and posts it through the same event type.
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
import cn.evberel.student.event.EvtGetPreviewItemData;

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

public class PreviewItemDataJob extends Job {
	private static final long serialVersionUID = -3887004408522220943L;

	private static final String PARAMS_UID = "uId";
	private static final String PARAMS_CATDIRID = "catdirId";
	private static final String PARAMS_LESSONID = "lessonId";

	private String lessonId;
	private String uId;

	public PreviewItemDataJob(String lessonId, String uId) {
		super(new Params(1).requireNetwork());
		this.lessonId = lessonId;
		this.uId = uId;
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
		paramsMap.put(PARAMS_LESSONID, lessonId);
		// catdirId is not a constructor argument; the request always sends this fixed value.
		paramsMap.put(PARAMS_CATDIRID, "20");
		paramsMap.put(PARAMS_UID, uId);
		
		 String result = HttpUtil.postFormData("http://www.study-portal.example/service/stuItems.jsp",
		  paramsMap);
		 
		 Log.i("TEST", result);
		 JSONObject d = new JSONObject(result);

		// On a non-"0" code the server's RESULT_ERROR text is forwarded, but if that key is also
		// missing getString throws and no event is posted.
		if (d.getString("RESULT_CODE").equals("0")) {
			try {
				// getJSONObject throws when DATA is absent or not an object, which the catch turns
				// into the "bad data" event.
				JSONObject data = d.getJSONObject("DATA");
				// Both opt lookups return null rather than throwing, and the helpers below accept
				// null, so a DATA without score or items still succeeds.
				JSONObject s = data.optJSONObject("score");
				JSONArray items = data.optJSONArray("items");
				List<ItemBase> list = getItems(items);
				Score score = getScore(s);
				// A null message with code "0" marks success; the list may be empty.
				EventBus.getDefault().post(new EvtGetPreviewItemData("0",null,list, score));
			} catch (Exception e) {
				EventBus.getDefault().post(new EvtGetPreviewItemData("1","返回数据有误!",null,null));
			}
		} else {
			EventBus.getDefault().post(new EvtGetPreviewItemData("1",d.getString("RESULT_ERROR"),null,null));
		}
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

	/**
	 * Builds the item list in array order, returning an empty list for a null or empty array.
	 */
	private List<ItemBase> getItems(JSONArray j) {
		List<ItemBase> list = new ArrayList<ItemBase>();
		// The null check sits in the loop condition, so a null array skips the loop entirely.
		for (int i = 0; j != null && i < j.length(); i++) {
			try {
				// An entry that is not a JSON object is skipped by the swallowed JSONException,
				// and entries for which getInstance returns null are left out, so the list can be
				// shorter than the array.
				ItemBase o = ItemBase.getInstance(j.getJSONObject(i),0,null);
				if (o != null) {
					list.add(o);
				}
			} catch (JSONException e) {
			}
		}
		return list;
	}

	/**
	 * Always returns a Score, never null, even when the response had no score object.
	 */
	private Score getScore(JSONObject j) {
		Score s = new Score();
		if (j == null) {
			// Substituting an empty object lets every opt call below fall back to its default
			// instead of failing on null.
			j = new JSONObject();
		}
		s.setId(j.optInt("id"));
		s.setLessonId(j.optString("lessonId"));
		s.setCatdirId(j.optString("catdirId"));
		s.setuId(j.optString("uId"));
		s.setName(j.optString("name"));
		s.setStatus(j.optInt("status"));
		s.setStarttime(j.optString("starttime"));
		s.setEndtime(j.optString("endtime"));
		s.setTotal1(j.optInt("total1"));
		s.setTotal2(j.optInt("total2"));
		// optDouble yields NaN for a missing key, while the optInt fields fall back to 0 and the
		// optString fields to an empty string.
		s.setCorrect1(j.optDouble("correct1"));
		s.setCorrect2(j.optDouble("correct2"));
		return s;
	}
	
    /**
     * Builds eighteen items from raw resources, several of them repeated, and posts them as a
     * success with a null score; a JSONException stops the build and nothing is posted.
     */
    private void testItems(){
    	try {
    		List<ItemBase> list = new ArrayList<ItemBase>();
    		// The first entry goes through the getInstance factory; the rest call the concrete
    		// constructors directly.
    		list.add(ItemBase.getInstance(new JSONObject(getItemDataString(R.raw.item00)),0,null));
    		list.add(new Item00(new JSONObject(getItemDataString(R.raw.item00a))));
    		list.add(new Item04(new JSONObject(getItemDataString(R.raw.item04))));
    		list.add(new Item04(new JSONObject(getItemDataString(R.raw.item04))));
    		list.add(new Item04(new JSONObject(getItemDataString(R.raw.item04))));
    		list.add(new Item0x(new JSONObject(getItemDataString(R.raw.item0x))));
    		list.add(new Item10(new JSONObject(getItemDataString(R.raw.item10))));
    		list.add(new Item11(new JSONObject(getItemDataString(R.raw.item11))));
    		list.add(new Item11(new JSONObject(getItemDataString(R.raw.item11))));
    		list.add(new Item12(new JSONObject(getItemDataString(R.raw.item12))));
    		list.add(new Item12(new JSONObject(getItemDataString(R.raw.item12))));
    		list.add(new Item12(new JSONObject(getItemDataString(R.raw.item12))));
    		list.add(new Item13(new JSONObject(getItemDataString(R.raw.item13))));
    		list.add(new Item13(new JSONObject(getItemDataString(R.raw.item13))));
    		list.add(new Item1x(new JSONObject(getItemDataString(R.raw.item1x))));
    		list.add(new Item1x(new JSONObject(getItemDataString(R.raw.item1x))));
    		list.add(new Item1x(new JSONObject(getItemDataString(R.raw.item1x))));
    		list.add(new Item1x0(new JSONObject(getItemDataString(R.raw.item1x0))));
			EventBus.getDefault().post(new EvtGetPreviewItemData("0",null,list,null));
		} catch (JSONException e) {
			e.printStackTrace();
		}   	
    }
    
    /**
     * Reads a raw resource fully as UTF-8 text, or returns null if opening or reading fails.
     */
    private String getItemDataString(int resId){
        InputStream    in;
		String s = null;
		try {
			in = MyApplication.getInstance().getApplicationContext().getResources().openRawResource(resId);
            InputStreamReader  read      = new InputStreamReader(in, "utf-8");
            BufferedReader     reader    = new BufferedReader(read);
            StringBuilder          builder   = new StringBuilder();
            char[]                 buffer    = new char[4096];
            int                    count;
            // Reads in 4096-character chunks until read returns -1, appending only the count
            // actually filled each time.
            while((count = reader.read(buffer)) != -1){
                builder.append(buffer, 0, count);
            }
            s = builder.toString();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
    }
}
