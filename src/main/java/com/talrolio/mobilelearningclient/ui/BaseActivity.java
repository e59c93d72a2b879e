/*
 * Shared base for screens: it initialises the app-wide Global helper with the application context
 * if that has not happened yet, and on tablets it turns a portrait screen to landscape.
 */
package com.talrolio.mobilelearningclient.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.talrolio.mobilelearningclient.tools.Global;
import com.easemob.easeui.ui.EaseBaseActivity;

public class BaseActivity extends EaseBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Global.appContext == null)
			Global.init(this.getApplicationContext());
		// The orientation is only changed on tablets that are currently in portrait.
		if (Global.isTablet(this)) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
