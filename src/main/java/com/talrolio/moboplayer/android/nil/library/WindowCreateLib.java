/*
 * Builds and runs a floating video player window that sits over other apps through WindowManager,
 * holding one MoboVideoView inside an inflated control layout. The constructor sizes the window
 * from the screen and any saved size. addVideoView then creates the video view, adds the window
 * and registers screen, phone, media-button and volume receivers, and removeView undoes all of
 * that. Playback moves through PlayerStateData.dataList by loop mode via getNext and
 * playNextOrRemove. A one-second Timer polls the position and posts tagged messages to mHandler,
 * while the touch, click and seek listeners drag, resize, minimize to a logo window and toggle
 * playback, keeping wmParams and mWindowParams in step.
 */
package com.talrolio.moboplayer.android.nil.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.moboplayer.android.rtmp.MoboVideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Most state is package-private and shared by the inner listeners, receivers, timer task and
 * handler below, so changing what a field means touches all of them.
 */
public class WindowCreateLib {
	
	
	Context mContext = null;
	RelativeLayout layout = null;
	LayoutInflater inflater = null; 
	MoboVideoView mMoboVideoView = null;
	LinearLayout topLayout = null;
	LinearLayout bottomLayout = null;
	TextView subtitleView = null;
	
	SeekBar playProgress = null;
	
	ImageView mutipleLogo = null;
	
	ImageView topLogo = null;
	ImageView topEntrance = null;
	ImageView topClose = null;
	ImageView bottomPlay = null;
	ImageView topIncrease = null;
	ImageView topDecrease = null;
	ImageView player_window_bg = null;
	ProgressBar loading = null;
	
	
	WindowManager mWindowManager = null;
	/**
	 * The one live parameter object handed to WindowManager for both the main layout and the
	 * minimized logo; every resize, drag and minimize edits it before addView or updateViewLayout.
	 */
	WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(); 
	
	/**
	 * Playback position and length in whole seconds, refreshed by the timer task once a second.
	 */
	int currentPosition = 0;
	int duration = 0;
	
	PlayerStateData mPlayerStateData = null;
	LocalVideoData mLocalVideoData = null;
	
	boolean hasPlayerActivityFinished = false;
	/**
	 * Remembered position and size of the full window, restored after minimizing and kept in sync
	 * by updateViewPosition and rescaleVideoView.
	 */
	public WindowParams mWindowParams = null;
	
	LocalDecodeModelLib mLocalDecodeModelLib = null;
	
	PhoneScreenReceiver mPhoneScreenReceiver = null;

	TelephonyManager mTelephonyManager = null;
	PhoneCommingListener mPhoneCommingListener = null;
	public boolean isEnabled = false;
	
	private boolean hasSoftDecodeEnabled = false;
	
	
	AudioManager mAudioManager = null;
	/**
	 * Identifier passed to addVideoView; sendMessage stamps it into arg2 and mHandler ignores any
	 * message whose arg2 differs.
	 */
	private int tag = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private DisplayMetrics dm = null;
	private int screenSize = 0;
	
	private DataSaveLib dataSaveLib = null;
	
	private FloatStateData mFloatStateData = null;
	
	/**
	 * Stays -1 until the first volume-change broadcast stores the music stream volume.
	 */
	public float currentVolume = -1;
	public String logContent = "";
	
	// play state of the video view: 0 = playing, 1 = paused
	private int lastState = 2;
	
	private boolean playFromOutSide = false;
	
	PlayerWindowListener mPlayerWindowListener = null;
	
	
	public interface PlayerWindowListener{
		public void onPrepared(int windowId);
		public void onError();
		public void onClosed(WindowCreateLib lib,String path);
		public void onAdded();
	}
	
	public interface OnStateChangedListener{
		public void visibleVideoView(int tag);
		public void invisibleVideoView(int tag);
	}
	
	
	public void setPlayFromOutside(boolean playFromOutSide){
		this.playFromOutSide = playFromOutSide;
	}
	
	void initSize(){
		
	}
	
	/**
	 * minWidth starts at 270, but the constructor replaces it with a fraction of the short screen
	 * side (for an Activity context) and then raises it to at least 360. minHeight is 0 until
	 * rescaleVideoView derives it from the video's aspect ratio, and playNextOrRemove resets it to
	 * 0 for each new item.
	 */
	int minWidth = 270;
	int minHeight = 0;
	int maxWidth = 0;
	int maxHeight = 0;
	int miniVideoWidth = 0;
	int miniVideoHeight = 0;
	float videoScale = 0;
	
	/**
	 * Last nonzero sensor value, plus a guard so that a run of zero readings pauses only once.
	 */
	float lastLightValue = 1.0f;
	boolean isLightChanged = false;
	
