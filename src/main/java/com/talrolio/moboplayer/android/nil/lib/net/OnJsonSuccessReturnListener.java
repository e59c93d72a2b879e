/*
 * Callbacks for a JSON request: onSuccess must be implemented, while the failure and finish hooks
 * default to doing nothing.
 */
package com.talrolio.moboplayer.android.nil.lib.net;

/**
 * @Desc Json连接返回函数
 */
public abstract class OnJsonSuccessReturnListener {


	public void onJsonResultFail(String msg) {
	}

	public void onNetworkFail(Throwable error, String content) {
	}

	public abstract void onSuccess(Object result);

	public void onFinish(){
	}
}
