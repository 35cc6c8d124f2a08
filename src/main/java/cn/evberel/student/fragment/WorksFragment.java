/*
 * Lists the user's works in a list that refreshes by pulling down and loads more by pulling up.
 * Every request is a WorksDataJob for the current user; a pull-up also passes the courseId of the
 * last loaded row. Results arrive as EvtGetWorksData on the main thread and replace or extend
 * mListItems. Tapping a row marks its unread state as read, updates the host MainActivity's unread
 * label and opens LessonActivity on a tab chosen from the row's catdir. reload() lets other code
 * queue a request without a marker.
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
import cn.evberel.student.activity.LessonActivity;
import cn.evberel.student.activity.MainActivity;
import cn.evberel.student.adapter.WorksAdapter;
import cn.evberel.student.chat.db.UserDao;
import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.EvtGetWorksData;
import cn.evberel.student.event.EvtUpdateUnreadData;
import cn.evberel.student.job.WorksDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorksFragment extends Fragment {

	private PullToRefreshListView mPullRefreshListView;
	private WorksAdapter mAdapter;
	/**
	 * Rows loaded so far, in the order received; the last one supplies the marker for pull-up
	 * loads.
	 */
	private List<JSONObject> mListItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_works, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListItems = new ArrayList<JSONObject>();
		EventBus.getDefault().registerSticky(this);
		
		final User me = HXSDKHelper.getInstance().getUser();
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
		
		// BOTH turns on the two callbacks below: pull-down sends no marker, while pull-up sends
		// the last row's courseId.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				MyApplication.getInstance().getJobManager().addJobInBackground(new WorksDataJob(me.getId(), null, null));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// When rows are loaded, this takes the courseId of the last one; an empty list or
				// a row without courseId leaves it null, which makes the request identical to a
				// pull-down.
				String firstId = null;
				if (mListItems.size() > 0) {
					try {
						firstId = mListItems.get(mListItems.size() - 1).getString("courseId");
					} catch (JSONException e) {
						;
					}
				}
				MyApplication.getInstance().getJobManager()
						.addJobInBackground(new WorksDataJob(me.getId(), null, firstId));
			}
		});
		
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter index is the list position minus one, so tapping position 1 reads
				// item 0.
				JSONObject obj = (JSONObject) mAdapter.getItem(position - 1);
				Intent it = new Intent(getActivity(), LessonActivity.class);
				it.putExtra("lesson", obj.toString());
				String catdirId = null;
				// A row whose catdir equals this label opens tab 0 with catdirId "20"; any other
				// value opens tab 2 with "22". Here the catdirId is used only for the unread event
				// below.
				if (obj.opt("catdir").toString().equals("课前预习")) {
					it.putExtra("tabIndex", 0);
					catdirId = "20";
				} else {
					it.putExtra("tabIndex", 2);
					catdirId = "22";
				}
				// Marks this row's chat group, lesson and catdir as read through UserDao, then
				// refreshes the unread label; the cast requires the host activity to be
				// MainActivity.
				EvtUpdateUnreadData evt = new EvtUpdateUnreadData(obj.optString("chatgroupId"), obj.optString("lessonId"), catdirId);
				UserDao.getInstance().setReaded(evt);
				((MainActivity)getActivity()).updateUnreadWorkLabel();
				// Redraws the rows so the new read state shows before LessonActivity starts.
				mAdapter.notifyDataSetChanged();
				startActivity(it);
			}
		});

		// The first load enqueues on the calling thread and sends no marker.
		MyApplication.getInstance().getJobManager().addJob(new WorksDataJob(me.getId(), null, null));
	}
	
	/**
	 * Main-thread handler. A successful empty page keeps the current rows and shows a toast, so a
	 * pull-up past the end leaves the list as it is. Otherwise rows are cleared only when the
	 * event marks a refresh, then appended, and unreadable rows are skipped. Error codes show the
	 * server message. Every branch stops the refresh indicator.
	 */
	public void onEventMainThread(EvtGetWorksData event) {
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
						Log.e(WorksFragment.class.getName(), e.getMessage());
					}
				}
				if (mAdapter == null) {
					mAdapter = new WorksAdapter(getActivity(), mListItems);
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

	/**
	 * Queues a request without a marker in the background and reads the user again; its result
	 * reaches onEventMainThread like any pull-down, but no header label is updated.
	 */
	public void reload() {
		MyApplication.getInstance()
		.getJobManager()
		.addJobInBackground(new WorksDataJob(HXSDKHelper.getInstance().getUser().getId(), null, null));
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
