package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM SDK's EMConversation (the SDK is not served by any registry): the messages
 * exchanged with one account, oldest first, kept in memory.
 */
public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}
}
