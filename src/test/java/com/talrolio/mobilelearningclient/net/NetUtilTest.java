/*
 * Calls NetUtil.getData against the LearningServer, with one shared listener that records each
 * callback in calls in arrival order and keeps onSuccess's argument in parsed. get keeps the main
 * looper running until "finish" is recorded, so each test compares the whole sequence. The last
 * test builds a request through HttpProxy's builder directly, with no active network.
 */
package com.talrolio.mobilelearningclient.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.reflect.TypeToken;
import com.talrolio.mobilelearningclient.ServerTestBase;
import com.talrolio.mobilelearningclient.bean.GlobalInfo;
import com.talrolio.mobilelearningclient.bean.NewsColumnInfo;
import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.moboplayer.android.nil.lib.net.HttpProxy;
import com.talrolio.moboplayer.android.nil.lib.net.NetFailListener;
import com.talrolio.moboplayer.android.nil.lib.net.OnJsonSuccessReturnListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The network layer's rules: what reaches each callback of OnJsonSuccessReturnListener. */
public class NetUtilTest extends ServerTestBase {
	/**
	 * Each getData path asserted here ends with "finish", which is what get waits for.
	 */
	private final List<String> calls = new ArrayList<>();
	private Object parsed;

	private final OnJsonSuccessReturnListener listener = new OnJsonSuccessReturnListener() {
		@Override
		public void onSuccess(Object result) {
			parsed = result;
			calls.add("success");
		}

		@Override
		public void onJsonResultFail(String msg) {
			calls.add("json fail");
		}

		@Override
		public void onNetworkFail(Throwable error, String content) {
			calls.add("network fail");
		}

		@Override
		public void onFinish() {
			calls.add("finish");
		}
	};

	@Before
	public void setContext() {
		// The network tip toast needs the context that BaseActivity gives Global.
		Global.appContext = RuntimeEnvironment.getApplication();
	}

	private void get(Class<?> t, java.lang.reflect.Type type, String url) {
		// Either t gives a class to parse an object into, or type gives a reflective Type for
		// generic lists such as ArrayList<NewsColumnInfo>; the test passes null for the other.
		NetUtil.getData(null, t, type, url, listener);
		waitUntil(() -> calls.contains("finish"));
	}

	@Test
	public void parsesAnObjectIntoItsClass() {
		get(GlobalInfo.class, null, NetUtil.BASEURL + NetUtil.GetGlobalVars + "/" + Global.APP_TYPE);
		assertEquals(List.of("success", "finish"), calls);
		// Host plus "/" matching the server's base URL shows that the body's fields were filled
		// into the object.
		assertEquals(server.baseUrl(), ((GlobalInfo) parsed).Host + "/");
	}

	@Test
	public void parsesAListIntoItsType() {
		get(null, new TypeToken<ArrayList<NewsColumnInfo>>() {}.getType(), NetUtil.buildUrl(NetUtil.GetNewsColumn));
		assertEquals(List.of("success", "finish"), calls);
		assertEquals(3, ((List<?>) parsed).size());
		assertEquals(NewsColumnInfo.class, ((List<?>) parsed).get(0).getClass());
	}

	@Test
	public void aBodyThatDoesNotParseGoesToJsonResultFail() {
		get(GlobalInfo.class, null, NetUtil.buildUrl(NetUtil.GetNewsColumn));
		assertEquals(List.of("json fail", "finish"), calls);
		assertNull(parsed);
	}

	@Test
	public void aFailedRequestGoesToNetworkFail() {
		get(GlobalInfo.class, null, NetUtil.buildUrl("api/no/such/path"));
		assertEquals(List.of("network fail", "finish"), calls);
	}

	@Test
	public void aCallersFailListenerHearsThatThereIsNoConnection() {
		// Removing the active network info makes the connection check see no network.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HttpProxy.getProxyBuilder().setURL(NetUtil.buildUrl(NetUtil.GetNewsColumn)).setResultListerer(new NetFailListener() {
			@Override
			public boolean onNetworkStatusFail() {
				calls.add("no connection");
				return false;
			}
		}).execute();
		// The assertion comes straight after execute, with no looper idling, so the no-connection
		// call is made within execute itself.
		assertEquals(List.of("no connection"), calls);
	}
}
