/*
 * Searches class groups by a text query, sending lastId and firstId for paging, and forwards the
 * raw DATA array in an EvtGetSeachClaszGroupData together with a refresh flag from isRefresh.
 * Every outcome, success or failure, carries that same flag so subscribers can treat the page
 * consistently.
 */
package cn.evberel.student.job;

import android.util.Log;

import cn.evberel.comm.utils.HttpUtil;
import cn.evberel.student.event.EvtGetSeachClaszGroupData;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchClaszGroupDataJob extends Job {
	private static final long serialVersionUID = 1226194335122266710L;

	private String searchclaszgroup;
	private String lastId;
	private String firstId;

	/**
	 * Only the search text and firstId are taken as arguments.
	 */
	public SearchClaszGroupDataJob(String searchclaszgroup, String firstId) {
		super(new Params(1).requireNetwork());
		this.searchclaszgroup = searchclaszgroup;
		this.lastId = lastId;
		this.firstId = firstId;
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
		paramsMap.put("searchclaszgroup", searchclaszgroup);
		paramsMap.put("lastId", lastId);
		paramsMap.put("firstId", firstId);
		
		String result = HttpUtil.postFormData("http://www.study-portal.example/service/stuSearchClaszGroup.jsp",
				paramsMap);

		Log.i("TEST", result);
		JSONObject d = new JSONObject(result);
		if (d.getString("RESULT_CODE").equals("0")) {
			try {
				// getJSONArray throws for a missing or non-array DATA, which becomes the
				// query-failed event with a null list.
				JSONArray list = d.getJSONArray("DATA");
				EventBus.getDefault().post(new EvtGetSeachClaszGroupData("0","查询班群成功！",list,isRefresh()));
			} catch (Exception e) {
				EventBus.getDefault().post(new EvtGetSeachClaszGroupData("1","查询班群失败！",null,isRefresh()));
			}
		} else {
			// A missing RESULT_CODE throws before this point, so no event is posted in that case.
			EventBus.getDefault().post(new EvtGetSeachClaszGroupData("1","查询班群,请检查网络连接!",null,isRefresh()));
		}
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
	
	/**
	 * True when lastId is non-empty, or when firstId is null or empty. For example, firstId null
	 * gives true, while firstId "30" with an empty lastId gives false.
	 */
	private boolean isRefresh(){
		return ((lastId != null && lastId.length() > 0) || (firstId == null || firstId.length() <= 0));
	}

}
