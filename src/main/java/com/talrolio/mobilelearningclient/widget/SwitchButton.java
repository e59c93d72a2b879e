package com.talrolio.mobilelearningclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * 开关按钮: an on/off button whose text (textOn / textOff in the layout) shows its state.
 */
public class SwitchButton extends ToggleButton {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
