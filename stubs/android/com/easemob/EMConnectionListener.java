package com.easemob;

/**
 * Stand-in for the IM SDK's EMConnectionListener (the SDK is not served by any registry): told when
 * the connection to the messaging service is made or lost, with the error code of the loss.
 */
public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
