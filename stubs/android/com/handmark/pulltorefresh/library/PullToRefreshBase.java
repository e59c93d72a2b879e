// Stands in for the PullToRefresh library (com.handmark.pulltorefresh.library), served only as an apklib without onRefreshStart.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the refreshable view and a refreshing notice. A drag released more than 48dp downward
 * while the view is at its start calls onPullDownToRefresh, one released upward at its end calls
 * onPullUpToRefresh, each only where the mode allows it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, BOTH, MANUAL_REFRESH_ONLY
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final TextView mRefreshingHeader;
	protected final T mRefreshableView;
	private final float mPullDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private float mDownY;
	private boolean mReadyForPullStart;
	private boolean mReadyForPullEnd;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPullDistance = 48 * getResources().getDisplayMetrics().density;
		mRefreshingHeader = new TextView(context);
		mRefreshingHeader.setText("正在刷新…");
		mRefreshingHeader.setGravity(Gravity.CENTER);
		mRefreshingHeader.setPadding(0, (int) (mPullDistance / 4), 0, (int) (mPullDistance / 4));
		mRefreshingHeader.setVisibility(GONE);
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Builds the refreshable view; mRefreshingHeader already exists and is placed here. */
	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Shows the refreshing notice; the listener is not called. */
	public void onRefreshStart() {
		mRefreshingHeader.setVisibility(VISIBLE);
	}

	public void onRefreshComplete() {
		mRefreshingHeader.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mReadyForPullStart = isReadyForPullStart();
			mReadyForPullEnd = isReadyForPullEnd();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			if (mOnRefreshListener == null) {
				break;
			}
			if (dy > mPullDistance && mReadyForPullStart && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH)) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else if (dy < -mPullDistance && mReadyForPullEnd && mMode == Mode.BOTH) {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
			break;
		}
		return handled;
	}
}
