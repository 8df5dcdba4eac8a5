/*
 * A horizontal progress bar whose maximum is fixed at 100, so its progress value reads directly as
 * a percent.
 */
package com.selnolix.tvbutlerforphone.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平的安装进度条，进度为0到100
 */
public class MyProgress extends ProgressBar {

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}
}
