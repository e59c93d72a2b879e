/*
 * Each test drives Main, the home screen, against a local HTTP server: launch() takes AppStart's
 * later-launch path, waits for the global settings, then builds Main from the intent AppStart
 * started and stores it in the main field. All of the tests call launch() first, and every helper
 * reads that field. Server data arrives asynchronously, so the tests poll with waitUntil or idle
 * the main looper before asserting. pull() fakes a drag gesture on a pull-to-refresh wrapper to
 * load the next page or reload the first one. One test starts its own server and points
 * NetUtil.BASEURL at it before launching.
 */
package com.talrolio.mobilelearningclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import com.talrolio.mobilelearningclient.AppStart;
import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.ServerTestBase;
import com.talrolio.mobilelearningclient.net.NetUtil;
import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.mobilelearningclient.tools.SettingUtil;
import com.talrolio.mobilelearningclient.ui.fragment.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

/** Main, the home screen, as a launch from AppStart opens it against the stand-in server. */
public class MainTest extends ServerTestBase {
	/**
	 * Set only by launch(), so helpers such as news(), list() and color() work only after launch()
	 * has run in the same test.
	 */
	private Main main;

	@Test
	public void footerTabsAndPagesFollowEachOther() {
		launch();
		RadioGroup footBar = (RadioGroup) main.findViewById(R.id.main_footbar);
		main.findViewById(R.id.main_footbar_customer).performClick();
		// The customer tab maps to pager page 3, showing that a tab click moves the pager.
		assertEquals(3, main.viewPager.getCurrentItem());
		main.viewPager.setCurrentItem(1);
		// The other direction: setting the pager to page 1 checks the course tab in the footer.
		assertEquals(R.id.main_footbar_course, footBar.getCheckedRadioButtonId());
		// Nobody is signed in: continuing education, by tab or by swipe, leads to the login on the mine page.
		main.findViewById(R.id.main_footbar_continuing_education).performClick();
		// With nobody signed in, the continuing-education tab does not stay on its own page; the
		// pager moves to page 4 and the mine tab is checked.
		assertEquals(4, main.viewPager.getCurrentItem());
		assertEquals(R.id.main_footbar_mine, footBar.getCheckedRadioButtonId());
		// The login fragment is added by a transaction that runs later, so the looper must idle
		// before the fragment can be looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.getFragmentManager().findFragmentByTag(LoginFragment.TAG));
		main.viewPager.setCurrentItem(1);
		// Swiping to page 2, the continuing-education page, is redirected to page 4 the same way
		// as the tab.
		main.viewPager.setCurrentItem(2);
		assertEquals(4, main.viewPager.getCurrentItem());
		assertEquals(R.id.main_footbar_mine, footBar.getCheckedRadioButtonId());
	}

