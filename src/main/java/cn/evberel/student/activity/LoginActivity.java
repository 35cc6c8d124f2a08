/*
 * login(View) hands the typed username and password to MyApplication.login, and the result arrives
 * later as an EvtLoginData on the EventBus main thread. The activity registers in onCreate and
 * unregisters in onDestroy, so results reach only a live screen.
 */
package cn.evberel.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.comm.event.EvtLoginData;
import cn.evberel.comm.model.User;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.chatlib.controller.HXSDKHelper;

import com.ypy.eventbus.EventBus;

/**
 * 登录界面：登录成功后，真实姓名、性别或机构为空的进入完善资料，否则进入主界面
 */
public class LoginActivity extends BaseActivity {

	private EditText et_uname;
	private EditText et_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_uname = (EditText) findViewById(R.id.et_uname);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void login(View view) {
		MyApplication.getInstance().login(et_uname.getText().toString(), et_pwd.getText().toString());
	}

	public void onEventMainThread(EvtLoginData e) {
		// Result code "0" is success; any other code shows the server's error text.
		if (e.getResult_code().equals("0")) {
			User user = HXSDKHelper.getInstance().getUser();
			// Looks at the user held by HXSDKHelper after login, not at data in the event.
			if (TextUtils.isEmpty(user.getTruename()) || TextUtils.isEmpty(user.getSex())
					|| TextUtils.isEmpty(user.getOrgId())) {
				startActivity(new Intent(this, FinishUserInfoActivity.class));
			} else {
				startActivity(new Intent(this, MainActivity.class));
			}
			// Finishing takes the login screen off the back stack.
			finish();
		} else {
			Toast.makeText(this, e.getResult_error(), Toast.LENGTH_SHORT).show();
		}
	}
}
