package cn.evberel.student.chatlib.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMMessage;

import java.util.List;

/**
 * 新消息通知：应用没有打开的界面时，在通知栏提示收到的消息
 */
public class HXNotifier {
	protected static final int NOTIFY_ID = 341;

	protected Context appContext;
	protected NotificationManager notificationManager;

	public void init(Context context) {
		appContext = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public synchronized void onNewMsg(EMMessage message) {
		sendNotification(1);
	}

	public synchronized void onNewMesg(List<EMMessage> messages) {
		sendNotification(messages.size());
	}

	protected void sendNotification(int count) {
		Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		Notification.Builder builder = new Notification.Builder(appContext)
				.setSmallIcon(appContext.getApplicationInfo().icon)
				.setContentTitle(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()))
				.setContentText("收到" + count + "条新消息")
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT));
		}
		notificationManager.notify(NOTIFY_ID, builder.build());
	}
}
