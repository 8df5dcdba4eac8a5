/*
 * Builds the first-run guide in code: one full-size image page and one dot per drawable in PAGES,
 * shown in a ViewPager whose adapter adds and removes the prebuilt views. The last page is wrapped
 * with a start button. Selecting a page redraws the dots so only the current one is highlighted.
 * The button saves the first-run flag before starting the main screen and closing the guide.
 */
package com.selnolix.tvbutlerforphone.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.FrameLayout;

import com.selnolix.tvbutlerforphone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The first-run guide: five pages with a dot for each. The last page's button ends the first run
 * (isFirst=false in the preferences "isFirst") and opens the main screen.
 */
public class Help_GuideActivity extends Activity {

	private static final int[] PAGES = { R.drawable.help_guide_1, R.drawable.help_guide_2,
			R.drawable.help_guide_3, R.drawable.help_guide_4, R.drawable.help_guide_5 };
	private List<View> mPageViews = new ArrayList<View>();
	private ImageView[] mDots = new ImageView[PAGES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_guide_act);
		ViewGroup dots = (ViewGroup) findViewById(R.id.viewGroup);
		for (int i = 0; i < PAGES.length; i++) {
			ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(PAGES[i]);
			mPageViews.add(page);
			mDots[i] = new ImageView(this);
			mDots[i].setPadding(6, 0, 6, 0);
			dots.addView(mDots[i]);
		}
		FrameLayout last = new FrameLayout(this);
		// The last image moves into a frame with the button laid over its bottom center, and the
		// frame then replaces it in mPageViews, so the image has only one parent.
		last.addView(mPageViews.get(PAGES.length - 1));
		Button go = new Button(this);
		go.setText("开始使用");
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = getSharedPreferences("isFirst", MODE_PRIVATE).edit();
				editor.putBoolean("isFirst", false);
				// commit writes the flag synchronously before the main screen starts.
				editor.commit();
				startActivity(new Intent(Help_GuideActivity.this, MainActivity.class));
				// Finished so that back from the main screen does not return to the guide.
				finish();
			}
		});
		last.addView(go, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mPageViews.set(PAGES.length - 1, last);
		// Marks the first dot before any page change event arrives.
		showDot(0);

		ViewPager pager = (ViewPager) findViewById(R.id.guidePages);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mPageViews.get(position));
				return mPageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the page so the same view can be added again when the pager comes back
				// to it.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	private void showDot(int position) {
		for (int i = 0; i < mDots.length; i++) {
			mDots[i].setImageResource(i == position ? R.drawable.bg_page_indicator_f
					: R.drawable.bg_page_indicator);
		}
	}
}
