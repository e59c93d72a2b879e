package com.talrolio.mobilelearningclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.talrolio.mobilelearningclient.Constant;
import com.talrolio.mobilelearningclient.HXHelper;
import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.ServerTestBase;
import com.talrolio.mobilelearningclient.tools.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class CustomerServiceTest extends ServerTestBase {

	@Test
	public void onlineServiceSignsInAndChatsWithTheServiceAccount() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("message_to", 0);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
		assertEquals(Global.mobileId, EMChatManager.getInstance().getCurrentUser());
		assertTrue(login.isFinishing());
		Intent chatIntent = shadowOf(login).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
		assertEquals(Constant.DEFAULT_COSTOMER_ACCOUNT, chatIntent.getStringExtra(Constant.EXTRA_USER_ID));
		assertEquals(0, chatIntent.getIntExtra("message_to", -1));

		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup();
		ChatActivity chat = controller.get();
		assertSame(chat, ChatActivity.activityInstance);
		ListView list = (ListView) chat.findViewById(R.id.list);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("我：你好", list.getAdapter().getItem(0));

		EMChatManager.getInstance().receiveMessage(
				new EMMessage(Constant.DEFAULT_COSTOMER_ACCOUNT, Global.mobileId, "请问有什么可以帮您？"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("客服：请问有什么可以帮您？", list.getAdapter().getItem(1));

		chat.onBackPressed();
		assertTrue(chat.isFinishing());
		controller.pause().stop().destroy();
		assertNull(ChatActivity.activityInstance);
	}

	@Test
	public void notifierGivesANotificationForNewMessages() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		EMMessage message = new EMMessage(Constant.DEFAULT_COSTOMER_ACCOUNT, "device", "您好");
		HXHelper.getInstance().getNotifier().onNewMsg(message);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("kefu001：您好", shadowOf(notification).getContentText());

		HXHelper.getInstance().getNotifier().onNewMesg(Arrays.asList(message, message));
		assertEquals("收到2条新消息", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
	}
}
