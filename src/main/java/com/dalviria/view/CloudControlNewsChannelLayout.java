/*
 * A news-channel tab strip that builds each tab as a RedDotTab and styles it from an optional
 * CloudControlActionListener, which supplies per-position style, red-dot state, selection
 * callbacks and selected text colors. The overridden hooks createCustomTab, updateCustomTabStyle
 * and handleTabSelected each fall back to defaults when the listener is null: style 1, no red dot
 * and no color override. The class also builds a slide animation that moves the strip up out of
 * view or back down into place, and it hides or shows the parent view around that movement.
 */
package com.dalviria.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;

import androidx.viewpager.widget.PagerAdapter;

/**
 * 云控文章频道使用的TabLayout
 */
public class CloudControlNewsChannelLayout extends BaseNewsChannelLayout<CloudControlNewsChannelLayout.CloudControlActionListener> {

    public CloudControlNewsChannelLayout(Context context) {
        super(context);
    }

    public CloudControlNewsChannelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudControlNewsChannelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected INewsChannelTab createCustomTab(PagerAdapter pagerAdapter, CloudControlActionListener actionListener, int position) {
        // The adapter must return a non-null title for every position, or toString throws.
        String text = pagerAdapter.getPageTitle(position).toString();
        // These defaults stand when no listener is set.
        int channelStyle = 1;
        String iconUrl = "";
        boolean shouldShowRedDot = false;

        if (actionListener != null) {
            channelStyle = actionListener.getChannelStyle(position);
            iconUrl = actionListener.getIconUrl(position);
            shouldShowRedDot = actionListener.shouldShowRedDot(position);
        }

        return buildTab(channelStyle, text, iconUrl, shouldShowRedDot);
    }

    @Override
    protected void updateCustomTabStyle(View customView, CloudControlActionListener actionListener, int position, int currentItem) {
        String selectedTextColor = null;
        String selectedTextColorNightMode = null;

        if (actionListener != null) {
            selectedTextColor = actionListener.getSelectedTextColor(position);
            selectedTextColorNightMode = actionListener.getSelectedTextColorNightMode(position);
        }

        // The cast needs customView to be a RedDotTab, like the ones buildTab creates; any other
        // view throws ClassCastException.
        RedDotTab tab = (RedDotTab) customView;
        boolean shouldShowRedDot = actionListener != null && actionListener.shouldShowRedDot(position);
        tab.setShouldShowRedDot(shouldShowRedDot);
        // Night mode darkens the tab's compound drawables through the mask; passing false removes
        // the filter.
        tab.showMask(mIsNightMode);

        // The color override applies only to the current item, and only when
        // tabTextSelectedColorState is nonzero. Night mode picks the night string. Null or empty
        // strings are skipped. An unparsable string makes Color.parseColor throw
        // IllegalArgumentException, which is caught, so the text keeps its existing color.
        if (tabTextSelectedColorState != 0 && position == currentItem) {
            if (mIsNightMode) {
                if (!TextUtils.isEmpty(selectedTextColorNightMode)) {
                    try {
                        tab.getTextView().setTextColor(Color.parseColor(selectedTextColorNightMode));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (!TextUtils.isEmpty(selectedTextColor)) {
                    try {
                        tab.getTextView().setTextColor(Color.parseColor(selectedTextColor));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void handleTabSelected(CloudControlActionListener actionListener, int position) {
        if (actionListener != null) {
            // Selection is only forwarded; without a listener nothing happens.
            actionListener.onRedDotChannelClicked(position);
        }
    }

    /**
     * Creates the tab with the given text and shows the red dot only when requested.
     */
    private RedDotTab buildTab(int channelStyle, String text, String iconUrl, boolean shouldShowRedDot) {
        RedDotTab tab = new RedDotTab(getContext());
        tab.setText(text);
        tab.setShouldShowRedDot(shouldShowRedDot);
        return tab;
    }

    /**
     * The height is read once, when the animator is created. For a height of 120, hiding runs from
     * 0 to -120 and showing runs from -120 to 0, linearly over 200 ms. The caller must start the
     * returned animator. The layout params must be MarginLayoutParams.
     */
    public Animator getChannelViewAnimator(boolean isAnimateToHide) {
        int height = getHeight();
        ValueAnimator channelAnim = ValueAnimator.ofInt();
        channelAnim.setDuration(200L);

        if (isAnimateToHide) {
            channelAnim.setIntValues(0, -height);
        } else {
            channelAnim.setIntValues(-height, 0);
        }

        channelAnim.setInterpolator(new LinearInterpolator());
        // On each frame, topMargin and translationY are both set to the same animated value.
        channelAnim.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            layoutParams.topMargin = value;
            setLayoutParams(layoutParams);
            setTranslationY(value);
        });

        channelAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // When showing, the parent is made visible before the first frame so the strip can
                // slide in.
                if (!isAnimateToHide) {
                    setParentVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The end of a show clears the translation. The end of a hide collapses the parent
                // with GONE.
                if (!isAnimateToHide) {
                    setTranslationY(0);
                } else {
                    setParentVisibility(View.GONE);
                }
            }
        });

        return channelAnim;
    }

    /**
     * 复位频道条的动画相关状态
     */
    public void resetChannelViewAnim() {
        setParentVisibility(View.VISIBLE);

        // Restores the resting state a hide animation leaves behind: zero top margin and zero
        // translation.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.topMargin = 0;
        setLayoutParams(layoutParams);
        setTranslationY(0);
    }

    /**
     * Changes the parent container, not this view. It does nothing while the view is detached, and
     * the cast requires the parent to be a ViewGroup.
     */
    public void setParentVisibility(int visibility) {
        ViewParent viewParent = getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).setVisibility(visibility);
        }
    }

    /**
     * Per-position data for tabs. Color strings must be in a form Color.parseColor accepts, such
     * as "#RRGGBB".
     */
    public interface CloudControlActionListener {
        int getChannelStyle(int position);

        String getIconUrl(int position);

        boolean shouldShowRedDot(int position);

        void onRedDotChannelClicked(int position);

        public String getSelectedTextColor(int position);

        public String getSelectedTextColorNightMode(int position);
    }

}
