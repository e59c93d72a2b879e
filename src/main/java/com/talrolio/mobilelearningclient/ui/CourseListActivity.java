/*
 * Shows the courses for one training in a pull-to-refresh list; the training comes from the
 * launching intent's "id" extra. initViews wires the views and starts the first load. refreshList
 * fetches the courses for that id and the current user, replaces the adapter's rows, and ends the
 * refresh indicator when the request finishes. Tapping a course opens the player screen with the
 * training id, the course name and the course id.
 */
package com.talrolio.mobilelearningclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.adapter.CourseAdapter;
import com.talrolio.mobilelearningclient.bean.CourseNewInfo;
import com.talrolio.mobilelearningclient.net.NetUtil;
import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.moboplayer.android.nil.lib.net.OnJsonSuccessReturnListener;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class CourseListActivity extends BaseActivity {
	PullToRefreshListView listView;
	CourseAdapter courseAdapter;
	/**
	 * Set while a request is in flight, so pulling again during a load does not start a second
	 * request; onFinish resets it.
	 */
	boolean isListLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		initViews();
	}

	void initViews() {
		TextView title = (TextView) findViewById(R.id.main_head_title);
		title.setText(getIntent().getStringExtra("title"));
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (PullToRefreshListView) findViewById(R.id.course_list);
		// Only a pull down from the top refreshes, which is why the pull-up callback below is
		// empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setDrawingCacheBackgroundColor(0);
		courseAdapter = new CourseAdapter(this);
		listView.setAdapter(courseAdapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		// The first load runs here, after the adapter is set, so the success callback has a list
		// to fill.
		refreshList();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CourseNewInfo item = (CourseNewInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(CourseListActivity.this, CoursePlayerActivity.class);
				// This screen's own "id" (the training) is passed on as "classId"; the course id
				// is sent as a string, so 42 becomes "42".
				intent.putExtra("classId", getIntent().getStringExtra("id"));
				intent.putExtra("title", item.CourseName);
				intent.putExtra("id", "" + item.CourseId);
				startActivity(intent);
			}
		});
	}

	void refreshList() {
		if (!isListLoading) {
			isListLoading = true;
			listView.onRefreshStart();
			NetUtil.getData(null, null, new TypeToken<ArrayList<CourseNewInfo>>() {
			}.getType(), NetUtil.buildUrl(NetUtil.GetCourseListByUserTraining, getIntent().getStringExtra("id"),
					"" + Global.getUserInfo().UserId), new OnJsonSuccessReturnListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object objDeserialized) {
					ArrayList<CourseNewInfo> list = (ArrayList<CourseNewInfo>) objDeserialized;
					// Clearing before addAll replaces the old rows, so a refresh does not stack
					// copies of earlier results.
					courseAdapter.courseNewInfos.clear();
					courseAdapter.courseNewInfos.addAll(list);
					courseAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					isListLoading = false;
					listView.onRefreshComplete();
				}
			});
		}
	}
}
