/*
 * Builds and sends one asynchronous HTTP request through a chained setter API: getProxyBuilder
 * supplies POST defaults, the setters fill in the URL, parameters, files and callbacks, and
 * execute validates them, checks connectivity, then posts or gets through AsyncHttpClient. The
 * response callbacks toggle an optional loading indicator, pass the body to the success listener
 * and notify a Handler. Failures go to the NetFailListener, whose boolean result decides whether a
 * toast is shown. The application context, the connectivity manager and the 3G-tip flag are
 * static, so every instance shares them.
 */
package com.talrolio.moboplayer.android.nil.lib.net;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talrolio.mobilelearningclient.tools.Global;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;

public class HttpProxy implements IHttpProxy {
	public static final String TAGS = "HttpProxy";

	/* 默认是否提示3g网络下使用的网络 */
	protected static boolean show3GTips = true;

	/**
	 * Set once by initApplicationContext; checkNetworkStatus throws until that has run.
	 */
	protected static Context context = null;
	/**
	 * Fetched lazily on the first network check, then reused by every instance.
	 */
	protected static ConnectivityManager connectivityManager = null;

	protected boolean showNetFailInBaseFragment = true;

	/**
	 * Copied into Message.what by sendHandlerSuccess so the receiving Handler can tell requests
	 * apart.
	 */
	protected int SingleId;

	protected Action action;
	protected RequestParams params;
	protected String url;
	protected AsyncHttpResponseHandler responseHandler;
	protected OnSuccessListener onSuccessListener;
	protected NetFailListener resultListerer;

	protected boolean showLoadingProgress = true;
	protected LoadingProgressInterface loadingProgressActivity;

	/**
	 * Merged into params by execute only after the network check passes.
	 */
	protected Map<String, File> fileParams = new HashMap<String, File>();

	protected Handler mHandler;

	public static final String METHOD_SHOW_PROGRESS = "showLoading";
	public static final String METHOD_HIDE_PROGRESS = "hideLoading";

	/**
	 * 初始化HttpProxy的ApplicationContext
	 * 
	 * @param application
	 */
	public static void initApplicationContext(Application application) {
		// Must run before the first execute, because checkNetworkStatus needs this context to
		// reach the connectivity service.
		HttpProxy.context = application.getApplicationContext();
	}

	/**
	 * 创建HttpProxy，初始化内置对象
	 */
	public static HttpProxy getProxyBuilder() {
		// Defaults are POST, empty parameters and a success listener that ignores the body, so a
		// caller only has to set a URL before execute.
		HttpProxy client = new HttpProxy();
		client.action = Action.POST;
		client.params = new RequestParams();
		client.onSuccessListener = new OnSuccessListener() {

			@Override
			public boolean onSuccess(String responseString) {
				return true;
			}
		};
		return client;
	}

	public HttpProxy setShowLoadingProgress(boolean b) {
		showLoadingProgress = b;
		return this;
	}

	public HttpProxy setLoadingProgressActivity(LoadingProgressInterface activity) {
		this.loadingProgressActivity = activity;
		// Supplying an indicator turns it back on, so an earlier setShowLoadingProgress(false) in
		// the chain is overridden; call that setter afterwards to keep the indicator off.
		this.showLoadingProgress = true;
		return this;
	}

	private void showLoadingProgress() {
		if (!showLoadingProgress) {
			return;
		}
		if (loadingProgressActivity == null && showLoadingProgress) {
			return;
		}

		// The method is looked up by name through reflection; lookup or invocation errors are
		// printed and swallowed, so the request still goes ahead.
		try {
			Method method = loadingProgressActivity.getClass().getMethod(METHOD_SHOW_PROGRESS);
			method.invoke(loadingProgressActivity);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private void hideLoadingProgress() {
		if (!showLoadingProgress) {
			return;
		}
		if (loadingProgressActivity == null && showLoadingProgress) {
			return;
		}

		try {
			Method method = loadingProgressActivity.getClass().getMethod(METHOD_HIDE_PROGRESS);
			method.invoke(loadingProgressActivity);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called after each successful response; does nothing when no Handler was set.
	 */
	public void sendHandlerSuccess() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = SingleId;
			mHandler.sendMessage(msg);
		}
	}

	public HttpProxy setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
		return this;
	}

	public HttpProxy setSingleId(int singleId) {
		SingleId = singleId;
		return this;
	}

	@Override
	public HttpProxy setAction(Action pAction) {
		this.action = pAction;
		return this;
	}

	@Override
	public HttpProxy setURL(String url) {
		this.url = url;
		return this;
	}

	@Override
	public HttpProxy setResultListerer(NetFailListener resultListerer) {
		this.resultListerer = resultListerer;
		return this;
	}

	@Override
	public HttpProxy setOnSuccessListener(OnSuccessListener onSuccessListener) {
		this.onSuccessListener = onSuccessListener;
		return this;
	}

	@Override
	public HttpProxy setRequestParams(Map<String, String> source) {
		// Replaces any parameters added earlier through putRequestParams.
		params = new RequestParams(source);
		return this;
	}

	public HttpProxy setShow3GTips(boolean showe3GTips) {
		// This writes the static flag, so it changes the 3G tip for every proxy, not only this
		// one.
		HttpProxy.show3GTips = showe3GTips;
		return this;
	}

	public IHttpProxy putRequestParams(String key, String value) {
		if (params == null) {
			params = new RequestParams();
		}
		params.put(key, value);
		return this;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}

	public IHttpProxy setFileParams(Map<String, File> fileParams) {
		this.fileParams = fileParams;
		return this;
	}

	/**
	 * 检查网络是否能用
	 * 
	 * @return
	 */
	protected boolean checkNetworkStatus() {

		// Returns true only for a connected non-mobile network, or for a mobile one that is
		// allowed through; resultListerer must be non-null here, which execute ensures.
		boolean result = false;
		if (context == null) {
			throw new IllegalArgumentException("必须先在Application初始化！");
		}

		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();
		if (netinfo == null || !netinfo.isConnected()) {
			// With no connection the result stays false; the listener's return value only decides
			// whether tip 2 is shown.
			if (resultListerer.onNetworkStatusFail()) {
				showTips(2);
			}
		} else {
			if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				/* 在3G网络下使用，提示用户 */
				if (!show3GTips) {
					result = true;
				} else {
					showTips(1);
					// The tip appears once per process: the first mobile request shows tip 1 and
					// returns on3GNetwork(), true by default, while later mobile requests skip it
					// and return true at once.
					show3GTips = false;
					result = resultListerer.on3GNetwork();
				}
			} else {
				/* 无线网下使用 */
				result = true;
			}
		}
		return result;
	}

