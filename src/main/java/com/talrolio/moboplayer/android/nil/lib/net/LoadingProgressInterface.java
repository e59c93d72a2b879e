/*
 * Loading indicator that HttpProxy shows when a request starts and hides when it finishes.
 */
package com.talrolio.moboplayer.android.nil.lib.net;

public interface LoadingProgressInterface {
	public void showLoading();

	public void hideLoading();
}
