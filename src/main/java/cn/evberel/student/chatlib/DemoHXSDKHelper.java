package cn.evberel.student.chatlib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.chatlib.listener.MyEMEventListener;
import cn.evberel.student.chatlib.model.DefaultHXSDKModel;
import cn.evberel.student.chatlib.model.HXSDKModel;

import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 本应用的环信帮助类：使用DefaultHXSDKModel，记录前台的界面，注册MyEMEventListener接收聊天服务器的推送
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	private final List<Activity> activityList = new ArrayList<Activity>();

	private final MyEMEventListener eventListener = new MyEMEventListener();

	@Override
	protected HXSDKModel createModel() {
		return new DefaultHXSDKModel(appContext);
	}

	@Override
	protected void initListener() {
		EMChatManager.getInstance().registerEventListener(eventListener);
		// 记录的是这次初始化的应用的界面
		activityList.clear();
		((Application) appContext.getApplicationContext())
				.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
					@Override
					public void onActivityResumed(Activity activity) {
						if (!activityList.contains(activity)) {
							activityList.add(0, activity);
						}
					}

					@Override
					public void onActivityStopped(Activity activity) {
						activityList.remove(activity);
					}

					@Override
					public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					}

					@Override
					public void onActivityStarted(Activity activity) {
					}

					@Override
					public void onActivityPaused(Activity activity) {
					}

					@Override
					public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
					}

					@Override
					public void onActivityDestroyed(Activity activity) {
					}
				});
	}

	/**
	 * 前台界面的个数，为0时应用在后台
	 */
	public int getActivitySize() {
		return activityList.size();
	}
}
