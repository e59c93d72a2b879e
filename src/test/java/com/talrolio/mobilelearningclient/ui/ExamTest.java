package com.talrolio.mobilelearningclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.AppStart;
import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.ServerTestBase;
import com.talrolio.mobilelearningclient.adapter.PaperAdapter;
import com.talrolio.mobilelearningclient.bean.ExamQuestion;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/** The exams of zhangsan (user 1), started from a class row on Main, against the stand-in server. */
public class ExamTest extends ServerTestBase {
	private Main main;
	private ListView classes;

	/** Job 1: 模拟考试 on class 1 opens the guide, then the paper; each page by its type keeps its answer. */
	@Test
	public void simulatedExamShowsEachQuestionByType() throws Exception {
		TestActivity test = openPaper(R.id.sim);
		// 11 single: nothing checked only warns; A then B keeps B alone.
		assertTrue(shows(((ImageView) page(test).findViewById(R.id.markView)).getDrawable(), R.drawable.dan_0));
		page(test).findViewById(R.id.dtBotton).performClick();
		assertTrue(ShadowToast.showedCustomToast("尚未作答", R.id.toast_text));
		assertEquals("1/5", text(test, R.id.tvProgress));
		check(test, R.id.aView, R.id.bView);
		assertFalse(((CheckBox) page(test).findViewById(R.id.aView)).isChecked());
		assertTrue(shows(page(test).findViewById(R.id.bImageView).getBackground(), R.drawable.b_s));
		assertEquals("B", question(test, 0).getUserAnswer());
		page(test).findViewById(R.id.dtBotton).performClick();
		assertEquals("2/5", text(test, R.id.tvProgress));
		// 12 multiple: D, A, B checked give "A,B,D", which is right; dropping D is wrong.
		assertTrue(shows(((ImageView) page(test).findViewById(R.id.markView)).getDrawable(), R.drawable.duo_0));
		check(test, R.id.dView, R.id.aView, R.id.bView);
		assertEquals("A,B,D", question(test, 1).getUserAnswer());
		assertTrue(question(test, 1).getCorrect());
		check(test, R.id.dView);
		assertFalse(question(test, 1).getCorrect());
		page(test).findViewById(R.id.dtBotton).performClick();
		// 13 true/false: 正确 and 错误 only; 错误 gives 0, then 正确 gives 1 and clears 错误.
		assertTrue(shows(((ImageView) page(test).findViewById(R.id.markView)).getDrawable(), R.drawable.pan_0));
		assertEquals("错误", ((TextView) page(test).findViewById(R.id.bView)).getText().toString());
		assertEquals(View.INVISIBLE, page(test).findViewById(R.id.cView).getVisibility());
		check(test, R.id.bView);
		assertEquals("0", question(test, 2).getUserAnswer());
		check(test, R.id.aView);
		assertEquals("1", question(test, 2).getUserAnswer());
		assertFalse(((CheckBox) page(test).findViewById(R.id.bView)).isChecked());
		page(test).findViewById(R.id.dtBotton).performClick();
		assertEquals("4/5", text(test, R.id.tvProgress));
	}

