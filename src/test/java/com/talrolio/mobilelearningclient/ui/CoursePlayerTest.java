/*
 * Opens CoursePlayerActivity the way the app does: sign in, open class 1's course list, tap its
 * first course. ShadowMediaPlayer serves files/lesson.mp4 as 20 s long and ready after 500 ms.
 * Tests drive the activity through list rows, the play button, the seek bar and direct calls to
 * refreshProgress. They check the playing row's icon, the network prompts, the question dialogs at
 * set seconds, the study-time and answer posts recorded by server.posts, the full-screen layouts
 * and the end of the play list. The network starts as WiFi, and every controller built by player
 * is destroyed after the test.
 */
package com.talrolio.mobilelearningclient.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.AppStart;
import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.ServerTestBase;
import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.mobilelearningclient.tools.SettingUtil;
import com.talrolio.mobilelearningclient.widget.MyDialog;
import com.talrolio.moboplayer.android.rtmp.MoboVideoView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Course 1 of class 1 for zhangsan: coursewares 101 (questions at 5 s and 12 s), 102 (three-screen), 103, 104; a 20 s video. */
public class CoursePlayerTest extends ServerTestBase {
	/**
	 * Paths whose posted form fields server.posts returns, in order: study time and answers.
	 */
	static final String TIME = "api/Study/SaveTime", TEST = "api/Study/SaveTest";
	static final int WIFI = ConnectivityManager.TYPE_WIFI, MOBILE = ConnectivityManager.TYPE_MOBILE;
	/** Closed after each test, as leaving the screen does, so that their timers stop. */
	final List<ActivityController<CoursePlayerActivity>> players = new ArrayList<>();

	@After
	public void closePlayers() {
		players.forEach(ActivityController::destroy);
	}

	@Test
	public void courseInfoAndPlayingCoursewares() {
		CoursePlayerActivity a = openCourse().get();
		// The course_free tab shows the course's own details; course_new lists its four
		// coursewares.
		a.findViewById(R.id.course_free).performClick();
		assertEquals("财经通报解读", text(a.findViewById(R.id.info_title)));
		assertEquals("主讲：王明", text(a.findViewById(R.id.info_teacher)));
		assertEquals("解析本月最新的财经新闻。", text(a.findViewById(R.id.info_describe)).trim());
		// The teacher's photo arrives asynchronously, so the test waits until the ImageView has a
		// drawable.
		waitUntil(() -> ((ImageView) a.findViewById(R.id.info_teacher_photo)).getDrawable() != null);
		a.findViewById(R.id.course_new).performClick();
		// Row 1 is courseware 102, the three-screen one.
		assertEquals("类型：三分屏", text(row(a, 1).findViewById(R.id.new_list_teacher)));

		// On WiFi the play button with nothing loaded plays the first courseware at once.
		a.findViewById(R.id.player_pause).performClick();
		// 500 ms is the preparation delay given to ShadowMediaPlayer in openCourse.
		idleFor(500);
		assertTrue(video(a).isPlaying());
		assertPlayingRow(a, 0);
		tapRow(a, 1);
		// The three-screen courseware is refused with a toast, and the icon stays on row 0.
		assertTrue(ShadowToast.showedCustomToast("三分屏课件不支持移动端播放", R.id.toast_text));
		assertPlayingRow(a, 0);
		// On the mobile network a tap asks first.
		network(MOBILE);
		// On the mobile network, tapping row 2 (courseware 103) shows an alert first; playing
		// starts only after its positive button.
		tapRow(a, 2);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你正在使用2G/3G/4G网络，继续观看可能产生超额流量费。", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(500);
		assertTrue(video(a).isPlaying());
		assertPlayingRow(a, 2);
		// WiFi only: the mobile network refuses without asking.
		SettingUtil.writeSettingBoolean("WIFI_CHECK", true);
		tapRow(a, 3);
		assertTrue(ShadowToast.showedCustomToast("只在WIFI网络中播放视频！", R.id.toast_text));
		// The latest alert is still the earlier prompt, so no new one was created.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
		assertPlayingRow(a, 2);
	}

