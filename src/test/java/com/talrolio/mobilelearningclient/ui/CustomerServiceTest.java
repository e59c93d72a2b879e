/*
 * Builds Main through startMain, which does what AppStart does first: it sets up the image loader,
 * runs Global.init and waits for GlobalInfo. startMain also lets a test change that GlobalInfo,
 * then waits for Main's first alert, so the customer page's dialog comes later. Tests read the
 * customer page's texts, rows and panels. They follow the online-service button through
 * LoginActivity to ChatActivity by the Intents each one starts, and push messages and disconnects
 * through EMChatManager.getInstance() to check notifications, the chat list and forced sign-outs.
 */
package com.talrolio.mobilelearningclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.talrolio.mobilelearningclient.AppStart;
import com.talrolio.mobilelearningclient.Constant;
import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.ServerTestBase;
import com.talrolio.mobilelearningclient.bean.GlobalInfo;
import com.talrolio.mobilelearningclient.tools.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Consumer;

/** Main's customer page, the online service (LoginActivity, ChatActivity) and Main's IM listeners. */
public class CustomerServiceTest extends ServerTestBase {

	/** Job 1: the greeting, the three tabs, the phones from GlobalInfo and the dial prompt. */
	@Test
	public void customerPageShowsTheUserAndDialsAPhone() {
		// Signing in first gives the greeting the user's name.
		signIn();
		Main main = startMain(info -> { }).get();
		View page = customerPage(main);
		assertEquals("您好，张三", text(page, R.id.custom_name));
		assertEquals("400-800-1234", text(page, R.id.phone1));
		assertEquals("010-6688-1234", text(page, R.id.phone2));
		assertEquals("010-6688-5678", text(page, R.id.phone3));
		// With every phone present, no row is hidden and panel 1 is shown first.
		assertEquals("", hiddenRows(page));
		assertEquals("1", shownPanels(page));
		// Each of the three tabs shows only its own panel.
		page.findViewById(R.id.custom_2).performClick();
		assertEquals("2", shownPanels(page));
		page.findViewById(R.id.custom_3).performClick();
		assertEquals("3", shownPanels(page));
		page.findViewById(R.id.custom_1).performClick();
		assertEquals("1", shownPanels(page));

		page.findViewById(R.id.phone2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否拨打电话？", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the positive button posts, which starts the call.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The tel URI carries phone2's number.
		assertEquals("tel:010-6688-1234", call.getDataString());
	}

	/** A missing service phone hides its row and the line between the two; the others only their own. */
	@Test
	public void missingNumbersHideTheirRows() throws Exception {
		// An empty ServicePhone1 and a null ComplaintPhone both count as missing. The first hides
		// service_1 and the two line rows, and the second hides p3.
		assertEquals("service_1 service_2_1 service_2_2 p3",
				hiddenRows(customerPage(startMain(info -> { info.ServicePhone1 = ""; info.ComplaintPhone = null; }).get())));
		// Cleared so that the wait in startMain waits for a newly fetched GlobalInfo, rather than
		// passing at once on the one changed above.
		setStatic(Global.class, "globalInfo", null);
		assertEquals("service_2_1 service_2_2 service_2 e1",
				hiddenRows(customerPage(startMain(info -> { info.ServicePhone2 = null; info.Feedback = ""; }).get())));
	}

	/** Job 2: the online-service button, the IM sign-in, the chat with the service account. */
	@Test
	public void onlineServiceButtonOpensTheChatWithTheServiceAccount() {
		Main main = startMain(info -> { }).get();
		View page = customerPage(main);
		// The third tab's panel holds phone4, the online-service button.
		page.findViewById(R.id.custom_3).performClick();
		page.findViewById(R.id.phone4).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
		// The IM sign-in uses the device's Global.mobileId as the account.
		assertEquals(Global.mobileId, EMChatManager.getInstance().getCurrentUser());
		// LoginActivity starts the chat and then finishes itself.
		assertTrue(login.isFinishing());
		Intent chatIntent = shadowOf(login).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
		assertEquals(Constant.DEFAULT_COSTOMER_ACCOUNT, chatIntent.getStringExtra(Constant.EXTRA_USER_ID));
		assertEquals(0, chatIntent.getIntExtra("message_to", -1));

		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup();
		ChatActivity chat = controller.get();
		// ChatActivity.activityInstance points at the open chat until it is destroyed.
		assertSame(chat, ChatActivity.activityInstance);
		ListView list = (ListView) chat.findViewById(R.id.list);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
		chat.findViewById(R.id.btn_send).performClick();
		// Sent messages enter the list with the "我：" prefix and received ones with "客服：", in
		// arrival order.
		assertEquals("我：你好", list.getAdapter().getItem(0));
		receive("请问有什么可以帮您？");
		assertEquals("客服：请问有什么可以帮您？", list.getAdapter().getItem(1));

		chat.onBackPressed();
		assertTrue(chat.isFinishing());
		// Only destroy clears activityInstance; finishing alone leaves it set.
		controller.pause().stop().destroy();
		assertNull(ChatActivity.activityInstance);
	}

	/**
	 * Job 3: while Main is resumed, offline and new messages give a notification; after onStop
	 * none; resumed again, again. (HXHelper's activity stack, pushed and popped beside the
	 * listener, is read by nothing.)
	 */
	@Test
	public void messagesWhileMainIsShownGiveANotification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityController<Main> controller = startMain(info -> { });
		// A message received before the device's IM sign-in gives no notification. After
		// LoginActivity signs in, it shows up as a count notification.
		receive("您好"); // kept while the device is not signed in
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals("收到1条新消息", notification(manager));
		receive("请问有什么可以帮您？");
		// A message received while signed in gives a notification with the sender's account and
		// the text.
		assertEquals("kefu001：请问有什么可以帮您？", notification(manager));

		// After onStop, cancelAll clears the earlier notification, and a new message adds none.
		controller.pause().stop();
		manager.cancelAll();
		receive("还在吗？");
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
		// Restarting and resuming Main brings notifications back.
		controller.restart().resume();
		receive("再见");
		assertEquals("kefu001：再见", notification(manager));
	}