	/**
	 * Requires data.dataList to hold an entry at data.currentIndex; that entry becomes the item
	 * this window plays.
	 */
	public WindowCreateLib(Context con,PlayerStateData data,boolean hasPlayerActivityFinished,boolean hasSoftDecodeEnabled){
		this.hasSoftDecodeEnabled = hasSoftDecodeEnabled;
		mContext = con;
		mLocalDecodeModelLib = new LocalDecodeModelLib(con);
		
		this.hasPlayerActivityFinished = hasPlayerActivityFinished;
		
		mPlayerStateData = data;
		mLocalVideoData = mPlayerStateData.dataList.get(mPlayerStateData.currentIndex);
		
		inflater = LayoutInflater.from(con);
		
		int defaultWidth = minWidth;
		// Screen-dependent sizing only runs for an Activity context; otherwise defaultWidth stays
		// 270 and minWidth is raised to 360 below.
		if(con instanceof Activity){
	    	
	    	
	    	dm = new DisplayMetrics();
	    	
	    	((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    	int width = Global.getRealScreenSize(true, (Activity)mContext);
	    	int height = Global.getRealScreenSize(false, (Activity)mContext);
	    	
	    	// Sides are ordered so that screenWidth is always the longer one, whatever the
	    	// rotation.
	    	screenWidth = Math.max(width, height);
	    	screenHeight = Math.min(width, height);
	    	// screen diagonal in inches
	    	screenSize = (int)(Math.sqrt(screenWidth*screenWidth + screenHeight * screenHeight)/dm.densityDpi);
	    	// Example: 1920x1080 at 480 dpi gives sqrt(1920*1920 + 1080*1080) ≈ 2203, and 2203 /
	    	// 480 ≈ 4.59 truncates to 4. The last branch then sets defaultWidth to 1080*7/10 = 756
	    	// and minWidth to 540.
	    	if(screenSize >= 10){
	    		defaultWidth = screenHeight / 4;
	    		minWidth = screenHeight / 6;
	    	}else if(screenSize >= 7){
	    		defaultWidth = screenHeight / 3;
	    		minWidth = screenHeight / 4;
	    	}else if(screenSize > 5){
	    		defaultWidth = screenHeight * 3 / 5;
	    		minWidth = screenHeight * 2/ 5;
	    	}else {
	    		defaultWidth = screenHeight * 7 / 10;
	    		minWidth = screenHeight / 2;
	    	}
	    }
		// The floor also applies after the screen branches, so on a 1080-px short side the 10-inch
		// branch's 1080/6 = 180 becomes 360.
		if(minWidth < 360){
			minWidth = 360;
    	}
		// Made once the screen size is known, as it takes maxX and maxY from it.
		mWindowParams = new WindowParams();
		
		
		// Background playback shrinks the window to 1x1 pixel, so the window exists but shows
		// almost nothing.
		if(data.playBackground){
			mWindowParams.windowWidth = 1;
			mWindowParams.windowHeight = 1;
		}else{
			// With isSaveSize, the size and position stored by earlier resizes and drags are
			// reused only when the stored width exceeds defaultWidth. Otherwise the default 16:9
			// size is used at WindowParams' starting position x=0, y=40.
			if(data.isSaveSize){
				dataSaveLib = new DataSaveLib(con,"data_float_size.tmp",true);
				mFloatStateData = (FloatStateData) dataSaveLib.readData(); 
				if(mFloatStateData == null){
					mFloatStateData = new FloatStateData();
				}
				if(mFloatStateData.width > defaultWidth){
					mWindowParams.windowWidth = mFloatStateData.width;
					mWindowParams.windowHeight = mFloatStateData.height;
					mWindowParams.x = mFloatStateData.x;
					mWindowParams.y = mFloatStateData.y;
				}else{
					mWindowParams.windowWidth = defaultWidth;
					// Example: a defaultWidth of 756 gives a height of 756*9/16 = 425.
					mWindowParams.windowHeight = defaultWidth * 9 /16;
				}
			}else{
				mWindowParams.windowWidth = defaultWidth;
				mWindowParams.windowHeight = defaultWidth * 9 /16;
			}
		}
		// init inflates the views and wires the listeners but adds nothing to WindowManager; that
		// waits for addVideoView.
		init();
		
		logContent = "starttime = " + System.currentTimeMillis() + "\r\n";
	}
	
	SensorManager sensorManager; 
	/**
	 * A first reading of 0 records the play state and pauses, unless playback is meant to continue
	 * with the screen off. The first nonzero reading after that resumes only if the recorded state
	 * was playing (0) and the view is not playing now.
	 */
	SensorEventListener sensorEventListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			
			float value = event.values[0];
			if(value == 0){
				if(isLightChanged == false){
					isLightChanged = true;
					lastLightValue = 0;
					if(mPlayerStateData.isPlayAfterScreenOff == false){
						lastState = mMoboVideoView.getPlayState();
						pause();
					}
				}
				
			}else{
				isLightChanged = false;
				if(lastLightValue == 0){
					lastLightValue = value;
					if(lastState == 0 && mMoboVideoView.getPlayState() != 0){
						start();
					}
				}
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	PowerManager.WakeLock mWakeLock = null;
	
	/**
	 * Position and size of a float window in screen pixels, with maxX and maxY taken from the
	 * screen in the current orientation.
	 */
	public class WindowParams{
		final int firstY = 40;
		final int paddingLeft = 5;
		final int paddingTop = 5;
		
		int maxX = 0;
		int maxY = 0;
		
		int x = 0;
		int y = firstY;
		int windowWidth ;
		int windowHeight ;
		
		public WindowParams(){
			// screenWidth is the longer side, which runs along x in landscape and along y in
			// portrait.
			if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				maxX = screenWidth;
				maxY = screenHeight;
			}else{
				maxX = screenHeight;
				maxY = screenWidth;
			}
		}
		
		/**
		 * Copies both position and size; clonePosition below copies only the position.
		 */
		public void clone(WindowParams lastParams){
			x = lastParams.x;
			y = lastParams.y;
			windowHeight = lastParams.windowHeight;
			windowWidth = lastParams.windowWidth;
		}
		
		public void clonePosition(WindowParams lastParams){
			x = lastParams.x;
			y = lastParams.y;
		}
		
		/**
		 * Places a new window below lastParams with the same size, wrapping to a new column when
		 * it would pass maxY. Example: last y=40, height 200 and maxY 1080 give y=240, which fits
		 * (440 ≤ 1080) and becomes 245. With maxY 400 it wraps to y=40, and x moves right by
		 * width+5.
		 */
		public void addNew(WindowParams lastParams){
			x = lastParams.x;
			y = lastParams.y + lastParams.windowHeight;
			windowHeight = lastParams.windowHeight;
			windowWidth = lastParams.windowWidth;
			
			if(y + windowHeight > maxY){
				y = firstY;
				x += windowWidth + paddingLeft;
			}else{
				y += paddingTop;
			}
		}
	}
	
	/**
	 * Resolves every view and drawable by resource name through getIdentifier, so each name must
	 * exist in the package or the lookups below come back empty and the listener calls fail.
	 */
	void init(){
		layout = (RelativeLayout) inflater.inflate(mContext.getResources()
				.getIdentifier("float_window_layout", "layout",mContext.getPackageName()), null);
		// The logo is a separate view, never a child of layout; minisizeWindow adds it as its own
		// window.
		mutipleLogo = new ImageView(mContext);
		mutipleLogo.setBackgroundResource(mContext.getResources()
				.getIdentifier("float_window_logo", "drawable",mContext.getPackageName()));
		
		mutipleLogo.setOnTouchListener(mOnTouchListener);
		mutipleLogo.setVisibility(View.GONE);
		
		topLayout = (LinearLayout) layout.findViewById(mContext.getResources()
			.getIdentifier("top_layout", "id",mContext.getPackageName()));
		bottomLayout = (LinearLayout) layout.findViewById(mContext.getResources()
				.getIdentifier("bottom_layout", "id",mContext.getPackageName()));
		topLogo = (ImageView) layout.findViewById(mContext.getResources()
				.getIdentifier("top_logo", "id",mContext.getPackageName()));
		topEntrance = (ImageView) layout.findViewById(mContext.getResources()
				.getIdentifier("top_entrance", "id",mContext.getPackageName()));
		topClose = (ImageView) layout.findViewById(mContext.getResources()
				.getIdentifier("top_close", "id",mContext.getPackageName()));
		topIncrease = (ImageView) layout.findViewById(mContext.getResources()
				.getIdentifier("top_increase", "id",mContext.getPackageName()));
		topDecrease = (ImageView) layout.findViewById(mContext.getResources()
				.getIdentifier("top_decrease", "id",mContext.getPackageName()));
		bottomPlay = (ImageView) layout.findViewById(mContext.getResources()
				.getIdentifier("bottom_play", "id",mContext.getPackageName()));
		
		subtitleView = (TextView)layout.findViewById(mContext.getResources()
				.getIdentifier("subtitle_view", "id",mContext.getPackageName()));
		
		playProgress = (SeekBar)layout.findViewById(mContext.getResources()
				.getIdentifier("bottom_progress", "id",mContext.getPackageName()));
		loading = (ProgressBar)layout.findViewById(mContext.getResources()
				.getIdentifier("loading", "id",mContext.getPackageName()));
		player_window_bg = (ImageView)layout.findViewById(mContext.getResources()
				.getIdentifier("player_window_bg", "id",mContext.getPackageName()));
		// Hidden until showBg; INVISIBLE still keeps its layout space, unlike the GONE used by
		// hideBg.
		player_window_bg.setVisibility(View.INVISIBLE);
		
		
		topLogo.setOnClickListener(mOnClickListener);
		topEntrance.setOnClickListener(mOnClickListener);
		topClose.setOnClickListener(mOnClickListener);
		bottomPlay.setOnClickListener(mOnClickListener);
		topIncrease.setOnClickListener(mOnClickListener);
		topDecrease.setOnClickListener(mOnClickListener);
		mutipleLogo.setOnClickListener(mOnClickListener);
		
		// Progress is a percentage, which onStopTrackingTouch converts back to seconds.
		playProgress.setMax(100);
		playProgress.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		
		layout.setOnTouchListener(mOnTouchListener);
	}
	
	public void setPlayerWindowListener(PlayerWindowListener listener){
		mPlayerWindowListener = listener;
	}
	
	
	
	/**
	 * Needs mMoboVideoView to exist already, since it reads its size. Size precedence: 1x1 for
	 * background playback, otherwise the video view's size, otherwise minWidth at 16:9; any
	 * positive size in mWindowParams then overrides all of these.
	 */
	void initWindowManager(){
		mWindowManager = (WindowManager) mContext.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		
		
		// TYPE_SYSTEM_ALERT places the window above other apps, and FLAG_NOT_FOCUSABLE leaves key
		// input to whatever is underneath.
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
							WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		
		// Left/top gravity makes wmParams.x and y absolute offsets from the screen's top-left
		// corner, which the drag math in mOnTouchListener relies on.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;        
		
		wmParams.format = PixelFormat.RGBA_8888;
		
		int width = mMoboVideoView.getVideoViewWidth();
		int height = mMoboVideoView.getVideoViewHeight();
		
		if(mPlayerStateData.playBackground){
			wmParams.width = 1;
			wmParams.height = 1;
		}else{
			if(width == 0 || height ==0){
				wmParams.width = minWidth;
				wmParams.height = minWidth * 9 / 16;
			}else{
				wmParams.width = width;
				wmParams.height = height;
			}
		}
		
		wmParams.x = mWindowParams.x;
		wmParams.y = mWindowParams.y;
		if(mWindowParams.windowWidth > 0 && mWindowParams.windowHeight > 0){
			wmParams.width = mWindowParams.windowWidth;
			wmParams.height = mWindowParams.windowHeight;
		}
		
		mWindowManager.addView(layout, wmParams);
	}
	
	/**
	 * Chooses the music or video placeholder from the current item's path. showLoading only ever
	 * makes the spinner visible; hiding it is left to hideBg or afterChanged.
	 */
	void showBg(boolean showLoading){
		player_window_bg.setVisibility(View.VISIBLE);
		if(LocalDecodeModelLib.checkIsMusic(mLocalVideoData.absPath)){
			player_window_bg.setBackgroundResource(mContext.getResources()
					.getIdentifier("player_window_music_bg", "drawable",mContext.getPackageName()));
		}else{
			player_window_bg.setBackgroundResource(mContext.getResources()
					.getIdentifier("mobo_video_default", "drawable",mContext.getPackageName()));
		}
		if(showLoading){
			loading.setVisibility(View.VISIBLE);	
		}
	}
	
	void hideBg(){
		player_window_bg.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		
	}
	
	/**
	 * Releases the wake lock and receivers, cancels the timer, stops the player, then removes the
	 * video view, the main window and, if minimized, the logo window. Each removal has its own
	 * try, so one failure does not stop the rest. If unregisterReceiver throws, the outer catch
	 * skips every view removal. The log buffer is then printed and emptied.
	 */
	public void removeView(){
		Log.e("WindowCreateLib", "removeView()");
    	logContent += "playNextOrRemove send msg finish player...\r\n";
		try{
			releaseScreenOnSetting();
			unregisterReceiver();
	    	
	    	if(mWindowManager != null && layout != null){
	    		cancelTimer();
	    		try{
		    		if(mMoboVideoView != null){
		    			mMoboVideoView.stop();
		    		}
	    		}catch (Exception e) {
				}
				mMoboVideoView.setOnTouchListener(null);
				
	    		try{
	    			layout.removeView(mMoboVideoView);
	    		}catch (Exception e) {
					e.printStackTrace();
				}
	    		
	    		try{
	    			mWindowManager.removeView(layout);
	    		}catch (Exception e) {
					e.printStackTrace();
				}
	    		
	    		try{
	    			if(isMinisized){
			    		isMinisized = false;
			    		mWindowManager.removeView(mutipleLogo);
			    	}
	    		}catch (Exception e) {
					e.printStackTrace();
				}
	    	}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
    	// Cleared even when teardown threw.
    	isEnabled = false;
    	
    	logContent += "Float window finished.=============================\r\n";
    	logContent += "endtime = " + System.currentTimeMillis() + "\r\n";
    	logContent += "=============================\r\n";
    	Log.e("", logContent);
    	logContent = "";
    }
	
	/**
	 * Also restarts the polling timer; startTimer does nothing if one is already running.
	 */
	public void start(){
		mMoboVideoView.start();
		bottomPlay.setBackgroundResource(mContext.getResources()
				.getIdentifier("float_window_pause", "drawable",mContext.getPackageName()));
		startTimer();
	}
	
	/**
	 * Cancels the timer first, so progress polling, toolbar auto-hide and end detection all stop
	 * while paused.
	 */
	public void pause(){
		cancelTimer();
		mMoboVideoView.pause();
		bottomPlay.setBackgroundResource(mContext.getResources()
				.getIdentifier("float_window_play", "drawable",mContext.getPackageName()));
	}
	
	public void exchangePlayState(){
		if(mMoboVideoView.isPlaying()){
			pause();
		}else{
			start();
		}
	}

	/**
	 * The wake lock and receivers are set up before the try, so they stay in place even when
	 * adding the window fails. Any exception in the try is reported through onError instead of
	 * onAdded.
	 */
	public void addVideoView(int tag){
		enableScreenOnSetting();
		
		this.tag = tag;
		isEnabled = true;
		
		registerReceiver();
		
		try{
			initMoboVideoView();
			
			initWindowManager();
			
			// Index 0 puts the video view first in the layout's child order, ahead of the control
			// bars inflated with the layout.
			layout.addView(mMoboVideoView, 0);
			
			// On these player builds a fixed notice text is also inserted at index 0, ahead of the
			// video view.
			if(mMoboVideoView.getVersionFlag() == 1 || mMoboVideoView.isBaseVersion()){
				TextView notify = new TextView(mContext);
				notify.setBackgroundColor(Color.BLACK);
				notify.setTextSize(19f);
				String text = "该版本暂不支持";
				notify.setText(text);
				layout.addView(notify,0);
			}
			
			
			// The placeholder and spinner remain until afterChanged reports that the media is
			// open.
			showBg(true);
			
			if(mPlayerWindowListener != null){
				mPlayerWindowListener.onAdded();
			}
		}catch (Exception e) {
			e.printStackTrace();
			if(mPlayerWindowListener != null){
				mPlayerWindowListener.onError();
			}
		}
	}
	
	/**
	 * Decode mode precedence: the cached lastDecodeMode, or detection when it is -1 (with the
	 * result cached); soft whenever a non-1 speed is in effect or the speed applies to all items;
	 * hard, overriding both, when hasSoftDecodeEnabled or hardware-only is set.
	 */
	private void initMoboVideoView(){
		int decodeModel = mLocalVideoData.lastDecodeMode;
		String path = mLocalVideoData.absPath;
		String params = mPlayerStateData.params;
		
		
		if(decodeModel == -1){
			decodeModel = mLocalDecodeModelLib.getDecodeModel(path);
			mLocalVideoData.lastDecodeMode = decodeModel;
		}
		
		if(mPlayerStateData.playSpeed != 1 || mPlayerStateData.applyPlaySpeedToAll){
			decodeModel = MoboVideoView.decode_mode_soft;
		}
		if(hasSoftDecodeEnabled || mPlayerStateData.isHardwareDecodeOnly) decodeModel = MoboVideoView.decode_mode_hard;
		
		mMoboVideoView = new MoboVideoView(mContext, null, decodeModel,hasSoftDecodeEnabled);
		mMoboVideoView.setHardwareDecodeOnly(mPlayerStateData.isHardwareDecodeOnly);
		
		mMoboVideoView.setOnVideoStateChangedListener(mOnVideoStateChangedListener);
		
		mMoboVideoView.setVideoPath(path,params);
	}
	
	public int getCurrent(){
		// currentPosition is kept in seconds already.
		return currentPosition;
	}
	
	/**
	 * Falls back to hard mode when no video view exists yet.
	 */
	public int getDecodeMode(){
		if(mMoboVideoView != null)
			return mMoboVideoView.getDecodeMode();
		return MoboVideoView.decode_mode_hard;
	}
	
	
	
	/**
	 * True while the full window is hidden and the logo window is attached; removeView uses it to
	 * know that the logo must be removed too.
	 */
	boolean isMinisized = false;
	
	/**
	 * Runs only when the window is fully shown with the video view still inside layout, so
	 * repeated calls are ignored. It records the play state, pauses, adds the logo as a second
	 * window at the same x, y sized like topLogo, and hides layout, which makes updateViewPosition
	 * move the logo instead.
	 */
	public void minisizeWindow(){
		if(!isMinisized && layout != null && layout.isShown() && mMoboVideoView != null && mMoboVideoView.getParent() == layout){
			
			
			isMinisized = true;
			
			lastState = mMoboVideoView.getPlayState();
			mMoboVideoView.pause();
			cancelTimer();
			
			wmParams.width = topLogo.getMeasuredWidth();
			wmParams.height = topLogo.getMeasuredHeight();

			mWindowManager.addView(mutipleLogo, wmParams);
			
			layout.setVisibility(View.GONE);
			mutipleLogo.setVisibility(View.VISIBLE);
			
		}
	}
	
	/**
	 * Reverse of minisizeWindow. Playback is started unconditionally and paused again afterwards
	 * if it was paused when minimized. The full size comes back from mWindowParams, and the logo
	 * window is removed.
	 */
	public void restoreWindow(){
		if(isMinisized && layout != null && layout.getVisibility() == View.GONE && mMoboVideoView != null && mMoboVideoView.getParent() == layout){
			
			
			isMinisized = false;
			mMoboVideoView.start();
			startTimer();
			
			wmParams.width = mWindowParams.windowWidth;
			wmParams.height = mWindowParams.windowHeight;
			
			mWindowManager.updateViewLayout(layout, wmParams);
			layout.setVisibility(View.VISIBLE);
			mutipleLogo.setVisibility(View.GONE);
			mWindowManager.removeView(mutipleLogo);
			
			// was paused before minimizing
			if(lastState == 1){
				mMoboVideoView.pause();
			}
		}
	}
	
	/**
	 * Reached from the timer at the end of an item, from playback failures and from media keys.
	 * When getNext returns -1 or the data says to stop after this item, it only posts
	 * msg_finish_player. Otherwise it swaps in a fresh MoboVideoView for the next item at the
	 * current window position.
	 */
	public void playNextOrRemove(){
		Log.e("", "playNextOrRemove...");
		cancelTimer();
		
		int newIndex = getNext();
		// A one-off speed is dropped before moving on unless it applies to every item.
		if(mPlayerStateData.applyPlaySpeedToAll == false && mPlayerStateData.playSpeed != 1){
			mPlayerStateData.playSpeed = 1;
		}
		
		if(newIndex == -1 || mPlayerStateData.isClosedAfterCurrentOne()){
			logContent += "playNextOrRemove send msg finish player...\r\n";
			sendMessage(MSG.msg_finish_player, 0, null);
			return;
		}else{
			showBg(true);
		}
		
		mPlayerStateData.currentIndex = newIndex;
		mLocalVideoData = mPlayerStateData.dataList.get(mPlayerStateData.currentIndex);
		mPlayerStateData.currentPath = mLocalVideoData.absPath;
		
		// Per-item selections packed as three newline-separated values: sound track index,
		// subtitle index and decode priority.
		String parms = mLocalVideoData.soundTrackSelectedIndex + "\n" +
    			mLocalVideoData.subtitleSelectedIndex + "\n" + 
    			mLocalVideoData.decodePriority;
		// Set before initMoboVideoView, which opens the new item with them.
		mPlayerStateData.params = parms;
		
		mMoboVideoView.stop();
		layout.removeView(mMoboVideoView);
		// Zero makes the next rescaleVideoView recompute minHeight and videoScale from the new
		// video's size.
		minHeight = 0;
		initMoboVideoView();
		layout.addView(mMoboVideoView,0);
		
		updateViewPosition(wmParams.x, wmParams.y);
	}
	
	// index of the next item for the current loop mode, or -1 when playback should end
	private int getNext(){
		int index = mPlayerStateData.currentIndex;
		switch (mPlayerStateData.playerLoopMode) {
		// Mode 0: sequential, ending after the last item.
		case 0:
			if(mPlayerStateData.currentIndex < mPlayerStateData.dataList.size() - 1){
				index++;
			}else{
				return -1;
			}
			break;
		// Mode 1: wraps from the last item back to 0.
		case 1:
			if(mPlayerStateData.currentIndex >= mPlayerStateData.dataList.size() - 1){
				index = 0;
			}else{
				index++;
			}
			break;
		// Mode 2: a random value 0..99 reduced modulo the list size; with 7 items, 58 becomes 58 %
		// 7 = 2. The current item can be picked again.
		case 2:
			index = (int) (Math.random() * 100);
			while(index >= mPlayerStateData.dataList.size()){
				index %= mPlayerStateData.dataList.size();
			}
			break;
		// Mode 5 stops after the current item. Any other mode, 4 included, returns the current
		// index, so the same item plays again.
		case 5:
			return -1;
		default:
			break;
		}
		return index;
	}
	
	/**
	 * Screen off records the state and pauses, and unlocking resumes only if the window was
	 * playing (lastState 0). Does nothing when playback is allowed with the screen off.
	 */
	class PhoneScreenReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(mPlayerStateData.isPlayAfterScreenOff)return;
			if(action == null)
				return;
			if(action.equals(Intent.ACTION_SCREEN_OFF)){
				lastState = mMoboVideoView.getPlayState();
				pause();
			}else if(action.equals(Intent.ACTION_USER_PRESENT)){
				if(lastState == 0){
					start();
				}
			}
		}
	}
	
	
	/**
	 * Ringing minimizes the window, and the next idle state restores it only if a ring was seen.
	 * An idle report with no ring before it changes nothing.
	 */
	class PhoneCommingListener extends PhoneStateListener{
		boolean hasOffhook = false;
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if(hasOffhook){
					restoreWindow();
				}
				hasOffhook = false;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				hasOffhook = true;
				minisizeWindow();
				break;
			}
		}
	}
	
	/**
	 * Multiplies the current window size by scale while keeping the video's aspect ratio, clamps
	 * it between the minimum size and the display size, applies it to the video view and the
	 * window, and saves it when size saving is on. miniVideoWidth and miniVideoHeight persist
	 * between calls as the base for the next step; they are rebased on wmParams only when
	 * minHeight is 0.
	 */
	public void rescaleVideoView(float scale){
		
		try{
			if(mPlayerStateData.playBackground)return;
			if(mMoboVideoView == null)return;
			
			int videoWidth = mMoboVideoView.getVideoWidth();
			int videoHeight = mMoboVideoView.getVideoHeight();
			
			// Music, and videos with an unknown size, get a fixed minWidth at 16:9, ignoring
			// scale.
			if(LocalDecodeModelLib.checkIsMusic(mMoboVideoView.getCurrentVideoPath()) || videoWidth == 0 || videoHeight == 0){
				miniVideoWidth = minWidth;
				miniVideoHeight = miniVideoWidth * 9 / 16;
			}else{
				// Example: a 1280x720 video, minWidth 540 and window width 756 give minHeight =
				// 720*540/1280 = 303 and videoScale ≈ 1.778, so the base becomes 756 x 425.
				if(minHeight == 0){
					minHeight = (int) ((float)videoHeight * minWidth / (float)videoWidth);
					videoScale = (float)videoWidth / (float)videoHeight;
					
					topLogo.getHeight();
					if(wmParams.width != 0){
						miniVideoWidth = wmParams.width;
						miniVideoHeight = (int) ((float)miniVideoWidth / videoScale);
					}else{
						miniVideoWidth = minWidth;
						miniVideoHeight = minHeight;
					}
				}
				
					// The compound assignment truncates back to int: with scale 1.1, 756 x 425
					// becomes 831 x 467.
					miniVideoWidth *= scale;
					miniVideoHeight *= scale;
					
					// Growing is capped at the display size, with the other side refitted by
					// videoScale. If the result then falls below the minimum on either side, it
					// snaps to minWidth x minHeight.
					if(scale >= 1){
						maxWidth = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
						maxHeight = ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();
						
						if(miniVideoWidth >= maxWidth){
							miniVideoWidth = maxWidth;
							miniVideoHeight = (int) ((float)maxWidth / videoScale);
							
							if(miniVideoHeight >= maxHeight){
								miniVideoHeight = maxHeight;
								miniVideoWidth = (int) ((float)miniVideoHeight * videoScale);
							}
						}else{
							if(miniVideoHeight >= maxHeight){
								miniVideoHeight = maxHeight;
								miniVideoWidth = (int) ((float)miniVideoHeight * videoScale);
							}
						}
						
						if(miniVideoWidth < minWidth || miniVideoHeight < minHeight){
							miniVideoWidth = minWidth;
							miniVideoHeight = minHeight;
						}
					}else if(scale < 1){
						if(miniVideoWidth < minWidth || miniVideoHeight < minHeight){
							miniVideoWidth = minWidth;
							miniVideoHeight = minHeight;
						}
					}
			}
			
			mWindowParams.windowHeight = miniVideoHeight;
			mWindowParams.windowWidth = miniVideoWidth;
			wmParams.width = miniVideoWidth;	
			wmParams.height = miniVideoHeight;	
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(miniVideoWidth,miniVideoHeight); 
			mMoboVideoView.setLayoutParams(lp);
			mMoboVideoView.measure(View.MeasureSpec.makeMeasureSpec(miniVideoWidth, View.MeasureSpec.EXACTLY), 
					View.MeasureSpec.makeMeasureSpec(miniVideoHeight, View.MeasureSpec.EXACTLY));
			// layout is laid out at the new bounds right away, and updateViewLayout then resizes
			// the window itself.
			layout.layout(wmParams.x,wmParams.y,wmParams.x + wmParams.width, wmParams.y + wmParams.height);
			mWindowManager.updateViewLayout(layout, wmParams);
			
			// dataSaveLib exists only when the constructor saw isSaveSize.
			if(dataSaveLib != null){
				mFloatStateData.height = miniVideoHeight;
				mFloatStateData.width = miniVideoWidth;
				mFloatStateData.x = wmParams.x;
				mFloatStateData.y = wmParams.y;
				dataSaveLib.saveData(mFloatStateData);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Keeps mWindowParams and wmParams at the same position and moves whichever window is showing:
	 * layout when visible, otherwise the logo. Failures, such as updating a window that is not
	 * attached, are swallowed.
	 */
	private void updateViewPosition(int x,int y){
		mWindowParams.x = x;
		mWindowParams.y = y;
		
		wmParams.x = x;
		wmParams.y = y;
		
		try{
			if(layout.getVisibility() == View.VISIBLE){
				mWindowManager.updateViewLayout(layout, wmParams);
			}else{
				mWindowManager.updateViewLayout(mutipleLogo, wmParams);
			}
		}catch (Exception e) {
		}
	}

	
	/**
	 * Dispatches by comparing the clicked view with the fields set in init.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			initSize();
			if(v == topClose){
				logContent += "topClose send msg finish player...\r\n";
				sendMessage(MSG.msg_finish_player, 0, null);
			}else if(v == topLogo){
				minisizeWindow();
			}else if(v == mutipleLogo){
				restoreWindow();
			}else if(v == topEntrance){
				
				// The current play state is copied into mPlayerStateData.playerState, the same
				// field afterChanged reads to choose between start and pause.
				if(mMoboVideoView != null){
					mPlayerStateData.playerState = mMoboVideoView.getPlayState();
				}
				
				// Relaunches the context's own class as a launcher-style new task;
				// FLAG_ACTIVITY_NEW_TASK is required because it starts from the application
				// context. The extra is added only when playFromOutSide is set.
				Intent intent = new Intent(mContext,mContext.getClass());
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		        intent.setAction(Intent.ACTION_MAIN);
		        intent.addCategory(Intent.CATEGORY_LAUNCHER);
		        if(playFromOutSide){
		        	intent.putExtra("restore_from_background_ignore_this_new_task", true);
		        }
		        mContext.getApplicationContext().startActivity(intent);
		        
			}else if(v == bottomPlay){
				exchangePlayState();
			}else if(v == topIncrease){
				rescaleVideoView(1.1f);
			}else if(v == topDecrease){
				rescaleVideoView(0.9f);
			}
			
			
		}
	};
	

	/**
	 * Shared by layout and the logo. One finger drags, a second finger more than 30 px away
	 * switches to pinch zoom, and lifting saves the window bounds when size saving is on.
	 */
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		private static final int NONE = 0;
	    private static final int DRAG = 1;
	    private static final int ZOOM = 2;
	    
	    float disX = 0;
	    float disY = 0;
	    float endX,endY;
	    
	    private float oldDist = 1f;  
	    private float newDist = 1f;  
	    private final int scaleBase = 30;
	    
	    int action_mode = NONE;
	    
	    long startTime = 0;
	    long endTime = 0;
	    long secondDownTime = 0;
	    
	    int flag = 0;
	    
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			initSize();
			
			endX = event.getRawX();
			endY = event.getRawY();
			
			switch (event.getAction() & MotionEvent.ACTION_MASK) {  
	            case MotionEvent.ACTION_DOWN:
				    // The offset between the finger and the window corner is kept so the window
				    // moves with the grab point instead of jumping its corner under the finger.
				    disX = endX - wmParams.x;
				    disY = endY - wmParams.y;
				    
				    updateViewPosition(wmParams.x,wmParams.y);
				    
				    // Each touch down toggles both tool bars together.
				    if(topLayout.isShown()){
				    	topLayout.setVisibility(View.GONE);
					    
				    	bottomLayout.setVisibility(View.GONE);
				    }else{
				    	topLayout.setVisibility(View.VISIBLE);
					    
				    	bottomLayout.setVisibility(View.VISIBLE);
				    }
				    
					action_mode = DRAG;
					
					// double tap toggles play/pause
					if(System.currentTimeMillis() - startTime < 500){
						// Applies only while not minimized: state 0 pauses, state 1 starts, and
						// other states are left alone.
						if(mMoboVideoView != null && isMinisized == false){
							if(mMoboVideoView.getPlayState() == 0){
								pause();
							}else if(mMoboVideoView.getPlayState() == 1){
								start();
							}
						}
					}
					startTime = System.currentTimeMillis();
					break;
	                 
	            case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event); 
					if(oldDist > scaleBase){
						action_mode = ZOOM; 
					}
	                break;  
	                
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_POINTER_UP:
	            	action_mode = NONE;
	            	endTime = System.currentTimeMillis();
	            	if(dataSaveLib != null){
						mFloatStateData.height = wmParams.height;
						mFloatStateData.width = wmParams.width;
						mFloatStateData.x = wmParams.x;
						mFloatStateData.y = wmParams.y;
						
						dataSaveLib.saveData(mFloatStateData);
					}
	            	
	            	break;  
	                
	            case MotionEvent.ACTION_MOVE:
	            	// Any movement restarts the timer's auto-hide count for the tool bars.
	            	showTime = 0;
	            	
	            	if(action_mode == DRAG){
	            		updateViewPosition((int)(endX - disX) , (int)(endY - disY));
	            	}else if(action_mode == ZOOM){
	            		newDist = spacing(event); 
	                    // Each change of more than 10 px in finger spacing scales by 5% and
	                    // re-bases oldDist, so a long pinch becomes a series of small steps.
	                    if (Math.abs(newDist - oldDist) > 10f) {  
	                    	if(newDist - oldDist > 0){
	                    		rescaleVideoView(1.05f);
	                    	}else if(oldDist - newDist > 0){
	                    		rescaleVideoView(0.95f);
	                    	}
	                        oldDist = newDist;  
	                    }  
	            	}
	                break;  
			}
			
			// For the logo, returning false lets the view's own click handling run, so a tap
			// reaches restoreWindow. On a down event endTime is older than the new startTime, so
			// the difference is negative. On a release it is the press length: 200 ms passes, 400
			// ms does not.
			if(v == mutipleLogo && endTime - startTime < 300){
				return false;
			}
			
			return true;  
		}
	};
	
	SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Converts the percentage back to seconds, the unit of the other seekTo calls here:
			// 50% of 120000 ms is 50 * 120000 / 100 / 1000 = 60.
			mMoboVideoView.seekTo(seekBar.getProgress() * mMoboVideoView.getDuration() / 100 / 1000);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
		}
	};
	
	/**
	 * Driven by this class's own handler and listeners; onFinished is how msg_finish_player closes
	 * the window.
	 */
	OnVideoPlayedStateChangedListener mOnVideoPlayedStateChangedListener = new OnVideoPlayedStateChangedListener() {
		@Override
		public void onStart() {
			if(mMoboVideoView.getDuration() != 0){
				// Percentage of the duration, skipped when the duration is 0 to avoid dividing by
				// zero.
				playProgress.setProgress(mMoboVideoView.getCurrentPosition() * 100 / mMoboVideoView.getDuration());
			}
			bottomPlay.setBackgroundResource(mContext.getResources()
					.getIdentifier("float_window_pause", "drawable",mContext.getPackageName()));
		}
		
		@Override
		public void onProgressChanged(int progress) {
			playProgress.setProgress(progress);
		}
		
		@Override
		public void onFinished() {
			logContent += "onFinished send msg finish player...\r\n";
			removeView();
			mMoboVideoView.setVisibility(View.GONE);
		}
		
		// Applies the reported size to the window, the layout and the video view, ignoring any
		// failure.
		@Override
		public void onSizeChanged(int width, int height) {
			
			wmParams.width = width;
			wmParams.height = height;
			
			try{
				mWindowManager.updateViewLayout(layout, wmParams);
				layout.layout(wmParams.x,wmParams.y,wmParams.x + wmParams.width, wmParams.y + wmParams.height);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height); 
				mMoboVideoView.setLayoutParams(lp);
			}catch (Exception e) {
			}
		}
	};
	
	/**
	 * Ticks counted by the timer while either tool bar is visible; reset by touch moves and by the
	 * auto-hide itself.
	 */
	int showTime = 0;
	
	Timer mTimer = null;
	TimerTask task = null;
	
	
	
	/**
	 * Distance between the first two pointers, or 0 with a single pointer; offsets of 30 and 40 px
	 * give 50.
	 */
	private float spacing(MotionEvent event) {  
		float x = 0;
		float y = 0;
		
		if(event.getPointerCount() >= 2){
			try{
				 x = event.getX(0) - event.getX(1);  
			     y = event.getY(0) - event.getY(1);
			     
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	    return FloatMath.sqrt(x * x + y * y);  
	}
	
	/**
	 * Creates a timer only if none exists, so repeated start calls do not stack tasks. The task
	 * runs every second after a one-second delay on the Timer's thread and hands UI work to
	 * mHandler through sendMessage.
	 */
	void startTimer(){
		if(mTimer == null){
			mTimer = new Timer();
			task = new TimerTask() {
				public void run() {
					if(topLayout.getVisibility() == View.VISIBLE || bottomLayout.getVisibility() == View.VISIBLE){
						// Post-increment compares the old value, so the bars hide on the ninth
						// visible tick: values 0 through 7 pass, and 8 triggers and resets.
						if(showTime++ > 7){
							showTime = 0;
							sendMessage(MSG.msg_hide_tools_bar, 0, null);
						}
					}
					if(bottomLayout.getVisibility() == View.VISIBLE){
						sendMessage(MSG.msg_change_progress, 0, null);
					}
					try{
						// Positions are stored in seconds, and the item's lastEndTime tracks them
						// so afterChanged can resume there.
						currentPosition = mMoboVideoView.getCurrentPosition() / 1000;
						mLocalVideoData.lastEndTime = currentPosition;
						duration = mMoboVideoView.getDuration() / 1000;
						Log.e("", "currentPosition = " + currentPosition + "---duration=" + duration);
						
						// loop mode 4 repeats the range between the partly start and end time
						if(mPlayerStateData.playerLoopMode == 4 
								&& (currentPosition < mPlayerStateData.recyle_partly_start_time || 
									currentPosition > mPlayerStateData.recyle_partly_end_time)){
							mMoboVideoView.seekTo(mPlayerStateData.recyle_partly_start_time);
						}else if(duration > 0 && currentPosition >= duration - 1){
							logContent += "timer finish player...\r\n duration = " + duration + "---currentPosition=" + currentPosition + "\r\n";
							sendMessage(MSG.msg_play_next_or_finish, 0, null);
						}
					}catch (Exception e) {
						logContent += "timer finished player...\r\n"+ e.getMessage() + "\r\n";
						sendMessage(MSG.msg_play_next_or_finish, 0, null);
					}
				}
			};
			mTimer.schedule(task, 1000, 1000);
		}
	}
	/**
	 * Nulls both fields so startTimer builds a fresh Timer, because a cancelled java.util.Timer
	 * cannot schedule again.
	 */
	void cancelTimer() {
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(task != null){
			task.cancel();
			task = null;
		}
	}
	
	/**
	 * Message codes for mHandler; arg2 carries the window tag.
	 */
	static class MSG{
		final static int msg_hide_tools_bar = 0;
		final static int msg_change_progress = 1;
    	final static int msg_finish_player = 2;
    	final static int msg_play_next_or_finish = 3;
	}
	
	
    /**
     * Callable from the timer thread; the message is handled on the looper of the thread that
     * constructed this object, where mHandler was created.
     */
    void sendMessage(int msgCode,int msgValue,Object obj){
    	Message msg = new Message();
    	msg.what = msgCode;
    	msg.arg1 = msgValue;
    	msg.arg2 = tag;
    	msg.obj = obj;
    	
    	mHandler.sendMessage(msg);
    }
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			int tag = msg.arg2;
			
			// ignore messages meant for another window
			if(tag != WindowCreateLib.this.tag)return;
			
			switch (msg.what) {
			case MSG.msg_change_progress:
				// Progress is a percentage: 30000 ms of 120000 ms gives 25.
				int cur = mMoboVideoView.getCurrentPosition();
				int dur = mMoboVideoView.getDuration();
				if(dur != 0){
					mOnVideoPlayedStateChangedListener.onProgressChanged(
							cur * 100 / dur);
				}
				break;
			case MSG.msg_hide_tools_bar:
				topLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				break;
			case MSG.msg_finish_player:
				// onFinished runs removeView first; the listener then receives this instance and
				// the current item's path.
				mOnVideoPlayedStateChangedListener.onFinished();
				if(mPlayerWindowListener != null){
					mPlayerWindowListener.onClosed(WindowCreateLib.this,mLocalVideoData.absPath);
				}
				break;
			case MSG.msg_play_next_or_finish:
				playNextOrRemove();
				break;
			}
		}
	};
    
    MoboVideoView.OnVideoStateChangedListener mOnVideoStateChangedListener = new MoboVideoView.OnVideoStateChangedListener() {
		
		// With hardware-only data, the window closes and onError is reported. A hard-decode
		// failure without soft support only records soft as the item's decode mode, which
		// initMoboVideoView reads the next time the item is opened. Any other failure shows a
		// message containing the path and moves on through playNextOrRemove.
		@Override
		public void playFailed(String path,int model) {
			cancelTimer();
			
			if(mPlayerStateData.isHardwareDecodeOnly){
				logContent += "playFailed removeView...\r\n";
				removeView();
				if(mPlayerWindowListener != null){
					mPlayerWindowListener.onError();
				}
				return;
			}
			
			if(mMoboVideoView.getDecodeMode() == LocalDecodeModelLib.decode_mode_hard && !hasSoftDecodeEnabled){
				mLocalVideoData.lastDecodeMode = LocalDecodeModelLib.decode_mode_soft;
				
			}else{
				Toast.makeText(mContext, 
						String.format(mContext.getResources().getString(mContext.getResources()
								.getIdentifier("player_file_plaied_failed", "string",mContext.getPackageName())),path), Toast.LENGTH_LONG).show();
				playNextOrRemove();
			}
		}
		
		@Override
		public void onPlayFinished(String currentPath) {
			
		}
		
		@Override
		public void beforeChange(String path) {
			loading.setVisibility(View.VISIBLE);
		}
		
		// Records the decode mode actually used, sets play or pause from the stored playerState,
		// seeks to the resume point, fits the window to the video and starts polling.
		@Override
		public void afterChanged(String path) {
			loading.setVisibility(View.GONE);
			mLocalVideoData.lastDecodeMode = mMoboVideoView.getDecodeMode();
			
			start();
			if(mPlayerStateData.playerState == 0){
				start();
			}else{
				pause();
			}
			int duration = mMoboVideoView.getDuration() / 1000;
			int seekPosition = mLocalVideoData.lastEndTime;
			// Resume points within the last 10 seconds restart from 0: with duration 600, a
			// lastEndTime of 595 (> 590) seeks to 0, while 580 seeks to 580.
			if(mLocalVideoData.lastEndTime > duration - 10){
				seekPosition = 0;
			}
			mMoboVideoView.seekTo(seekPosition);
			
			// A 1.01 scale mainly refits the window to the new video's aspect, since minHeight is
			// 0 for a freshly opened item.
			rescaleVideoView(1.01f);
			
			if(LocalDecodeModelLib.checkIsMusic(path)){
				showBg(false);
			}else{
				hideBg();
			}
			
			startTimer();
			
			
			if(mPlayerWindowListener != null){
				mPlayerWindowListener.onPrepared(tag);
			}
			// The speed is applied once, then reset to 1 unless it applies to all items.
			if(mPlayerStateData.playSpeed != 1){
	    		mMoboVideoView.setPlayMultiplier(mPlayerStateData.playSpeed);
	    		if(!mPlayerStateData.applyPlaySpeedToAll){
	    			mPlayerStateData.playSpeed = 1;
	    		}
	    	}
			
			if(mMoboVideoView.getDecodeMode() == MoboVideoView.decode_mode_hard){
				mMoboVideoView.changeAudioChannel(mLocalVideoData.soundTrackSelectedIndex);
			}
		}
	};
	
	
	
	 BroadcastReceiver mediaButtonReceiver=null;
	 /**
	  * Keeps currentVolume at the music stream level on each volume-change broadcast.
	  */
	 BroadcastReceiver volumeChangedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	 };
	 
	/**
	 * Must run before unregisterReceiver, which relies on the mTelephonyManager set here. Media
	 * buttons arrive as MediaButtonBroadcast intents, registered at priority 999.
	 */
	void registerReceiver(){
		
		mPhoneScreenReceiver = new PhoneScreenReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mPhoneScreenReceiver, intentFilter);
		
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE); 
		mPhoneCommingListener = new PhoneCommingListener();
		mTelephonyManager.listen(mPhoneCommingListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		
		mediaButtonReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A key code of -1 matches no case below, and a missing press time of 0 counts as
				// a short press.
				int KeyCode = intent.getIntExtra(MediaButtonBroadcast.DATA_KEY, -1);
				long keyPressTime = intent.getLongExtra(MediaButtonBroadcast.DATA_KEY_PRESS_TIME,0);
				
				handleMediaButtonAction(KeyCode,keyPressTime);
			}
		};
		IntentFilter mediaFilter=new IntentFilter(MediaButtonBroadcast.INTENT_ACTION);  
		mediaFilter.setPriority(999);
	    mContext.registerReceiver(mediaButtonReceiver, mediaFilter); 
	    
	    mContext.registerReceiver(volumeChangedReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
		
	    
	    mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	void unregisterReceiver(){
		if(mPhoneScreenReceiver != null)
			mContext.unregisterReceiver(mPhoneScreenReceiver);  
		
		mTelephonyManager.listen(mPhoneCommingListener, PhoneStateListener.LISTEN_NONE);
		
        if(mediaButtonReceiver!=null)
        {
            mContext.unregisterReceiver(mediaButtonReceiver);
        }
        
        if(volumeChangedReceiver != null){
        	mContext.unregisterReceiver(volumeChangedReceiver);
        }
        
	}
	
	/**
	 * flag holds the current play state, or 2 with no video view, which matches neither the
	 * playing (0) nor the paused (1) checks.
	 */
	public void handleMediaButtonAction(int KeyCode,long keyPressTime){
		int flag = 2;
		if(mMoboVideoView != null){
			flag = mMoboVideoView.getPlayState();
		}
		
		switch (KeyCode) {
			// Headset button: a press under 1500 ms toggles play/pause, and a longer one calls
			// playNextOrRemove directly rather than going through mHandler.
			case KeyEvent.KEYCODE_HEADSETHOOK:
				// short press toggles play/pause, long press plays the next one
				if(keyPressTime < 1500){
					if(mMoboVideoView.getPlayState() == 1){
		            	start();
		            }else{	   
		            	if(flag == 0){
			            	pause();
			            }
		            }
				}else{
					playNextOrRemove();
				}
				break;
		        
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				if(flag == 0){
	            	pause();
	            }else if(flag == 1){
	            	start();
	            }
				break;
	            
			case KeyEvent.KEYCODE_MEDIA_STOP:  
				sendMessage(MSG.msg_finish_player, 0, null);
	            break; 
	            
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				sendMessage(MSG.msg_play_next_or_finish, 0, null);
				break;
			// Previous behaves like next: both post msg_play_next_or_finish.
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:  
				sendMessage(MSG.msg_play_next_or_finish, 0, null);
			    break;
			    
		    case KeyEvent.KEYCODE_MEDIA_PLAY:  
		    	if(flag == 1){
	            	start();
	            }
		        break;  
		        
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				if(flag == 0){
	            	pause();
	            }
				break;
		}
	}
	
	
	/**
	 * SCREEN_BRIGHT_WAKE_LOCK keeps the screen on while the window exists; it is acquired by
	 * addVideoView and released in removeView.
	 */
	protected void enableScreenOnSetting() {
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock  = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MoboPlayer2.0");
        mWakeLock.acquire();
    }
	
	protected void releaseScreenOnSetting() {
		if(mWakeLock != null){
			mWakeLock.release();
			mWakeLock = null;
		}
    }
	
}
