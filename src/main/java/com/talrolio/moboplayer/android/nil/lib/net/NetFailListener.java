/*
 * Overridable callbacks HttpProxy consults on network problems; true shows the matching toast, and
 * on3GNetwork's result also decides whether the request is sent.
 */
package com.talrolio.moboplayer.android.nil.lib.net;

/**
 * @Type NetFailListener
 * @Desc 网络状态下的不同回调
 */
public class NetFailListener {

	public boolean onNetworkStatusFail() {
		return true;
	}

	public boolean on3GNetwork() {
		return true;
	}

	public boolean onServerAccessFail() {
		return false;
	}

	public boolean onNetworkAccessFail(Throwable error, String content) {
		return true;
	}
}
