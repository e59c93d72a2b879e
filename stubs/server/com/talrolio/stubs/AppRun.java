package com.talrolio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.AppStart;
import com.talrolio.mobilelearningclient.net.NetUtil;
import com.talrolio.mobilelearningclient.tools.SocketClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in its host, Robolectric, against the stand-in servers on this machine.
 * It launches AppStart and then each activity that the app starts, as Android would, until the
 * app waits for the user, printing each screen's activity and texts and writing a PNG of it
 * under target/screens. Run it with the README's start command; it is not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void start() throws Exception {
		LearningServer server = LearningServer.start(0);
		NetUtil.BASEURL = server.baseUrl();
		MessageServer messages = MessageServer.start(MessageServer.MESSAGES, 1200);
		SocketClient.HOST = "127.0.0.1";
		System.out.println("learning server at " + server.baseUrl() + ", message server at 127.0.0.1:1200");
		Intent next = new Intent(Intent.ACTION_MAIN).setClassName("com.talrolio.mobilelearningclient", AppStart.class.getName());
		for (int screen = 1; next != null; screen++) {
			Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// Let the screen's requests, timers and splash delays run as they would on a device.
			for (int i = 0; i < 30 && (next = shadowOf(activity).getNextStartedActivity()) == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			}
			show(screen, activity);
		}
		System.out.println("the app waits for the user");
		server.stop();
		messages.stop();
	}

	private static void show(int screen, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("screen " + screen + ": " + activity.getClass().getSimpleName() + texts);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture: " + png.getPath());
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// Only what is on the screen: pages beside the shown one are left out.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  text: ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
