package com.selnolix.tvbutlerforphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;

import com.selnolix.tvbutlerforphone.callback.SizeCallBack;

/**
 * The main screen's side menu: a horizontal scroll over [menu, content]. The size callback gives
 * each child's width once the screen is laid out; the content starts scrolled over the menu, and
 * clickMenuBtn slides the menu out or back.
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Static, so it is shared by every instance; initViews resets it to false.
	 */
	public static boolean menuOut = false;
	private View mMenu;

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * @param sizeCallBack getViewSize(height, width, index, dims) puts child index's width in dims[0]
	 */
	public void initViews(final SizeCallBack sizeCallBack) {
		final ViewGroup parent = (ViewGroup) getChildAt(0);
		mMenu = parent.getChildAt(0);
		menuOut = false;
		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Layout can run before the view has a size. Wait for a nonzero width before
				// computing child widths.
				if (getMeasuredWidth() == 0)
					return;
				// Removed first so the widths are set once, not on every later layout.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				sizeCallBack.onGlobalLayout();
				int[] dims = new int[1];
				for (int i = 0; i < parent.getChildCount(); i++) {
					sizeCallBack.getViewSize(getMeasuredHeight(), getMeasuredWidth(), i, dims);
					parent.getChildAt(i).getLayoutParams().width = dims[0];
				}
				parent.requestLayout();
				// Posted so the scroll runs after the requested layout. Scrolling to the menu
				// width hides the menu, e.g. scrollX 540 for a 540 px menu.
				post(new Runnable() {
					@Override
					public void run() {
						scrollTo(mMenu.getLayoutParams().width, 0);
					}
				});
			}
		});
	}

	public void clickMenuBtn() {
		menuOut = !menuOut;
		// Scroll 0 shows the menu; scrolling back to the menu width hides it.
		smoothScrollTo(menuOut ? 0 : mMenu.getLayoutParams().width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never steals touches from the children; they see every event first.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only clickMenuBtn moves the menu. SlidingLayout hands over the touches: with the menu
		// out, a tap on the visible content closes it; with it in, a touch at the left edge opens it.
		boolean mine = menuOut ? ev.getX() > mMenu.getLayoutParams().width - getScrollX() : ev.getX() < 20;
		// Only ACTION_UP toggles. For example, with a 540 px menu out at scroll 0, a release at x
		// 600 closes it, and with the menu in, a release at x 10 opens it.
		if (mine && ev.getAction() == MotionEvent.ACTION_UP) {
			clickMenuBtn();
		}
		return mine;
	}
}
