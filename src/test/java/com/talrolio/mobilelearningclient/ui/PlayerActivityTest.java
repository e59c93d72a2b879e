/*
 * Plays a free courseware in PlayerActivity from start to finish under Robolectric. It fetches the
 * first courseware from the test server with Gson, registers that courseware's video URL with
 * ShadowMediaPlayer as a 20-second clip that takes 500 ms to prepare, and launches the activity
 * with the name and URL as extras. It then moves the main looper's clock by hand with idleFor to
 * step through loading, playback, pause and two seeks. At each step it checks the video view, the
 * seek bar, the time labels and the pause button's drawable. The seek bar counts whole seconds, so
 * positions in milliseconds are divided by 1000 before they are compared.
 */
package com.talrolio.mobilelearningclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.ServerTestBase;
import com.talrolio.mobilelearningclient.bean.CourseFreeInfo;
import com.talrolio.mobilelearningclient.net.NetUtil;
import com.talrolio.moboplayer.android.rtmp.MoboVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

public class PlayerActivityTest extends ServerTestBase {

	@Test
	public void playsAFreeCoursewareWithPauseAndSeekToTheEnd() throws Exception {
		// The free list's first page, as the course page gets it.
		ArrayList<CourseFreeInfo> free;
		try (InputStreamReader in = new InputStreamReader(
				new URL(NetUtil.BASEURL + NetUtil.GetDemoCourseWareList + "/1/10/").openStream(), "UTF-8")) {
			free = new Gson().fromJson(in, new TypeToken<ArrayList<CourseFreeInfo>>() {
			}.getType());
		}
		// The test needs the server to return at least one courseware; an empty list throws here.
		CourseFreeInfo courseware = free.get(0);
		// The device's media: a 20-second video that takes half a second to load.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(courseware.VideoUrl),
				new ShadowMediaPlayer.MediaInfo(20000, 500));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
		intent.putExtra("title", courseware.CoursewareName);
		intent.putExtra("videoUrl", courseware.VideoUrl);
		// setup() takes the activity through create, start and resume, so the layout and the video
		// view exist before the lookups below.
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		assertEquals(courseware.CoursewareName, ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
		// The video view the screen put in its video area.
		MoboVideoView video = (MoboVideoView) ((ViewGroup) activity.findViewById(R.id.video_layout)).getChildAt(0);
		// The looper clock has not moved yet, so the 500 ms preparation has not finished and
		// playback cannot have started.
		assertFalse(video.isPlaying());

		// Ready: playback starts and the progress follows it.
		idleFor(500);
		// Advancing by exactly the 500 ms load time set above is enough to finish preparation and
		// start playback.
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, activity.findViewById(R.id.player_loading).getVisibility());
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.player_seek_bar);
		// The maximum is the clip length in seconds: 20000 ms / 1000 = 20.
		assertEquals(20, seekBar.getMax());
		idleFor(3000);
		TextView time = (TextView) activity.findViewById(R.id.player_time_current);
		// The label may be updated by posted work, so the test polls it rather than reading it
		// once.
		waitUntil(() -> time.getText().toString().equals("00:03"));
		assertEquals(3, seekBar.getProgress());
		assertEquals("/00:20", ((TextView) activity.findViewById(R.id.player_time_total)).getText().toString());

		// Pause holds the position; play goes on from it.
		ImageView pauseButton = (ImageView) activity.findViewById(R.id.player_pause);
		pauseButton.performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.m_play_btn, shadowOf(pauseButton.getDrawable()).getCreatedFromResId());
		idleFor(2000);
		// Two seconds pass while paused, yet the position stays at 3000 ms, which is 3 whole
		// seconds.
		assertEquals(3, video.getCurrentPosition() / 1000);
		pauseButton.performClick();
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.m_pause_btn, shadowOf(pauseButton.getDrawable()).getCreatedFromResId());

		// Dropping the thumb moves the position; dropping it in the last second ends the screen.
		seekBar.setProgress(12);
		// setProgress alone does not fire the stop-tracking callback, so the test calls the
		// activity's listener field directly, as a released thumb would.
		activity.mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
		// Idling for zero time runs only the tasks that are already due, such as the posted seek.
		idleFor(0);
		assertEquals(12, video.getCurrentPosition() / 1000);
		assertFalse(activity.isFinishing());
		seekBar.setProgress(19);
		activity.mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
		// Progress 19 falls in the last second of the 20-second clip, so the screen is expected to
		// finish without any idling.
		assertTrue(activity.isFinishing());
	}

	/**
	 * Moves the paused main looper's clock forward by the given milliseconds and runs every task
	 * that falls due on the way.
	 */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