	@Test
	public void inVideoQuestionsPauseOnceAndAreJudgedAndPosted() {
		CoursePlayerActivity a = openCourse().get();
		tapRow(a, 0);
		// Courseware 101's questions load in a separate request; waiting for them keeps the timer
		// from passing second 5 before there is anything to check.
		waitUntil(() -> a.courseAdapter.courseNewInfos.get(0).questionInfoList != null);
		// 500 ms to prepare plus 5000 ms of play reaches second 5, the first question.
		idleFor(500 + 5000);
		MyDialog q1 = waitForQuestion("我国会计年度的起止日期是（ ）。");
		assertFalse(video(a).isPlaying());
		q1.findViewById(R.id.btnSubmit).performClick();
		// Submitting with nothing chosen gives a toast and keeps the dialog open.
		assertTrue(ShadowToast.showedCustomToast("请选择至少一项！", R.id.toast_text));
		assertTrue(q1.isShowing());
		// Tapping item 1 and then item 0 leaves only A chosen, as the later post shows ("A",
		// result "0"), so this question keeps one choice.
		answer(q1, 1, 0);
		assertTrue(ShadowToast.showedCustomToast("回答错误，正确答案是：B", R.id.toast_text));
		// Playing on within the same second does not ask again.
		a.findViewById(R.id.player_pause).performClick();
		// One more tick of the progress timer after playing resumes, still near second 5, shows
		// that the question is not asked again; the latest dialog is still q1.
		int ticks = a.time;
		waitUntil(() -> a.time > ticks);
		assertTrue(video(a).isPlaying());
		assertSame(q1, ShadowDialog.getLatestDialog());

		// 7000 ms more reaches second 12, the second question.
		idleFor(7000);
		// Items 0, 1 and 2 are tapped, then item 1 again. The post shows "A,C", so a second tap
		// takes an item back out on this question.
		answer(waitForQuestion("下列属于会计要素的有（ ）。"), 0, 1, 2, 1);
		assertTrue(ShadowToast.showedCustomToast("回答正确！", R.id.toast_text));
		// Each submit posts once to SaveTest, so two questions give two posts, in answer order.
		waitUntil(() -> server.posts(TEST).size() == 2);
		String guid = "8d2f6a10-0101-4c1e-9b7a-1a2b3c4d0101";
		// contentid is courseware 101's GUID, answer joins the chosen letters with commas, and
		// result is 1 for a right answer and 0 for a wrong one.
		assertEquals(List.of(Map.of("userid", "1", "classid", "1", "contentid", guid, "questionid", "1", "answer", "A", "result", "0"),
				Map.of("userid", "1", "classid", "1", "contentid", guid, "questionid", "2", "answer", "A,C", "result", "1")),
				server.posts(TEST));
		// Seeking back to a question's second asks it again.
		a.findViewById(R.id.player_pause).performClick();
		// Seeking back onto second 5 brings the already-answered question up again.
		seek(a, 5);
		waitForQuestion("我国会计年度的起止日期是（ ）。");
	}

