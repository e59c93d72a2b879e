/*
 * Meant to be called from an activity's onKeyDown. It consumes every back key and returns false
 * for all other keys, so the caller can pass those on.
 */
package com.talrolio.mobilelearningclient.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * Back pressed once warns; pressed again within two seconds finishes the activity.
 */
public class DoubleClickExitHelper {
	private final Activity mActivity;
	/**
	 * -1 marks that there was no earlier press, since uptime values are never negative.
	 */
	private long mLastBackTime = -1;

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		long now = SystemClock.uptimeMillis();
		// A second press 1500 ms after the first finishes the activity. At 2500 ms the press
		// instead starts a new window.
		if (mLastBackTime >= 0 && now - mLastBackTime < 2000) {
			mActivity.finish();
		} else {
			mLastBackTime = now;
			Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
