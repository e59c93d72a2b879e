package com.talrolio.moboplayer.android.rtmp;

/*
 * Stand-in for the player library's MoboVideoView, its native (rtmp/ffmpeg) video renderer, which
 * is not rebuilt here: a SurfaceView that plays the path through android.media.MediaPlayer, with
 * the members the players call.
 */

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talrolio.moboplayer.android.nil.library.BufferListener;

public class MoboVideoView extends SurfaceView implements SurfaceHolder.Callback {
	public static final int decode_mode_soft = 0;
	public static final int decode_mode_hard = 1;

	public interface OnVideoStateChangedListener {
		void beforeChange(String path);

		/** The path is loaded and ready to start. */
		void afterChanged(String path);

		void playFailed(String path, int errorCode);

		void onPlayFinished(String path);
	}

	MediaPlayer mediaPlayer;
	SurfaceHolder surfaceHolder;
	OnVideoStateChangedListener stateListener;
	BufferListener bufferListener;
	String path;
	int decodeMode = decode_mode_hard;
	boolean prepared = false;
	/** 0 playing, 1 paused, 2 stopped (nothing loaded, loading or stopped). */
	int playState = 2;
	/** Buffered percentage of the media, as MediaPlayer reports it. */
	int bufferedPercent = 0;

	public MoboVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/** The native renderer loads its libraries here; MediaPlayer needs none. */
	public void loadNativeLibs() {
	}

	public void setOnVideoStateChangedListener(OnVideoStateChangedListener listener) {
		stateListener = listener;
	}

	public void setBufferListener(BufferListener listener) {
		bufferListener = listener;
	}

	/** Seconds the native renderer buffers before playing; MediaPlayer buffers on its own. */
	public void setBufferedTime(int seconds) {
	}

	/** Live rtmp streams are played by the native renderer only; MediaPlayer plays the path as it is. */
	public void setIsLive(boolean isLive) {
	}

	/** The native renderer can keep rtmp data in a local file; MediaPlayer keeps none. */
	public void setSaveBufferInfoOrNot(boolean save) {
	}

	/**
	 * Loads the path (params are the native renderer's, unused by MediaPlayer); the listener's
	 * afterChanged reports it ready, playFailed that it cannot be played.
	 */
	public void setVideoPath(String path, String params, int decodeMode) {
		stopBuffering();
		this.path = path;
		this.decodeMode = decodeMode;
		if (stateListener != null) {
			stateListener.beforeChange(path);
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				playState = 1;
				if (stateListener != null) {
					stateListener.afterChanged(MoboVideoView.this.path);
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playState = 1;
				if (stateListener != null) {
					stateListener.onPlayFinished(MoboVideoView.this.path);
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				fail(what);
				return true;
			}
		});
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (bufferListener != null) {
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						bufferListener.onBufferStart();
					} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
						bufferListener.onBufferEnd();
					}
				}
				return false;
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferedPercent = percent;
				if (bufferListener != null && prepared) {
					bufferListener.onBufferProgressChanged(getBufferedTime(), getDuration() / 1000);
				}
			}
		});
		try {
			mediaPlayer.setDataSource(path);
			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			fail(MediaPlayer.MEDIA_ERROR_UNKNOWN);
		}
	}

	void fail(int errorCode) {
		stopBuffering();
		if (stateListener != null) {
			stateListener.playFailed(path, errorCode);
		}
	}

	public void start() {
		if (prepared) {
			mediaPlayer.start();
			playState = 0;
		}
	}

	public void pause() {
		if (playState == 0) {
			mediaPlayer.pause();
			playState = 1;
		}
	}

	/** Stops playback and goes back to the start; start() plays the path again. */
	public void stop() {
		if (prepared) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			mediaPlayer.seekTo(0);
		}
		playState = 2;
	}

	/** Stops loading the path and frees the player. */
	public void stopBuffering() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
		playState = 2;
		bufferedPercent = 0;
	}

	/** Seconds from the start. */
	public void seekTo(int seconds) {
		if (prepared) {
			mediaPlayer.seekTo(seconds * 1000);
		}
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	public int getPlayState() {
		return playState;
	}

	/** Milliseconds. */
	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	/** Milliseconds. */
	public int getDuration() {
		return prepared ? mediaPlayer.getDuration() : 0;
	}

	/** Seconds from the start that are buffered. */
	public int getBufferedTime() {
		return getDuration() / 1000 * bufferedPercent / 100;
	}

	/** The mode asked for in setVideoPath; MediaPlayer decodes with the platform's codecs either way. */
	public int getDecodeMode() {
		return decodeMode;
	}

	public int getVideoWidth() {
		return prepared ? mediaPlayer.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return prepared ? mediaPlayer.getVideoHeight() : 0;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}
}
