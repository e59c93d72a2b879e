package com.talrolio.mobilelearningclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.MyApplication;
import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.ServerTestBase;
import com.talrolio.mobilelearningclient.adapter.PaperAdapter;
import com.talrolio.mobilelearningclient.bean.ExamQuestion;
import com.talrolio.mobilelearningclient.bean.UserInfo;
import com.talrolio.mobilelearningclient.tools.Global;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** The exam of zhangsan (user 1) against the stand-in server. */
public class ExamTest extends ServerTestBase {

	@Before
	public void signInUser() {
		signIn();
	}

	/** Guide, paper, index, commit and review of a simulated exam of class 1. */
	@Test
	public void simulatedExamFromGuideToReview() throws Exception {
		Intent guideIntent = new Intent(RuntimeEnvironment.getApplication(), TestGuideActivity.class)
				.putExtra("id", 1).putExtra("classname", "2016年会计人员继续教育").putExtra("mode", "sim");
		TestGuideActivity guide = Robolectric.buildActivity(TestGuideActivity.class, guideIntent).setup().get();
		assertEquals("模拟考试", text(guide, R.id.txtTitle));
		assertTrue(text(guide, R.id.txtKskm).contains("2016年会计人员继续教育"));
		guide.findViewById(R.id.btnExam).performClick();
		assertTrue(guide.isFinishing());
		TestActivity test = Robolectric.buildActivity(TestActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) test.findViewById(R.id.vPager);
		waitUntil(() -> pager.getAdapter() != null);
		assertEquals("1/5", text(test, R.id.tvProgress));
		// Each frame drawn moves Robolectric's clock on by 15 ms, so a tick may come a frame late.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("00:02", text(test, R.id.tvTimer));

		// 11 single "B": nothing checked only warns; A then B keeps B alone.
		page(test).findViewById(R.id.dtBotton).performClick();
		assertTrue(ShadowToast.showedCustomToast("尚未作答", R.id.toast_text));
		assertEquals(0, pager.getCurrentItem());
		check(test, R.id.aView);
		check(test, R.id.bView);
		assertFalse(((CheckBox) page(test).findViewById(R.id.aView)).isChecked());
		assertTrue(shows(page(test).findViewById(R.id.bImageView).getBackground(), R.drawable.b_s));
		page(test).findViewById(R.id.dtBotton).performClick();
		assertEquals("2/5", text(test, R.id.tvProgress));
		// 12 multiple "A,B,D", checked out of order; 13 true/false "1".
		check(test, R.id.dView);
		check(test, R.id.aView);
		check(test, R.id.bView);
		page(test).findViewById(R.id.dtBotton).performClick();
		check(test, R.id.aView);
		page(test).findViewById(R.id.dtBotton).performClick();
		assertEquals("4/5", text(test, R.id.tvProgress));

		// The index while 14 is open: answered, current and unanswered; a tap returns to 2.
		pickInIndex(test, new int[]{R.drawable.answer_cw_r_default, R.drawable.answer_cw_r_default,
				R.drawable.answer_cw_r_default, R.drawable.answer_wx_r_default, R.drawable.answer_wx_r}, 1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/5", text(test, R.id.tvProgress));
		page(test).findViewById(R.id.dtBotton).performClick();
		page(test).findViewById(R.id.dtBotton).performClick();
		// 14 single "C" answered A (wrong); 15 true/false "0" answered 错误.
		check(test, R.id.aView);
		page(test).findViewById(R.id.dtBotton).performClick();
		check(test, R.id.bView);
		page(test).findViewById(R.id.dtBotton).performClick();
		assertEquals("5/5", text(test, R.id.tvProgress));

		test.findViewById(R.id.bottom_pannel_finish).performClick();
		waitUntil(() -> test.isPaperCommit);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:02", text(test, R.id.tvTimer));
		Map<String, String> post = server.posts("api/exam/SaveAnswer").get(0);
		assertEquals("1", post.get("userid"));
		assertEquals("1", post.get("classid"));
		assertEquals("sim", post.get("mode"));
		assertEquals("80", post.get("score"));
		assertEquals("11:B;12:A,B,D;13:1;14:A;15:0", post.get("answers"));
		// The pages now show the answer, and the index right and wrong.
		assertEquals(View.VISIBLE, page(test).findViewById(R.id.daView).getVisibility());
		assertEquals("错误", ((TextView) page(test).findViewById(R.id.daView)).getText().toString());
		Intent review = shadowOf(test).getNextStartedActivity();
		pickInIndex(test, new int[]{R.drawable.answer_zq_r_defalut, R.drawable.answer_zq_r_defalut,
				R.drawable.answer_zq_r_defalut, R.drawable.answer_cw_r_default, R.drawable.answer_zq_r_defalut}, -1);

		assertEquals(80, review.getIntExtra("score", 0));
		assertEquals("00:02", review.getStringExtra("time"));
		@SuppressWarnings("unchecked")
		Class<Activity> reviewClass = (Class<Activity>) Class.forName(review.getComponent().getClassName());
		Activity result = Robolectric.buildActivity(reviewClass, review).setup().get();
		assertEquals("80", text(result, R.id.scoreTextView));
		assertEquals("张三", text(result, R.id.tvUserName));
		assertEquals(review.getStringExtra("time"), text(result, R.id.timeTextView));
		assertTrue(shows(((ImageView) result.findViewById(R.id.topImageView)).getDrawable(), R.drawable.ico_exam_result_100));
		result.findViewById(R.id.examResultButton).performClick();
		assertTrue(result.isFinishing());
		// 再考一次 goes back to Main and asks it to reload the classes.
		Handler main = new Handler(Looper.getMainLooper());
		((MyApplication) RuntimeEnvironment.getApplication()).setHander(main);
		result = Robolectric.buildActivity(reviewClass, review).setup().get();
		result.findViewById(R.id.testAgainButton).performClick();
		assertTrue(main.hasMessages(74291));
		assertEquals("com.talrolio.mobilelearningclient.ui.Main", shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	/** Answer building and scoring: unchecking, a partial multiple answer, true/false switching. */
	@Test
	public void answersAndScoreOfClass2() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
				.putExtra("id", 2).putExtra("classname", "x").putExtra("mode", "real");
		TestActivity test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) test.findViewById(R.id.vPager);
		waitUntil(() -> pager.getAdapter() != null);
		ExamQuestion q21 = question(test, 0), q22 = question(test, 1), q23 = question(test, 2);
		// 21 single "A": checking C then unchecking it leaves it unanswered.
		check(test, R.id.aView);
		check(test, R.id.cView);
		assertEquals("C", q21.getUserAnswer());
		check(test, R.id.cView);
		assertEquals("", q21.getUserAnswer());
		assertFalse(q21.getDone());
		pager.setCurrentItem(1);
		// 22 multiple "B,C": C and B give "B,C"; dropping C leaves "B", which is wrong.
		check(test, R.id.cView);
		check(test, R.id.bView);
		assertEquals("B,C", q22.getUserAnswer());
		assertTrue(q22.getCorrect());
		check(test, R.id.cView);
		assertFalse(q22.getCorrect());
		page(test).findViewById(R.id.dtBotton).performClick();
		// 23 true/false "1": B gives 0, then A gives 1 and clears B.
		check(test, R.id.bView);
		assertEquals("0", q23.getUserAnswer());
		check(test, R.id.aView);
		assertEquals("1", q23.getUserAnswer());
		assertFalse(((CheckBox) page(test).findViewById(R.id.bView)).isChecked());

		test.findViewById(R.id.bottom_pannel_finish).performClick();
		waitUntil(() -> test.isPaperCommit);
		Map<String, String> post = server.posts("api/exam/SaveAnswer").get(0);
		assertEquals("real", post.get("mode"));
		assertEquals("33", post.get("score"));
		assertEquals("21:;22:B;23:1", post.get("answers"));
		pickInIndex(test, new int[]{R.drawable.answer_wx_r, R.drawable.answer_cw_r_default, R.drawable.answer_zq_r_defalut}, -1);
	}

	/**
	 * Opens the index from the paper, checks each cell's background, and taps cell pick (none when
	 * negative), handing its result back to the paper.
	 */
	private void pickInIndex(TestActivity test, int[] cells, int pick) {
		test.findViewById(R.id.bottom_pannel_progress).performClick();
		ShadowActivity.IntentForResult open = shadowOf(test).getNextStartedActivityForResult();
		QuestionIndexActivity index = Robolectric.buildActivity(QuestionIndexActivity.class, open.intent).setup().get();
		GridView grid = (GridView) index.findViewById(R.id.question_gridview);
		for (int i = 0; i < cells.length; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(i + 1 + "", ((TextView) cell.findViewById(R.id.tvLabel)).getText().toString());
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
			View v = pager.getChildAt(i);
			if (subject.equals(((TextView) v.findViewById(R.id.tmView)).getText().toString()))
				return v;
		}
		throw new AssertionError("page not shown");
	}

	private static ExamQuestion question(TestActivity test, int i) {
		return ((PaperAdapter) ((ViewPager) test.findViewById(R.id.vPager)).getAdapter()).getExamlist().get(i);
	}

	private static void check(TestActivity test, int box) {
		page(test).findViewById(box).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shows(android.graphics.drawable.Drawable d, int res) {
		return d.getConstantState().equals(RuntimeEnvironment.getApplication().getDrawable(res).getConstantState());
	}
}
