package com.talrolio.mobilelearningclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrolio.mobilelearningclient.bean.UserInfo;
import com.talrolio.mobilelearningclient.net.NetUtil;
import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.moboplayer.android.nil.lib.net.HttpProxy;
import com.talrolio.stubs.LearningServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in learning server for each test, points the app at it, and clears the static
 * state that the app keeps across activities (and that would otherwise leak between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected LearningServer server;

	@Before
	public void startServer() throws Exception {
		setStatic(Global.class, "appContext", null);
		setStatic(Global.class, "globalInfo", null);
		setStatic(Global.class, "userInfo", null);
		setStatic(Global.class, "isConnected", false);
		Global.mClasses = new ArrayList<>();
		setStatic(NetUtil.class, "connectivityManager", null);
		setStatic(HttpProxy.class, "connectivityManager", null);
		setStatic(HttpProxy.class, "show3GTips", true);
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		server = LearningServer.start(0);
		NetUtil.BASEURL = server.baseUrl();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Keeps user 1 (张三, zhangsan) as the signed-in user, as LoginFragment does after a sign-in;
	 * the next activity then initialises Global as on a launch.
	 */
	protected static void signIn() {
		Global.appContext = RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.UserId = 1;
		user.LoginName = "zhangsan";
		user.UserName = "张三";
		Global.saveUserInfo(user);
		Global.appContext = null;
	}

	/** Runs the main looper until the condition holds, as the app's HTTP callbacks arrive there. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
