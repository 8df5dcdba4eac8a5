/*
 * A progress bar that is always indeterminate, for showing that a load is under way with no known
 * end.
 */
package com.selnolix.tvbutlerforphone.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载中的圆形进度条
 */
public class CustomProgressBar extends ProgressBar {

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
