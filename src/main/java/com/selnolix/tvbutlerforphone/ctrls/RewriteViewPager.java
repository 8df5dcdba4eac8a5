/*
 * Extends ViewPager so that paging can be stopped through the public isTouchView flag. While the
 * flag is true, every event other than ACTION_DOWN is neither intercepted nor handled. ACTION_DOWN
 * still reaches ViewPager, so it can record where a gesture starts.
 */
package com.selnolix.tvbutlerforphone.ctrls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RewriteViewPager extends ViewPager
{
	
	public boolean isTouchView = false;
	
	public RewriteViewPager(Context context)
	{
		super(context);
	}
	
	public RewriteViewPager(Context context, AttributeSet attr)
	{
		super(context, attr);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean  flag  =   false;
		switch(ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// A down always ends in false: a true result is replaced, and otherwise flag is
			// already false.
			flag =  super.onInterceptTouchEvent(ev);
			
			if(flag)
				return false;
			break;
		default:
			if(isTouchView)
				return false;
			else
				return super.onInterceptTouchEvent(ev);
		}		
		return flag;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean  flag  =   false;
		switch(ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			flag =  super.onTouchEvent(ev);
			if(flag)
				return false;
			break;
		default:
			if(isTouchView)
				return false;
			else
				return super.onTouchEvent(ev);
		}		
		return flag;
	}
}
