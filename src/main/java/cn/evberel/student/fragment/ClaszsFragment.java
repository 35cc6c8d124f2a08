/*
 * Lists the current user's class groups, with pull-down refresh, pull-up paging and a search
 * button that opens SeachClaszGroupsActivity. A pull-down queues ClaszsDataJob with no last id. A
 * pull-up passes the "claszId" of the last loaded item so the next page can follow it. Results
 * arrive as GetClaszsData events in onEventMainThread, which rebuilds or extends mListItems. When
 * a refresh returns nothing, it inserts one placeholder row marked by an "addnewitem" key. Tapping
 * that row opens the search screen instead of LessonsActivity.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.evberel.comm.model.User;
import cn.evberel.comm.view.PullToRefreshBase;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.activity.LessonsActivity;
import cn.evberel.student.activity.SeachClaszGroupsActivity;
import cn.evberel.student.adapter.ClaszAdapter;
import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.GetClaszsData;
import cn.evberel.student.job.ClaszsDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaszsFragment extends Fragment {

	private List<JSONObject> mListItems;
	private PullToRefreshListView mPullRefreshListView;
	private ClaszAdapter mAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_courses, container, false);
    }
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListItems = new ArrayList<JSONObject>();
		EventBus.getDefault().registerSticky(this);
		final User me = HXSDKHelper.getInstance().getUser();
		mPullRefreshListView = (PullToRefreshListView)getView().findViewById(R.id.pull_refresh_list);
		Button searchGroupbt =  (Button) getView().findViewById(R.id.search);
		searchGroupbt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it=new Intent(getActivity(),SeachClaszGroupsActivity.class);
				startActivity(it);
			}
		});
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// OnRefreshListener2 is used because mode BOTH needs separate callbacks for pull-down and
		// pull-up.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				MyApplication.getInstance().getJobManager().addJobInBackground(new ClaszsDataJob(me.getId(),null,null));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// lastId stays null when the list is empty, or when the last item has no "claszId"
				// (for example the placeholder row), because getString throws and the exception is
				// ignored. In that case the pull-up sends the same arguments as a pull-down.
				String lastId = null;
				if (mListItems.size() > 0) {
					try {
						lastId = mListItems.get(mListItems.size() - 1).getString("claszId");
					} catch (JSONException ex) {

					}
				}
				MyApplication.getInstance().getJobManager().addJobInBackground(new ClaszsDataJob(me.getId(),null,lastId));
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are one ahead of adapter indexes: row 1 maps to item 0.
				JSONObject o = (JSONObject) mAdapter.getItem(position-1);
				// Real items have no "addnewitem" key, so optString returns an empty string and
				// they take the LessonsActivity branch. Only the placeholder row opens the search
				// screen.
				String addnewitem = o.optString("addnewitem");
				if(addnewitem != null && addnewitem.length()>0){
					Intent it=new Intent(getActivity(),SeachClaszGroupsActivity.class);
					startActivity(it);
				}else{
					Intent it = new Intent(getActivity(), LessonsActivity.class);
					// The whole item is passed as its JSON string under "clasz".
					it.putExtra("clasz", o.toString()); 
					startActivity(it);
				}
            }
			
			});
		MyApplication.getInstance().getJobManager().addJob(new ClaszsDataJob(me.getId(),null,null));
	}
	
	public void onEventMainThread(GetClaszsData e){
		if (e.getResult_code().equals("0")) {

			JSONArray list = e.getList();
			// Here the list is cleared before the empty check, unlike the other list fragments. An
			// empty refresh leaves only the placeholder row. An empty page load changes nothing
			// and shows no toast.
			if (e.isRefresh()) {
				mListItems.clear();
			}
			if (list.length() == 0) {
				JSONObject additem = new JSONObject();
				if(e.isRefresh()){
					try {
						// The placeholder is added only on a refresh, so paging past the end never
						// adds a second placeholder.
						additem.put("addnewitem", "当前没有班群,点此加入班群");
						mListItems.add(additem);
					} catch (JSONException ex) {}
				}
			}

			for (int i = 0; i < list.length(); i++) {
				try {
					mListItems.add(list.getJSONObject(i));
				} catch (JSONException ex) {
					Log.e(ClaszsFragment.class.getName(), ex.getMessage());
				}
			}
			
			// The adapter is built lazily from the shared list on the first success. After that, a
			// notify is enough.
			if (mAdapter == null) {
				mAdapter = new ClaszAdapter(getActivity(), mListItems);
				mPullRefreshListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onRefreshComplete();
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
