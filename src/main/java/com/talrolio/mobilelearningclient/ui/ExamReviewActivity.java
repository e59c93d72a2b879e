/*
 * Shows an exam result: the user name, the score and time from the intent, and a header image
 * chosen by the score. The exit and test-again buttons both reopen Main and post Main.CHANGED
 * through the application's handler before closing. The result button only closes this screen,
 * which returns to whatever screen lies beneath it.
 */
package com.talrolio.mobilelearningclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.MyApplication;
import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.tools.Global;

public class ExamReviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_review2);

		ImageView topImageView = (ImageView) findViewById(R.id.topImageView);
		// A missing "score" extra reads as 0, which takes the lower image branch.
		int score = getIntent().getIntExtra("score", 0);
		// 60 is the cut-off: a score of 60 shows the 100 image, and 59 shows the below90 image.
		if (score >= 60) {
			topImageView.setImageResource(R.drawable.ico_exam_result_100);
		} else {
			topImageView.setImageResource(R.drawable.ico_exam_result_below90);
		}
		// The time is shown as given, with no formatting.
		String time = getIntent().getStringExtra("time");

		ImageView btnExit = (ImageView) findViewById(R.id.btnExit);
		TextView tvUserName;
		TextView scoreTextView = (TextView) findViewById(R.id.scoreTextView);
		TextView timeTextView = (TextView) findViewById(R.id.timeTextView);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvUserName.setText(Global.getUserInfo().UserName);
		scoreTextView.setText(String.valueOf(score));
		timeTextView.setText(time);
		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exit and test-again do the same: open Main, post Main.CHANGED to the application
				// handler, then close this screen.
				Intent intent = new Intent(ExamReviewActivity.this, Main.class);
				startActivity(intent);
				MyApplication app = (MyApplication) getApplication();
				app.getHandle().sendEmptyMessage(Main.CHANGED);

				ExamReviewActivity.this.finish();
			}
		});
		TextView examResultButton = (TextView) findViewById(R.id.examResultButton);
		TextView testAgainButton = (TextView) findViewById(R.id.testAgainButton);
		examResultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes this screen; Main is not reopened and no message is posted.
				finish();
			}
		});
		testAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExamReviewActivity.this, Main.class);
				startActivity(intent);
				MyApplication app = (MyApplication) getApplication();
				app.getHandle().sendEmptyMessage(Main.CHANGED);
				ExamReviewActivity.this.finish();
			}
		});

	}

}
