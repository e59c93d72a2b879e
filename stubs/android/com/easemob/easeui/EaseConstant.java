package com.easemob.easeui;

/**
 * Stand-in for the IM UI kit's EaseConstant (the kit is not served by any registry): the keys
 * that the app's Constant inherits.
 */
public class EaseConstant {
	public static final String EXTRA_CHAT_TYPE = "chatType";
	public static final String EXTRA_USER_ID = "userId";
	public static final int CHATTYPE_SINGLE = 1;
}
