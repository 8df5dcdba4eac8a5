/*
 * Declares two callbacks: one without arguments, and one taking a height, width, top and an int
 * array.
 */
package com.selnolix.tvbutlerforphone.callback;

public interface SizeCallBack {
    public void onGlobalLayout();
    public void getViewSize(int height, int width, int top, int[] l);
}
