package com.talrolio.mobilelearningclient.tools;

import android.content.Context;
import android.util.Log;

import com.talrolio.mobilelearningclient.net.NetUtil;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Crash handler: an uncaught exception is posted to the server's ErrorLog, then handed to the
 * handler that was installed before.
 */
public class CashHandler implements Thread.UncaughtExceptionHandler {
	private static CashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CashHandler getInstance() {
		if (instance == null) {
			instance = new CashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// Installed once: a second init would make this its own previous handler.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		final String content = sw.toString();
		// The report is sent from its own thread (the crashing one may be the main thread, where
		// network calls are refused) and waited for before the crash is handed on.
		Thread sender = new Thread() {
			@Override
			public void run() {
				sendLog(content);
			}
		};
		sender.start();
		try {
			sender.join(10000);
		} catch (InterruptedException e) {
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	void sendLog(String content) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(NetUtil.buildUrl(NetUtil.ErrorLog)).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(("content=" + URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
			out.close();
			conn.getResponseCode();
		} catch (Exception e) {
			Log.e("CashHandler", "error log not sent", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
