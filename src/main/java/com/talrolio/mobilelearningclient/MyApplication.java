package com.talrolio.mobilelearningclient;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.talrolio.moboplayer.android.nil.lib.net.HttpProxy;

public class MyApplication extends Application {
	public static Context currentContext;

	/**
	 * Main hands its ChangeHandler over here, so that other screens can ask it to reload.
	 */
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		currentContext = this;
		HttpProxy.initApplicationContext(this);
		HXHelper.getInstance().init(this);
	}

	public void setHander(Handler handler) {
		this.handler = handler;
	}

	public Handler getHandle() {
		return handler;
	}
}
