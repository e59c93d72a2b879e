/*
 * Shows the first-launch guide as four pages in a ScrollLayout. A row of four dots marks the
 * current page, and the start button appears only on the last page. Pressing it stores ISFIRST as
 * 1, opens Main and finishes this screen.
 */
package com.talrolio.mobilelearningclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.mobilelearningclient.tools.SettingUtil;
import com.talrolio.mobilelearningclient.widget.ScrollLayout;

/**
 * 首次启动的欢迎引导界面
 * 
 */
public class WelcomeActivity extends BaseActivity {

	ImageView[] ovals;

	Button choise_go;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initWidget();
	}

	private void initWidget() {
		// On tablets the guide images are swapped for alternate drawables.
		if (Global.isTablet(this)) {
			ImageView news = (ImageView) findViewById(R.id.welcome_news);
			ImageView course = (ImageView) findViewById(R.id.welcome_course);
			ImageView customer = (ImageView) findViewById(R.id.welcome_customer);
			news.setImageResource(R.drawable.welcome_news_lan);
			course.setImageResource(R.drawable.welcome_course_lan);
			customer.setImageResource(R.drawable.welcome_customer_lan);
			findViewById(R.id.welcome_education).setBackgroundResource(
					R.drawable.welcome_education_lan);
		}
		// The dot count also defines which page is last, because the page-change check compares
		// against ovals.length - 1.
		ovals = new ImageView[4];
		ovals[0] = (ImageView) findViewById(R.id.o1);
		ovals[1] = (ImageView) findViewById(R.id.o2);
		ovals[2] = (ImageView) findViewById(R.id.o3);
		ovals[3] = (ImageView) findViewById(R.id.o4);

		choise_go = (Button) findViewById(R.id.choise_go);
		choise_go.setOnClickListener(listener);
		ScrollLayout mScrollLayout = (ScrollLayout) findViewById(R.id.welcome_scrolllayout);
		mScrollLayout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
			public void OnViewChange(int viewIndex) {
				// With four dots, viewIndex 3 shows the button and indices 0 to 2 hide it; then
				// the dot at viewIndex is drawn white and the rest blue.
				if (viewIndex == ovals.length - 1) {
					choise_go.setVisibility(View.VISIBLE);
				} else {
					choise_go.setVisibility(View.GONE);
				}
				for (int i = 0; i < ovals.length; i++) {
					if (i == viewIndex) {
						ovals[i].setImageResource(R.drawable.welcome_oval_white);
					} else {
						ovals[i].setImageResource(R.drawable.welcome_oval_blue);
					}
				}
			}
		});
	}

	private void redirectTo() {
		// The flag is saved before Main starts, and finish() removes this screen so back does not
		// return to it.
		SettingUtil.writeSettingInt(SettingUtil.ISFIRST, 1);
		Intent intent = new Intent(WelcomeActivity.this, Main.class);
		startActivity(intent);
		finish();
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			redirectTo();
		}
	};

}
