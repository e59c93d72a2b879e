/*
 * Plays one course's videos in an embedded player, next to its courseware list and course details.
 * onCreate picks a layout by device type, and initViews wires the list and the two tabs, starts
 * the list and detail requests, and builds the player. A tap on a list item goes through
 * showDialog or playCourse into playIndexOf, which rebuilds the video view. The view's state
 * callbacks then start playback and a one-second timer whose handler messages refresh progress,
 * pop up timed questions and count watched seconds. sendTime posts the watched seconds on stop, on
 * pause and each time the reporting interval elapses.
 */
package com.talrolio.mobilelearningclient.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.mobilelearningclient.AppStart;
import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.adapter.CourseWareAdapter;
import com.talrolio.mobilelearningclient.bean.CourseFreeInfo;
import com.talrolio.mobilelearningclient.bean.CourseNewInfo;
import com.talrolio.mobilelearningclient.bean.QuestionInfo;
import com.talrolio.mobilelearningclient.bean.QuestionItem;
import com.talrolio.mobilelearningclient.net.NetUtil;
import com.talrolio.mobilelearningclient.tools.CashHandler;
import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.mobilelearningclient.tools.SettingUtil;
import com.talrolio.mobilelearningclient.widget.MyDialog;
import com.talrolio.moboplayer.android.nil.lib.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.library.BufferListener;
import com.talrolio.moboplayer.android.nil.library.MoboBasePlayer;
import com.talrolio.moboplayer.android.rtmp.MoboVideoView;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields used here but not declared in this class, such as playList, player_state, isPlaying,
 * duration, currentPosition, displayMode and mMoboVideoView, come from MoboBasePlayer.
 */
