package com.talrolio.moboplayer.android.nil.library;

import android.view.Display;
import android.view.WindowManager;

import com.talrolio.mobilelearningclient.ui.BaseActivity;
import com.talrolio.moboplayer.android.rtmp.MoboVideoView;

import java.util.ArrayList;

/**
 * The player screens' base: the video view, the play list and the playback state. Subclasses
 * create mMoboVideoView and implement start and pause.
 */
public abstract class MoboBasePlayer extends BaseActivity {
	/** Display modes for setPlayerScale. */
	static final int SCALE_ORIGINAL = 0;// 原始大小，大于屏幕时缩小
	static final int SCALE_FIT = 1;// 按比例适应屏幕
	static final int SCALE_FULL = 2;// 铺满屏幕

	protected MoboVideoView mMoboVideoView;
	protected ArrayList<String> playList = new ArrayList<String>();
	protected int currentVideoIndex = 0;
	protected String currentVideoPath;
	protected String videoParams;
	/** Seconds. */
	protected int duration = 0;
	/** Seconds. */
	protected int currentPosition = 0;
	/** 0 playing, 1 paused, 2 stopped. */
	protected int player_state = 2;
	/** Whether playback is wanted; buffering and dialogs resume only when it is set. */
	protected boolean isPlaying = false;
	/** isPlaying as it was when the screen was paused. */
	protected boolean tempState = false;
	/** The mode the next setPlayerScale(displayMode) applies. */
	protected int displayMode = SCALE_FIT;
	protected int playerWidth = 0;
	protected int playerHeight = 0;

	protected abstract void start();

	protected abstract void pause();

	/** Subclasses check the index against playList and play it. */
	protected void playIndexOf(int index) {
		currentVideoIndex = index;
	}

	protected void setVideoPath(String path, String params, int decodeMode) {
		mMoboVideoView.setVideoPath(path, params, decodeMode);
	}

	/**
	 * Sets playerWidth and playerHeight for the mode from the video's size and the screen's, and
	 * moves displayMode on to the next mode, so that calling it with displayMode switches modes.
	 */
	protected void setPlayerScale(int mode) {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		Global.screenWidth = display.getWidth();
		Global.screenHeight = display.getHeight();
		int videoWidth = mMoboVideoView.getVideoWidth();
		int videoHeight = mMoboVideoView.getVideoHeight();
		// Until the video's size is known it is taken as the screen's.
		if (videoWidth <= 0 || videoHeight <= 0) {
			videoWidth = Global.screenWidth;
			videoHeight = Global.screenHeight;
		}
		if (mode == SCALE_FULL) {
			playerWidth = Global.screenWidth;
			playerHeight = Global.screenHeight;
		} else {
			float scale = Math.min((float) Global.screenWidth / videoWidth, (float) Global.screenHeight / videoHeight);
			if (mode == SCALE_ORIGINAL && scale > 1) {
				scale = 1;
			}
			playerWidth = (int) (videoWidth * scale);
			playerHeight = (int) (videoHeight * scale);
		}
		displayMode = (mode + 1) % 3;
	}

	/** Keeps the screen on while playing. */
	protected void enableScreenOnSetting() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	protected void releaseScreenOnSetting() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
