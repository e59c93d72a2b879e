/*
 * Runs four library calls under Robolectric with no server. It checks CustomDialog's texts, width
 * and button dispatch, PlayerParametersLib's key:value joining and reset, LogUtils.writeLog
 * creating missing folders and appending CRLF lines, and MediaButtonBroadcast turning a
 * media-button key-down into the library's own broadcast. Each test builds what it needs, and the
 * log test writes only under a TemporaryFolder that JUnit creates fresh for each test.
 */
package com.talrolio.moboplayer.android.nil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.widget.CustomDialog;
import com.talrolio.moboplayer.android.nil.library.LogUtils;
import com.talrolio.moboplayer.android.nil.library.MediaButtonBroadcast;
import com.talrolio.moboplayer.android.nil.library.PlayerParametersLib;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The library calls that need no server: dialog, player parameters, log file, media button. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void customDialogShowsItsTextsAndCallsTheClickedButtonsListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> clicks = new ArrayList<>();
		// Listeners and labels are parallel arrays, so index 1 pairs the second listener with the
		// second label.
		CustomDialog dialog = new CustomDialog(activity,
				new View.OnClickListener[] { v -> clicks.add("取消"), v -> clicks.add("确定") },
				new String[] { "取消", "确定" }, "提示", "确定要退出吗？");
		dialog.show();

		assertEquals("提示", dialog.titleTextView.getText().toString());
		assertEquals("确定要退出吗？", dialog.contentTextView.getText().toString());
		assertEquals("确定", dialog.buttons[1].getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.line1).getVisibility());
		// Only two buttons are given, so the divider before the second button shows and the third
		// button is hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.button3).getVisibility());
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// The dialog is 80% of the screen width, truncated to an int; for example, 1080 px gives
		// 864.
		assertEquals((int) (width * 0.8f), dialog.findViewById(R.id.wrapLinearLayout).getLayoutParams().width);
		dialog.buttons[1].performClick();
		// Only the clicked button's listener runs, so the list holds exactly one entry.
		assertEquals(List.of("确定"), clicks);
	}

	@Test
	public void playerParametersAreJoinedAsKeyValuePairsUntilReset() {
		PlayerParametersLib lib = new PlayerParametersLib();
		lib.set(PlayerParametersLib.timeout, 10);
		lib.set(PlayerParametersLib.audioOnly, 1);
		lib.set(PlayerParametersLib.timeout, 30);
		String p = lib.getParameters();
		// Setting timeout a second time replaces 10 with 30 instead of adding a pair. The order of
		// the pairs is not fixed, so both orders pass.
		assertTrue(p, p.equals("audioOnly:1,timeout:30") || p.equals("timeout:30,audioOnly:1"));
		lib.reset();
		assertEquals("", lib.getParameters());
	}

	@Test
	public void writeLogMakesTheFolderAndAppendsCrlfLines() throws Exception {
		String path = tmp.getRoot() + "/logs/day/play.log";
		LogUtils.writeLog(path, "first");
		// The second call appends to the file made by the first instead of overwriting it.
		LogUtils.writeLog(path, "second");
		// The two missing parent folders were created, and each line ends with CR LF.
		assertEquals("first\r\nsecond\r\n", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
	}

	@Test
	public void mediaButtonKeyDownIsRebroadcastAndKeyUpDropped() {
		Application app = RuntimeEnvironment.getApplication();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			intent.putExtra(Intent.EXTRA_KEY_EVENT,
					new KeyEvent(1000, 1250, action, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0));
			app.sendBroadcast(intent);
		}
		// Sent broadcasts are delivered on the main looper, so it is run before anything is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		List<Intent> out = new ArrayList<>();
		// The recorded broadcasts include the two sent here, so only the library's own action is
		// kept.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (MediaButtonBroadcast.INTENT_ACTION.equals(i.getAction())) {
				out.add(i);
			}
		}
		// Only the key-down produced a rebroadcast; the key-up was dropped.
		assertEquals(1, out.size());
		assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, out.get(0).getIntExtra(MediaButtonBroadcast.DATA_KEY, 0));
		assertEquals(250L, out.get(0).getLongExtra(MediaButtonBroadcast.DATA_KEY_PRESS_TIME, 0));
	}
}
