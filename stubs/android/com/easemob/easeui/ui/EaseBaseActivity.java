package com.easemob.easeui.ui;

import android.app.Activity;

/**
 * Stand-in for the IM UI kit's EaseBaseActivity (the kit is not served by any registry): the
 * plain Activity that the app's BaseActivity extends.
 */
public class EaseBaseActivity extends Activity {
}
