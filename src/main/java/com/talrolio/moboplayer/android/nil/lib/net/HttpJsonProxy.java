/*
 * Extends HttpProxy for JSON replies. getProxyBuilder returns a POST request with empty params,
 * and the setters return this so calls can chain. setOnSuccessListener wraps a JSON listener in a
 * string listener that parses the body. buildHandler wraps the handler HttpProxy builds: it passes
 * each callback on, then adds the JSON listener's network-failure and finish calls.
 */
package com.talrolio.moboplayer.android.nil.lib.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.lang.reflect.Type;

/**
 * HttpProxy that parses the response body with Gson into classOfT, or typeOfT when that is set,
 * and hands the object to an OnJsonSuccessReturnListener. A body that does not parse goes to
 * onJsonResultFail, a failed request to onNetworkFail, and onFinish follows either.
 */
public class HttpJsonProxy extends HttpProxy {
	/**
	 * One Gson shared by every proxy.
	 */
	private static final Gson gson = new Gson();

	protected Class<?> classOfT;
	protected Type typeOfT;
	protected OnJsonSuccessReturnListener jsonListener;

	/**
	 * Defaults to POST with empty RequestParams; setAction can change the method.
	 */
	public static HttpJsonProxy getProxyBuilder() {
		HttpJsonProxy client = new HttpJsonProxy();
		client.action = Action.POST;
		client.params = new RequestParams();
		return client;
	}

	/**
	 * Overridden only to return this type, so chained calls can reach the JSON setters.
	 */
	@Override
	public HttpJsonProxy setAction(Action pAction) {
		super.setAction(pAction);
		return this;
	}

	@Override
	public HttpJsonProxy setURL(String url) {
		super.setURL(url);
		return this;
	}

	public HttpJsonProxy setClassOfT(Class<?> classOfT) {
		this.classOfT = classOfT;
		return this;
	}

	public HttpJsonProxy setTypeOfT(Type typeOfT) {
		this.typeOfT = typeOfT;
		return this;
	}

	/**
	 * Sets jsonListener, which buildHandler's failure and finish callbacks use directly, so it
	 * must be set before a request completes.
	 */
	public HttpJsonProxy setOnSuccessListener(final OnJsonSuccessReturnListener listener) {
		jsonListener = listener;
		setOnSuccessListener(new OnSuccessListener() {
			@Override
			public boolean onSuccess(String responseString) {
				Object result;
				try {
					// typeOfT wins when both are set. A TypeToken for a list yields a list, while
					// classOfT alone yields a single object.
					result = typeOfT != null ? gson.fromJson(responseString, typeOfT) : gson.fromJson(responseString, classOfT);
				} catch (JsonParseException e) {
					// A malformed body is handled like an empty one, for which Gson returns null.
					// Both reach onJsonResultFail with the raw text.
					result = null;
				}
				if (result == null) {
					listener.onJsonResultFail(responseString);
					return false;
				}
				listener.onSuccess(result);
				return true;
			}
		});
		return this;
	}

	@Override
	protected void buildHandler() {
		super.buildHandler();
		// Keeps HttpProxy's handler, so every callback reaches it before the JSON listener.
		final AsyncHttpResponseHandler proxyHandler = responseHandler;
		responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				proxyHandler.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				proxyHandler.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				proxyHandler.onFailure(statusCode, headers, responseBody, error);
				// The body is decoded with the platform default charset, and null is passed when
				// the failure carried no body.
				jsonListener.onNetworkFail(error, responseBody != null ? new String(responseBody) : null);
			}

			@Override
			public void onFinish() {
				proxyHandler.onFinish();
				jsonListener.onFinish();
			}
		};
	}
}
