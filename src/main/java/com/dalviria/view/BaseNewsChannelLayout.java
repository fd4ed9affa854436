/*
 * Builds a row of equal-width tabs, one per page of a ViewPager's adapter, and keeps the selected
 * tab in step with the pager. setViewPagerAndExtraAdapter must be called after the pager has its
 * adapter; it rebuilds every tab and registers this layout as the pager's page listener. A tab
 * click notifies the TabChangeListener, then the subclass through handleTabSelected. A page
 * selection marks the tabs and has the subclass restyle each one. The action listener of type T is
 * handed unchanged to every subclass hook.
 */
package com.dalviria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip over a ViewPager: one tab per page, built by the subclass. Tab clicks and the pager's
 * callbacks reach the TabChangeListener.
 */
public abstract class BaseNewsChannelLayout<T> extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * What createCustomTab returns; only getCustomView is used here, as the view added to the row.
     */
    public interface INewsChannelTab {
        TextView getTextView();

        int getLineReferPaddingLeft();

        int getLineReferPaddingRight();

        void onShow(boolean isShowing);

        View getCustomView();
    }

    public interface TabChangeListener {
        void onTabClick(int index);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);

        void onPageSelected(int position);
    }

    protected boolean mIsNightMode;
    /**
     * Non-zero lets the listener's selected text colour override the tab's own.
     */
    protected int tabTextSelectedColorState;

    private ViewPager mViewPager;
    private T mActionListener;
    private TabChangeListener mTabChangeListener;

    public BaseNewsChannelLayout(Context context) {
        super(context);
    }

    public BaseNewsChannelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseNewsChannelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called for each adapter position in turn, from 0, each time the row is rebuilt.
     */
    protected abstract INewsChannelTab createCustomTab(PagerAdapter pagerAdapter, T actionListener, int position);

    /**
     * Called for every tab on each selection change, after its selected flag is set, so a style
     * can read isSelected.
     */
    protected abstract void updateCustomTabStyle(View customView, T actionListener, int position, int currentItem);

    protected abstract void handleTabSelected(T actionListener, int position);

    public TabChangeListener getTabChangeListener() {
        return mTabChangeListener;
    }

    public void setTabChangeListener(TabChangeListener listener) {
        mTabChangeListener = listener;
    }

    public void setViewPagerAndExtraAdapter(ViewPager viewPager, T actionListener, int currentItem) {
        // Unregistering from the previous pager keeps its page events from restyling the new tabs.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mActionListener = actionListener;
        removeAllViews();
        // The pager must already have an adapter, or getCount throws on null.
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            View tab = createCustomTab(pagerAdapter, actionListener, i).getCustomView();
            // A final copy of the loop index for the lambda, so the third tab always reports index
            // 2.
            final int index = i;
            tab.setOnClickListener(v -> {
                if (mTabChangeListener != null) {
                    mTabChangeListener.onTabClick(index);
                }
                handleTabSelected(mActionListener, index);
            });
            // Width 0 with weight 1 splits the row evenly: four tabs in a 400-pixel row get 100
            // pixels each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(this);
        // Marks currentItem right away rather than waiting for a page callback. It should match
        // the pager's current item, since only a later selection corrects it.
        updateTabs(currentItem);
    }

    private void updateTabs(int currentItem) {
        for (int i = 0; i < getChildCount(); i++) {
            // One tab is selected when currentItem is in range; an index out of range leaves none
            // selected.
            getChildAt(i).setSelected(i == currentItem);
            updateCustomTabStyle(getChildAt(i), mActionListener, i, currentItem);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mTabChangeListener != null) {
            mTabChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateTabs(position);
        if (mTabChangeListener != null) {
            mTabChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mTabChangeListener != null) {
            mTabChangeListener.onPageScrollStateChanged(state);
        }
    }
}
