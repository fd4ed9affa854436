/*
 * Draws one dot per page and marks the dot of the given page selected, so the dot drawable can
 * show a different look for the current page.
 */
package com.dalviria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalviria.R;
import com.dalviria.utils.DeviceUtils;

/**
 * One dot per guide page; the dot of the current page is selected.
 */
public class GuideIndicator extends LinearLayout {
    public GuideIndicator(Context context) {
        super(context);
    }

    public GuideIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initIndicator(int count) {
        removeAllViews();
        int size = DeviceUtils.dipsToIntPixels(8, getContext());
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.guide_indicator_dot);
            LayoutParams lp = new LayoutParams(size, size);
            // Half the dot size on each side leaves one full dot of space between neighbours: 8
            // dips apart.
            lp.leftMargin = lp.rightMargin = size / 2;
            addView(dot, lp);
        }
        // Starts on the first dot; a count of 0 leaves nothing selected.
        setChildSelected(0);
    }

    public void setChildSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
