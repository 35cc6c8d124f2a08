/*
 * Lists the current user's lessons as raw JSON objects and opens a lesson when one is tapped.
 * onActivityCreated wires the pull-to-refresh list and queues a LessonsDataJob, whose result comes
 * back over EventBus as EvtGetLessonsData and fills mListItems. Pulling down repeats the first
 * request, and pulling up passes the courseId of the last row. A tap stores the lesson as read
 * through UserDao, asks MainActivity to update its unread label and starts LessonActivity. It
 * passes the lesson JSON under the "lesson" key that LessonItemsFragment parses.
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
import cn.evberel.student.adapter.LessonsAdapter;
import cn.evberel.student.chat.db.UserDao;
import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.EvtGetLessonsData;
import cn.evberel.student.event.EvtUpdateUnreadData;
import cn.evberel.student.job.LessonsDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description   每次课程
 */
public class LessonsFragment extends Fragment {
    private PullToRefreshListView mPullRefreshListView;
    private LessonsAdapter mAdapter;
    /**
     * One raw JSON object per lesson, shared with the adapter and changed in place by the result
     * handler.
     */
    private List<JSONObject> mListItems;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lessons, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListItems = new ArrayList<>();
        // A view made again (the fragment kept) gets its own adapter for the new list.
        mAdapter = null;
        // Sticky registration delivers a result posted before this fragment existed. It is made
        // once per fragment: onDestroy, not the view's destruction, unregisters it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().registerSticky(this);
        // Captured by the pull handlers, so every later request from this view uses this user.
        final User me = HXSDKHelper.getInstance().getUser();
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
                // Both trailing arguments are null, exactly as in the initial request, so this
                // reloads from the start.
                MyApplication.getInstance().getJobManager().addJobInBackground(new LessonsDataJob(me.getId(),null,null));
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
                    // The courseId of the bottom row is the paging value; a row without courseId
                    // throws, is caught, and leaves null, so the request matches the initial one.
                    try {
                        JSONObject o = mListItems.get(mListItems.size() - 1);
                        firstId = o.getString("courseId");
                    } catch (JSONException e) {

                    }
                }
                MyApplication.getInstance().getJobManager().addJobInBackground(new LessonsDataJob(me.getId(),null,firstId));
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row at click position 1 is adapter element 0, hence position - 1.
                JSONObject o = (JSONObject) mAdapter.getItem(position - 1);

                Intent it = new Intent(getActivity(), LessonActivity.class);
                it.putExtra("lesson", o.toString());
                it.putExtra("tabIndex", 1);
                //设置已经读取
                EvtUpdateUnreadData unread = new EvtUpdateUnreadData(o.optString("chatgroupId"),o.optString("lessonId"),"21");
                UserDao.getInstance().setReaded(unread);
                ((MainActivity)getActivity()).updateUnreadLessonLabel();
                // Redraws the rows after the read mark is stored.
                mAdapter.notifyDataSetChanged();
                startActivity(it);

            }
        });

        //获取课程列表
        MyApplication.getInstance().getJobManager().addJob(new LessonsDataJob(me.getId(),null,null));
    }

    /**
     * Success is result code "0". An empty array shows the toast but still runs on, so an empty
     * refresh clears the list and leaves it blank.
     */
    public void onEventMainThread(EvtGetLessonsData e) {
        if (e.getResult_code().equals("0")) {
            JSONArray array = e.getList();
            if (array.length() == 0) {
                mPullRefreshListView.onRefreshComplete();
                Toast.makeText(getActivity(), "没有更多数据.", Toast.LENGTH_SHORT).show();
            }
            if (e.isRefresh())
                mListItems.clear();
            // Each element that is not a JSON object is logged and skipped, and the rest are still
            // added in order.
            for (int i = 0; i < array.length(); i++) {
                try {
                    mListItems.add(array.getJSONObject(i));
                } catch (JSONException ex) {
                    Log.e(LessonsFragment.class.getName(),ex.getMessage());
                }
            }
            // The first successful result makes the adapter over mListItems, and later ones only
            // notify it.
            if (mAdapter == null) {
                mAdapter = new LessonsAdapter(getActivity(), mListItems);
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
        // Pairs with the registration in onActivityCreated, which isRegistered keeps to one per
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
