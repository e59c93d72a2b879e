package com.talrolio.mobilelearningclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrolio.mobilelearningclient.tools.SettingUtil;
import com.talrolio.mobilelearningclient.ui.BaseActivity;
import com.talrolio.mobilelearningclient.ui.Main;
import com.talrolio.mobilelearningclient.ui.WelcomeActivity;

/**
 * 启动界面: shows the splash, then the welcome guide on the first launch and Main afterwards.
 */
public class AppStart extends BaseActivity {
	static final int SPLASH_MILLIS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		initImageLoader(this);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// ISFIRST is set to 1 by the welcome guide once it has been seen.
				Class<?> next = SettingUtil.readSettingInt(SettingUtil.ISFIRST, 0) == 1 ? Main.class : WelcomeActivity.class;
				startActivity(new Intent(AppStart.this, next));
				finish();
			}
		}, SPLASH_MILLIS);
	}

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.diskCacheSize(50 * 1024 * 1024).build();
		ImageLoader.getInstance().init(config);
	}
}
