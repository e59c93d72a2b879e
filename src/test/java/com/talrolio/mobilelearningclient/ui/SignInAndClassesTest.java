/*
 * Drives the Main screen, and the screens it opens, against the test server. The covered paths are
 * sign-in on the fifth ViewPager page, the two class adapters and their reload triggers, a class's
 * course list, and SettingActivity's switch, update check, cache clear, about screen, WiFi
 * provider choice and sign-out. Robolectric records a started activity without running it, so
 * build reads the next started Intent from the opener's shadow, checks its target class, and
 * creates the activity from it. page and the explicit idle calls run posted work so that fragments
 * and rows exist before lookups, and server replies are awaited with waitUntil. classRowExamRules
 * uses no server and fills a ClassAdapter from JSON.
 */
package com.talrolio.mobilelearningclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrolio.mobilelearningclient.AppStart;
import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.ServerTestBase;
import com.talrolio.mobilelearningclient.adapter.ClassAdapter;
import com.talrolio.mobilelearningclient.bean.ClassInfo;
import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.mobilelearningclient.tools.SettingUtil;
import com.talrolio.mobilelearningclient.ui.fragment.LoginFragment;
import com.talrolio.mobilelearningclient.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Sign-in on the mine page, the training classes, a class's courses and the settings screen. */
public class SignInAndClassesTest extends ServerTestBase {

	@Test
	public void signInOnTheMinePage() {
		Main main = launchMain();
		page(main, 4);
		// Before anyone signs in, the mine page holds the login fragment.
		assertNotNull(main.getFragmentManager().findFragmentByTag(LoginFragment.TAG));

		// With an empty password the app rejects the attempt locally, and the next assertion
		// checks that no sign-in request reached the server.
		trySignIn(main, "zhangsan", "");
		assertTrue(ShadowToast.showedCustomToast("用户名和密码不能为空！", R.id.toast_text));
		assertTrue(server.posts("api/account/signin").isEmpty());

		trySignIn(main, "zhangsan", "654321");
		waitUntil(() -> ShadowToast.showedCustomToast("用户名或密码错误", R.id.toast_text));
		assertNull(Global.getUserInfo());

		trySignIn(main, "zhangsan", "123456");
		waitUntil(() -> main.mineClassAdapter.getCount() == 2);
		// The two posts are the wrong-password attempt and the right one, because the empty-field
		// attempt sent nothing.
		assertEquals(2, server.posts("api/account/signin").size());
		assertEquals(1, Global.getUserInfo().UserId);
		// After a successful sign-in the login form's field no longer exists in the view tree.
		assertNull(main.findViewById(R.id.login_username));
		assertEquals("张三", text(main, R.id.mine_user_name));
		assertEquals("您好，张三", text(main, R.id.custom_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_settings).getVisibility());
		// Signing in also fills the continuing-education list, not only the mine list.
		assertEquals(2, main.continueClassAdapter.getCount());
	}

