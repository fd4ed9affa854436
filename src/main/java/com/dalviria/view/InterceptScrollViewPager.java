/*
 * A ViewPager whose swipe paging is controlled by a flag. The flag starts false, so touch
 * interception stays off until setAvailableScrollX(true) is called.
 */
package com.dalviria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 带有一个开关:是否允许水平滚动的ViewPager
 */
public class InterceptScrollViewPager extends ViewPager {
    private boolean mAvailableScrollX;

    public InterceptScrollViewPager(Context context) {
        this(context, null);
    }

    public InterceptScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Short-circuiting means the pager's own interception is skipped while the flag is
            // off. An IllegalArgumentException from it is swallowed and reported as no
            // interception.
            return mAvailableScrollX && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setAvailableScrollX(boolean availableScrollX) {
        mAvailableScrollX = availableScrollX;
    }
}
