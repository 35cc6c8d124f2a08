/*
 * Shows the preview items of one lesson in a list that refreshes only by pulling down.
 * onActivityCreated reads the lesson JSON from the host activity's "lesson" extra, wires the list
 * and queues a PreviewItemsDataJob for the current user, that lessonId and catdirId "20". Each
 * pull-down queues the same job again. Results come back as EvtGetPreviewItemsData on the main
 * thread, where they replace or extend mListItems and update the adapter. Tapping a row opens
 * PreviewItemActivity with the lessonId, the user id and the row index.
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
import cn.evberel.student.activity.PreviewItemActivity;
import cn.evberel.student.adapter.PreviewItemsAdapter;
import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.EvtGetPreviewItemsData;
import cn.evberel.student.job.PreviewItemsDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewItemsFragment extends Fragment {

	private PullToRefreshListView mPullRefreshListView;
	private PreviewItemsAdapter mAdapter;
	/**
	 * Rows received so far; the adapter is first built from it on the first non-empty result.
	 */
	private List<JSONObject> mListItems;
	/**
	 * Lesson JSON parsed from the "lesson" intent extra; only its lessonId is read here.
	 */
	private JSONObject mParentParam;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_previewitems, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is created before registering with the bus because the event handler appends to
		// it; registerSticky also delivers any sticky event already posted for a subscribed type.
		mListItems = new ArrayList<JSONObject>();
		EventBus.getDefault().registerSticky(this);
		
		String strParam = getActivity().getIntent().getStringExtra("lesson");
		// If the extra is not valid JSON, the host activity is closed and the return skips all
		// list setup, so nothing below runs with an unset mParentParam.
		try {
			mParentParam = new JSONObject(strParam);
		} catch (JSONException e) {
			Toast.makeText(getActivity(), "参数传递错误", Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}
		final User me = HXSDKHelper.getInstance().getUser();
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
		
		// Only the pull-down callback is enabled, and every request uses the same arguments with
		// the last two null, so no paging marker is ever sent.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the refresh header with the current date and time before queueing the
				// reload in the background.
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				MyApplication.getInstance().getJobManager()
						.addJobInBackground(new PreviewItemsDataJob(me.getId(), mParentParam.optString("lessonId"),
								"20", null, null));
			}
		});
		
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter index is the list position minus one, so tapping position 1 reads
				// item 0, and that same index is passed as "position".
				JSONObject obj = (JSONObject) mAdapter.getItem(position - 1);
				Intent it = new Intent(getActivity(), PreviewItemActivity.class);
				it.putExtra("lessonId", mParentParam.optString("lessonId"));
				it.putExtra("uId", me.getId());
				it.putExtra("position", position - 1);
				startActivity(it);
			}
		});
		
		// The first load uses addJob, which enqueues on the calling thread; refreshes use
		// addJobInBackground instead.
		MyApplication.getInstance().getJobManager()
				.addJob(new PreviewItemsDataJob(me.getId(), mParentParam.optString("lessonId"), "20", null, null));
	}
	
	/**
	 * Runs on the main thread. With code "0" and rows present, mListItems is cleared only when the
	 * event marks a refresh and is appended to otherwise; rows that cannot be read as objects are
	 * logged and skipped. Code "0" with zero rows leaves the list untouched and shows a toast, and
	 * any other code shows the server's error text. Every branch ends the refresh indicator.
	 */
	public void onEventMainThread(EvtGetPreviewItemsData event) {
		if (event.getResult_code().equals("0")) {
			JSONArray data = event.getList();
			if (data.length() == 0) {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(getActivity(), "没有更多数据.", Toast.LENGTH_SHORT).show();
			} else {
				if (event.isRefresh()) {
					mListItems.clear();
				}
				for (int i = 0; i < data.length(); i++) {
					try {
						mListItems.add(data.getJSONObject(i));
					} catch (JSONException e) {
						Log.e(PreviewItemsFragment.class.getName(), e.getMessage());
					}
				}
				// The adapter is created lazily on the first non-empty result; later results only
				// call notifyDataSetChanged after mListItems changes.
				if (mAdapter == null) {
					mAdapter = new PreviewItemsAdapter(getActivity(), mListItems);
					mPullRefreshListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			}
		} else {
			Toast.makeText(getActivity(), event.getResult_error(), Toast.LENGTH_SHORT).show();
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onActivityCreated so the bus stops delivering events to this
		// fragment once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
