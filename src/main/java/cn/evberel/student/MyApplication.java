/*
 * Process-wide application object that starts the chat, speech, video-recording and video-player
 * libraries when the process starts. It keeps static handles to itself and its context so other
 * classes can reach them without a Context. Account name and password calls all go to one shared
 * chat helper. Login is not done inline: it is queued as a background job on a job manager that is
 * created on first use and then reused.
 */
package cn.evberel.student;

import android.app.Application;
import android.content.Context;

import cn.evberel.comm.job.LoginJob;
import cn.evberel.student.chatlib.DemoHXSDKHelper;

import com.alivc.player.AccessKey;
import com.alivc.player.AccessKeyCallback;
import com.alivc.player.AliVcMediaPlayer;
import com.duanqu.qupai.jni.ApplicationGlue;
import com.easemob.EMCallBack;
import com.iflytek.cloud.SpeechUtility;
import com.path.android.jobqueue.JobManager;

public class MyApplication extends Application {

	public static Context applicationContext;
	private static MyApplication instance;

	public static String currentUserNick = "";
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the chat helper is initialised, so anything it reads from this static
		// field is already set.
		applicationContext = this;
		instance = this;
		// 环信
		hxSDKHelper.onInit(applicationContext);
		SpeechUtility.createUtility(this,
				"appid=" + "YOUR_APP_ID");

		// 初始化so库 请务必在调用QupaiSDK之前调用此方法
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("qupai-media-thirdparty");
		System.loadLibrary("qupai-media-jni");
		ApplicationGlue.initialize(this);

		AliVideo();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 获取用户名
	 * 
	 */
	public String getUserName() {
		return hxSDKHelper.getUserName();
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public String getHXPwd() {
		return hxSDKHelper.getHXPwd();
	}

	/**
	 * 设置用户名
	 * 
	 */
	public void setUserName(String username) {
		hxSDKHelper.setUsername(username);
	}

	/**
	 * 设置密码
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	public void logout(boolean isGCM, final EMCallBack emCallBack) {
		hxSDKHelper.logout(isGCM, emCallBack);
	}

	public void login(String user, String pwd) {
		// Returns at once; the LoginJob runs later on the job queue, so callers must wait for that
		// job's own result.
		getJobManager().addJobInBackground(new LoginJob(user, pwd));
	}

	private JobManager jobManager = null;

	public JobManager getJobManager() {
		// Lazily created, so the first call builds the JobManager and every later call returns the
		// same one.
		if (jobManager == null) {
			jobManager = new JobManager(this);
		}
		return jobManager;
	}

	public final String PREF_USERNAME = "username";

	// 初始化
	public void AliVideo() {
		// The callback is kept by the player, which calls it when it needs keys rather than
		// getting them only once here.
		AliVcMediaPlayer.init(getApplicationContext(), "YOUR_BUSINESS_ID",
				new AccessKeyCallback() {
					@Override
					public AccessKey getAccessToken() {
						return new AccessKey(
								"YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
					}
				});
	}
}
