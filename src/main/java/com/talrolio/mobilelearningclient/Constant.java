/*
 * Collects string keys and int codes for the app as static final fields, adding to the constants
 * inherited from EaseConstant so callers reach both sets through this one class. Nothing is
 * computed here. Every field is a compile-time constant, so Java inlines the values into calling
 * classes, and changing one requires recompiling those callers.
 */
package com.talrolio.mobilelearningclient;

import com.easemob.easeui.EaseConstant;

public class Constant extends EaseConstant{
	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String CHAT_ROBOT = "item_robots";
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String ACCOUNT_CONFLICT = "conflict";
	public static final String MESSAGE_ATTR_MSGTYPE = "msgtype";
	public static final String WEICHAT_MSG = "weichat";

	/**
	 * The MESSAGE_TO codes are the distinct ints 0, 1 and 2, with 0 as the default case.
	 */
	public static final int MESSAGE_TO_DEFAULT = 0;
	public static final int MESSAGE_TO_PRE_SALES = 1;
	public static final int MESSAGE_TO_AFTER_SALES = 2;
	public static final String MESSAGE_TO_INTENT_EXTRA = "message_to";

	public static final String DEFAULT_COSTOMER_ACCOUNT = "kefu001";
	public static final String DEFAULT_COSTOMER_APPKEY = "YOUR_ORG#YOUR_APP";
	public static final String DEFAULT_ACCOUNT_PWD = "YOUR_DEFAULT_PASSWORD";


	public static final int MODIFY_INDEX_DEFAULT = 0;
	public static final int MODIFY_INDEX_APPKEY = 1;
	public static final int MODIFY_INDEX_ACCOUNT = 2;
	public static final int MODIFY_INDEX_NICK = 3;
	public static final String MODIFY_ACTIVITY_INTENT_INDEX = "index";
	public static final String MODIFY_ACTIVITY_INTENT_CONTENT = "content";


	/**
	 * The image-selection codes run from 0, the default, up to 4.
	 */
	public static final String INTENT_CODE_IMG_SELECTED_KEY = "img_selected";
	public static final int INTENT_CODE_IMG_SELECTED_DEFAULT = 0;
	public static final int INTENT_CODE_IMG_SELECTED_1 = 1;
	public static final int INTENT_CODE_IMG_SELECTED_2 = 2;
	public static final int INTENT_CODE_IMG_SELECTED_3 = 3;
	public static final int INTENT_CODE_IMG_SELECTED_4 = 4;
}
