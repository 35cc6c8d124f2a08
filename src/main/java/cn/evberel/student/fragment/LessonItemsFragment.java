/*
 * Shows the items of one lesson, whose JSON arrives as the hosting activity's "lesson" intent
 * extra. onActivityCreated parses that extra, wires the pull-to-refresh list and queues a
 * LessonItemsDataJob. The EvtGetLessonItemsData handler then fills mListItems and merges saved
 * per-item parameters from preferences. Pulling down queues the same job again, and pulling up
 * passes the last item's id. Two pushed events change the same list in place: EvtRcvPostAnswerData
 * updates one item's answer statistics, and EvtRcvItemsData adds or updates an item for this chat
 * group. The adapter is made on the first delivery that has items.
 */
package cn.evberel.student.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.model.Score;
import cn.evberel.comm.model.User;
import cn.evberel.comm.view.PullToRefreshBase;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.activity.LessonItemActivity;
import cn.evberel.student.adapter.LessonItemsAdapter;
import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.EvtGetLessonItemsData;
import cn.evberel.student.event.EvtRcvItemsData;
import cn.evberel.student.event.EvtRcvPostAnswerData;
import cn.evberel.student.job.LessonItemsDataJob;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 每次课程的事项列表
 */
public class LessonItemsFragment extends Fragment {
    private PullToRefreshListView mPullRefreshListView;
    public LessonItemsAdapter mAdapter;
    /**
     * The list handed to the adapter; every handler changes it in place and then calls
     * notifyDataSetChanged, so it must not be replaced after the adapter exists.
     */
    public List<ItemBase> mListItems;
    /**
     * Parsed lesson JSON; its chatgroupId and lessonId filter pushed events and its lessonId goes
     * into every LessonItemsDataJob.
     */
    public JSONObject mParentParam;
    /**
     * Set by each successful list load, even an empty one; EvtRcvItemsData does nothing while it
     * is null.
     */
    public Score score;
    /**
     * Static, pointing at the most recently created instance from onCreate on; nothing here clears
     * it.
     */
    public static LessonItemsFragment fragment;
    public String chatgroupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lessonitems, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListItems = new ArrayList<>();

        String lesson = this.getActivity().getIntent().getStringExtra("lesson");
        try {
            mParentParam = new JSONObject(lesson);
            // getString throws when chatgroupId is absent, so a lesson without it takes the same
            // error path as malformed JSON.
            chatgroupId = mParentParam.getString("chatgroupId");
        } catch (JSONException e) {
            Toast.makeText(getActivity(), "参数传递错误", Toast.LENGTH_SHORT).show();
            this.getActivity().finish();
            // Returning here leaves no listeners, no job and no event registration, since the
            // activity is closing.
            return;
        }

