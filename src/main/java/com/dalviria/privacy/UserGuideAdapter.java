/*
 * Pager adapter that serves PAGE_COUNT guide pages, building each one as a UserGuideFragment that
 * receives its position.
 */
package com.dalviria.privacy;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dalviria.widget.FragmentPagerAdapter;

public class UserGuideAdapter extends FragmentPagerAdapter {
    public UserGuideAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment for each request; its position index selects the page's texts and
        // image.
        return UserGuideFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return UserGuideActivity.PAGE_COUNT;
    }
}
