/*
 * Shows a short toast whose view is inflated from the toast layout, with the given text set on it.
 */
package com.talrolio.mobilelearningclient.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.mobilelearningclient.R;

/**
 * A short toast drawn with the layout toast.
 */
public class CustomToast {
	private Context context;

	/**
	 * Keeps only the application context, so the toast holds no reference to an activity passed
	 * in.
	 */
	private CustomToast(Context context) {
		this.context = context.getApplicationContext();
	}

	public static CustomToast getInstance(Context context) {
		// Each call makes a new instance, and no state is shared between calls.
		return new CustomToast(context);
	}

	public void showToast(String text) {
		View layout = LayoutInflater.from(context).inflate(R.layout.toast, null);
		((TextView) layout.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
