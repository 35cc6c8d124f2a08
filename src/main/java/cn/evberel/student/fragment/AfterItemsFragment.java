/*
 * Shows a pull-down-refreshable list of item objects for one lesson, taken from the JSON in the
 * host activity's "lesson" intent extra. After parsing that extra, onActivityCreated sets up the
 * list and queues an AfterItemsDataJob, and each pull-down queues another in the background.
 * Results come back as EvtGetAfterItemsData events on the main thread. onEventMainThread fills the
 * shared mListItems and creates or refreshes the adapter. The fragment stays on the EventBus from
 * onActivityCreated until onDestroy.
 */
package cn.evberel.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.evberel.comm.model.User;
import cn.evberel.comm.view.PullToRefreshBase;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.activity.AfterItemActivity;
import cn.evberel.student.adapter.AfterItemsAdapter;
import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.EvtGetAfterItemsData;
import cn.evberel.student.job.AfterItemsDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AfterItemsFragment extends Fragment {

	/**
	 * The adapter gets this same list by reference, so a refresh edits it in place and then
	 * notifies the adapter instead of building a new list.
	 */
	private List<JSONObject> mListItems;
	private PullToRefreshListView mPullRefreshListView;
	private AfterItemsAdapter mAdapter;
	private JSONObject mParentParam;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_afteritems, container, false);
    }
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListItems = new ArrayList<JSONObject>();
		EventBus.getDefault().registerSticky(this);
		
		// If the extra is not valid JSON, the user sees a toast and the host activity is finished.
		// The early return skips all list setup and the first load.
		String lesson = getActivity().getIntent().getStringExtra("lesson");
		try{
			mParentParam = new JSONObject(lesson);
		}catch(JSONException e){
			Toast.makeText(getActivity(), "参数传递错误", Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}
		
		// Captured as final so the refresh and click listeners below can read the user id.
		final User me = HXSDKHelper.getInstance().getUser();
		mPullRefreshListView = (PullToRefreshListView)getView().findViewById(R.id.pull_refresh_list);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// optString yields an empty string when "lessonId" is absent, so the job still
				// gets a non-null id.
				MyApplication.getInstance().getJobManager().addJobInBackground(new AfterItemsDataJob(me.getId(),mParentParam.optString("lessonId"),"22",null,null));
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of adapter indexes, so tapping row 1 reads item 0.
				// The activity receives that index together with the lesson and user ids, not the
				// item itself.
				JSONObject o = (JSONObject) mAdapter.getItem(position-1);
				Intent it = new Intent(getActivity(), AfterItemActivity.class);
				it.putExtra("lessonId", mParentParam.optString("lessonId")); 
				it.putExtra("uId", me.getId());
				it.putExtra("position", position-1);
				startActivity(it);
            }
			
			});
		// The first load uses the same arguments as a pull-down refresh.
		MyApplication.getInstance().getJobManager().addJob(new AfterItemsDataJob(me.getId(),mParentParam.optString("lessonId"),"22",null,null));
	}
	
	/**
	 * A result code of "0" means success. An empty success list leaves mListItems untouched, even
	 * on a refresh, and only shows a toast. On a refresh flag the old items are cleared before the
	 * new ones are appended. Entries that are not objects are logged and skipped. Every branch
	 * ends the refresh spinner.
	 */
	public void onEventMainThread(EvtGetAfterItemsData e){
		if (e.getResult_code().equals("0")) {

			JSONArray list = e.getList();
			
			if (list.length() == 0) {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(getActivity(), "没有更多数据.", Toast.LENGTH_SHORT).show();
			} else {
				if (e.isRefresh()) {
					mListItems.clear();
				}

				for (int i = 0; i < list.length(); i++) {
					try {
						mListItems.add(list.getJSONObject(i));
					} catch (JSONException ex) {
						Log.e(AfterItemsFragment.class.getName(), ex.getMessage());
					}
				}
				
				// The adapter is created on the first non-empty result. Later results only notify
				// it, because it already holds mListItems.
				if (mAdapter == null) {
					mAdapter = new AfterItemsAdapter(getActivity(), mListItems);
					mPullRefreshListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			}
		} else {
			Toast.makeText(getActivity(), e.getResult_error(), Toast.LENGTH_SHORT).show();
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
    public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
    }
	
	
}
