package com.talrolio.moboplayer.android.nil.lib.net;

import java.util.Map;

/**
 * The request builder that HttpProxy implements: each setter returns the builder, and execute()
 * sends the request.
 */
public interface IHttpProxy {

	enum Action {
		GET, POST
	}

	IHttpProxy setAction(Action pAction);

	IHttpProxy setURL(String url);

	IHttpProxy setResultListerer(NetFailListener resultListerer);

	IHttpProxy setOnSuccessListener(HttpProxy.OnSuccessListener onSuccessListener);

	IHttpProxy setRequestParams(Map<String, String> source);

	void execute();
}
