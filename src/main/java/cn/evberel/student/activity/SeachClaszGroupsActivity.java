/*
 * Searches class groups by the text in the search box and lists the matches, adding further pages
 * when the list is pulled from its end. Each search or pull queues a SearchClaszGroupDataJob on
 * the application's job manager. Results come back as EvtGetSeachClaszGroupData events, and
 * onEventMainThread adds their rows to mListItems, the same list the adapter reads. Tapping a row
 * starts JoinClaszGroupsActivity with that row's JSON as the ClaszGroup extra.
 */
package cn.evberel.student.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.comm.view.PullToRefreshBase;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.adapter.SeachClaszGroupsAdapter;
import cn.evberel.student.event.EvtGetSeachClaszGroupData;
import cn.evberel.student.job.SearchClaszGroupDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeachClaszGroupsActivity extends BaseActivity {
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	/**
	 * Rows shown in the list; the adapter is built over this same list, so changes here show after
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> mListItems;
	/**
	 * Stays null until the first successful result event creates it.
	 */
	private SeachClaszGroupsAdapter mAdapter;
	private RelativeLayout containerLayout;
	private EditText idET;
	private TextView nameText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_claszgroups);
		// Sticky registration also delivers at once a sticky result event posted before this
		// activity registered.
		EventBus.getDefault().registerSticky(this);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListItems = new ArrayList<JSONObject>();
		
		// Only pulling up from the end triggers onRefresh, which loads the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The id of the last row shown is the paging cursor; with no rows it stays null,
				// the same value a fresh search sends.
				String id = null;
				if (mListItems.size() > 0) {
					try {
						id = mListItems.get(mListItems.size() - 1).getString("id");
					} catch (JSONException e) {
					}
				}
				MyApplication.getInstance().getJobManager().addJob(new SearchClaszGroupDataJob(idET.getText().toString(),id));
			}
			
		});
		/*
		 * 选择列表记录
		 */
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The adapter index is one less than the list position, so position 1 opens the
				// first row.
				JSONObject o = (JSONObject) mAdapter.getItem(position-1);
				Intent it = new Intent(SeachClaszGroupsActivity.this,JoinClaszGroupsActivity.class);
				it.putExtra("ClaszGroup", o.toString());
				startActivity(it);
			}

		});
		
		idET = (EditText) findViewById(R.id.et_search_id);
		nameText = (TextView) findViewById(R.id.name);
		
	}
	/**
	 * 搜索班群
	 */
	public void searchGroup(View v){
		// The old rows go at once; the list shows the result event's rows when it arrives.
		mListItems.clear();
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
		// An empty search box only clears the list; no job is queued.
		if(!TextUtils.isEmpty(idET.getText())){
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.searching));
			pd.setCancelable(false);
			pd.show();
			// The dialog is dismissed as soon as the job is queued, not when its result arrives.
			new Thread(new Runnable(){

				@Override
				public void run() {
					MyApplication.getInstance().getJobManager().addJob(new SearchClaszGroupDataJob(idET.getText().toString(),null));
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							pd.dismiss();
						}
						
					});
				}
				
			}).start();
		};
		
	}
	public void onEventMainThread(EvtGetSeachClaszGroupData e){
		// Only result code "0" is handled; any other code leaves the list and the pull indicator
		// as they were.
		if(e.getResult_code().equals("0")){
			JSONArray a = e.getList();
			// A refresh result replaces the rows; otherwise the page is appended after the current
			// last row.
			if(e.isRefresh())mListItems.clear();
			// An empty page shows a toast, but the adapter is still refreshed and the pull
			// finished below.
			if(a.length() == 0){
				Toast.makeText(this, "没有更多数据.", Toast.LENGTH_SHORT).show();
			}
			for(int i=0;i<a.length();i++){
				try {
					// An entry that is not a JSON object is logged and skipped; the rest of the
					// page is still added.
					mListItems.add(a.getJSONObject(i));
				} catch (Exception e1) {
					Log.e(SeachClaszGroupsActivity.class.getName(), e1.getMessage());
				}
			}
			if (mAdapter == null) {
				mAdapter = new SeachClaszGroupsAdapter(this, mListItems);
				mPullRefreshListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
