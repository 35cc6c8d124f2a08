/*
 * Lists the user's live sessions as JSON objects and opens the matching player screen on a tap.
 * onActivityCreated wires the pull-to-refresh list and queues a LivesDataJob, and the
 * EvtGetLivesData handler fills mListItems. Pulling down repeats the first request, and pulling up
 * passes the starttime of the last row. An empty refresh adds a placeholder row holding only
 * "addnewitem", so the list still shows one entry. A tap picks LiveForetellActivity,
 * LiveingActivity or VideoSurfaceActivity by the row's status and passes the row JSON as "live".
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
import cn.evberel.student.activity.LiveForetellActivity;
import cn.evberel.student.activity.LiveingActivity;
import cn.evberel.student.activity.VideoSurfaceActivity;
import cn.evberel.student.adapter.LivesAdapter;
import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.EvtGetLivesData;
import cn.evberel.student.job.LivesDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description  现场直播记录每次的列表,及跳转到直播播放的
 */
public class LivesFragment extends Fragment {
    private PullToRefreshListView mPullRefreshListView;
    private LivesAdapter mAdapter;
    /**
     * Raw JSON rows, possibly including the placeholder, shared with the adapter and changed in
     * place.
     */
    private List<JSONObject> mListItems;
    /**
     * Kept as a field so both pull handlers and the initial job use the same user.
     */
    private User me;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lives, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListItems = new ArrayList<>();
        EventBus.getDefault().registerSticky(this);
        me = HXSDKHelper.getInstance().getUser();
        mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
                );
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Both trailing arguments are null, matching the initial request, so the list
                // reloads from the start.
                MyApplication.getInstance().getJobManager().addJobInBackground(new LivesDataJob(me.getId(), null, null));

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
                );
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                String firstId = null;
                if (mListItems.size() > 0) {
                    // The last row's starttime is the paging value; the placeholder has no
                    // starttime, so getString throws, firstId stays null, and the pull repeats the
                    // initial request.
                    try {
                        JSONObject o = mListItems.get(mListItems.size() - 1);
                        firstId = o.getString("starttime");
                    } catch (JSONException e) {

                    }
                }
                MyApplication.getInstance().getJobManager().addJobInBackground(new LivesDataJob(me.getId(), null, firstId));
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click position 1 maps to adapter element 0.
                JSONObject o = (JSONObject) mAdapter.getItem(position - 1);
                //有效果内容
                if (o.optString("liveId") != null && o.optString("liveId").length() > 0) {
                    Intent it = new Intent();

                    // Status "0" opens LiveForetellActivity and "1" opens LiveingActivity; any
                    // other value, including a missing status, opens VideoSurfaceActivity.
                    if (o.optString("status").equals("0")) {
                        it = new Intent(getActivity(), LiveForetellActivity.class);
                    }else if (o.optString("status").equals("1")){
                        it = new Intent(getActivity(), LiveingActivity.class);
                    } else {
                        it = new Intent(getActivity(), VideoSurfaceActivity.class);
                    }



                    // The whole row travels as a JSON string under "live".
                    it.putExtra("live", o.toString());
                    startActivity(it);
                }
            }
        });

        //启动获取所有的现场直播记录
        MyApplication.getInstance().getJobManager().addJob(new LivesDataJob(me.getId(), null, null));
    }

    /**
     * Success is result code "0"; any other code shows result_error and only stops the spinner.
     */
    public void onEventMainThread(EvtGetLivesData e) {
        if (e.getResult_code().equals("0")) {
            JSONArray array = e.getList();

            // The list is cleared before the empty check, so a refresh never keeps old rows beside
            // the placeholder.
            if (e.isRefresh())
                mListItems.clear();
            if (array.length() == 0) {
                //加入一个空项
                JSONObject additem = new JSONObject();
                // Only an empty refresh adds the placeholder; an empty pull-up adds nothing and
                // shows no message.
                if (e.isRefresh()) {
                    try {
                        additem.put("addnewitem", "还没有直播记录");
                        mListItems.add(additem);
                    } catch (JSONException e1) {
                    }
                }
            }
            for (int i = 0; i < array.length(); i++) {
                try {
                    // A bad element is logged and skipped; the others are still appended after the
                    // existing rows.
                    mListItems.add(array.getJSONObject(i));
                } catch (JSONException ex) {
                    Log.e(LivesFragment.class.getName(), ex.getMessage());
                }
            }

            // The first result makes the adapter; later ones notify it. Either stops the refresh
            // spinner, since after a failed first load a pull makes the adapter.
            if (mAdapter == null) {
                mAdapter = new LivesAdapter(getActivity(), mListItems);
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
        // Ends the subscription made in onActivityCreated when the fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
