/*
 * Drives the app's start through Robolectric against ServerTestBase's LearningServer. launch
 * builds AppStart, runs the main looper until Global holds the fetched GlobalInfo, then moves the
 * clock past the splash and returns the Intent the splash started. The test walks the
 * WelcomeActivity guide by swiping and tapping its go button, then launches a second time in the
 * same test, so the second start reads what the first one stored.
 */
package com.talrolio.mobilelearningclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.mobilelearningclient.ui.Main;
import com.talrolio.mobilelearningclient.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The start: the splash, then the welcome guide on the first launch and Main afterwards. */
public class AppStartTest extends ServerTestBase {

	/** Launches AppStart and returns the activity its splash opens. */
	private Intent launch() {
		Activity start = Robolectric.buildActivity(AppStart.class).setup().get();
		// GlobalInfo comes back through an HTTP callback on the main looper, which waitUntil keeps
		// running; the clock is moved past the splash only after that.
		waitUntil(() -> Global.getGlobalInfo() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppStart.SPLASH_MILLIS));
		// getNextStartedActivity takes the Intent off the shadow's record of started activities.
		return shadowOf(start).getNextStartedActivity();
	}

	/**
	 * One gesture with downTime 1000 at y 200: down at x 280, a move to 180 after 20 ms, and up at
	 * 80 after 40 ms. That is 200 px to the left in 40 ms, which the test relies on to turn the
	 * page.
	 */
	private static void swipeLeft(View view) {
		long t = 1000;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 180, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 80, 200, 0));
	}

	@Test
	public void firstLaunchShowsTheGuideWhoseLastPageOpensMainAndLaterLaunchesOpenMain() {
		Intent guide = launch();
		assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, guide).setup().get();
		View go = welcome.findViewById(R.id.choise_go);
		View pages = welcome.findViewById(R.id.welcome_scrolllayout);
		// On pages 1 to 3 the go button is still hidden, and each swipe moves one page on. After
		// the third swipe the fourth page is shown, along with the button.
		for (int page = 1; page < 4; page++) {
			assertEquals(View.GONE, go.getVisibility());
			swipeLeft(pages);
		}
		assertEquals(View.VISIBLE, go.getVisibility());
		go.performClick();
		assertEquals(Main.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		// The global settings were kept; a later launch goes straight to Main.
		assertEquals(server.baseUrl(), Global.getGlobalInfo().Host + "/");
		// This launch needs no further guide steps.
		assertEquals(Main.class.getName(), launch().getComponent().getClassName());
	}
}