public class CoursePlayerActivity extends MoboBasePlayer {
	PullToRefreshListView listView;
	CourseWareAdapter courseAdapter;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	Button courseWare, courseDetail;
	View courseWareLayout, courseDetailLayout;
	TextView cTitle, cTeacher, cDescribe;
	ImageView coursePhoto;
	/**
	 * Stays null until getCourseInfo succeeds, and the detail tab uses that null to decide whether
	 * to fetch again.
	 */
	CourseNewInfo courseInfo;
	View courseInfoLayout, coursePlayerLayout;
	/**
	 * Set once in onCreate; it chooses the landscape layout, the in-place full-screen toggle and
	 * the back-key behaviour instead of rotating the phone.
	 */
	boolean isTablet = false;
	boolean isFullScreen = false;
	/**
	 * Each flag blocks a second request of its kind while one is in flight, and each is cleared in
	 * its request's onFinish.
	 */
	boolean isQuestInfoListLoad = false, isInfoLoad = false, isListLoading = false;
	/**
	 * Switches between the courseware tab and the detail tab, and fetches a tab's data lazily if
	 * it is still missing.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.course_new:
				courseWare.setSelected(true);
				courseDetail.setSelected(false);
				// An empty list, for example after a failed first load, triggers another fetch
				// when the tab is selected again.
				if (courseAdapter.courseNewInfos.size() == 0) {
					refreshList();
				}
				courseWareLayout.setVisibility(View.VISIBLE);
				courseDetailLayout.setVisibility(View.GONE);
				break;
			case R.id.course_free:
				courseWare.setSelected(false);
				courseDetail.setSelected(true);
				if (courseInfo == null) {
					getCourseInfo();
				}
				courseWareLayout.setVisibility(View.GONE);
				courseDetailLayout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	ProgressBar loadingDialog;

	RelativeLayout videoLayout = null;
	ImageView fullScreen;
	View playerTopBar;
	TextView player_time, player_time_total, play_title;
	SeekBar player_seek_bar;
	/**
	 * mTimer drives the progress ticks and hideBar counts down to hiding the bars; each is
	 * cancelled before it is replaced, so at most one of each runs.
	 */
	Timer mTimer = null, hideBar = null;
	boolean isPlayerBarHide = false;
	ImageView player_pause, player_scale;
	View playerBottomBar;
	/**
	 * moboWidth and moboHeight are the normal player size computed in initMoboViews; hideTime is
	 * the countdown in seconds before the bars hide.
	 */
	int moboHeight = 0, moboWidth = 0, hideTime = 10;
	AlertDialog.Builder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CashHandler cashHandler = CashHandler.getInstance();
		cashHandler.init(this);
		isTablet = Global.isTablet(this);
		// Tablets are forced to landscape and use the side-by-side layout; phones keep the stacked
		// portrait layout.
		if (isTablet) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			setContentView(R.layout.activity_course_player_landscape);
		} else {
			setContentView(R.layout.activity_course_player);
		}
		loadingDialog = (ProgressBar) findViewById(R.id.player_loading);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.corner_radius)))
				.build();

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
		listView = (PullToRefreshListView) findViewById(R.id.course_video_list);
		// Only a pull-down refresh is enabled, matching the empty pull-up handler below.
		listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		listView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		courseAdapter = new CourseWareAdapter(this);

		listView.setAdapter(courseAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				CourseFreeInfo courseFreeInfo = (CourseFreeInfo) adapterView.getItemAtPosition(position);
				// When NetUtil.checkNetworkStatus returns true, the user must confirm in a dialog
				// before playback; otherwise the course plays at once.
				if (NetUtil.checkNetworkStatus(CoursePlayerActivity.this)) {
					showDialog(courseFreeInfo);
				} else {
					playCourse(courseFreeInfo);
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshList();
			}

			// Left empty, so pulling up loads no further pages.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		courseWare = (Button) findViewById(R.id.course_new);
		courseDetail = (Button) findViewById(R.id.course_free);
		courseWare.setOnClickListener(onClickListener);
		courseDetail.setOnClickListener(onClickListener);

		courseWareLayout = findViewById(R.id.course_ware_layout);
		courseDetailLayout = findViewById(R.id.course_detail_layout);
		courseWare.setSelected(true);
		courseDetail.setSelected(false);
		courseWareLayout.setVisibility(View.VISIBLE);
		// On tablets the detail panel stays visible beside the list; on phones only one tab's
		// panel is shown at a time.
		if (!isTablet) {
			courseDetailLayout.setVisibility(View.GONE);
		}
		refreshList();
		getCourseInfo();
		cTitle = (TextView) findViewById(R.id.info_title);
		cDescribe = (TextView) findViewById(R.id.info_describe);
		cTeacher = (TextView) findViewById(R.id.info_teacher);
		coursePhoto = (ImageView) findViewById(R.id.info_teacher_photo);
		initMoboViews();
		// In newCourse mode the player is hidden and item clicks are removed, so the list is shown
		// for display only.
		if (getIntent().getBooleanExtra("newCourse", false)) {
			courseAdapter.isNewCourse = true;
			initNewCourse();
			int margin = getResources().getDimensionPixelOffset(R.dimen.player_margin);
			courseWareLayout.setPadding(margin, 0, margin, margin);
		}
	}

	/**
	 * Toggles tablet full screen; leaving it restores the size saved in moboWidth and moboHeight,
	 * so initMoboViews must have run first.
	 */
	void changeFullScreen() {
		if (isFullScreen) {
			isFullScreen = false;
			courseDetailLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			int margin = getResources().getDimensionPixelOffset(R.dimen.player_margin);
			courseWareLayout.setPadding(margin, margin, margin, margin);
			coursePlayerLayout.setLayoutParams(new LinearLayout.LayoutParams(moboWidth, moboHeight));
		} else {
			isFullScreen = true;
			courseDetailLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			courseWareLayout.setPadding(0, 0, 0, 0);
			coursePlayerLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	void initNewCourse() {
		findViewById(R.id.course_header_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.course_player_layout).setVisibility(View.GONE);
		listView.setOnItemClickListener(null);
	}

	/**
	 * The last course accepted by playCourse; showQuestion, showQuestionDialog and sendTime read
	 * it.
	 */
	private CourseFreeInfo currentCourseFreeInfo;

	void playCourse(CourseFreeInfo courseFreeInfo) {
		// Courseware whose IsBig is false only shows a toast and is never played.
		if (!courseFreeInfo.IsBig) {
			Global.showToast("三分屏课件不支持移动端播放");
		} else {
			// Questions are fetched only while the course's list is still null; they arrive
			// asynchronously, so question times passed before the reply are not checked.
			if (courseFreeInfo.questionInfoList == null) {
				getQuestInfoList(courseFreeInfo);
			}
			// restart only if this course is not already loaded, or playback was stopped
			if (!courseFreeInfo.isPlaying || player_state == 2) {
				for (CourseFreeInfo courseFreeInfo2 : courseAdapter.courseNewInfos) {
					courseFreeInfo2.isPlaying = false;
				}
				courseFreeInfo.isPlaying = true;
				courseAdapter.notifyDataSetChanged();
				// The play list holds only this course's URL, so index 0 is the only valid entry.
				playList.clear();
				playList.add(courseFreeInfo.VideoUrl);
				playIndexOf(0);
			}
			currentCourseFreeInfo = courseFreeInfo;
		}
	}

	private void showDialog(final CourseFreeInfo courseFreeInfo) {
		// With the WIFI_CHECK setting on, a toast is shown and nothing is played.
		if (SettingUtil.readSettingBoolean(SettingUtil.WIFI_CHECK, false)) {
			// 如果是只在wifi中播放视频
			Global.showToast("只在WIFI网络中播放视频！");
		} else {
			// 如果是无视wifi网络，也即是说可以“在任何网络中下载和播放视频”
			if (builder == null) {
				builder = new AlertDialog.Builder(this);
			}
			builder.setTitle("提示");
			builder.setMessage("你正在使用2G/3G/4G网络，继续观看可能产生超额流量费。");
			builder.setPositiveButton("继续观看",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							playCourse(courseFreeInfo);
						}
					});

			builder.setNeutralButton("取消播放",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}

	void getQuestInfoList(final CourseFreeInfo courseFreeInfo) {
		// One flag is shared by all courses, so a request for another course made while one is in
		// flight is dropped; choosing that course again retries, because its list is still null.
		if (!isQuestInfoListLoad) {
			isQuestInfoListLoad = true;
			NetUtil.getData(null, null, new TypeToken<ArrayList<QuestionInfo>>() {
			}.getType(), NetUtil.buildUrl(NetUtil.GetQuestionListByCourseWareID, "" + courseFreeInfo.CoursewareId),
					new OnJsonSuccessReturnListener() {

						@Override
						public void onSuccess(Object objDeserialized) {
							// The cast matches the ArrayList<QuestionInfo> TypeToken passed to
							// getData.
							courseFreeInfo.questionInfoList = (ArrayList<QuestionInfo>) objDeserialized;
						}

						@Override
						public void onFinish() {
							super.onFinish();
							isQuestInfoListLoad = false;
						}

					});
		}
	}

	void getCourseInfo() {
		// The course id comes from the intent's "id" extra, the same id used for the courseware
		// list.
		if (!isInfoLoad) {
			isInfoLoad = true;
			NetUtil.getData(null, CourseNewInfo.class, null, NetUtil.buildUrl(NetUtil.GetCourseInfo,
					getIntent().getStringExtra("id")),
					new OnJsonSuccessReturnListener() {

						@Override
						public void onSuccess(Object objDeserialized) {
							courseInfo = (CourseNewInfo) objDeserialized;
							setCourseInfo();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							isInfoLoad = false;
						}
					});
		}

	}

	void refreshList() {
		if (!isListLoading) {
			isListLoading = true;
			// The two branches differ only in the last URL segment: "0" when no user is logged in,
			// otherwise the user's UserId.
			if (Global.getUserInfo() == null) {
				NetUtil.getData(null, null, new TypeToken<ArrayList<CourseFreeInfo>>() {
				}.getType(), NetUtil.buildUrl(NetUtil.GetCourseWareList, getIntent().getStringExtra("id"), "0"),
						new OnJsonSuccessReturnListener() {

							@Override
							public void onSuccess(Object objDeserialized) {
								ArrayList<CourseFreeInfo> list = (ArrayList<CourseFreeInfo>) objDeserialized;
								// The adapter's list is replaced, not appended to, so a refresh
								// never duplicates items.
								courseAdapter.courseNewInfos.clear();
								courseAdapter.courseNewInfos.addAll(list);
								courseAdapter.notifyDataSetChanged();
							}

							@Override
							public void onFinish() {
								super.onFinish();
								isListLoading = false;
								// The loading flag and the pull indicator are reset in onFinish,
								// not in onSuccess, so neither depends on the reply carrying data.
								listView.onRefreshComplete();
							}
						});
			} else {
				NetUtil.getData(null, null, new TypeToken<ArrayList<CourseFreeInfo>>() {
				}.getType(), NetUtil.buildUrl(NetUtil.GetCourseWareList, getIntent().getStringExtra("id"), ""
						+ Global.getUserInfo().UserId),
						new OnJsonSuccessReturnListener() {

							@Override
							public void onSuccess(Object objDeserialized) {
								ArrayList<CourseFreeInfo> list = (ArrayList<CourseFreeInfo>) objDeserialized;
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

	/**
	 * The description is rendered as HTML; the photo URL is ImageHost followed by TeacherPhoto,
	 * and no photo is loaded while the global info is null.
	 */
	void setCourseInfo() {
		cTitle.setText(courseInfo.CourseName);
		cTeacher.setText("主讲：" + courseInfo.Teacher);
		cDescribe.setText(Html.fromHtml(courseInfo.Description));
		if (Global.getGlobalInfo() != null) {
			try {
				imageLoader.displayImage(Global.getGlobalInfo().ImageHost + courseInfo.TeacherPhoto,
						coursePhoto, options);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				AppStart.initImageLoader(this);
				imageLoader.displayImage(Global.getGlobalInfo().ImageHost + courseInfo.TeacherPhoto,
						coursePhoto, options);
			}
		}
	}

	void initMoboViews() {
		playerBottomBar = findViewById(R.id.player_bottom_bar);
		playerTopBar = findViewById(R.id.player_top_bar);
		play_title = (TextView) findViewById(R.id.player_title);
		play_title.setText(getIntent().getStringExtra("title"));
		videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		fullScreen = (ImageView) findViewById(R.id.player_full_screen);
		player_seek_bar = (SeekBar) findViewById(R.id.player_seek_bar);
		player_time = (TextView) findViewById(R.id.player_time_current);
		player_time_total = (TextView) findViewById(R.id.player_time_total);
		player_pause = (ImageView) findViewById(R.id.player_pause);
		player_scale = (ImageView) findViewById(R.id.player_scale);
		player_pause.setOnClickListener(mOnClickListener);
		player_seek_bar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		player_scale.setOnClickListener(mOnClickListener);
		fullScreen.setVisibility(View.VISIBLE);
		fullScreen.setOnClickListener(mOnClickListener);
		initMoboVideoView();
		findViewById(R.id.player_back).setOnClickListener(mOnClickListener);
		courseInfoLayout = findViewById(R.id.course_info_layout);
		coursePlayerLayout = findViewById(R.id.course_player_layout);
		// Screen size is refreshed first because the player width is derived from
		// Global.screenWidth.
		Global.initScreenDisplay(this);
		moboWidth = Global.screenWidth;
		// Tablets use the screen width divided by 1.618, minus a margin on each side; for example
		// 1920 px with a 20 px margin gives 1186.6 − 40 = 1146 px after the int cast.
		if (isTablet) {
			moboWidth = (int) (Global.screenWidth / 1.618 - getResources().getDimensionPixelOffset(R.dimen.player_margin)
					* 2);
		}
		// Height keeps 16:9, truncated: 1146 × 9 / 16 = 644 px, or 607 px for a 1080 px wide
		// phone.
		moboHeight = moboWidth * 9 / 16;
		ViewGroup.LayoutParams params = coursePlayerLayout.getLayoutParams();
		params.height = moboHeight;
		params.width = moboWidth;
		coursePlayerLayout.setLayoutParams(params);
		videoLayout.setOnClickListener(mOnClickListener);
		// The bars start visible and hide after the countdown unless the user taps the video.
		startHideBarTimer();
	}

	/**
	 * Cancelling first keeps a single countdown. The task ticks every second on the timer thread
	 * and, when hideTime reaches 0 on the tenth tick, posts message 21 so the views change on the
	 * handler's thread; message 21 then cancels this timer.
	 */
	protected void startHideBarTimer() {
		cancelHideBarTimer();
		hideTime = 10;
		isPlayerBarHide = false;
		playerBottomBar.setVisibility(View.VISIBLE);
		playerTopBar.setVisibility(View.VISIBLE);
		hideBar = new Timer();
		hideBar.schedule(new TimerTask() {

			@Override
			public void run() {
				--hideTime;
				if (hideTime == 0) {
					// hide the player bars
					mHandler.sendEmptyMessage(21);
				}
			}
		}, 1000, 1000);
	}

	protected void cancelHideBarTimer() {
		if (hideBar != null) {
			hideBar.cancel();
			hideBar = null;
		}
	}

	/**
	 * Builds a fresh video view each time it is called; playIndexOf overrides the 2 buffered
	 * seconds set here with 5.
	 */
	void initMoboVideoView() {
		mMoboVideoView = new MoboVideoView(this, null);
		mMoboVideoView.loadNativeLibs();
		mMoboVideoView.setOnVideoStateChangedListener(mOnVideoStateChangedListener);
		mMoboVideoView.setBufferedTime(2);
		videoLayout.addView(mMoboVideoView);
	}

	/**
	 * Stops the progress timer and playback, which also reports the watched time through stop,
	 * then halts the view's buffering.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelPlayerTimer();
		stop();
		mMoboVideoView.stopBuffering();
	}

	/**
	 * On a phone in landscape, back returns to portrait; on a tablet in full screen it leaves full
	 * screen; otherwise the activity closes as usual.
	 */
	public void onBackPressed() {
		Configuration mConfiguration = getResources().getConfiguration();
		if (!isTablet && mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			changePlayerScaleSmall();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (isTablet && isFullScreen) {
			changeFullScreen();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Builds a four-option sample question in memory and shows it through the same dialog used for
	 * timed questions.
	 */
	void test() {
		QuestionInfo questionInfo = new QuestionInfo();
		questionInfo.Type = "muti";
		questionInfo.Subject = "\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee\u9898\u76ee";

		questionInfo.Items.add(new QuestionItem("A", "\u7b54\u6848\u7b54\u6848\u7b54\u6848\u7b54\u6848\u7b54\u6848\u7b54\u6848"));
		questionInfo.Items.add(new QuestionItem("B", "\u7b54\u6848\u7b54\u6848\u7b54\u6848\u7b54\u6848\u7b54\u6848\u7b54\u6848"));
		questionInfo.Items.add(new QuestionItem("C", "\u7b54\u6848\u7b54\u6848\u7b54\u6848\u7b54\u6848\u7b54\u6848\u7b54\u6848"));
		questionInfo.Items.add(new QuestionItem("D", "\u7b54\u6848\u7b54\u6848\u7b54\u6848\u7b54\u6848\u7b54\u6848\u7b54\u6848"));
		showQuestionDialog(questionInfo);

	}

	void showQuestionDialog(QuestionInfo questionInfo) {
		MyDialog dialog = new MyDialog(this, questionInfo);
		dialog.setCancelable(false);
		// This activity takes no action on submit, so resuming playback after a question is left
		// to the play button.
		dialog.onSubmitListener = new MyDialog.OnSubmitListener() {

			@Override
			public void onSubmit() {
			}
		};
		dialog.classid = getIntent().getStringExtra("classId");
		// An empty content id is sent when no course has been played yet.
		dialog.contentid = currentCourseFreeInfo == null ? "" : currentCourseFreeInfo.GUID;
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();

		// width follows the subject length, clamped between dialog_w and 90% of the screen
		p.width = (questionInfo.Subject.length() + 4)
				* getResources().getDimensionPixelOffset(R.dimen.dialog_text_size);
		if (p.width > d.getWidth()) {
			p.width = (int) (d.getWidth() * 0.9);
		} else if (p.width < getResources().getDimensionPixelOffset(R.dimen.dialog_w)) {
			p.width = getResources().getDimensionPixelOffset(R.dimen.dialog_w);
		}
		dialog.getWindow().setAttributes(p);
		dialog.show();

	}

	/**
	 * State 0 marks playing; the screen is kept on while the video runs.
	 */
	@Override
	protected void start() {
		mMoboVideoView.start();
		player_state = 0;
		player_pause.setImageResource(R.drawable.m_pause_btn);
		enableScreenOnSetting();
	}

	@Override
	protected void pause() {
		// Does nothing when the view's play state is 2, the same value stop() stores in
		// player_state.
		if (mMoboVideoView.getPlayState() != 2) {
			mMoboVideoView.pause();
			player_state = 1;
			player_pause.setImageResource(R.drawable.m_play_btn);
			releaseScreenOnSetting();
		}
	}

	/**
	 * Sets state 2, which playCourse checks to allow replaying the same course; message 3 resets
	 * the button image on the handler's thread, and sendTime flushes the seconds counted so far.
	 */
	protected void stop() {

		isPlaying = false;
		mMoboVideoView.stop();
		player_state = 2;
		mHandler.sendEmptyMessage(3);
		releaseScreenOnSetting();
		sendTime();
	}

	protected void seekTo(int time) {
		// Seeks unless the target is in the final second of a known duration, which is treated as
		// the end. With duration 300, 298 seeks and 299 moves to the next index.
		if (duration <= 0 || time < duration - 1) {
			mMoboVideoView.seekTo(time);
		} else {
			playIndexOf(currentVideoIndex + 1);
		}
	}

	@Override
	protected void playIndexOf(int index) {
		super.playIndexOf(index);
		if (currentVideoIndex >= playList.size()) {
			finish();
		} else if (currentVideoIndex < 0) {
			Toast.makeText(this, "最后一个视频了！", Toast.LENGTH_LONG).show();
		} else {
			loadingDialog.setVisibility(View.VISIBLE);
			cancelPlayerTimer();
			currentVideoIndex = index;
			currentVideoPath = playList.get(index);

			// The old view is stopped and its buffering halted before it is removed and replaced,
			// so nothing keeps running on the detached view.
			stop();
			mMoboVideoView.stopBuffering();
			videoLayout.removeAllViews();
			initMoboVideoView();

			mMoboVideoView.setIsLive(false);
			mMoboVideoView.setBufferedTime(5);
			mMoboVideoView.setSaveBufferInfoOrNot(false);
			mMoboVideoView.setBufferListener(mBufferListener);
			videoParams = "0\n0";
			// Playback begins only when afterChanged fires for this path; until then the loading
			// spinner stays visible.
			setVideoPath(currentVideoPath, videoParams, MoboVideoView.decode_mode_hard);
		}
	}

	/**
	 * setPlayerScale fills playerWidth and playerHeight for the given mode, and the video view is
	 * centered at that size.
	 */
	protected void changePlayerScale(int mode) {
		setPlayerScale(mode);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				playerWidth, playerHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		Log.e("MoboVideoView", "" + playerWidth + "X" + playerHeight + " " + mode + " "
				+ com.talrolio.moboplayer.android.nil.library.Global.screenWidth + "X"
				+ com.talrolio.moboplayer.android.nil.library.Global.screenHeight);
		mMoboVideoView.setLayoutParams(params);
	}

	/**
	 * Used before returning a phone to portrait; the view gets a fixed 16 × 9 layout size,
	 * centered.
	 */
	protected void changePlayerScaleSmall() {
		setPlayerScale(displayMode);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				16, 9);

		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		Log.e("MoboVideoView", "changePlayerScaleSmall");

		mMoboVideoView.setLayoutParams(params);

	}

	/**
	 * Fits a 16:9 box into the current screen. On 2340 × 1080 the width unit is 146.25 and the
	 * height unit 120, so the height is kept: 1920 × 1080. On 1920 × 1080 the units are equal and
	 * the width is kept: 1920 × 1080.
	 */
	protected void changePlayerScale() {
		int dstHeight;
		int dstWidth;
		Log.e("MoboVideoView", "" + displayMode);

		Global.initScreenDisplay(this);

		float widthScale_1 = Global.screenWidth / 16f;
		float heightScale_1 = Global.screenHeight / 9f;

		if (widthScale_1 > heightScale_1) { // Play according to the baseHeight
			dstHeight = Global.screenHeight;
			dstWidth = Global.screenHeight * 16 / 9;
		} else {
			dstWidth = Global.screenWidth;
			dstHeight = Global.screenWidth * 9 / 16;
		}

		setPlayerScale(displayMode);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				dstWidth, dstHeight);

		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		Log.e("MoboVideoView", "" + dstWidth + "X" + dstHeight + " " + displayMode + " "
				+ com.talrolio.moboplayer.android.nil.library.Global.screenWidth + "X"
				+ com.talrolio.moboplayer.android.nil.library.Global.screenHeight);

		mMoboVideoView.setLayoutParams(params);

	}

	/**
	 * Posts message 110 every second so refreshProgress updates the views on the handler's thread
	 * instead of the timer thread.
	 */
	protected void startPlayerTimer() {
		cancelPlayerTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// refresh the progress display
				mHandler.sendEmptyMessage(110);
			}

		}, 1000, 1000);
	}

	protected void cancelPlayerTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Handles the player controls: play or pause, scale, back, full screen, and tapping the video
	 * to show or hide the bars.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (player_pause == v) {
				// With nothing loaded, the play button starts the first course in the list through
				// the same network check as a list tap.
				if (playList.size() == 0) {
					if (courseAdapter.courseNewInfos.size() > 0) {
						if (NetUtil.checkNetworkStatus(CoursePlayerActivity.this)) {
							showDialog(courseAdapter.courseNewInfos.get(0));
						} else {
							playCourse(courseAdapter.courseNewInfos.get(0));
						}
					}
				} else {
					// State 0 means playing, so it pauses; from any other state it resumes, and
					// isPlaying is set to match so buffering end won't undo the choice.
					if (player_state == 0) {
						isPlaying = false;
						pause();
					} else {
						isPlaying = true;
						start();
					}
				}
			} else if (player_scale == v) {
				changePlayerScale(displayMode);
			} else if (v.getId() == R.id.player_back) {
				Configuration mConfiguration = getResources().getConfiguration();
				if (!isTablet && mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					changePlayerScaleSmall();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (isTablet && isFullScreen) {
					changeFullScreen();
				} else {
					finish();
				}
			} else if (v.getId() == R.id.player_full_screen) {
				// Full screen is ignored until a video has been loaded.
				if (playList.size() != 0) {
					if (isTablet) {
						changeFullScreen();
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			} else if (v.getId() == R.id.video_layout) {
				if (isPlayerBarHide) {
					startHideBarTimer();
				} else {
					cancelHideBarTimer();
					isPlayerBarHide = true;
					playerBottomBar.setVisibility(View.GONE);
					playerTopBar.setVisibility(View.GONE);
				}
			}
		}
	};

	SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar sb) {
			seekTo(sb.getProgress());
		}

		@Override
		public void onStartTrackingTouch(SeekBar sb) {

		}

		@Override
		public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {

		}
	};

	/**
	 * Created during the activity's construction, so its messages run on the thread that built the
	 * activity, letting the timer threads hand view updates over to it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 110: // refresh progress
				refreshProgress();
				break;
			case 229: // playback failed or finished
				stop();
				break;
			case 3: // show the play button
				player_pause.setImageResource(R.drawable.m_play_btn);
				break;
			case 21: // hide the player bars
				isPlayerBarHide = true;
				playerBottomBar.setVisibility(View.GONE);
				playerTopBar.setVisibility(View.GONE);
				cancelHideBarTimer();
				break;
			case 22: // landscape
				changePlayerScale();
				break;
			case 23: // portrait
				changePlayerScale();
				break;
			}
		}
	};

	/**
	 * Callbacks from the video view; failure and finish both go through message 229 to stop().
	 */
	MoboVideoView.OnVideoStateChangedListener mOnVideoStateChangedListener = new MoboVideoView.OnVideoStateChangedListener() {

		@Override
		public void playFailed(final String path, int errcode) {

			Log.e("MainActivity", "playFailed");
			loadingDialog.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(229);

		}

		@Override
		public void onPlayFinished(final String path) {
			loadingDialog.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(229);
			Log.e("MainActivity", "onPlayFinished");
		}

		@Override
		public void beforeChange(String video_path) {
			Log.e("MainActivity", "beforeChange");
		}

		@Override
		public void afterChanged(final String video_path) {

			Log.e("MainActivity", "onPlayFinished");

			loadingDialog.setVisibility(View.GONE);

			// Once the new path is ready, the view is rescaled, started, and given the duration in
			// seconds as the seek bar's maximum, so the bar works in seconds.
			changePlayerScale();

			isPlaying = true;
			start();

			duration = mMoboVideoView.getDuration() / 1000;

			player_seek_bar.setMax(duration);

			// Progress ticks start only now, so refreshProgress never runs before a duration is
			// known.
			startPlayerTimer();

			Log.e("MainActivity", "beforeChange");
		}

	};
	/**
	 * A buffering start pauses but keeps isPlaying, so onBufferEnd resumes; a buffering failure
	 * clears isPlaying, so playback stays paused.
	 */
	BufferListener mBufferListener = new BufferListener() {

		@Override
		public void onBufferStart() {
			loadingDialog.setVisibility(View.VISIBLE);
			pause();
		}

		@Override
		public void onBufferProgressChanged(int time, int duration) {
			// The maximum is raised only when the buffered time passes it, which covers a zero
			// maximum before afterChanged has set the duration.
			if (player_seek_bar.getMax() < time) {
				player_seek_bar.setMax(duration);
			}
			player_seek_bar.setSecondaryProgress(time);
		}

		@Override
		public void onBufferFailed(String url) {
			loadingDialog.setVisibility(View.GONE);
			Log.e("MainActivity", url);
			isPlaying = false;
			pause();
		}

		@Override
		public void onBufferEnd() {
			loadingDialog.setVisibility(View.GONE);
			if (isPlaying)
				start();
			Log.e("MainActivity", "onBufferEnd");

		}
	};
	/**
	 * The second at which the last question was shown, or -1; it stops the same question from
	 * reopening on repeated ticks in that second.
	 */
	int questionTime = -1;

	/**
	 * Runs once per second while the view is playing; positions are converted from milliseconds to
	 * seconds to match the seek bar.
	 */
	void refreshProgress() {
		if (mMoboVideoView.isPlaying()) {
			currentPosition = mMoboVideoView.getCurrentPosition() / 1000;
			mMoboVideoView.getDecodeMode();
			int bufferedTime = mMoboVideoView.getBufferedTime();
			player_seek_bar.setSecondaryProgress(bufferedTime);
			player_seek_bar.setProgress(currentPosition);
			player_time_total.setText("/" + Global.formatDuring(duration));
			player_time.setText(Global.formatDuring(currentPosition));
			showQuestion(currentPosition);
			// Post-increment compares the old count: with TimeInterval 5 the send happens when the
			// count was 300, so 301 seconds are posted and the counter restarts at 0.
			if (time++ >= Global.getGlobalInfo().TimeInterval * 60) {
				sendTime();
			}
		}
	}

	int time = 0;

	/**
	 * The loop relies on questions sorted by Timestamp and stops at the first later one; only an
	 * exact second match shows a question, so seeking past a timestamp skips it.
	 */
	void showQuestion(int currentPosition) {
		if (questionTime != currentPosition) {
			questionTime = -1;
			if (currentCourseFreeInfo != null && currentCourseFreeInfo.questionInfoList != null) {
				for (QuestionInfo questionInfo : currentCourseFreeInfo.questionInfoList) {
					if (questionInfo.Timestamp == currentPosition) {
						isPlaying = false;
						pause();
						questionTime = currentPosition;
						showQuestionDialog(questionInfo);
						break;
					} else if (currentPosition < questionInfo.Timestamp) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Only phones react: portrait restores full width at moboHeight and shows the info panel,
	 * while landscape fills the screen and hides the full-screen button.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!isTablet) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				coursePlayerLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						moboHeight));
				courseInfoLayout.setVisibility(View.VISIBLE);
				fullScreen.setVisibility(View.VISIBLE);
				// The one-shot timer posts the rescale as a separate message, so it runs only
				// after this callback has returned and the new layout params have been set. The
				// timer then cancels itself, so its thread ends.
				final Timer mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(23);
						mTimer.cancel();
					}

				}, 0);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				coursePlayerLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				courseInfoLayout.setVisibility(View.GONE);
				fullScreen.setVisibility(View.GONE);
				final Timer mTimer = new Timer();
				mTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						mHandler.sendEmptyMessage(22);
						mTimer.cancel();

					}

				}, 0);
			}
		}

	}

	/**
	 * tempState keeps the playing flag from before the pause, and the watched time is reported as
	 * the activity leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		tempState = isPlaying;
		isPlaying = false;
		pause();
		sendTime();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * Sends nothing without a current course or with a zero count. The counter is zeroed before
	 * posting and the amount is added back on network failure; for example, a failed post of 120
	 * seconds while 5 more accumulated leaves 125 for the next send.
	 */
	void sendTime() {
		if (currentCourseFreeInfo != null && time != 0) {
			final int tempTime = time;
			time = 0;
			Map<String, String> values = new HashMap<String, String>();
			values.put("userid", "" + Global.getUserInfo().UserId);
			values.put("classid", getIntent().getStringExtra("classId"));
			values.put("courseid", currentCourseFreeInfo.GUID);
			values.put("deltatime", "" + tempTime);
			values.put("isdetail", "" + 0);
			values.put("mac", Global.mobileId);
			NetUtil.postData(null, values, String.class, null,
					Global.getGlobalInfo().TimeURL, new OnJsonSuccessReturnListener() {

						@Override
						public void onSuccess(Object objDeserialized) {
						}

						@Override
						public void onNetworkFail(Throwable error, String content) {
							super.onNetworkFail(error, content);
							time += tempTime;
						}
					});
		}
	}

	/**
	 * Posts the saved WIFICompany setting, 2 when unset, with the user and class ids to the same
	 * TimeURL used for watch time; both replies are ignored.
	 */
	void setWifiType() {
		Map<String, String> values = new HashMap<String, String>();
		values.put("userid", "" + Global.getUserInfo().UserId);
		values.put("classid", getIntent().getStringExtra("classId"));
		values.put("wifitype", "" + SettingUtil.readSettingInt("WIFICompany", 2));
		NetUtil.postData(null, values, String.class, null,
				Global.getGlobalInfo().TimeURL, new OnJsonSuccessReturnListener() {

					@Override
					public void onSuccess(Object objDeserialized) {
					}

					@Override
					public void onNetworkFail(Throwable error, String content) {
					}
				});
	}
}
