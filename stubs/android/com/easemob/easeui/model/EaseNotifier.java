package com.easemob.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.easemob.chat.EMMessage;

import java.util.List;

/**
 * Stand-in for the IM UI kit's EaseNotifier (the kit is not served by any registry): puts up one
 * status-bar notification for new messages, which opens the app when tapped.
 */
public class EaseNotifier {
	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "message";

	private final Context appContext;
	private final NotificationManager notificationManager;

	public EaseNotifier(Context context) {
		appContext = context.getApplicationContext();
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26)
			notificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "新消息", NotificationManager.IMPORTANCE_DEFAULT));
	}

	public void onNewMsg(EMMessage message) {
		sendNotification(message.getFrom() + "：" + message.getText());
	}

	public void onNewMesg(List<EMMessage> messages) {
		sendNotification("收到" + messages.size() + "条新消息");
	}

	/**
	 * Only posts the notification; the kit's EaseNotifier also vibrates and plays a tone for new
	 * messages, which this stub never does.
	 */
	private void sendNotification(String text) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(appContext, CHANNEL_ID) : new Notification.Builder(appContext);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()))
				.setContentText(text)
				.setTicker(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		if (launch != null)
			builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		notificationManager.notify(NOTIFY_ID, builder.build());
	}
}
