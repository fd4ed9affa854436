/*
 * Renders one guide page. It reads its position from the arguments and fills the title, the intro
 * and a square image from resource arrays indexed by that position. On the last page it also adds
 * the start button and a privacy message. The message is HTML whose links are replaced so that
 * taps open through PrivacyHelper.openUrl instead of the default URL handling. Start clears the
 * privacy-alert preference and lets the hosting UserGuideActivity go to the main screen.
 */
package com.dalviria.privacy;

import android.app.Fragment;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalviria.R;
import com.dalviria.utils.DeviceUtils;
import com.dalviria.utils.PreferenceHelper;

public class UserGuideFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_POSITION = "position";
    private static final float IMG_HEIGHT_WIDTH_RATIO = 1.0f;

    private int mPosition;
    private UserGuideActivity mActivity;

    /**
     * The position goes into the arguments bundle rather than a field, so the framework can
     * restore it when it recreates the fragment.
     */
    public static UserGuideFragment newInstance(int position) {
        UserGuideFragment fragment = new UserGuideFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be UserGuideActivity, and any other host throws
        // ClassCastException. A missing key falls back to page 0.
        mActivity = (UserGuideActivity) getActivity();
        mPosition = getArguments().getInt(ARG_POSITION, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.userguide_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View root) {
        Resources res = getResources();
        // Each string array needs at least PAGE_COUNT entries, or indexing by mPosition throws.
        String[] array = res.getStringArray(R.array.userguide_title_arr);
        TextView title = root.findViewById(R.id.title);
        title.setText(array[mPosition]);
        array = res.getStringArray(R.array.userguide_intro_arr);
        TextView intro = root.findViewById(R.id.intro);
        intro.setText(array[mPosition]);
        TypedArray ta = res.obtainTypedArray(R.array.userguide_imgs);
        ImageView img = root.findViewById(R.id.img);
        ViewGroup.LayoutParams lp = img.getLayoutParams();
        // The image spans the screen width minus the padding on both sides and is square, so a
        // 1080px screen with 24px padding gives 1032 by 1032.
        lp.width = DeviceUtils.getScreenWidth(mActivity) - getResources().getDimensionPixelSize(R.dimen.user_guide_img_padding) * 2;
        lp.height= (int) (lp.width * IMG_HEIGHT_WIDTH_RATIO);
        // guide1 is the fallback when the typed array has no resource at this index; recycle
        // releases the array once the id is read.
        img.setImageResource(ta.getResourceId(mPosition, R.drawable.guide1));
        ta.recycle();

        // Only the last page, index 2, gets the start button and the privacy text.
        if (mPosition == (UserGuideActivity.PAGE_COUNT - 1)) {
            View bottomPanel = root.findViewById(R.id.bottom_panel);
            bottomPanel.setVisibility(View.VISIBLE);
            View start = bottomPanel.findViewById(R.id.start);
            start.setOnClickListener(this);
            initPrivacyText(root);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start) {
            // The privacy flag is cleared first, then gotoMainPage clears the guide flag and
            // finishes the activity; report still runs afterwards.
            PreferenceHelper.getInstance().setNeedShowPrivacyAlert(false);
            mActivity.gotoMainPage();
            mActivity.report("click_start");
        }
    }


    private void initPrivacyText(View container) {
        TextView privacyText = container.findViewById(R.id.privacy_text);
        privacyText.setVisibility(View.VISIBLE);
        // The agreement URL is passed as the first format argument and the policy URL as the
        // second.
        String privacyMessageText = getString(R.string.userguide_privacy_message,
                PrivacyHelper.getAgreementUrl(), PrivacyHelper.getPolicyUrl());
        // A transparent highlight avoids a colored flash on tap, and the movement method is what
        // delivers taps to the spans.
        privacyText.setHighlightColor(Color.TRANSPARENT);
        privacyText.setText(getClickableHtml(privacyMessageText));
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private CharSequence getClickableHtml(String htmlText) {
        // Parsed HTML is copied into a builder so that spans can be removed and added on it.
        Spanned spannedHtml = Html.fromHtml(htmlText);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
            final URLSpan urlSpan) {
        // The bounds are read before removeSpan, because the builder reports -1 for a span once it
        // has been removed.
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyHelper.openUrl(mActivity, urlSpan.getURL());
            }

            // Delegates to the default link styling, which keeps the link color and the underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        // The parsed URLSpan is dropped because its default onClick opens the URL through an
        // external view intent.
        clickableHtmlBuilder.removeSpan(urlSpan);
        URLSpan newUrlSpan = new URLSpan(urlSpan.getURL()) {
            public void onClick(View widget) {
                PrivacyHelper.openUrl(mActivity, getURL());
            }
        };
        // Both spans cover the same range and open the same URL through PrivacyHelper.openUrl, so
        // a tap opens the page the same way whichever span the movement method picks.
        // INCLUSIVE_EXCLUSIVE extends a span over text inserted at its start but not at its end.
        clickableHtmlBuilder.setSpan(newUrlSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        clickableHtmlBuilder.setSpan(clickableSpan, start, end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
}