	/** Job 2: the index shows answered, current and unanswered cells; a tapped cell opens its question. */
	@Test
	public void questionIndexShowsStatesAndReturnsToTheTappedQuestion() throws Exception {
		TestActivity test = openPaper(R.id.sim);
		answer(test, R.id.bView);
		answer(test, R.id.aView);
		pickInIndex(test, 3, R.drawable.answer_cw_r_default, R.drawable.answer_cw_r_default,
				R.drawable.answer_wx_r_default, R.drawable.answer_wx_r, R.drawable.answer_wx_r);
		assertEquals(3, ((ViewPager) test.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals("4/5", text(test, R.id.tvProgress));
	}

	/**
	 * Job 3: the commit scores 3 right of 5 (a partial multiple answer is wrong), shows the review,
	 * the answers and the marked index; exit and 再考一次 go back to Main, whose class list reloads.
	 */
	@Test
	public void commitShowsTheReviewAndReturnsToMain() throws Exception {
		TestActivity test = openPaper(R.id.sim);
		answer(test, R.id.bView);
		answer(test, R.id.aView, R.id.bView);
		answer(test, R.id.aView);
		answer(test, R.id.cView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		String time = text(test, R.id.tvTimer);
		assertTrue(time, time.matches("01:0\\d"));
		test.findViewById(R.id.bottom_pannel_finish).performClick();
		waitUntil(() -> test.isPaperCommit);
		Map<String, String> post = server.posts("api/exam/SaveAnswer").get(0);
		assertEquals("1 1 sim", post.get("userid") + " " + post.get("classid") + " " + post.get("mode"));
		assertEquals("60", post.get("score"));
		assertEquals("11:B;12:A,B;13:1;14:C;15:", post.get("answers"));

		Activity review = next(test);
		assertEquals("60", text(review, R.id.scoreTextView));
		assertEquals(time, text(review, R.id.timeTextView));
		assertEquals("张三", text(review, R.id.tvUserName));
		assertTrue(shows(((ImageView) review.findViewById(R.id.topImageView)).getDrawable(), R.drawable.ico_exam_result_100));
		// 查看结果: back on the paper, the answer shows and the index marks right and wrong.
		review.findViewById(R.id.examResultButton).performClick();
		assertTrue(review.isFinishing());
		assertEquals(View.VISIBLE, page(test).findViewById(R.id.daView).getVisibility());
		assertEquals("错误", text(page(test), R.id.daView));
		pickInIndex(test, -1, R.drawable.answer_zq_r_defalut, R.drawable.answer_cw_r_default,
				R.drawable.answer_zq_r_defalut, R.drawable.answer_zq_r_defalut, R.drawable.answer_wx_r_default);
		// 交卷 again shows the review without a second commit; 再考一次 goes back to Main.
		test.findViewById(R.id.bottom_pannel_finish).performClick();
		Object shown = classes.getAdapter().getItem(1);
		backToMain(next(test), R.id.testAgainButton);
		waitUntil(() -> classes.getAdapter().getItem(1) != shown);
		assertEquals(1, server.posts("api/exam/SaveAnswer").size());
	}

	/** Job 4: each real exam counts an attempt; at the limit both buttons refuse. */
	@Test
	public void realExamsCountAttemptsUpToTheLimit() throws Exception {
		// 75 more minutes studied, as the course player reports them, reach the 2 hours the real exam needs.
		post("api/Study/SaveTime", "userid=1&classid=1&courseid=1&deltatime=4500");
		showClasses(R.id.main_footbar_mine);
		assertTrue(row().findViewById(R.id.real).isEnabled());
		assertEquals("正式考试(2)", text(row(), R.id.real));
		for (int left = 2; left > 0; left--) {
			TestActivity test = openPaper(R.id.real);
			test.findViewById(R.id.bottom_pannel_finish).performClick();
			waitUntil(() -> test.isPaperCommit);
			Activity review = next(test);
			assertEquals("0", text(review, R.id.scoreTextView));
			assertTrue(shows(((ImageView) review.findViewById(R.id.topImageView)).getDrawable(), R.drawable.ico_exam_result_below90));
			backToMain(review, R.id.btnExit);
			int shown = left - 1;
			waitUntil(() -> text(row(), R.id.real).equals("正式考试(" + shown + ")"));
		}
		ShadowToast.reset();
		row().findViewById(R.id.sim).performClick();
		row().findViewById(R.id.real).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedCustomToast("考试次数超限！", R.id.toast_text));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Main as a launch with 张三 signed in leaves it, on the page of the given tab once its class list has loaded. */
	private void showClasses(int tab) {
		AppStart.initImageLoader(RuntimeEnvironment.getApplication());
		signIn();
		main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(tab).performClick();
		classes = (ListView) ((ViewGroup) main.findViewById(tab == R.id.main_footbar_mine ? R.id.mine_list : R.id.continue_list)).getChildAt(0);
		waitUntil(() -> classes.getChildCount() > 2);
	}

	/** Taps button on class 1's row (on the continuing-education page if Main is not shown yet) and follows the guide to the paper. */
	private TestActivity openPaper(int button) throws Exception {
		if (main == null)
			showClasses(R.id.main_footbar_continuing_education);
		row().findViewById(button).performClick();
		TestGuideActivity guide = (TestGuideActivity) next(main);
		assertEquals(button == R.id.real ? "正式考试" : "模拟考试", text(guide, R.id.txtTitle));
		assertEquals("考试科目：2016年会计人员继续教育", text(guide, R.id.txtKskm));
		guide.findViewById(R.id.btnExam).performClick();
		assertTrue(guide.isFinishing());
		TestActivity test = (TestActivity) next(guide);
		waitUntil(() -> ((ViewPager) test.findViewById(R.id.vPager)).getAdapter() != null);
		return test;
	}

	/** Class 1's row, below the list's refreshing notice. */
	private View row() { return classes.getChildAt(1); }

	/** The review's button starts Main, which as singleTask is the waiting one, and asks it to reload. */
	private void backToMain(Activity review, int button) throws Exception {
		review.findViewById(button).performClick();
		assertTrue(review.isFinishing());
		Intent intent = shadowOf(review).getNextStartedActivity();
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		ActivityInfo info = main.getPackageManager().getActivityInfo(new ComponentName(main, Main.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
	}

	/** Opens the index, checks each cell's background, and taps cell pick (none when negative) back to the paper. */
	private static void pickInIndex(TestActivity test, int pick, int... cells) {
		test.findViewById(R.id.bottom_pannel_progress).performClick();
		ShadowActivity.IntentForResult open = shadowOf(test).getNextStartedActivityForResult();
		QuestionIndexActivity index = Robolectric.buildActivity(QuestionIndexActivity.class, open.intent).setup().get();
		GridView grid = (GridView) index.findViewById(R.id.question_gridview);
		for (int i = 0; i < cells.length; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(i + 1 + "", text(cell, R.id.tvLabel));
			assertTrue("cell " + (i + 1), shows(cell.findViewById(R.id.tvLabel).getBackground(), cells[i]));
		}
		if (pick < 0)
			return;
		grid.performItemClick(grid.getAdapter().getView(pick, null, grid), pick, pick);
		assertTrue(index.isFinishing());
		shadowOf(test).receiveResult(open.intent, shadowOf(index).getResultCode(), shadowOf(index).getResultIntent());
	}

	/** The page the pager shows now. */
	private static View page(TestActivity test) {
		ViewPager pager = (ViewPager) test.findViewById(R.id.vPager);
		String subject = "　" + question(test, pager.getCurrentItem()).getSubject();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (subject.equals(text(pager.getChildAt(i), R.id.tmView)))
				return pager.getChildAt(i);
		}
		throw new AssertionError("page not shown");
	}

	private static ExamQuestion question(TestActivity test, int i) {
		return ((PaperAdapter) ((ViewPager) test.findViewById(R.id.vPager)).getAdapter()).getExamlist().get(i);
	}

	private static void check(TestActivity test, int... boxes) {
		for (int box : boxes)
			page(test).findViewById(box).performClick();
	}

	private static void answer(TestActivity test, int... boxes) {
		check(test, boxes);
		page(test).findViewById(R.id.dtBotton).performClick();
	}

	/** Builds the activity that a started it. */
	private static Activity next(Activity a) throws Exception {
		Intent intent = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	private void post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
	}

	private static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static boolean shows(Drawable d, int res) {
		return d.getConstantState().equals(RuntimeEnvironment.getApplication().getDrawable(res).getConstantState());
	}
}
