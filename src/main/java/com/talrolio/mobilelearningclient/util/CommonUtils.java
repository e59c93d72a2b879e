/*
 * Returns the screen's display metrics through the context's resources.
 */
package com.talrolio.mobilelearningclient.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class CommonUtils {

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
