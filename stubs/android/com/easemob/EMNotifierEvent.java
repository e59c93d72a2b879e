package com.easemob;

/**
 * Stand-in for the IM SDK's EMNotifierEvent (the SDK is not served by any registry): a new message
 * (data: the EMMessage) or the messages kept while the account was signed out (data: a
 * List<EMMessage>).
 */
public class EMNotifierEvent {
	public enum Event {
		EventNewMessage,
		EventOfflineMessage
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