	@Test
	public void newsColumnsPagesAndDetail() {
		launch();
		// The first column's page 1 holds 10 items, so a count of 10 means the first load has
		// finished.
		waitUntil(() -> news() == 10);
		ViewGroup columns = (ViewGroup) main.findViewById(R.id.new_column_layout);
		assertEquals(3, columns.getChildCount());
		assertEquals("国家政策", ((TextView) columns.getChildAt(0)).getText().toString());
		assertEquals(color(R.color.base_blue), ((TextView) columns.getChildAt(0)).getCurrentTextColor());
		ListView list = list(R.id.new_list);
		// Pull up: page 2 holds 3, the last page; another pull up only says so.
		pull(main.findViewById(R.id.new_list), -1);
		// 10 from page 1 plus 3 from page 2 gives 13.
		waitUntil(() -> news() == 13);
		pull(main.findViewById(R.id.new_list), -1);
		assertLastPage();
		// Pull down: page 1 again, and pull up then loads page 2 again.
		pull(main.findViewById(R.id.new_list), 1);
		waitUntil(() -> news() == 10);
		pull(main.findViewById(R.id.new_list), -1);
		waitUntil(() -> news() == 13);

		// Another column: coloured, its page 1 (4 items, the last page).
		columns.getChildAt(1).performClick();
		waitUntil(() -> news() == 4);
		assertEquals(color(R.color.base_blue), ((TextView) columns.getChildAt(1)).getCurrentTextColor());
		assertEquals(color(R.color.new_gray), ((TextView) columns.getChildAt(0)).getCurrentTextColor());
		pull(main.findViewById(R.id.new_list), -1);
		assertLastPage();
		// Back to the first column: page 1, then page 2 again.
		columns.getChildAt(0).performClick();
		waitUntil(() -> news() == 10);
		pull(main.findViewById(R.id.new_list), -1);
		waitUntil(() -> news() == 13);

		// A news item opens its detail: the title at once, then the detail's HTML.
		list.performItemClick(null, 2, 0);
		// Robolectric only records a started intent, so the detail activity is built by hand from
		// that intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		assertEquals("财政部发布会计人员继续教育规定", ((TextView) detail.findViewById(R.id.main_head_title)).getText().toString());
		WebView web = (WebView) detail.findViewById(R.id.newswebView);
		// The HTML is fetched after the title is shown, so the test waits until
		// loadDataWithBaseURL has been called.
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>会计专业技术人员每年参加继续教育取得的学分不少于90学分。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void threeBannersShowTheirSlidesAndOpenTheirNews() {
		launch();
		// Only the education banner's tag is waited for; the next two assertions expect the other
		// banners' tags to be set by then as well.
		waitUntil(() -> main.adEducation.getTag() != null);
		assertEquals("1", main.adNews.getTag());
		assertEquals("14", main.adCourse.getTag());
		assertEquals("18", main.adEducation.getTag());
		// Tags are set before the images arrive through ImageLoader, so the images need a separate
		// wait.
		waitUntil(() -> loaded(main.adNews, "slide_news.png") && loaded(main.adCourse, "slide_course.png")
				&& loaded(main.adEducation, "slide_education.png"));
		main.adCourse.performClick();
		// A banner click passes its tag as the "id" extra, here 14 for the course banner.
		assertEquals("14", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void newestCoursesShowCoversAndOpenTheCoursePage() {
		launch();
		main.findViewById(R.id.main_footbar_course).performClick();
		// The adapter count settles before the list lays out its rows, so the rows need their own
		// wait below.
		waitUntil(() -> main.courseNewAdapter.getCount() == 4);
		ListView list = list(R.id.course_list);
		waitUntil(() -> list.getChildCount() > 1
				&& loaded((ImageView) list.getChildAt(1).findViewById(R.id.image), "course_1.png"));
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CoursePlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("id"));
		assertEquals("财经通报解读", intent.getStringExtra("title"));
		assertTrue(intent.getBooleanExtra("newCourse", false));
	}

	@Test
	public void freeCoursewaresPageAndPlayBehindTheNetworkChecks() {
		launch();
		main.findViewById(R.id.main_footbar_course).performClick();
		main.findViewById(R.id.course_free).performClick();
		// The first page of free coursewares holds 10 items; page 2 adds 2 to give 12, and a third
		// pull finds no more.
		waitUntil(() -> main.courseFreeAdapter.getCount() == 10);
		assertEquals(View.GONE, main.no_free.getVisibility());
		pull(main.findViewById(R.id.course_free_list), -1);
		waitUntil(() -> main.courseFreeAdapter.getCount() == 12);
		pull(main.findViewById(R.id.course_free_list), -1);
		assertLastPage();

		// 102, a three-screen courseware, is refused; 101 on the mobile network asks first.
		ListView list = list(R.id.course_free_list);
		list.performItemClick(null, 2, 0);
		assertEquals("三分屏课件不支持移动端播放", appToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		list.performItemClick(null, 1, 0);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Robolectric's default active network is not WiFi, so playback first asks about mobile
		// data.
		assertEquals("你正在使用2G/3G/4G网络，继续观看可能产生超额流量费。", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's handler completes its work through the looper, so the looper is
		// idled before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("财经通报解读（一）", play.getStringExtra("title"));
		// The video URL joins ImageHost from the global settings and the courseware's file name.
		assertEquals(Global.getGlobalInfo().ImageHost + "lesson.mp4", play.getStringExtra("videoUrl"));

		// With the WiFi-only setting, the mobile network refuses; on WiFi it plays at once.
		SettingUtil.writeSettingBoolean(SettingUtil.WIFI_CHECK, true);
		list.performItemClick(null, 1, 0);
		assertEquals("只在WIFI网络中播放视频！", appToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a connected WiFi network active, the WiFi-only setting no longer blocks playback
		// and no prompt appears.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		list.performItemClick(null, 1, 0);
		assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateCheckShowsTheMemoAndOpensTheDownload() {
		launch();
		// The update check runs on its own after launch, so the test waits for its dialog to
		// appear.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1. 新增课件内随堂练习；2. 修复学时统计问题；3. 优化视频播放。", shadowOf(dialog).getMessage().toString());
		// For an update that is not forced, the neutral button stays visible; the forced case in
		// the last test hides it.
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Global.getGlobalInfo().AndroidDown, download.getDataString());
	}

	@Test
	public void backTwiceLeaves() {
		launch();
		// The same down event is sent each time; only the time between presses matters.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// After 3 seconds the first press no longer counts, so the next press only warns again,
		// and a third press straight after it finishes Main.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	/**
	 * A server with four slides, no news, no free coursewares and a forced update: the banners keep
	 * their placeholders and do nothing, the free tab shows its empty notice, the prompt has no cancel.
	 */
	@Test
	public void otherServerDataKeepsPlaceholdersShowsTheEmptyNoticeAndForcesTheUpdate() throws Exception {
		// Port 0 lets the system pick a free port, which the base URL then reads back.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + other.getAddress().getPort();
		other.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// Routing is by a substring of the path: the global settings point Host and ImageHost
			// back at this server, GetSlide returns four slides, GetVersion returns a forced
			// update, and every other path gets an empty JSON array.
			byte[] out = (path.contains("GetGlobalVars") ? "{\"Host\":\"" + base + "\",\"ImageHost\":\"" + base + "/files/\"}"
					: path.contains("GetSlide") ? "[" + String.join(",", Collections.nCopies(4, "{\"NewsId\":\"1\",\"ImageUrl\":\"a.png\"}")) + "]"
					: path.contains("GetVersion") ? "{\"IsForce\":true,\"Version\":\"2.0\",\"Memo\":\"必须升级\"}"
					: "[]").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		other.start();
		// Set before launch() so that AppStart's fetch of the global settings reaches this server
		// rather than the shared one.
		NetUtil.BASEURL = base + "/";
		try {
			launch();
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("必须升级", shadowOf(dialog).getMessage().toString());
			assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
			assertFalse(shadowOf(dialog).isCancelable());

			main.findViewById(R.id.main_footbar_course).performClick();
			main.findViewById(R.id.course_free).performClick();
			waitUntil(() -> main.no_free.getVisibility() == View.VISIBLE);
			// Despite the four slides served, each banner is expected to keep a null tag, so its
			// click must start nothing.
			for (ImageView banner : new ImageView[] {main.adNews, main.adCourse, main.adEducation}) {
				assertNull(banner.getTag());
				banner.performClick();
			}
			assertEquals(R.drawable.ad_news, shadowOf(main.adNews.getDrawable()).getCreatedFromResId());
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			// Stopping in finally frees the server even when an assertion fails.
			other.stop(0);
		}
	}

	/** A later launch: the splash, with the global settings fetched, then Main. */
	private void launch() {
		// ISFIRST set to 1 makes AppStart take the path of a launch after the first one.
		RuntimeEnvironment.getApplication().getSharedPreferences(SettingUtil.SP_NAME, Context.MODE_PRIVATE)
				.edit().putInt(SettingUtil.ISFIRST, 1).commit();
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		waitUntil(() -> Global.getGlobalInfo() != null);
		// Two seconds of idle time let AppStart's delayed hand-off start Main, and that start is
		// then recorded on its shadow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		main = Robolectric.buildActivity(Main.class, shadowOf(start).getNextStartedActivity()).setup().get();
	}

	/** Whether the view shows the image at ImageHost + name, as loaded into the memory cache. */
	private static boolean loaded(ImageView view, String name) {
		String url = Global.getGlobalInfo().ImageHost + name;
		// ImageLoader's memory-cache keys carry a size suffix after the URL, hence startsWith. A
		// resource id of -1 means the drawable was not made from a resource, so the placeholder
		// has been replaced.
		return ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(key -> key.startsWith(url))
				&& shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
	}

	/** The text of the latest toast, one in the app's own toast layout. */
	private static String appToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	private int news() {
		return main.newsAdapter.getCount();
	}

	/** A pull up after a short page only says it was the last page. */
	private void assertLastPage() {
		assertEquals(main.getString(R.string.pull_to_refresh_last_page), ShadowToast.getTextOfLatestToast());
		// Resetting keeps a later assertLastPage from passing on this same toast.
		ShadowToast.reset();
	}

	private ListView list(int id) {
		// The id names the pull-to-refresh wrapper, whose first child is the ListView itself.
		return (ListView) ((ViewGroup) main.findViewById(id)).getChildAt(0);
	}

	private int color(int id) {
		return main.getResources().getColor(id);
	}

	/** A drag over the list, down (1) or up (-1) after scrolling it to that end. */
	private static void pull(View view, int direction) {
		ListView list = (ListView) ((ViewGroup) view).getChildAt(0);
		for (int i = 0; i < 20; i++) {
			// Twenty scrolls of a full height bring the list to the end the drag needs: direction
			// -1 scrolls toward the bottom before a pull up, and 1 scrolls toward the top before a
			// pull down.
			list.scrollListBy(-direction * list.getHeight());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// The drag covers a third of the view's height from its centre, upward when direction is
		// -1.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dy = direction * view.getHeight() / 3f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
