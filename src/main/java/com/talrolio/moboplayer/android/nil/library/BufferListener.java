package com.talrolio.moboplayer.android.nil.library;

/**
 * Buffering events of the video view. Progress is in seconds: the buffered position and the
 * media's duration.
 */
public interface BufferListener {
	void onBufferStart();

	void onBufferProgressChanged(int current, int duration);

	void onBufferFailed(String msg);

	void onBufferEnd();
}