	/** Job 4: -1023 and -1014 sign the device out and close the chat; another code changes nothing. */
	@Test
	public void forcedLogoutSignsOutAndClosesTheChat() {
		startMain(info -> { });
		// For each code, a fresh sign-in and chat are opened. A -1003 disconnect leaves the device
		// signed in with the chat open; the code under test signs out and finishes the chat.
		for (int code : new int[]{-1023, -1014}) {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			// The chat is built from the Intent that LoginActivity started.
			ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
			EMChatManager.getInstance().disconnect(-1003);
			assertTrue(EMChat.getInstance().isLoggedIn());
			assertFalse(chat.isFinishing());
			EMChatManager.getInstance().disconnect(code);
			assertFalse(EMChat.getInstance().isLoggedIn());
			assertTrue(chat.isFinishing());
		}
	}

	/**
	 * Main as the splash leaves it (image loader and Global set up, GlobalInfo fetched, then
	 * varied), once its update prompt is up, so that a later dialog is the customer page's.
	 */
	private static ActivityController<Main> startMain(Consumer<GlobalInfo> vary) {
		Application app = RuntimeEnvironment.getApplication();
		AppStart.initImageLoader(app);
		Global.init(app);
		waitUntil(() -> Global.getGlobalInfo() != null);
		vary.accept(Global.getGlobalInfo());
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		// Main's update prompt is its first alert; waiting for it means any later alert belongs to
		// the customer page.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return controller;
	}

	/** Taps the footer's customer tab and gives the page shown. */
	private static View customerPage(Main main) {
		main.findViewById(R.id.main_footbar_customer).performClick();
		// The customer tab is page 3 of the view pager.
		assertEquals(3, main.viewPager.getCurrentItem());
		return main.frame_customer;
	}

	/**
	 * Names of the GONE rows, in this fixed order, joined by spaces; an empty string when none are
	 * hidden.
	 */
	private static String hiddenRows(View page) {
		StringBuilder hidden = new StringBuilder();
		for (int id : new int[]{R.id.service_1, R.id.service_2_1, R.id.service_2_2, R.id.service_2, R.id.p3, R.id.e1}) {
			if (page.findViewById(id).getVisibility() == View.GONE)
				hidden.append(' ').append(page.getResources().getResourceEntryName(id));
		}
		return hidden.toString().trim();
	}

	/**
	 * The 1-based numbers of the visible panels, joined, e.g. "1" when only the first is shown.
	 */
	private static String shownPanels(View page) {
		String shown = "";
		int[] panels = {R.id.custom_layout1, R.id.custom_layout2, R.id.custom_layout3};
		for (int i = 0; i < panels.length; i++) {
			if (page.findViewById(panels[i]).getVisibility() == View.VISIBLE)
				shown += i + 1;
		}
		return shown;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The service account writes to this device's IM account. */
	private static void receive(String text) {
		// A message from the service account to this device's account. Idling then runs what the
		// listeners post to the main looper.
		EMChatManager.getInstance().receiveMessage(new EMMessage(Constant.DEFAULT_COSTOMER_ACCOUNT, Global.mobileId, text));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String notification(NotificationManager manager) {
		// Exactly one notification must exist at that moment; its content text is returned.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		return String.valueOf(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
	}
}
