package com.talrolio.mobilelearningclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.R;

/**
 * Shows the class and the kind of exam (extras id, classname, mode "sim" or "real") and starts
 * the paper with the same extras.
 */
public class TestGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_testguide);
		String kind = "real".equals(getIntent().getStringExtra("mode")) ? "正式考试" : "模拟考试";
		((TextView) findViewById(R.id.txtTitle)).setText(kind);
		((TextView) findViewById(R.id.txtKskm)).setText("考试科目：" + getIntent().getStringExtra("classname"));
		((TextView) findViewById(R.id.txtKssl)).setText("考试类型：" + kind);
		findViewById(R.id.btnExam).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestGuideActivity.this, TestActivity.class);
				intent.putExtras(getIntent());
				startActivity(intent);
				finish();
			}
		});
	}
}
