package com.talrolio.mobilelearningclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.talrolio.mobilelearningclient.Constant;
import com.talrolio.mobilelearningclient.tools.Global;

/**
 * Opened by the customer page's online-service button. Signs this device into the IM service
 * (its account is the device id) if it is not signed in yet, then opens the chat with the service
 * account and closes.
 */
public class LoginActivity extends BaseActivity {
	private int messageTo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageTo = getIntent().getIntExtra(Constant.MESSAGE_TO_INTENT_EXTRA, Constant.MESSAGE_TO_DEFAULT);
		if (EMChat.getInstance().isLoggedIn()) {
			toChatActivity();
			return;
		}
		EMChatManager.getInstance().login(Global.mobileId, Constant.DEFAULT_ACCOUNT_PWD, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toChatActivity();
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LoginActivity.this, "登录失败：" + message, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		});
	}

	private void toChatActivity() {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra(Constant.EXTRA_USER_ID, Constant.DEFAULT_COSTOMER_ACCOUNT);
		intent.putExtra(Constant.MESSAGE_TO_INTENT_EXTRA, messageTo);
		startActivity(intent);
		finish();
	}
}
