/*
 * Wraps a scrolling grid in a vertical layout, with a hidden header text row above it at index 0.
 * The layout watches drags without taking them until a move goes downward while the grid is
 * scrolled to its top. From then on it consumes the gesture itself and shows the header with pull
 * or release text. A release past 60 pixels calls onHeaderRefresh and keeps the refreshing state
 * until onHeaderRefreshComplete hides the header.
 */
package com.selnolix.tvbutlerforphone.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.tvbutlerforphone.R;

/**
 * A vertical layout around a grid. Pulling the grid down at its top shows the header and, once
 * let go, calls onHeaderRefresh until onHeaderRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	private static final int PULL_DISTANCE = 60;
	private TextView mHeader;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private boolean mRefreshing = false;
	private float mStartY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, 10, 0, 10);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	private boolean atTop() {
		// Index 1 because the header occupies index 0; a child that is not a list is treated as
		// being at the top.
		View child = getChildCount() > 1 ? getChildAt(1) : null;
		if (child instanceof AbsListView) {
			AbsListView list = (AbsListView) child;
			// An empty list counts as at the top; otherwise the first row must be showing and not
			// scrolled up past the top padding.
			return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mStartY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Returning true takes over the rest of the gesture, which then arrives in
			// onTouchEvent.
			return !mRefreshing && ev.getY() - mStartY > 0 && atTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float distance = ev.getY() - mStartY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mHeader.setVisibility(View.VISIBLE);
			mHeader.setText(distance > PULL_DISTANCE ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			break;
		case MotionEvent.ACTION_UP:
			// For example, a press at y=200 released at y=250 gives 50, not over 60, so the header
			// simply hides again.
			if (distance > PULL_DISTANCE) {
				mRefreshing = true;
				mHeader.setText(R.string.pull_to_refresh_refreshing_label);
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				mHeader.setVisibility(View.GONE);
			}
			break;
		}
		return true;
	}
}
