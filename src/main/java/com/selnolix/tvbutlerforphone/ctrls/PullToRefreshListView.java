/*
 * Adds pull-down and end-of-list refresh to a ListView. A downward drag that starts with the top
 * row visible swaps the header between pull and release labels. A release past 60 pixels calls
 * onPullRefresh, and the list stays in the refreshing state until onRefreshComplete. Scroll events
 * are handled here first, then forwarded to any listener the caller set.
 */
package com.selnolix.tvbutlerforphone.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.tvbutlerforphone.R;

/**
 * A list with one header row (positions count it). Pulling down at the top and letting go calls
 * onPullRefresh; scrolling to the end calls onPushRefresh.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		public void onPullRefresh();

		public void onPushRefresh();
	}

	private static final int PULL_DISTANCE = 60;
	private TextView mHeader;
	private OnRefreshListener mOnRefreshListener;
	private OnScrollListener mOnScrollListener;
	private boolean mRefreshing = false;
	private float mStartY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new TextView(context);
		mHeader.setText(R.string.pull_to_refresh_pull_label);
		mHeader.setPadding(0, 10, 0, 10);
		mHeader.setGravity(android.view.Gravity.CENTER);
		// Added as not selectable, but it still takes position 0, so data rows start at position
		// 1.
		addHeaderView(mHeader, null, false);
		// Registers this view with the superclass directly, because the override below only stores
		// the caller's listener; both then receive events.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setText(R.string.pull_to_refresh_pull_label);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag only counts if it starts with the first row showing; otherwise -1 turns pull
			// tracking off for this gesture.
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY >= 0 && !mRefreshing) {
				// For example, pressing at y=100 and moving to y=170 gives 70, over 60, so the
				// release label shows.
				mHeader.setText(ev.getY() - mStartY > PULL_DISTANCE ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mStartY >= 0 && !mRefreshing && ev.getY() - mStartY > PULL_DISTANCE) {
				mRefreshing = true;
				mHeader.setText(R.string.pull_to_refresh_refreshing_label);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onPullRefresh();
				}
			}
			mStartY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count includes the header row. This fires on each idle stop at the last row, whether
		// or not a pull refresh is running.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1 && mOnRefreshListener != null) {
			mOnRefreshListener.onPushRefresh();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
