package com.dalviria.widget;

import android.app.FragmentManager;

/**
 * Pages of platform fragments, kept in memory once created.
 */
public abstract class FragmentPagerAdapter extends androidx.legacy.app.FragmentPagerAdapter {
    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
