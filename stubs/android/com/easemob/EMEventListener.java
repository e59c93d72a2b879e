package com.easemob;

/**
 * Stand-in for the IM SDK's EMEventListener (the SDK is not served by any registry): receives the
 * events it was registered for with EMChatManager.registerEventListener.
 */
public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
