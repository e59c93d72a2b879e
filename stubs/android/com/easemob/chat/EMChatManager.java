package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IM SDK's EMChatManager and the messaging service behind it (neither is served
 * by any registry): an in-memory service for this process. Any account signs in (the sign-in
 * service is not rebuilt); each conversation's messages are kept; a message that arrives for the
 * signed-in account goes to the event listeners registered for EventNewMessage, and messages for an
 * account that is signed out are kept until it signs in, then go out as one EventOfflineMessage.
 * receiveMessage and disconnect are the service's side: what its server would push to the device.
 */
public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();

	private String currentUser;
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final Map<String, List<EMMessage>> offline = new HashMap<String, List<EMMessage>>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners =
			new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	static void start() {
		instance = new EMChatManager();
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public synchronized void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		eventListeners.put(listener, Arrays.asList(events));
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public void login(String username, String password, EMCallBack callback) {
		if (EMChat.getInstance().getAppkey() == null) {
			callback.onError(-1, "no app key set");
			return;
		}
		List<EMMessage> kept;
		synchronized (this) {
			currentUser = username;
			kept = offline.remove(username);
			if (kept != null) {
				for (EMMessage message : kept)
					getConversation(message.getFrom()).addMessage(message);
			}
		}
		callback.onSuccess();
		if (kept != null)
			post(new EMNotifierEvent(EMNotifierEvent.Event.EventOfflineMessage, kept));
	}

	/** There is no push service here, so there is no device token to unbind. */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
		}
		if (callback != null)
			callback.onSuccess();
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public void sendMessage(EMMessage message) {
		getConversation(message.getTo()).addMessage(message);
	}

	/** The service's side: a message arrives for message.getTo(). */
	public void receiveMessage(EMMessage message) {
		synchronized (this) {
			if (!message.getTo().equals(currentUser)) {
				List<EMMessage> kept = offline.get(message.getTo());
				if (kept == null) {
					kept = new ArrayList<EMMessage>();
					offline.put(message.getTo(), kept);
				}
				kept.add(message);
				return;
			}
			getConversation(message.getFrom()).addMessage(message);
		}
		post(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
	}

	/** The service's side: the connection is lost with this error code. */
	public void disconnect(int error) {
		List<EMConnectionListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<EMConnectionListener>(connectionListeners);
		}
		for (EMConnectionListener listener : listeners)
			listener.onDisconnected(error);
	}

	private void post(EMNotifierEvent event) {
		List<EMEventListener> listeners = new ArrayList<EMEventListener>();
		synchronized (this) {
			for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : eventListeners.entrySet()) {
				if (entry.getValue().contains(event.getEvent()))
					listeners.add(entry.getKey());
			}
		}
		for (EMEventListener listener : listeners)
			listener.onEvent(event);
	}
}
