package com.easemob;

/**
 * Stand-in for the IM SDK's EMCallBack (the SDK is not served by any registry): the result of
 * signing in or out.
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);
}
