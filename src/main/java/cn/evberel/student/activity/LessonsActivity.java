/*
 * Lists one class's lessons in a pull-to-refresh list; the class is passed as a JSON string in the
 * "clasz" intent extra. Loads run as ClaszLessonsDataJob on the application's job manager. Results
 * return as EvtGetClaszLessonsData on the main thread, where they either replace mListItems or add
 * to it. A pull down reloads with null arguments, and a pull up passes the last held item's
 * lessonId. Tapping a row opens LessonActivity with that lesson's JSON.
 */
package cn.evberel.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.comm.view.PullToRefreshBase;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.adapter.ClaszLessonsAdapter;
import cn.evberel.student.chat.activity.GroupDetailsActivity;
import cn.evberel.student.event.EvtGetClaszLessonsData;
import cn.evberel.student.fragment.ClaszsFragment;
import cn.evberel.student.job.ClaszLessonsDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonsActivity extends BaseActivity {
	public static final int REQUEST_CODE_GROUP_DETAIL = 21;

	private JSONObject mParentParam;
	private PullToRefreshListView mPullRefreshListView;
	private List<JSONObject> mListItems;
	private ClaszLessonsAdapter mAdapter;
	private TextView title;
	private String chatgroupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lessons);
		// Registered before the JSON is parsed. onDestroy unregisters on the early-finish path
		// too.
		EventBus.getDefault().registerSticky(this);

		String strclaszs = this.getIntent().getStringExtra("clasz");

		try {
			mParentParam = new JSONObject(strclaszs);
			// optString yields an empty string when the key is absent. The getString calls below
			// throw instead, which sends control to the catch.
			chatgroupId = mParentParam.optString("chatgroupId");

			title = (TextView) findViewById(R.id.message_title);
			String titles = mParentParam.getString("claszname") + "["
					+ mParentParam.getString("usertruename") + "]";
			title.setText(titles);
		} catch (JSONException e) {
			// A bad or incomplete class object shows a toast and ends the activity before the list
			// is set up or any job is queued.
			Toast.makeText(this, "参数传递错误", Toast.LENGTH_SHORT).show();
			finish();
			return;

		}

		mListItems = new ArrayList<JSONObject>();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables the pull-down and pull-up gestures handled below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Update the LastUpdatedLabel
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						MyApplication.getInstance().getJobManager().addJobInBackground(
								new ClaszLessonsDataJob(mParentParam
										.optString("claszId"), null, null));

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Update the LastUpdatedLabel
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Holds the lessonId of the last item held. It stays null when the list is
						// empty or that item lacks the key, so the job then gets the same
						// arguments as a full reload.
						String firstId = null;
						if (mListItems.size() > 0) {
							try {
								firstId = mListItems.get(
										mListItems.size() - 1).getString(
										"lessonId");
							} catch (JSONException e) {
							}
						}

						MyApplication.getInstance().getJobManager().addJobInBackground(
								new ClaszLessonsDataJob(mParentParam
										.optString("claszId"), null, firstId));
					}

				});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions are one ahead of the adapter here, so row 1 maps to adapter item
				// 0.
				JSONObject lesson = (JSONObject) mAdapter.getItem(position - 1);

				Intent intent = new Intent(LessonsActivity.this,
						LessonActivity.class);
				intent.putExtra("lesson", lesson.toString());
				startActivity(intent);
			}
		});


		// Initial load, queued with the same arguments as a pull down.
		MyApplication.getInstance().getJobManager().addJob(
				new ClaszLessonsDataJob(mParentParam.optString("claszId"),
						null, null));

	}

	public void onEventMainThread(EvtGetClaszLessonsData event) {
		if (event.getResult_code().equals("0")) {
			JSONArray list = event.getList();
			// An empty page leaves the current items untouched, even on a refresh, and only stops
			// the spinner with a "no more data" toast.
			if (list.length() == 0) {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(LessonsActivity.this, "没有更多数据.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Only a refresh clears the list; other results are appended after the items already
			// held.
			if (event.isRefresh()) {
				mListItems.clear();
			}
			for (int i = 0; i < list.length(); i++) {
				try {
					mListItems.add(list.getJSONObject(i));
				} catch (JSONException e) {
					// An entry that cannot be read is logged and skipped, and the rest are still
					// added.
					Log.e(ClaszsFragment.class.getName(), e.getMessage());
				}
			}
			// The first result creates and attaches the adapter; later ones only notify it. Either
			// stops the refresh spinner, since a first page that was empty leaves the list to a pull.
			if(mAdapter==null){
				mAdapter = new ClaszLessonsAdapter(LessonsActivity.this, mListItems);
				mPullRefreshListView.setAdapter(mAdapter);
			}
			else
			{
				mAdapter.notifyDataSetChanged();				
			}
			mPullRefreshListView.onRefreshComplete();
		} else {
			// A failed load keeps the current list and only stops the spinner after showing the
			// error.
			Toast.makeText(this, event.getResult_error(), Toast.LENGTH_SHORT)
					.show();
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	public void toGroupDetails(View view) {
		// Opens group details for the chatgroupId read in onCreate, using request code 21.
		startActivityForResult(
				(new Intent(getApplication(), GroupDetailsActivity.class)).putExtra("groupId", chatgroupId),
				REQUEST_CODE_GROUP_DETAIL);
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	

}