	/**
	 * 创建Handler对象
	 */
	protected void buildHandler() {
		// Rebuilt on every execute so the callbacks use this instance's current listeners and
		// indicator.
		responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// Initiated the request
				showLoadingProgress();
				super.onStart();
			}

			@Override
			public void onFinish() {
				// Completed the request (either success or failure)
				hideLoadingProgress();
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform default charset, and the listener's
				// boolean return is ignored.
				onSuccessListener.onSuccess(new String(responseBody));
				sendHandlerSuccess();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// 连接失败时可能没有响应内容
				String content = responseBody != null ? new String(responseBody) : null;
				// A true return shows tip 3, which also hides the indicator.
				if (resultListerer.onNetworkAccessFail(error, content)) {
					showTips(3);
				}
				System.out.println("----打印信息测试onFailure-------");

				error.printStackTrace();
				System.out.println("------打印信息测试结束--------" + statusCode);
			}
		};
	}

	@Override
	public void execute() {
		// The default listener stands in only where the caller set none.
		if (resultListerer == null) resultListerer = new NetFailListener() {
			@Override
			public boolean onNetworkAccessFail(Throwable error, String content) {
				if (showNetFailInBaseFragment) {
					return true;
				} else {
					return true;
				}
			}
		};
		// Validation runs before the network check, so a missing URL throws even when the device
		// is offline.
		if (url == null) {
			throw new IllegalArgumentException("未设置URL");
		}
		if (action == Action.POST & params == null) {
			throw new IllegalArgumentException("使用POST方法未设置params");
		}

		// A new client for each call, with 80 and 443 as the HTTP and HTTPS ports.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		if (checkNetworkStatus()) {
			// Files are merged into params only after the network check passes. A missing file is
			// reported to the fail listener as an access failure, and the request is not sent.
			if (fileParams.size() != 0) {
				if (params == null) {
					params = new RequestParams();
				}
				Iterator<String> iter = fileParams.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					try {
						params.put(key, fileParams.get(key));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						if (resultListerer.onNetworkAccessFail(e, null)) {
							showTips(3);
						}
						// Returning here abandons the whole request, even when other files were
						// already added.
						return;
					}
				}
			}
			buildHandler();

			// Any action other than POST or GET falls to default and sends nothing.
			switch (action) {
			case POST:
				client.post(url, params, responseHandler);
				Log.d("http post", url + "&" + params.toString());
				break;
			case GET:
				client.get(url, params, responseHandler);
				Log.d("http get", url + "&" + params.toString());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Codes are 1 for a mobile network, 2 for no connection, 3 for an access error and 4 for a
	 * server error; every code except 1 also hides the indicator, and unknown codes do nothing.
	 */
	protected void showTips(int message) {
		String tipsText = "";
		switch (message) {
		case 1:
			tipsText = "正在用3G网络";
			showToast(tipsText);
			break;
		case 2:
			if (loadingProgressActivity != null) {
				loadingProgressActivity.hideLoading();
			}
			tipsText = "无连接";
			showToast(tipsText);
			break;
		case 3:
			if (loadingProgressActivity != null) {
				loadingProgressActivity.hideLoading();
			}
			tipsText = "网络访问错误";
			showToast(tipsText);
			break;
		case 4:
			if (loadingProgressActivity != null) {
				loadingProgressActivity.hideLoading();
			}
			tipsText = "服务器错误";
			showToast(tipsText);
			break;
		default:
			break;
		}
	}

	private void showToast(String text) {
		Global.showToast(text);
	}

	/**
	 * success状态监听器
	 */
	public interface OnSuccessListener {
		/**
		 * success状态下调用
		 * 
		 * @param responseString
		 */
		public boolean onSuccess(String responseString);
	}
}