	@Test
	public void studyTimeIsPostedOnPauseEveryFiveMinutesAndOnStopAndShownInTheClassList() {
		ActivityController<CoursePlayerActivity> c = openCourse();
		CoursePlayerActivity a = c.get();
		tapRow(a, 2);
		idleFor(500);
		// The post on pause fails (the server knows no such address): the seconds are kept, and the next pause sends them.
		String timeUrl = Global.getGlobalInfo().TimeURL;
		// The changed URL is unknown to the server, so the post made on pause fails.
		Global.getGlobalInfo().TimeURL = timeUrl + "Missing";
		// Twenty direct ticks of the progress timer; a.time counts the seconds not yet reported.
		ticks(a, 20);
		int kept = a.time;
		c.pause();
		// The wait lets the failed post's callback run; a.time still holds the unsent seconds
		// afterwards.
		waitUntil(() -> a.time == kept);
		Global.getGlobalInfo().TimeURL = timeUrl;
		// With the URL restored, the next pause posts the kept seconds.
		c.resume().pause();
		waitUntil(() -> server.posts(TIME).size() == 1);
		// deltatime is the kept count, courseid is row 2's courseware 103, isdetail is 0, and mac
		// is the device's Global.mobileId.
		assertEquals(Map.of("userid", "1", "classid", "1", "courseid", "8d2f6a10-0103-4c1e-9b7a-1a2b3c4d0103",
				"deltatime", "" + kept, "isdetail", "0", "mac", Global.mobileId), server.posts(TIME).get(0));
		// TimeInterval is 5 (minutes): the tick after the 300th reports 301 seconds.
		c.resume();
		a.findViewById(R.id.player_pause).performClick();
		// With TimeInterval 5, a report is due after 300 seconds. 300 ticks leave a.time at 300
		// with nothing posted, and the 301st tick posts deltatime 301.
		ticks(a, 300);
		assertEquals("no report before the 301st tick", 300, a.time);
		ticks(a, 1);
		waitUntil(() -> server.posts(TIME).size() == 2);
		assertEquals("301", server.posts(TIME).get(1).get("deltatime"));
		// Another courseware stops this one, which reports its seconds under its own GUID.
		ticks(a, 30);
		String stopped = "" + a.time;
		// Starting row 3 stops row 2, which posts its ticks since the last report under its own
		// GUID.
		tapRow(a, 3);
		waitUntil(() -> server.posts(TIME).size() == 3);
		assertEquals(stopped, server.posts(TIME).get(2).get("deltatime"));
		assertEquals("8d2f6a10-0103-4c1e-9b7a-1a2b3c4d0103", server.posts(TIME).get(2).get("courseid"));

		// Main's page 2 lists the classes in progress.
		Main main = main(2);
		waitUntil(() -> main.continueClassAdapter.getCount() == 2);
		// The class's shown time is 2700 seconds plus every posted deltatime, in hours, cut to two
		// decimals with trailing zeros stripped. For example, 3051 s is 3051 / 3600 = 0.8475,
		// shown as 0.84.
		long seconds = 2700 + server.posts(TIME).stream().mapToLong(p -> Long.parseLong(p.get("deltatime"))).sum();
		String hours = BigDecimal.valueOf(seconds).divide(BigDecimal.valueOf(3600), 2, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
		assertEquals("已学：" + hours, text(main.continueClassAdapter.getView(0, null, null).findViewById(R.id.new_list_time)));
	}

	@Test
	public void newestCourseIsDisplayOnly() {
		Main main = main(1);
		waitUntil(() -> main.courseNewAdapter.getCount() > 0);
		((ListView) main.courseListView.getChildAt(0)).performItemClick(null, 1, 1);
		CoursePlayerActivity a = player(shadowOf(main).getNextStartedActivity()).get();
		// A course opened from the newest list shows only its header: the player is hidden and the
		// rows have no play icon.
		assertEquals(View.VISIBLE, a.findViewById(R.id.course_header_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.course_player_layout).getVisibility());
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.image).getVisibility());
		network(WIFI);
		tapRow(a, 0);
		idleFor(500);
		// Tapping a row on WiFi neither marks it as playing nor starts the video.
		assertFalse(a.courseAdapter.courseNewInfos.get(0).isPlaying);
		assertFalse(video(a).isPlaying());
	}

	@Test
	public void phoneLandscapeAndTabletFullScreen() {
		ActivityController<CoursePlayerActivity> c = openCourse();
		CoursePlayerActivity a = c.get();
		a.findViewById(R.id.player_pause).performClick();
		idleFor(500);
		a.findViewById(R.id.player_full_screen).performClick();
		// On a phone, full screen requests landscape. The test then applies land qualifiers and a
		// configuration change, as the system would.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertEquals(View.GONE, a.findViewById(R.id.course_info_layout).getVisibility());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.findViewById(R.id.course_player_layout).getLayoutParams().height);
		// The video's width follows the new layout asynchronously, so the test waits for it to
		// reach the screen width.
		waitUntil(() -> video(a).getLayoutParams().width == a.getResources().getDisplayMetrics().widthPixels);
		// Back turns the phone to portrait before it closes the screen.
		a.onBackPressed();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		assertEquals(View.VISIBLE, a.findViewById(R.id.course_info_layout).getVisibility());
		// Back in portrait, the player's height returns to moboHeight.
		assertEquals(a.moboHeight, a.findViewById(R.id.course_player_layout).getLayoutParams().height);
		a.onBackPressed();
		assertTrue(a.isFinishing());

		// A large screen in landscape: full screen hides the side panels there instead of
		// rotating.
		RuntimeEnvironment.setQualifiers("xlarge-land");
		// A new activity built from the same Intent opens the same course.
		CoursePlayerActivity t = player(a.getIntent()).get();
		t.findViewById(R.id.player_pause).performClick();
		idleFor(500);
		t.findViewById(R.id.player_full_screen).performClick();
		assertEquals(View.GONE, t.findViewById(R.id.course_detail_layout).getVisibility());
		assertEquals(View.GONE, t.findViewById(R.id.course_video_list).getVisibility());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, t.findViewById(R.id.course_player_layout).getLayoutParams().width);
		// Back leaves full screen before it closes the screen.
		t.onBackPressed();
		assertEquals(View.VISIBLE, t.findViewById(R.id.course_video_list).getVisibility());
		// Leaving full screen returns the player to width moboWidth.
		assertEquals(t.moboWidth, t.findViewById(R.id.course_player_layout).getLayoutParams().width);
		t.onBackPressed();
		assertTrue(t.isFinishing());
	}

	@Test
	public void seekIntoTheLastSecondPassesTheOneEntryListAndANegativeIndexWarns() {
		CoursePlayerActivity a = openCourse().get();
		tapRow(a, 2);
		idleFor(500);
		// Second 18 of the 20 s video plays on.
		seek(a, 18);
		assertEquals(18, video(a).getCurrentPosition() / 1000);
		assertFalse(a.isFinishing());
		// Second 19 lies in the video's last second. The play list holds only this video, so the
		// activity finishes.
		seek(a, 19);
		assertTrue(a.isFinishing());
		// A negative index shows the last-video toast and leaves playback running.
		a.playIndexOf(-1);
		assertEquals("最后一个视频了！", ShadowToast.getTextOfLatestToast());
		assertTrue(video(a).isPlaying());
	}

	/** Class 1's first course, opened from the class's course list as the app does, on WiFi. */
	private ActivityController<CoursePlayerActivity> openCourse() {
		// signIn makes user 1 the signed-in user, so the course list loads for zhangsan.
		signIn();
		network(WIFI);
		// The MediaInfo gives 20000 ms of duration and a 500 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "files/lesson.mp4"), new ShadowMediaPlayer.MediaInfo(20000, 500));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseListActivity.class).putExtra("id", "1").putExtra("title", "2016年会计人员继续教育");
		CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class, intent).setup().get();
		// The list needs both of its courses, and GlobalInfo must be present, since the player's
		// posts read its URLs such as TimeURL.
		waitUntil(() -> list.courseAdapter.getCount() == 2 && Global.getGlobalInfo() != null);
		((ListView) list.listView.getChildAt(0)).performItemClick(null, 1, 1);
		ActivityController<CoursePlayerActivity> c = player(shadowOf(list).getNextStartedActivity());
		// courseInfo arrives over HTTP after the player is built.
		waitUntil(() -> c.get().courseInfo != null);
		return c;
	}

	private ActivityController<CoursePlayerActivity> player(Intent intent) {
		ActivityController<CoursePlayerActivity> c = Robolectric.buildActivity(CoursePlayerActivity.class, intent).setup();
		players.add(c);
		// The course has four coursewares, 101 to 104.
		waitUntil(() -> c.get().courseAdapter.getCount() == 4);
		return c;
	}

	/** Main on the given page, after the start has set up the image loader. */
	private static Main main(int page) {
		// Main's pages load images, so the loader is set up as AppStart does.
		AppStart.initImageLoader(RuntimeEnvironment.getApplication());
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.viewPager.setCurrentItem(page);
		return main;
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected active network of the given type.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
	}

	/**
	 * List positions run one ahead of adapter indices, so row i is tapped at position i + 1.
	 */
	private static void tapRow(CoursePlayerActivity a, int i) { ((ListView) a.listView.getChildAt(0)).performItemClick(null, i + 1, i + 1); }
	private static View row(CoursePlayerActivity a, int i) { return a.courseAdapter.getView(i, null, null); }
	/**
	 * The video view is the first child of videoLayout.
	 */
	private static MoboVideoView video(CoursePlayerActivity a) { return (MoboVideoView) a.videoLayout.getChildAt(0); }
	private static String text(View v) { return ((TextView) v).getText().toString(); }

	/** Only the playing row shows the pause icon. */
	private static void assertPlayingRow(CoursePlayerActivity a, int playing) {
		for (int i = 0; i < 4; i++)
			assertEquals("row " + i, i == playing ? R.drawable.play_list_pause : R.drawable.play_list,
					shadowOf(((ImageView) row(a, i).findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
	}

	/** Runs n ticks of the one-second progress timer at once. */
	private static void ticks(CoursePlayerActivity a, int n) {
		for (int i = 0; i < n; i++)
			a.refreshProgress();
	}

	private static void seek(CoursePlayerActivity a, int second) {
		a.player_seek_bar.setProgress(second);
		// setProgress alone does not seek. Calling onStopTrackingTouch runs the listener as a
		// finger's release would, and idling runs what it posts.
		a.mOnSeekBarChangeListener.onStopTrackingTouch(a.player_seek_bar);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the progress timer to reach the question's second. */
	private static MyDialog waitForQuestion(String subject) {
		// Polls until the latest dialog is a showing MyDialog whose subject text matches.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing()
				&& subject.equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.textView1))));
		return (MyDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the items in turn, then submits. */
	private static void answer(MyDialog q, int... items) {
		for (int i : items)
			((ViewGroup) q.findViewById(R.id.contentView)).getChildAt(i).performClick();
		q.findViewById(R.id.btnSubmit).performClick();
		// A valid answer closes the dialog.
		assertFalse(q.isShowing());
	}

	/** Runs what is due now (such as a dialog's click), then lets the time pass (the video loads in 500 ms). */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
