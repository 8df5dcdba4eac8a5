/*
 * Extends TabHost so that switching tabs can slide the old content out and the new content in.
 * addTab counts tabs and records each tab's insertion index under its tag. setCurrentTab uses that
 * count to treat a jump between the last and first tab as a one-step move in the wrapping
 * direction. The four animations are loaded in the constructor, and sliding stays off until
 * setAnimationEnable(true) is called.
 */
package com.selnolix.tvbutlerforphone.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.selnolix.tvbutlerforphone.R;

import java.util.HashMap;

public class AnimTabHost extends TabHost {
    /**
     * Counts addTab calls; mTabCount - 1 is taken as the last index when checking for wraparound.
     */
    private int mTabCount;
    private boolean mIsOpenAnimation;

    /**
     * Maps a tag to its insertion index; a repeated tag is overwritten and then points at the
     * later tab.
     */
    private HashMap<String, Integer> tagMap = new HashMap<String, Integer>();

    // ----------动画 begin------------------
    private Animation mAniLeftIn;
    private Animation mAniLeftOut;
    private Animation mAniRightIn;
    private Animation mAniRightOut;

    // ----------动画 end------------------

    // --------public method begin-----------
    public AnimTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAnimations(context);
    }

    @Override
    public void setCurrentTab(int index) {
        // Read before super.setCurrentTab so that both the out and the in animation compare
        // against the tab being left.
        int mCurrentTabID = this.getCurrentTab();
        if (this.getCurrentView() != null && mIsOpenAnimation) {
            // 开始离开View的动画
            if (mCurrentTabID == mTabCount - 1 && index == 0) {
                this.getCurrentView().startAnimation(mAniLeftOut);
            } else if (mCurrentTabID == 0 && index == mTabCount - 1) {
                this.getCurrentView().startAnimation(mAniRightOut);
            } else if (index > mCurrentTabID) {
                this.getCurrentView().startAnimation(mAniLeftOut);
            } else if (index < mCurrentTabID) {
                this.getCurrentView().startAnimation(mAniRightOut);
            }
        }
        // After this call getCurrentView returns the newly selected tab's content, which gets the
        // in animation.
        super.setCurrentTab(index);

        if (this.mIsOpenAnimation) {
            // 开始将进入View的动画
            if (mCurrentTabID == mTabCount - 1 && index == 0) {
                this.getCurrentView().startAnimation(mAniLeftIn);
            } else if (mCurrentTabID == 0 && index == mTabCount - 1) {
                this.getCurrentView().startAnimation(mAniRightIn);
            } else if (index > mCurrentTabID) {
                this.getCurrentView().startAnimation(mAniLeftIn);
            } else if (index < mCurrentTabID) {
                this.getCurrentView().startAnimation(mAniRightIn);
            }
        }
    }

    public void setAnimationEnable(boolean animationEnable) {
        this.mIsOpenAnimation = animationEnable;
    }

    public int getTabCount() {
        return this.mTabCount;
    }

    @Override
    public void addTab(TabSpec tabSpec) {
        super.addTab(tabSpec);
        // Stored before the increment, so the first tab maps to 0.
        tagMap.put(tabSpec.getTag(), mTabCount);
        mTabCount++;
    }

    public View getTabByTag(String tag) {
        // An unknown tag makes the map return null, and the unboxing throws NullPointerException.
        // The view returned is the tab widget's indicator, not the tab content.
        int index = tagMap.get(tag).intValue();
        return this.getTabWidget().getChildAt(index);
    }

    // ---------private method begin---------

    private void loadAnimations(Context context) {
        if (mAniLeftIn == null) {
            mAniLeftIn = AnimationUtils.loadAnimation(context,
                    R.anim.push_left_in);
        }
        if (mAniLeftOut == null) {
            mAniLeftOut = AnimationUtils.loadAnimation(context,
                    R.anim.push_left_out);
        }
        if (mAniRightIn == null) {
            mAniRightIn = AnimationUtils.loadAnimation(context,
                    R.anim.push_right_in);
        }
        if (mAniRightOut == null) {
            mAniRightOut = AnimationUtils.loadAnimation(context,
                    R.anim.push_right_out);
        }
        mIsOpenAnimation = false;
    }
}
