/*
 * Relays hardware media-button presses as an app-defined broadcast: on each key-down it sends
 * INTENT_ACTION with the key code and how long the key has been held, and it ignores key-up
 * events.
 */
package com.talrolio.moboplayer.android.nil.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonBroadcast extends BroadcastReceiver {

	public static final String INTENT_ACTION = "com.media.button.recev";
	public static final String DATA_KEY = "DATA_KEY";
	public static final String DATA_KEY_PRESS_TIME = "DATA_KEY_PRESS_TIME";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

			KeyEvent key = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			// Held time in milliseconds: a repeat event at 1500 for a press that began at 1000
			// gives 500, while a first key-down, whose event and down times match, gives 0.
			long time = key.getEventTime() - key.getDownTime();

			if (key.getAction() == KeyEvent.ACTION_DOWN) {
				Intent in = new Intent();
				in.setAction(INTENT_ACTION);
				in.putExtra(DATA_KEY, key.getKeyCode());
				in.putExtra(DATA_KEY_PRESS_TIME, time);
				context.sendBroadcast(in);
			}
		}
	}

}
