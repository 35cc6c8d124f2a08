/*
 * Shows a class chat group's details and lets the current user join it. The group comes in as a
 * JSON string extra, "ClaszGroup". Its chatgroupId is used to fetch the group from the chat server
 * on a worker thread, after which showGroupDetail fills the labels from the JSON. addToGroup
 * either applies to join or joins directly, and after a direct join it queues
 * AddClaszMembersDataJob to record the membership on the app server. An EvtGetAddClaszMembersData
 * reply with code "1" leaves the chat group again and re-enables the button. addToGroup reads
 * group, which only the fetch thread sets.
 */
package cn.evberel.student.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.EvtGetAddClaszMembersData;
import cn.evberel.student.job.AddClaszMembersDataJob;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.ypy.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinClaszGroupsActivity extends BaseActivity{
    private ProgressBar progressBar;
    private TextView tv_admin;
    private TextView tv_groupid;
    private TextView tv_name;
    private TextView tv_introduction;
    private Button btn_add_group;
    /**
     * Written by the fetch thread in onCreate, then read on the main thread and by addToGroup's
     * thread.
     */
    private EMGroup group;

    /**
     * Parsed from the intent extra. Its name, master, chatgroupId and comment keys feed the labels
     * and every group call.
     */
    private JSONObject mParentParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_claszgroup);

        tv_name = (TextView) findViewById(R.id.name);
        tv_admin = (TextView) findViewById(R.id.tv_admin);
        tv_groupid = (TextView) findViewById(R.id.tv_group_id);
        btn_add_group = (Button) findViewById(R.id.btn_add_to_group);
        tv_introduction = (TextView) findViewById(R.id.tv_introduction);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        EventBus.getDefault().registerSticky(this);

        String claszGroup=getIntent().getStringExtra("ClaszGroup");
        // A malformed extra ends the screen before any network work starts.
        try {
            mParentParam=new JSONObject(claszGroup);
        } catch (JSONException e1) {
            Toast.makeText(this, "参数传递错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The group fetch is a blocking network call, so it runs off the main thread and hands
        // results back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    group = EMGroupManager.getInstance().getGroupFromServer(mParentParam.optString("chatgroupId"));
                    // 更新UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGroupDetail();
                        }
                    });
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    // 更新UI
                    final String st1 = getResources().getString(R.string.Failed_to_get_group_chat_information);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the spinner is hidden and the join button is left in the
                            // state the layout gives it.
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(JoinClaszGroupsActivity.this, st1 + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Shows a progress dialog that a touch outside cannot close, then joins on a worker thread;
     * each outcome dismisses the dialog on the main thread.
     */
    public void addToGroup(View view) {
        String st1 = getResources().getString(R.string.Is_sending_a_request);
        final String st2 = getResources().getString(R.string.Request_to_join);
        final String st3 = getResources().getString(R.string.send_the_request_is);
        final String st4 = getResources().getString(R.string.Join_the_group_chat);
        final String st5 = getResources().getString(R.string.Failed_to_join_the_group_chat);

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(st1);
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        new Thread(new Runnable() {
            public void run() {
                try {
                    // 如果是membersOnly的群，需要申请加入，不能直接join
                    if (group.isMembersOnly())
                        EMGroupManager.getInstance().applyJoinToGroup(mParentParam.optString("chatgroupId"), st2);
                    else {
                        EMGroupManager.getInstance().joinGroup(mParentParam.optString("chatgroupId"));

                        // The request body names the joining user in a one-element newmembers
                        // array, together with the group id. The job's reply arrives as
                        // EvtGetAddClaszMembersData.
                        JSONObject info=new JSONObject();
                        try {
                            JSONArray members=new JSONArray();
                            members.put(HXSDKHelper.getInstance().getUserName());
                            info.put("newmembers", members);
                            info.put("chatgroupId",mParentParam.optString("chatgroupId"));
                        } catch (JSONException e) {
                        }
                        MyApplication.getInstance().getJobManager().addJob(new AddClaszMembersDataJob(info.toString()));
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            // Only a direct join disables the button; after an application the
                            // user can tap again.
                            if (group.isMembersOnly())
                                Toast.makeText(JoinClaszGroupsActivity.this, st3, Toast.LENGTH_SHORT).show();
                            else {
                                Toast.makeText(JoinClaszGroupsActivity.this, st4, Toast.LENGTH_SHORT).show();
                                btn_add_group.setEnabled(false);
                            }
                        }
                    });
                } catch (final EaseMobException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(JoinClaszGroupsActivity.this, st5 + e.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    public void onEventMainThread(EvtGetAddClaszMembersData e) {
        // Only code "1" undoes the chat-side join and lets the user retry; any other code changes
        // nothing here.
        if (e.getResult_code().equals("1")) {
            // Leaving is a network call too, so it runs off the main thread like the calls above.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        EMGroupManager.getInstance().exitFromGroup(mParentParam.optString("chatgroupId"));
                    } catch (EaseMobException ex) {
                    }
                }
            }).start();
            Toast.makeText(this, e.getResult_error(), Toast.LENGTH_LONG).show();
            btn_add_group.setEnabled(true);
        }
    }

    /**
     * 显示群聊详情
     */
    private void showGroupDetail() {
        progressBar.setVisibility(View.INVISIBLE);
        // Membership is checked against the chat SDK's current user name. For a member this method
        // leaves the button in its existing state.
        if (!group.getMembers().contains(EMChatManager.getInstance().getCurrentUser()))
            btn_add_group.setEnabled(true);

        tv_name.setText(mParentParam.optString("name"));
        tv_admin.setText(mParentParam.optString("master"));
        tv_groupid.setText(mParentParam.optString("chatgroupId"));
        tv_introduction.setText(mParentParam.optString("comment"));
    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
