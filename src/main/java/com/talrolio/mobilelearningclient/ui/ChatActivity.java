/*
 * Shows a one-to-one text conversation as plain strings in a ListView and sends typed text to the
 * same peer. refreshList rebuilds the whole list from the IM conversation on resume, after each
 * send and on each new-message event; the event is handed to the UI thread before the list is
 * touched. The listener is registered in onResume and removed in onStop, so only a visible chat
 * receives events.
 */
package com.talrolio.mobilelearningclient.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.talrolio.mobilelearningclient.Constant;
import com.talrolio.mobilelearningclient.R;

/**
 * The chat with the account named by Constant.EXTRA_USER_ID (the service account): the
 * conversation's messages and a text field to send one. Main finishes activityInstance on a
 * forced logout.
 */
public class ChatActivity extends BaseActivity implements EMEventListener {
	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy.
	 */
	public static ChatActivity activityInstance;

	private String toChatUsername;
	private ArrayAdapter<String> adapter;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		activityInstance = this;
		toChatUsername = getIntent().getStringExtra(Constant.EXTRA_USER_ID);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				// Empty text is not sent, but text made only of spaces is.
				if (content.length() == 0)
					return;
				// refreshList reads the conversation again after the send, and the field is
				// cleared in between.
				EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
				editText.setText("");
				refreshList();
			}
		});
	}

	/**
	 * Messages that arrive while the chat is shown are added to the list as they come.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
	}

	@Override
	protected void onStop() {
		super.onStop();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshList();
			}
		});
	}

	/**
	 * Clears the adapter, then refills it from all of the conversation's messages and labels each
	 * by sender. A message from toChatUsername reads as 客服：text, and any other as 我：text.
	 */
	private void refreshList() {
		adapter.clear();
		for (EMMessage message : EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages())
			adapter.add((toChatUsername.equals(message.getFrom()) ? "客服" : "我") + "：" + message.getText());
	}
}
