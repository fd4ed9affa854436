/*
 * A channel tab made of a text label and a red dot, inflated from reddot_view, that implements the
 * INewsChannelTab contract. When the red dot is visible, it changes the padding values the tab
 * reports for the indicator line. A stored mask flag applies a darkening filter to the label's
 * compound drawables. showText, showImage, showGif and setCompoundDrawables all reapply this flag.
 */
package com.dalviria.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalviria.R;

public class RedDotTab extends LinearLayout implements BaseNewsChannelLayout.INewsChannelTab {

    /**
     * A 4x5 ColorMatrix that subtracts 80 from red, green and blue and leaves alpha unchanged. For
     * example, a channel value of 200 becomes 120, and 50 clamps to 0.
     */
    public static final float[] IMAGE_DARK_MODE = {
            1, 0, 0, 0, -80,
            0, 1, 0, 0, -80,
            0, 0, 1, 0, -80,
            0, 0, 0, 1, 0};
    private TextView mTextView;
    private View mRedDot;
    private boolean mIsShowing;
    private boolean mShowMask;
    
    public RedDotTab(Context context) {
        super(context);
        initViews();
    }

    public RedDotTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RedDotTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor calls this. The layout must contain both ids, or the fields stay null and
     * later calls throw.
     */
    private void initViews() {
        inflate(getContext(), R.layout.reddot_view, this);
        mTextView = findViewById(R.id.reddot_text_view);
        mRedDot = findViewById(R.id.reddot);
    }

    @Override
    public TextView getTextView() {
        return mTextView;
    }

    /**
     * Returns 0 unless the dot is visible in a right-to-left layout, where it returns the dot's
     * width plus its start margin.
     */
    @Override
    public int getLineReferPaddingLeft() {
        if (mRedDot.getVisibility() == View.VISIBLE) {
            if (!isRTL()) {
                return 0;
            } else {
                ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) mRedDot.getLayoutParams());
                return mRedDot.getWidth() + layoutParams.getMarginStart();
            }
        } else {
            return 0;
        }
    }

    /**
     * When the dot is visible in a left-to-right layout, returns the negative of the dot's width
     * plus its start margin. For example, a 12 px dot with a 4 px margin gives -16.
     */
    @Override
    public int getLineReferPaddingRight() {
        if (mRedDot.getVisibility() == View.VISIBLE) {
            if (!isRTL()) {
                ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) mRedDot.getLayoutParams());
                return -mRedDot.getWidth() - layoutParams.getMarginStart();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public void onShow(boolean isShowing) {
        mIsShowing = isShowing;
    }

    public void showText() {
        mTextView.setVisibility(VISIBLE);
        showMask(mShowMask);
    }

    public void showImage() {
        mTextView.setVisibility(GONE);
        showMask(mShowMask);
    }

    public void showGif() {
        mTextView.setVisibility(GONE);
        showMask(mShowMask);
    }

    /**
     * The filter is applied only while the text is visible. Otherwise the flag is just stored and
     * applied at the next showText.
     */
    public void showMask(boolean showMask) {
        mShowMask = showMask;

        if (mTextView.getVisibility() == VISIBLE) {
            for (Drawable drawable : mTextView.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(getColorFilter());
                }
            }
        }
    }

    /**
     * Builds a new filter object on each call; null removes any previous filter.
     */
    private ColorFilter getColorFilter() {
        return mShowMask ? new ColorMatrixColorFilter(new ColorMatrix(IMAGE_DARK_MODE)) : null;
    }

    /**
     * showText runs first so the stored mask is applied to the visible label.
     */
    public void setText(String text) {
        showText();
        mTextView.setText(text);
    }

    /**
     * The filter belongs to each drawable object, so newly set drawables need the mask reapplied.
     */
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        mTextView.setCompoundDrawables(left, top, right, bottom);
        showMask(mShowMask);
    }

    public void setImage(Drawable drawable) {
        //FIXME 目前不做任何处理
        showImage();
    }

    public void setCompoundDrawablePadding(int padding) {
        mTextView.setCompoundDrawablePadding(padding);
    }

    /**
     * GONE, rather than INVISIBLE, means a hidden dot takes no space, and both padding getters
     * return 0.
     */
    public void setShouldShowRedDot(boolean shouldShowRedDot) {
        mRedDot.setVisibility(shouldShowRedDot ? View.VISIBLE : View.GONE);
    }

    private boolean isRTL() {
        return false;
    }

    @Override
    public View getCustomView() {
        return this;
    }
}
