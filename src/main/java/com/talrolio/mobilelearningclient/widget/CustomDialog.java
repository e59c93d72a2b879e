/*
 * Builds a confirm-style alert with a title, a message and one to three buttons. The constructor
 * only stores the caller's texts and listeners. onCreate then inflates the layout, sizes the
 * dialog from the screen width, and reveals as many buttons and dividers as there are button
 * labels. buttonStrings and onClickListeners must line up by index.
 */
package com.talrolio.mobilelearningclient.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.util.CommonUtils;

public class CustomDialog extends AlertDialog {
	/**
	 * Context kept from the constructor and used in onCreate to read display metrics.
	 */
	public Context content;
	
	LinearLayout wrapLinearLayout;
	
	
	/**
	 * Fixed pool of three button ids, so at most three labels can be shown.
	 */
	public int[] buttonIds = {R.id.button1, R.id.button2, R.id.button3};
	public int[] lineIds = {R.id.line1, R.id.line2};
	
	public Button[] buttons;
	public View[] lines;
	public TextView titleTextView;
	public TextView contentTextView;
	
	public View.OnClickListener[] onClickListeners;
	public String[] buttonStrings;
	public String titleString;
	public String contentString;
	
	// 按钮大小数目1,2,3 作为索引
	public float[] scales = new float[]{(float) 0.8, (float)0.8, (float)0.9};
	
	/**
	 * buttonStrings must hold 1 to 3 entries, and onClickListeners needs at least as many; nothing
	 * is checked here, and every view is built later in onCreate.
	 */
	public CustomDialog(Context context, View.OnClickListener[] onClickListeners,
			String buttonStrings[], String titleString, String contentString) {
		super(context);
		content = context;
		this.onClickListeners = onClickListeners;
		this.contentString = contentString;
		this.titleString = titleString;
		this.buttonStrings = buttonStrings;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the buttons can close the dialog, because touches outside it are ignored.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.custom_dialog);
		DisplayMetrics dm = CommonUtils.getDisplayMetrics(content);
		// Falls back to 1024 pixels when no display metrics are returned.
		int widthPixels = 1024;
		if (dm != null) {
			widthPixels = dm.widthPixels;
		}
		wrapLinearLayout = (LinearLayout) findViewById(R.id.wrapLinearLayout);
		FrameLayout.LayoutParams params =  (FrameLayout.LayoutParams) wrapLinearLayout.getLayoutParams();
		// The scale is chosen by button count: 2 buttons on a 1080-pixel screen gives 1080 * 0.8 =
		// 864 pixels.
		params.width = (int) (widthPixels * scales[buttonStrings.length - 1]);
		wrapLinearLayout.setLayoutParams(params);
		buttons = new Button[buttonStrings.length];
		// A divider sits between each pair of neighbouring buttons, so n buttons need n - 1 lines;
		// with one button the array stays null and is never used.
		if (buttonStrings.length > 1) {
			lines = new View[buttonStrings.length - 1];
		}
		
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(titleString);
		contentTextView = (TextView) findViewById(R.id.contentTextView);
		contentTextView.setText(contentString);
		contentTextView.setTextSize(16);
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = (Button) findViewById(buttonIds[i]);
			buttons[i].setText(buttonStrings[i]);
			buttons[i].setVisibility(View.VISIBLE);
			buttons[i].setOnClickListener(onClickListeners[i]);
			// Divider i-1 is shown together with button i, so it appears only to the left of a
			// visible button.
			if (i > 0) {
				lines[i-1] = findViewById(lineIds[i-1]);
				lines[i-1].setVisibility(View.VISIBLE);
			}
		}
	}
	
}
