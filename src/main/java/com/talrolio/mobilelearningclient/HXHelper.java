package com.talrolio.mobilelearningclient;

import android.app.Activity;
import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.model.EaseNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one entry to the IM service: set up once by MyApplication, it holds the new-message
 * notifier and the stack of activities that are in the foreground.
 */
public class HXHelper {
	private static HXHelper instance;

	private EaseNotifier notifier;
	private final List<Activity> activityList = new ArrayList<Activity>();

	public synchronized static HXHelper getInstance() {
		if (instance == null)
			instance = new HXHelper();
		return instance;
	}

	public void init(Context context) {
		EMChat.getInstance().setAppkey(Constant.DEFAULT_COSTOMER_APPKEY);
		EMChat.getInstance().init(context);
		notifier = new EaseNotifier(context);
	}

	public EaseNotifier getNotifier() {
		return notifier;
	}

	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity))
			activityList.add(0, activity);
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout(unbindDeviceToken, callback);
	}
}
