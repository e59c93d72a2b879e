package com.easemob.chat;

import android.content.Context;

/**
 * Stand-in for the IM SDK's EMChat (the SDK is not served by any registry): takes the app key and
 * starts the in-memory messaging service of EMChatManager for this process.
 */
public class EMChat {
	private static final EMChat instance = new EMChat();
	private String appkey;

	public static EMChat getInstance() {
		return instance;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	String getAppkey() {
		return appkey;
	}

	/** A process starts with nobody signed in and no messages kept. */
	public void init(Context context) {
		EMChatManager.start();
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
