package cn.evberel.student.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.EvtGetDeleteClaszMemberData;
import cn.evberel.student.job.DeleteClaszMemberDataJob;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.ypy.eventbus.EventBus;

/**
 * 群详情：群名和群成员，退出该群
 */
public class GroupDetailsActivity extends BaseActivity {
	private String groupId;
	private TextView nameText;
	private ListView membersList;
	private Button exitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);
		EventBus.getDefault().register(this);

		groupId = getIntent().getStringExtra("groupId");
		nameText = (TextView) findViewById(R.id.name);
		membersList = (ListView) findViewById(R.id.members);
		exitBtn = (Button) findViewById(R.id.btn_exit_group);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final EMGroup group = EMGroupManager.getInstance().getGroupFromServer(groupId);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							nameText.setText(group.getGroupName());
							membersList.setAdapter(new ArrayAdapter<String>(GroupDetailsActivity.this,
									android.R.layout.simple_list_item_1, group.getMembers()));
						}
					});
				} catch (final EaseMobException e) {
					final String st1 = getResources().getString(R.string.Failed_to_get_group_chat_information);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(GroupDetailsActivity.this, st1 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 退出该群
	 */
	public void exitGroup(View view) {
		exitBtn.setEnabled(false);
		MyApplication.getInstance().getJobManager()
				.addJobInBackground(new DeleteClaszMemberDataJob(HXSDKHelper.getInstance().getUserName(), groupId));
	}

	public void onEventMainThread(EvtGetDeleteClaszMemberData e) {
		Toast.makeText(this, e.getResult_error(), Toast.LENGTH_SHORT).show();
		if (e.getResult_code().equals("0")) {
			finish();
		} else {
			exitBtn.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
