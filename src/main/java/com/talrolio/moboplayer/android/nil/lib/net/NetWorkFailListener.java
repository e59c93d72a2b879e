/*
 * Same four callbacks and defaults as NetFailListener, but a separate class, so it can't be passed
 * where HttpProxy expects a NetFailListener.
 */
package com.talrolio.moboplayer.android.nil.lib.net;

/**
 * @Type NetWorkFailListener
 */
public class NetWorkFailListener {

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
