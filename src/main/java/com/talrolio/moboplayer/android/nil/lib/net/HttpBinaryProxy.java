/*
 * Downloads a URL with an HTTP GET into a file on a background thread and reports progress and
 * outcome to a Handler as messages. Callers take an instance from getProxyBuilder, set url,
 * dirPath, fileName and mainHandler through the chained setters, then call execute, which starts a
 * thread running downloadFile. Each message carries its type in what and a count in arg1.
 */
package com.talrolio.moboplayer.android.nil.lib.net;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpBinaryProxy {
	/**
	 * These are Message.what codes: UPDATE_PROGRES carries a percentage in arg1, and the others
	 * carry 0.
	 */
	public static final int NETWORK_ERROR = 1;
	public static final int UPDATE_PROGRES = 0;
	public static final int DOWNLOAD_FINISH = -22;
	private RequestParams params;
	private String url;
	private IHttpProxy.Action action;
	private Handler mainHandler;
	private String dirPath;
	private String fileName;

	/**
	 * The instance starts with action POST and empty params. The other fields stay null until
	 * their setters run.
	 */
	public static HttpBinaryProxy getProxyBuilder() {
		HttpBinaryProxy client = new HttpBinaryProxy();
		client.action = IHttpProxy.Action.POST;
		client.params = new RequestParams();
		return client;
	}

	/**
	 * Runs blocking network and file I/O on the calling thread. Any exception inside the try is
	 * turned into a NETWORK_ERROR message.
	 */
	public void downloadFile() {

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		HttpEntity entity;
		FileOutputStream fileOutputStream = null;
		try {
			HttpResponse response = client.execute(get);
			entity = response.getEntity();
			float totalLength = entity.getContentLength();

			InputStream instream = entity.getContent();
			if (instream != null) {
				File file = new File(dirPath, fileName);
				fileOutputStream = new FileOutputStream(file);// 实例化一个文件输出流
				// The buffer holds 500 KB. A read may fill it only partly, so only the ch bytes
				// read are written.
				byte[] buf = new byte[1024 * 500];
				float download = 0;
				int ch;
				while ((ch = instream.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					download += ch;
					// Float arithmetic keeps fractions until the cast, so 256000 of 1024000 bytes
					// gives 25 rather than truncating early. An unknown length (-1) sends no progress.
					if (totalLength > 0) {
						int prog = (int) (download * 100 / totalLength);
						sendMsg(UPDATE_PROGRES, prog);
					}
				}
			}
			sendMsg(DOWNLOAD_FINISH, 0);
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendMsg(NETWORK_ERROR, 0);
		} finally {
			// On the error path too: the file is closed, and shutting the client down releases
			// the connection and its content stream.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns at once, and results arrive only as messages on mainHandler.
	 */
	public void execute() {
		Thread downloadThread = new Thread() {
			@Override
			public void run() {
				try {
					downloadFile();
				} catch (Exception ex) {

				}
			}
		};
		downloadThread.start();
	}

	/**
	 * The message comes from mainHandler and is queued to it, so mainHandler must be set before
	 * execute.
	 */
	private void sendMsg(int messagetype, int count) {
		Message msg = mainHandler.obtainMessage();
		msg.what = messagetype;
		msg.arg1 = count;
		mainHandler.sendMessage(msg);
	}

	public HttpBinaryProxy setAction(IHttpProxy.Action action) {
		this.action = action;
		return this;
	}

	public HttpBinaryProxy setDirPath(String dirPath) {
		this.dirPath = dirPath;
		return this;
	}

	public HttpBinaryProxy setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public HttpBinaryProxy setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
		return this;
	}

	public HttpBinaryProxy setParams(RequestParams params) {
		this.params = params;
		return this;
	}

	public HttpBinaryProxy setUrl(String url) {
		this.url = url;
		return this;
	}
}