        // Captured by both pull handlers, so the user read here is used for every later request
        // from this view.
        final User me = HXSDKHelper.getInstance().getUser();
        mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
        // Sticky registration hands over the last result already posted, so a list loaded before
        // this view existed still shows. It comes once the list view, which the handler uses, is
        // found.
        EventBus.getDefault().registerSticky(this);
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
                // The last argument is null, as in the initial request, so a pull-down asks for
                // the list from its start again.
                MyApplication.getInstance().getJobManager().addJobInBackground(new LessonItemsDataJob(me.getId(),mParentParam.optString("lessonId"),"21",null,null));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
                );
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // firstId takes the id of the bottom (last) item; with an empty list it stays null
                // and the request matches the initial one.
                String firstId = null;
                if (mListItems.size() > 0) {
                    ItemBase o = mListItems.get(mListItems.size() - 1);
                    firstId = o.getId();

                }
                MyApplication.getInstance().getJobManager().addJobInBackground(new LessonItemsDataJob(me.getId(),mParentParam.optString("lessonId"),"21",null,firstId));
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both the adapter lookup and the "position" extra use position - 1, so a click at
                // position 1 maps to element 0 of mListItems.
                ItemBase o = (ItemBase) mAdapter.getItem(position - 1);
                Intent it = new Intent(getActivity(), LessonItemActivity.class);
                it.putExtra("position", position-1);
                startActivity(it);

            }
        });

        //获取课程事项列表
        MyApplication.getInstance().getJobManager().addJob(new LessonItemsDataJob(me.getId(),mParentParam.optString("lessonId"),"21",null,null));
    }

    public void onEventMainThread(EvtGetLessonItemsData e) {
        // Only result code "0" is treated as success; any other code shows result_error and just
        // stops the spinner.
        if (e.getResult_code().equals("0")) {
            List<ItemBase> items = e.getList();

            score = e.getScore();

            // An empty result leaves mListItems untouched even on a refresh, because the clear
            // below is never reached.
            if (items.size() == 0) {
                mPullRefreshListView.onRefreshComplete();
                Toast.makeText(getActivity(), "没有更多数据.", Toast.LENGTH_SHORT).show();
            } else {

                if (e.isRefresh()) {
                    mListItems.clear();
                }

                // Preferences file "item21params" holds a JSON string per item id; a stored entry
                // overrides objectusers, groups, answertype, limitsecond and audittype, each
                // defaulting to 0 when missing.
                SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("item21params",MyApplication.MODE_PRIVATE);
                for (int i = 0; i < items.size(); i++) {

                    ItemBase item = items.get(i);
                    mListItems.add(item);

                    String item21params = sharedPreferences.getString(item.getId(),"");
                    // The default "" means nothing is stored for this id, so the item keeps the
                    // values it arrived with; a string that is not valid JSON is skipped the same
                    // way.
                    if (item21params!=null && item21params.length()>0) {
                        JSONObject j;
                        try {
                            j = new JSONObject(item21params);
                            item.setObjectusers(j.optInt("objectusers",0));
                            item.parseGroups(j.optJSONArray("groups"));
                            item.setAnswertype(j.optInt("answertype",0));
                            item.setLimitsecond(j.optInt("limitsecond",0));
                            item.setAudittype(j.optInt("audittype",0));
                        } catch (JSONException e1) {
                        }
                    }

                }

                // The first load makes the adapter. Later loads only notify it. Either ends the
                // refresh spinner, since after an empty first load a pull makes the adapter.
                if (mAdapter == null) {
                    mAdapter = new LessonItemsAdapter(getActivity(), mListItems);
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

    /**
     * Applies an answer only when both chatgroupId and lessonId match this lesson. Any exception,
     * such as a missing chatgroupId or a correct value Double.valueOf cannot parse, drops the
     * event.
     */
    public void onEventMainThread(EvtRcvPostAnswerData e) {
        try {

            if (e.getParams().getString("chatgroupId").equals(mParentParam.optString("chatgroupId")) && e.getParams().optString("lessonId").equals(mParentParam.optString("lessonId"))) {

                boolean find = false;
                String itemId = e.getParams().optString("itemId");
                for (ItemBase b : mListItems) {

                    if (itemId.equals(b.getId())) {

                        double oldStucorrect = b.getStucorrect();
                        // A NaN average counts as 0, so the first answer sets the average to
                        // exactly the posted correct value.
                        if (Double.isNaN(oldStucorrect))
                            oldStucorrect = 0.0d;
                        // Running mean over finished students: an average of 0.5 over 2 finished,
                        // plus correct "1", gives (0.5*2+1)/3 = 0.667, and stusfinished becomes 3.
                        double newStucorrect = (oldStucorrect * b.getStusfinished() + Double.valueOf(e.getParams().optString("correct"))) / (b.getStusfinished() + 1);

                        b.setStusfinished(b.getStusfinished() + 1);
                        b.setStucorrect(newStucorrect);
                        b.setEndtime(e.getParams().optString("endtime"));
                        find = true;
                        // Only the first item with this id is updated.
                        break;
                    }
                }

                // An answer for an item not in the list changes nothing and redraws nothing.
                if (find) {
                    mAdapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Handles an item pushed to a chat group; it applies only when the group is this lesson's and
     * the item's lessonId equals the loaded score's.
     */
    public void onEventMainThread(EvtRcvItemsData e) {

        if (e.getGroupId().equals(chatgroupId)) {
            ItemBase item = e.getItem();

            // score is set only by a successful list load, so an item pushed before it is left to
            // that load, which brings it from the server.
            if (score != null && score.getLessonId().equals(item.getLessonId())) {



                // Ties the pushed item to the score of the current load before it is stored or
                // merged.
                item.setScoreId(score.getId());


                //检查是否分组项
                if (item.getObjectusers() > 0) {

                    User me = HXSDKHelper.getInstance().getUser();
                    String myuId = me.getId();
                    List<Map<String,Object>> groups = item.getGroups();
                    boolean find=false;
                    for (Map<String, Object> g : groups) {
                        // Each group map carries "groupId", read through toString into an int, and
                        // "uIds", a list of user ids that may be null.
                        int groupId = Integer.valueOf(g.get("groupId").toString());
                        List<String> list = (List<String>) g.get("uIds");
                        if (list != null) {
                            for (String uId : list) {
                                if (myuId.equals(uId)) {
                                    find = true;
                                    item.setGroupId(groupId);
                                    break;
                                }
                            }
                        }
                        if (find)
                            break;
                    }
                    if (!find) {
                        return ;
                    }

                } // 检查是否分组项结束




                //已存在则更新参数,否则插入到最前
                boolean find = false;
                // A known id keeps its existing entry, so counters such as stusfinished,
                // stucorrect and endtime survive, and only the five parameters the preferences
                // also store are copied over.
                for (ItemBase b : mListItems) {
                    if (item.getId().equals(b.getId())) {
                        find = true;


                        b.setObjectusers(item.getObjectusers());
                        //快速克隆
                        b.parseGroups(item.genGroups());
                        b.setAnswertype(item.getAnswertype());
                        b.setLimitsecond(item.getLimitsecond());
                        b.setAudittype(item.getAudittype());



                        break;
                    }
                }
                if (!find) {

                    // An unknown item goes to the top of the list, position 0.
                    mListItems.add(0,item);
                }

                // A push can come after an empty first list load, so the adapter may have to be
                // made here.
                if (mAdapter == null) {
                    mAdapter = new LessonItemsAdapter(getActivity(), mListItems);
                    mPullRefreshListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from mListItems so rows show whatever changed in the shared items while the
        // fragment was not resumed.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Registration lasts for the whole fragment, not just its view, and ends only here.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