	@Test
	public void classRowsReloadAndASignedInLaunchKeepsTheUser() throws Exception {
		signIn();
		// The in-memory user is cleared after signing in. The user name checked later on the mine
		// page therefore has to come from whatever the sign-in stored beyond that static field.
		setStatic(Global.class, "userInfo", null);
		Main main = launchMain();
		page(main, 2);
		waitUntil(() -> main.continueClassAdapter.getCount() == 2);

		View row1 = row(main.continueClassAdapter, 0);
		assertEquals("2016年会计人员继续教育", text(row1, R.id.new_list_title));
		assertEquals("课时：2", text(row1, R.id.count_time));
		assertEquals("已学：0.75", text(row1, R.id.new_list_time));
		assertEquals("日期：2016-05-20—2016-12-31", text(row1, R.id.new_list_count));
		assertEquals(View.VISIBLE, row1.findViewById(R.id.sim).getVisibility());
		// Study time is short of what the class needs, so the real-exam button shows its count but
		// stays disabled.
		assertFalse(row1.findViewById(R.id.real).isEnabled());
		assertEquals("正式考试(2)", text(row1, R.id.real));
		View row2 = row(main.continueClassAdapter, 1);
		assertEquals(View.INVISIBLE, row2.findViewById(R.id.sim).getVisibility());
		assertEquals(View.INVISIBLE, row2.findViewById(R.id.real).getVisibility());

		// The flush button, a pull down on the continuing-education list, the mine page's flush.
		reloads(main, () -> main.findViewById(R.id.edu_class_flush).performClick());
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.continue_list);
		long t = SystemClock.uptimeMillis();
		reloads(main, () -> {
			// Both events share the same down time t. The pointer goes down at y=10 and comes up
			// 100 ms later at y=400, a 390-pixel drag downwards that the list takes as a pull to
			// refresh.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		});
		page(main, 4);
		assertEquals("张三", text(main, R.id.mine_user_name));
		// After the page switch, the mine page's own reload button refills both lists as well.
		reloads(main, () -> main.findViewById(R.id.mine_class_flush).performClick());
	}

	@Test
	public void aClassOpensItsCoursesAndACourseThePlayer() {
		signIn();
		Main main = launchMain();
		page(main, 2);
		waitUntil(() -> main.continueClassAdapter.getCount() == 2);
		ListView list = listIn(main, R.id.continue_list);
		// Position 0 is the refreshing header; class 2 is at 2.
		list.performItemClick(null, 2, 2);
		// The class click only records an Intent; build checks that it targets the course list and
		// creates that screen from it.
		CourseListActivity courses = build(CourseListActivity.class, main);
		assertEquals("内部控制专题培训", text(courses, R.id.main_head_title));
		ListView courseList = listIn(courses, R.id.course_list);
		waitUntil(() -> courseList.getAdapter().getCount() == 3);
		// The course list also has a refreshing header, so position 2 is not its first course; the
		// chosen course's id is checked below.
		courseList.performItemClick(null, 2, 2);
		Intent play = shadowOf(courses).getNextStartedActivity();
		assertEquals(CoursePlayerActivity.class.getName(), play.getComponent().getClassName());
		// The class id picked on Main travels on to the player, together with the course's own id.
		assertEquals("2", play.getStringExtra("classId"));
		assertEquals("4", play.getStringExtra("id"));
	}

	@Test
	public void settingsKeepChoicesAndSignOutClearsMain() throws Exception {
		signIn();
		Main main = launchMain();
		page(main, 4);
		waitUntil(() -> main.mineClassAdapter.getCount() == 2);
		main.findViewById(R.id.main_settings).performClick();
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		// Settings is opened for a result, and that result later tells Main to clear itself after
		// sign-out.
		assertEquals(111, open.requestCode);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open.intent).setup().get();

		((SwitchButton) settings.findViewById(R.id.wifi_check_switch)).performClick();
		// One click on the switch is stored at once under WIFI_CHECK.
		assertTrue(SettingUtil.readSettingBoolean("WIFI_CHECK", false));
		// A second SettingActivity, built from the same Intent, reads the stored choice back, so
		// the switch comes up checked.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class, open.intent).setup().get();
		assertTrue(((SwitchButton) again.findViewById(R.id.wifi_check_switch)).isChecked());

		// The server's 1.3.0 differs from the app's 1.0: the prompt (after Main's own at start).
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Main's own launch dialog is recorded first, so the next wait can only end on a new
		// dialog raised by the settings row.
		AlertDialog mains = ShadowAlertDialog.getLatestAlertDialog();
		settings.findViewById(R.id.update_layout).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != mains);
		assertEquals("确定升级至新版本？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// With the same version, it says the app is the latest.
		String pkg = settings.getPackageName();
		// Making the package's version name equal the server's version makes the same row report
		// that no update is needed.
		shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "1.3.0";
		settings.findViewById(R.id.update_layout).performClick();
		waitUntil(() -> ShadowToast.showedCustomToast("已经是最新版本!", R.id.toast_text));
		// The version goes back to 1.0 so that the about screen later shows that version.
		shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "1.0";

		File buffer = new File(Environment.getExternalStorageDirectory(), "mbo_buffer");
		// The buffer gets a nested folder with a file and a top-level file, so clearing has to
		// remove subfolders too.
		new File(buffer, "a").mkdirs();
		new FileOutputStream(new File(buffer, "a/b.dat")).close();
		new FileOutputStream(new File(buffer, "c.dat")).close();
		settings.findViewById(R.id.clear_layout).performClick();
		// list() would return null if the folder itself were gone, so this also shows that the
		// buffer folder is kept and only emptied.
		assertEquals(0, buffer.list().length);
		assertTrue(ShadowToast.showedCustomToast("删除缓存成功！", R.id.toast_text));

		settings.findViewById(R.id.about_layout).performClick();
		AboutActivity about = build(AboutActivity.class, settings);
		assertEquals("版本：1.0", text(about, R.id.version));

		// The WiFi provider: 中国联通 picked, then checked again on the next opening.
		settings.findViewById(R.id.wif_layout).performClick();
		WifiActivity wifi = build(WifiActivity.class, settings);
		ListView providers = (ListView) wifi.findViewById(R.id.list);
		assertFalse(checkBox(providers, 1).isChecked());
		checkBox(providers, 1).performClick();
		// The provider choice is saved by posted work, so the looper is run before the stored
		// value is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Checking the row at index 1 stores the value 2.
		assertEquals(2, SettingUtil.readSettingInt("WIFICompany", 0));
		// A new WifiActivity, built from the same Intent, reads the saved provider back; only that
		// row comes up checked.
		wifi = Robolectric.buildActivity(WifiActivity.class, wifi.getIntent()).setup().get();
		providers = (ListView) wifi.findViewById(R.id.list);
		assertTrue(checkBox(providers, 1).isChecked());
		assertFalse(checkBox(providers, 0).isChecked());

		settings.findViewById(R.id.login_out_layout).performClick();
		assertTrue(settings.isFinishing());
		// Sign-out finishes settings with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// Robolectric does not pass results between activities by itself, so the result is handed
		// to Main with the original request Intent.
		shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Global.getUserInfo());
		assertNotNull(main.getFragmentManager().findFragmentByTag(LoginFragment.TAG));
		assertEquals(View.GONE, main.findViewById(R.id.main_settings).getVisibility());
		assertEquals("", text(main, R.id.custom_name));
		// After sign-out, both class lists are emptied and not just hidden.
		assertEquals(0, main.mineClassAdapter.getCount());
		assertEquals(0, main.continueClassAdapter.getCount());
	}

	/** Exam buttons show once some time is studied; the real one needs the required time and attempts. */
	@Test
	public void classRowExamRules() {
		// Built on the application context alone, with no server and no activity.
		ClassAdapter adapter = new ClassAdapter(RuntimeEnvironment.getApplication());
		// Studied the required time with every attempt used; short of it and past the limit.
		adapter.infosList.add(new Gson().fromJson("{SumTime:'2',TimeNeeded:'2',MaxCount:3,CompletedCount:3}", ClassInfo.class));
		adapter.infosList.add(new Gson().fromJson("{SumTime:'1.5',TimeNeeded:'2',MaxCount:3,CompletedCount:4}", ClassInfo.class));
		// Row 0 has met the required time, 2 of 2, so its real-exam button is enabled.
		View done = row(adapter, 0);
		assertTrue(done.findViewById(R.id.real).isEnabled());
		// Both rows expect 0 attempts left: 3 used against a limit of 3, and 4 used against 3.
		assertEquals("正式考试(0)", text(done, R.id.real));
		done.findViewById(R.id.sim).performClick();
		// With no attempts left, the mock-exam button shows a toast instead of opening anything,
		// as the next assertion confirms.
		assertTrue(ShadowToast.showedCustomToast("考试次数超限！", R.id.toast_text));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		View short_ = row(adapter, 1);
		// 1.5 hours against the 2 needed keeps the real exam disabled.
		assertFalse(short_.findViewById(R.id.real).isEnabled());
		assertEquals("正式考试(0)", text(short_, R.id.real));
	}

	private Main launchMain() {
		// The image loader is set up as the app's start class does, before Main is built.
		AppStart.initImageLoader(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	private static void page(Main main, int index) {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void trySignIn(Main main, String name, String pwd) {
		((EditText) main.findViewById(R.id.login_username)).setText(name);
		((EditText) main.findViewById(R.id.login_pwd)).setText(pwd);
		// Only clicks the button and does not wait; callers poll for the toast or the loaded
		// lists.
		main.findViewById(R.id.sign_in).performClick();
	}

	/** Empties both class lists, acts, and waits for both to hold the two classes again. */
	private static void reloads(Main main, Runnable action) {
		for (ClassAdapter adapter : new ClassAdapter[]{main.mineClassAdapter, main.continueClassAdapter}) {
			// Emptying the adapters first means the wait below can only pass once the action's own
			// reload has refilled them, because before the clear both already held two classes.
			adapter.infosList.clear();
			adapter.notifyDataSetChanged();
		}
		action.run();
		waitUntil(() -> main.mineClassAdapter.getCount() == 2 && main.continueClassAdapter.getCount() == 2);
	}

	private static ListView listIn(Activity a, int id) {
		// The pull-to-refresh widget holds the real ListView as its first child.
		return (ListView) ((PullToRefreshListView) a.findViewById(id)).getChildAt(0);
	}

	private static View row(ClassAdapter adapter, int i) {
		// A null convertView and parent make the adapter inflate a fresh row for the given
		// position.
		return adapter.getView(i, null, null);
	}

	private static CheckBox checkBox(ListView list, int i) {
		// The provider list's own adapter builds the row, passing the list as parent.
		return (CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.check);
	}

	private static <T extends Activity> T build(Class<T> type, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		// Searching from the decor view also reaches views that live inside fragments.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
