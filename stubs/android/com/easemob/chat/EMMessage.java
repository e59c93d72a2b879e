package com.easemob.chat;

/**
 * Stand-in for the IM SDK's EMMessage (the SDK is not served by any registry): a text message
 * from one account to another.
 */
public class EMMessage {
	private final String from;
	private final String to;
	private final String text;

	/** A message as the service delivers it (see EMChatManager.receiveMessage). */
	public EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
	}

	/** A text message from the signed-in account to username. */
	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(EMChatManager.getInstance().getCurrentUser(), username, content);
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}
}
