/*
 * Shows one news item. The title from the intent appears at once. getNewsDetail then fetches the
 * item by the intent's "id", fills the web view with its HTML, and replaces the title with the
 * server's title when one is sent.
 */
package com.talrolio.mobilelearningclient.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.bean.NewsInfo;
import com.talrolio.mobilelearningclient.net.NetUtil;
import com.talrolio.moboplayer.android.nil.lib.net.OnJsonSuccessReturnListener;

public class NewsDetailActivity extends BaseActivity {
	TextView title;
	WebView wb;
	TextView detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		initWidget();
	}

	void initWidget() {
		title = (TextView) findViewById(R.id.main_head_title);
		View back = findViewById(R.id.back);
		detail = (TextView) findViewById(R.id.detail);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText(getIntent().getStringExtra("title"));
		wb = (WebView) findViewById(R.id.newswebView);
		getNewsDetail();
	}

	void getNewsDetail() {
		// A class is passed rather than a type token because one object comes back, not a list.
		NetUtil.getData(null, NewsInfo.class, null, NetUtil.buildUrl(NetUtil.GetNewsDetail,
				getIntent().getStringExtra("id")), new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {
				NewsInfo info = (NewsInfo) objDeserialized;
				// Content is loaded as HTML text with an empty base URL, rather than being fetched
				// as a page.
				wb.loadDataWithBaseURL("", info.Content, "text/html", "utf-8", "");
				if (info.Title != null)
					title.setText(info.Title);
			}
		});
	}
}
