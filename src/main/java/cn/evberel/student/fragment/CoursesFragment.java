/*
 * Shows the user's courses in a pull-to-refresh list and opens a course's lessons on tap. Loads go
 * through CoursesDataJob on the app's job manager, and results return as EvtGetCoursesData events
 * that fill mListItems, the list behind the adapter. Pulling down reloads; pulling up asks for
 * courses after the last shown one. Bus registration happens when the activity is created and ends
 * in onDestroy.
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
import cn.evberel.student.activity.LessonsActivity;
import cn.evberel.student.adapter.CourseAdapter;
import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.EvtGetCoursesData;
import cn.evberel.student.job.CoursesDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursesFragment extends Fragment {
	private PullToRefreshListView mPullRefreshListView;
	private CourseAdapter mAdapter;
	/**
	 * Shared with mAdapter and changed in place, so the adapter shows changes once
	 * notifyDataSetChanged is called.
	 */
	private List<JSONObject> mListItems;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_courses, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListItems = new ArrayList<JSONObject>();
		// Registering before the first job is queued at the end of this method means its result
		// has a subscriber.
		EventBus.getDefault().registerSticky(this);
		final User me = HXSDKHelper.getInstance().getUser();
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(
				R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Null lastId and firstId make the job report refresh=true, so the result
						// replaces the list.
						MyApplication
								.getInstance()
								.getJobManager()
								.addJobInBackground(
										new CoursesDataJob(me.getId(), me
												.getExtno(), null, null));
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Holds the courseId of the last shown item. A non-empty firstId with null
						// lastId makes the job report refresh=false, so results are appended. On
						// an empty list or missing courseId it stays null and acts as a reload.
						String firstId = null;
						if (mListItems.size() > 0) {
							try {
								firstId = mListItems.get(mListItems.size() - 1)
										.getString("courseId");
							} catch (JSONException e) {
							}
						}
						MyApplication.getInstance().getJobManager()
								.addJobInBackground(new CoursesDataJob(me.getId(), me.getExtno(), null, firstId));
					}
				});
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position is reduced by one before indexing the adapter, so row 1
						// maps to item 0.
						JSONObject o = (JSONObject)mAdapter.getItem(position -1);
						Intent it = new Intent(getActivity(),LessonsActivity.class);
						it.putExtra("course", o.toString());
						startActivity(it);
					}
				});
		// Uses addJob, not addJobInBackground, so the job is queued before this method returns.
		// The result still arrives via the event handler.
		MyApplication
		.getInstance()
		.getJobManager()
		.addJob(
				new CoursesDataJob(me.getId(), me.getExtno(), null,
						null));

	}

	/**
	 * Runs on the UI thread per EventBus's onEventMainThread naming. On success with items, it
	 * clears the list if refresh is set and appends each parsable object. It then attaches a new
	 * adapter or notifies the existing one. An empty array or a failure only ends the refresh and
	 * shows a toast.
	 */
	public void onEventMainThread(EvtGetCoursesData e) {
		if (e.getResult_code().equals("0")) {
			final JSONArray a = e.getList();
			if (a.length() != 0) {
				if (e.isRefresh()) {
					mListItems.clear();
				}
				for (int i = 0; i < a.length(); ++i) {
					try {
						mListItems.add(a.getJSONObject(i));
					} catch (JSONException e1) {
						Log.e(CoursesFragment.class.getName(), e1.getMessage());
					}
				}
				if (mAdapter == null) {
					mAdapter = new CourseAdapter(getActivity(), mListItems);
					mPullRefreshListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			} else {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(getActivity(), "没有更多数据.", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), e.getResult_error(),
					Toast.LENGTH_SHORT).show();
			mPullRefreshListView.onRefreshComplete();
		}

	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
