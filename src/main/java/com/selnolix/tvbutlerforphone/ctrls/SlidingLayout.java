/*
 * Takes all touch events from its children while MenuHorizontalScrollView.menuOut is true, or when
 * the last ACTION_DOWN landed within 20 pixels of the screen's left edge.
 */
package com.selnolix.tvbutlerforphone.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.selnolix.tvbutlerforphone.ui.MenuHorizontalScrollView;

public class SlidingLayout extends LinearLayout
{
	/**
	 * The initial -1 is below 20, so events that arrive before any down are intercepted.
	 */
	private float lastMotionX = -1;

	public SlidingLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			lastMotionX = (int)ev.getRawX();
		}
		if(lastMotionX < 20 || MenuHorizontalScrollView.menuOut)
		{
			return true;
		}
		else
		{
			return super.onInterceptTouchEvent(ev);
		}
	}
}
