/*
 * Runs one exam. loadPaper fetches the questions for the class id; when they arrive it sets up the
 * PaperAdapter, the progress text and a one-second timer. The index screen gets a copy of the
 * questions and returns the chosen question number, and PaperAdapter calls nextPage as answers are
 * given. The finish button commits on first use by posting the score and answers; after a
 * successful commit it only reopens the review.
 */
package com.talrolio.mobilelearningclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.adapter.PaperAdapter;
import com.talrolio.mobilelearningclient.bean.ClassInfo;
import com.talrolio.mobilelearningclient.bean.ExamQuestion;
import com.talrolio.mobilelearningclient.net.NetUtil;
import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.mobilelearningclient.widget.CustomToast;
import com.talrolio.moboplayer.android.nil.lib.net.OnJsonSuccessReturnListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The exam paper of the class in the extra "id", one question per page, in the mode of the extra
 * "mode" ("sim" or "real"). The commit scores the paper, saves it and opens the review.
 */
public class TestActivity extends BaseActivity {
	/**
	 * Request code that marks results from QuestionIndexActivity in onActivityResult.
	 */
	private static final int REQUEST_INDEX = 1;

	/** Once true, the pages show the right answers and the index shows right and wrong. */
	public boolean isPaperCommit = false;

	private ViewPager vPager;
	private TextView tvProgress;
	private TextView tvTimer;
	private PaperAdapter adapter;
	/**
	 * Elapsed seconds, counted by timer and formatted by Global.formatDuring. The review also
	 * receives this value as the time taken.
	 */
	private int seconds = 0;
	/**
	 * The percentage set by commit; it stays 0 until then.
	 */
	private int score = 0;

	private Handler handler = new Handler();
	/**
	 * Reposts itself every second, so it runs until removeCallbacks stops it after a successful
	 * commit or in onDestroy.
	 */
	private Runnable timer = new Runnable() {
		@Override
		public void run() {
			seconds++;
			tvTimer.setText(Global.formatDuring(seconds));
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_test);
		vPager = (ViewPager) findViewById(R.id.vPager);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		tvTimer = (TextView) findViewById(R.id.tvTimer);
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showProgress();
			}
		});
		findViewById(R.id.bottom_pannel_progress).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is nothing to index until the paper has loaded.
				if (adapter == null)
					return;
				Intent intent = new Intent(TestActivity.this, QuestionIndexActivity.class);
				// A copy, as the index clears the list it gets when it closes.
				intent.putExtra("QUESTION_EXAM_LIST", new ArrayList<ExamQuestion>(adapter.getExamlist()));
				intent.putExtra("GRID_VIEW_POSITION", vPager.getCurrentItem());
				intent.putExtra("IS_COMMIT", isPaperCommit);
				startActivityForResult(intent, REQUEST_INDEX);
			}
		});
		findViewById(R.id.bottom_pannel_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores the button before the paper loads and for an empty paper, which would
				// also make commit divide by zero.
				if (adapter == null || adapter.getCount() == 0)
					return;
				if (isPaperCommit) {
					showReview();
				} else {
					commit();
				}
			}
		});
		loadPaper();
	}

	void loadPaper() {
		// The class id goes into the URL as text, and is 0 when the extra is absent.
		NetUtil.getData(null, null, new TypeToken<ArrayList<ExamQuestion>>() {
		}.getType(), NetUtil.buildUrl(NetUtil.GetExamPaper, getIntent().getIntExtra("id", 0) + ""), new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {
				adapter = new PaperAdapter(TestActivity.this, (ArrayList<ExamQuestion>) objDeserialized);
				vPager.setAdapter(adapter);
				showProgress();
				tvTimer.setText(Global.formatDuring(seconds));
				// The clock starts only once the questions are shown, so loading time is not
				// counted.
				handler.postDelayed(timer, 1000);
			}
		});
	}

	void showProgress() {
		// Pages are counted from 1: the first page of a 20-question paper reads 1/20.
		tvProgress.setText((vPager.getCurrentItem() + 1) + "/" + adapter.getCount());
	}

	/** Called by PaperAdapter when a question is answered. */
	public void nextPage() {
		// Stays on the last page rather than moving past it.
		if (vPager.getCurrentItem() < adapter.getCount() - 1)
			vPager.setCurrentItem(vPager.getCurrentItem() + 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The index returns a 1-based position, hence the minus one. With no extra the fallback of
		// 1 selects page 0.
		if (requestCode == REQUEST_INDEX && resultCode == RESULT_OK && data != null)
			vPager.setCurrentItem(data.getIntExtra("RETURN_PROGRESS_POSITION", 1) - 1);
	}

	/** The score is the right answers out of all, as a percentage; answers reads "11:B;12:A,B,D". */
	void commit() {
		ArrayList<ExamQuestion> list = adapter.getExamlist();
		int right = 0;
		StringBuilder answers = new StringBuilder();
		for (ExamQuestion q : list) {
			if (q.getCorrect())
				right++;
			if (answers.length() > 0)
				answers.append(";");
			answers.append(q.getQuestionId()).append(":").append(q.getUserAnswer());
		}
		// Integer division rounds down: 17 right out of 20 gives 85, and 2 out of 3 gives 66.
		score = right * 100 / list.size();
		Map<String, String> values = new HashMap<String, String>();
		// Reads UserId from the stored user, so a user must be signed in by now.
		values.put("userid", "" + Global.getUserInfo().UserId);
		values.put("classid", "" + getIntent().getIntExtra("id", 0));
		// mode is passed on as TestGuideActivity received it, sim or real.
		values.put("mode", getIntent().getStringExtra("mode"));
		values.put("score", "" + score);
		values.put("answers", answers.toString());
		// ClassInfo is only the type the reply is parsed into; onSuccess never reads the parsed
		// object.
		NetUtil.postData(null, values, ClassInfo.class, null, NetUtil.buildUrl(NetUtil.SaveAnswer), new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {
				// Only a successful save stops the clock and switches to review mode. After a
				// failure the timer keeps running and finish can be pressed again.
				handler.removeCallbacks(timer);
				isPaperCommit = true;
				// Redraws the pages so they show the right answers now that isPaperCommit is true.
				adapter.notifyDataSetChanged();
				showReview();
			}

			@Override
			public void onJsonResultFail(String msg) {
				CustomToast.getInstance(TestActivity.this).showToast("交卷失败，请重试");
			}

			@Override
			public void onNetworkFail(Throwable error, String content) {
				CustomToast.getInstance(TestActivity.this).showToast("交卷失败，请重试");
			}
		});
	}

	void showReview() {
		Intent intent = new Intent(this, ExamReviewActivity.class);
		intent.putExtra("score", score);
		intent.putExtra("time", Global.formatDuring(seconds));
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so it no longer reposts itself for a destroyed activity.
		handler.removeCallbacks(timer);
		super.onDestroy();
	}
}
