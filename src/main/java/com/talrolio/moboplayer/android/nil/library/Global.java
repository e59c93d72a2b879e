package com.talrolio.moboplayer.android.nil.library;

/**
 * The screen size in pixels that MoboBasePlayer.setPlayerScale last scaled the player for.
 */
public class Global {
	public static int screenWidth = 0;
	public static int screenHeight = 0;
}
