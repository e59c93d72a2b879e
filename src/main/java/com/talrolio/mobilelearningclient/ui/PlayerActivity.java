/*
 * Plays one video whose URL comes from the intent, building on MoboBasePlayer. onCreate makes that
 * URL the only playList entry and calls playIndexOf(0), which configures MoboVideoView and sets
 * the path. afterChanged then starts playback, reads the duration and starts a one-second progress
 * timer. Both timers post codes to mHandler: 110 refreshes progress and 21 hides the bars.
 * isPlaying records whether playback should continue, so buffer events resume only when it is
 * true.
 */
package com.talrolio.mobilelearningclient.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.moboplayer.android.nil.library.BufferListener;
import com.talrolio.moboplayer.android.nil.library.Global;
import com.talrolio.moboplayer.android.nil.library.MoboBasePlayer;
import com.talrolio.moboplayer.android.rtmp.MoboVideoView;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends MoboBasePlayer {
	// 界面
	TextView play_title;// 顶部标题栏标题
	SeekBar player_seek_bar;// 播放进度条
	TextView player_time;// 当前时间
	TextView player_time_total;// 总时间
	ImageView player_pause;// 暂停图标
	ImageView player_scale;// 切换显示方式
	View playerBottomBar;
	View playerTopBar;
	ProgressBar loadingDialog;// 缓冲动画
	RelativeLayout videoLayout = null;
	/**
	 * The progress timer posts 110 every second; at most one exists, because startPlayerTimer
	 * cancels the old one first.
	 */
	Timer mTimer = null;

	// 上面的Title和底部的播放控制栏能否隐藏
	boolean isPlayerBarHide = false;
	/**
	 * Seconds left before the bars hide; it is reset to 10 whenever the hide timer starts.
	 */
	int hideTime = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		playList.add(getIntent().getStringExtra("videoUrl"));
		currentVideoPath = playList.get(0);
		setContentView(R.layout.activity_player);
		loadingDialog = (ProgressBar) findViewById(R.id.player_loading);
		initViews();
		playIndexOf(0);
	}

	// 获取界面
	void initViews() {
		playerBottomBar = findViewById(R.id.player_bottom_bar);
		playerTopBar = findViewById(R.id.player_top_bar);
		play_title = (TextView) findViewById(R.id.player_title);
		play_title.setText(getIntent().getStringExtra("title"));
		videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		player_seek_bar = (SeekBar) findViewById(R.id.player_seek_bar);
		player_time = (TextView) findViewById(R.id.player_time_current);
		player_time_total = (TextView) findViewById(R.id.player_time_total);
		player_pause = (ImageView) findViewById(R.id.player_pause);
		player_scale = (ImageView) findViewById(R.id.player_scale);

		player_pause.setOnClickListener(mOnClickListener);
		player_seek_bar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		player_scale.setOnClickListener(mOnClickListener);

		// 初始化播放窗口
		initMoboVideoView();
		findViewById(R.id.player_back).setOnClickListener(mOnClickListener);
		videoLayout.setOnClickListener(mOnClickListener);
		startHideBarTimer();
	}

	protected void startHideBarTimer() {
		// Cancelling first keeps only one countdown running when the video area is tapped again
		// and again.
		cancelHideBarTimer();
		hideTime = 10;
		isPlayerBarHide = false;
		playerBottomBar.setVisibility(View.VISIBLE);
		playerTopBar.setVisibility(View.VISIBLE);
		hideBar = new Timer();
		hideBar.schedule(new TimerTask() {
			@Override
			public void run() {
				// This runs on the timer thread, so it only posts message 21 and does not touch
				// views. The first tick comes after one second, so the bars hide about ten seconds
				// after the timer starts.
				if ((--hideTime) == 0) {
					mHandler.sendEmptyMessage(21);
				}
			}
		}, 1 * 1000, 1 * 1000);
	}

	protected void cancelHideBarTimer() {
		if (hideBar != null) {
			hideBar.cancel();
			hideBar = null;
		}
	}

	void initMoboVideoView() {
		mMoboVideoView = new MoboVideoView(this, null);
		mMoboVideoView.loadNativeLibs();
		mMoboVideoView.setOnVideoStateChangedListener(mOnVideoStateChangedListener);
		// playIndexOf sets this to 2 before each path is set.
		mMoboVideoView.setBufferedTime(10);
		videoLayout.addView(mMoboVideoView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelPlayerTimer();
		mMoboVideoView.stop();
		mMoboVideoView.stopBuffering();
	}

	@Override
	protected void start() {
		mMoboVideoView.start();
		// player_state 0 means playing and 1 means paused; the pause button's handler reads it to
		// decide which way to toggle.
		player_state = 0;
		player_pause.setImageResource(R.drawable.m_pause_btn);
		enableScreenOnSetting();
	}

	@Override
	protected void pause() {
		if (mMoboVideoView.getPlayState() != 2) {
			mMoboVideoView.pause();
			player_state = 1;
			player_pause.setImageResource(R.drawable.m_play_btn);
			releaseScreenOnSetting();
		}

	}

	protected void stop() {
		isPlaying = false;
		mMoboVideoView.stop();
	}

	protected void seekTo(int time) {
		// A seek to within one second of the end plays the next playlist entry instead. With a
		// duration of 120, a seek to 119 asks for currentVideoIndex + 1, while 118 seeks normally.
		// A duration of zero skips this check.
		if (duration > 0 && (time >= duration - 1)) {
			playIndexOf(currentVideoIndex + 1);
		} else {
			mMoboVideoView.seekTo(time);
		}
	}

	@Override
	protected void playIndexOf(int index) {
		super.playIndexOf(index);
		// currentVideoIndex is checked after the base call. At or past playList's size the screen
		// closes; below zero only a toast is shown.
		if (currentVideoIndex >= playList.size()) {
			finish();
		} else if (currentVideoIndex < 0) {
			Toast.makeText(this, "最后一个视频了！", Toast.LENGTH_LONG).show();
		} else {
			loadingDialog.setVisibility(View.VISIBLE);
			// The progress timer and the current video are stopped before the new path is set;
			// afterChanged restarts both.
			cancelPlayerTimer();
			currentVideoIndex = index;
			currentVideoPath = playList.get(index);
			stop();
			mMoboVideoView.setIsLive(false);
			mMoboVideoView.setBufferedTime(2);// 设置缓冲时间
			mMoboVideoView.setSaveBufferInfoOrNot(false);// 录播时是否将rtmp的播放信息临时缓存到本地
			mMoboVideoView.setBufferListener(mBufferListener);
			videoParams = "0\n0";
			setVideoPath(currentVideoPath, videoParams, MoboVideoView.decode_mode_hard);// 设置播放
		}
	}

	protected void changePlayerScale(int displayMode) {
		setPlayerScale(displayMode);
		// The view is sized to playerWidth by playerHeight as left after setPlayerScale, and
		// centred in its parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(playerWidth, playerHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		Log.e("MoboVideoView", playerWidth + "X" + playerHeight + " " + displayMode + " " + Global.screenWidth + "X"
				+ Global.screenHeight);
		mMoboVideoView.setLayoutParams(params);
	}

	protected void startPlayerTimer() {
		cancelPlayerTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(110);
			}
		}, 1 * 1000, 1 * 1000);
	}

	protected void cancelPlayerTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	// 刷新媒体播放进度
	void refreshProgress() {
		if (mMoboVideoView.isPlaying()) {
			// Positions are kept in seconds to match the seek bar max set in afterChanged; for
			// example, 95000 ms becomes 95.
			currentPosition = mMoboVideoView.getCurrentPosition() / 1000;
			mMoboVideoView.getDecodeMode();
			int bufferedTime = mMoboVideoView.getBufferedTime();
			player_seek_bar.setSecondaryProgress(bufferedTime);

			player_seek_bar.setProgress(currentPosition);
			player_time_total.setText("/" + com.talrolio.mobilelearningclient.tools.Global.formatDuring(duration));
			player_time.setText(com.talrolio.mobilelearningclient.tools.Global.formatDuring(currentPosition));
		}
	}

	Timer hideBar;

	MoboVideoView.OnVideoStateChangedListener mOnVideoStateChangedListener = new MoboVideoView.OnVideoStateChangedListener() {
		@Override
		public void beforeChange(String path) {
		}

		@Override
		public void afterChanged(String path) {
			loadingDialog.setVisibility(View.GONE);
			changePlayerScale(1);
			isPlaying = true;
			start();
			// The duration is read after start() and converted from milliseconds to seconds;
			// seekTo and the seek bar both use this value.
			duration = mMoboVideoView.getDuration() / 1000;
			player_seek_bar.setMax(duration);
			startPlayerTimer();
		}

		@Override
		public void playFailed(String path, int errorCode) {
			loadingDialog.setVisibility(View.GONE);
		}

		@Override
		public void onPlayFinished(String path) {
			stop();
			loadingDialog.setVisibility(View.GONE);
			Log.e("MainActivity", "onPlayFinished");
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (player_pause == v) {
				if (player_state == 0) {
					isPlaying = false;
					pause();
				} else {
					isPlaying = true;
					start();
				}
			} else if (player_scale == v) {
				changePlayerScale(displayMode);
			} else if (v.getId() == R.id.player_back) {
				finish();
			} else if (v.getId() == R.id.video_layout) {
				// Tapping the video toggles the bars. Hidden bars reappear with a fresh ten-second
				// countdown; shown bars hide at once and the countdown stops.
				if (isPlayerBarHide)
					startHideBarTimer();
				else {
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
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek happens only when the finger lifts, so a drag does not seek over and over;
			// the progress value is in seconds.
			seekTo(seekBar.getProgress());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};

	/**
	 * The handler is created with the activity, so messages from the timer threads are handled on
	 * the main thread, where views may be changed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 110: {
					refreshProgress();
					break;
				}
				case 21: {
					isPlayerBarHide = true;
					playerBottomBar.setVisibility(View.GONE);
					playerTopBar.setVisibility(View.GONE);
					cancelHideBarTimer();
					break;
				}
			}
		}
	};

	BufferListener mBufferListener = new BufferListener() {
		@Override
		public void onBufferStart() {
			loadingDialog.setVisibility(View.VISIBLE);
			// pause() leaves isPlaying untouched, so onBufferEnd can tell whether to resume.
			pause();
		}

		@Override
		public void onBufferEnd() {
			loadingDialog.setVisibility(View.GONE);
			// Playback resumes only when it was wanted; a user pause or onPause has already
			// cleared isPlaying.
			if (isPlaying) {
				start();
			}
		}

		@Override
		public void onBufferFailed(final String msg) {
			Log.e("MainActivity", msg);
			loadingDialog.setVisibility(View.GONE);
			// Clearing isPlaying keeps a later onBufferEnd from restarting playback.
			isPlaying = false;
			pause();
		}

		@Override
		public void onBufferProgressChanged(int current, int duration) {
			// The max is raised to the reported duration only when the buffered position already
			// exceeds it, for example while the max is still 0 before afterChanged.
			if (player_seek_bar.getMax() < current) {
				player_seek_bar.setMax(duration);
			}
			player_seek_bar.setSecondaryProgress(current);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// The playing flag is saved in tempState and then cleared, so buffer events do not restart
		// the video while the screen is paused.
		tempState = isPlaying;
		isPlaying = false;
		pause();
	}
}
