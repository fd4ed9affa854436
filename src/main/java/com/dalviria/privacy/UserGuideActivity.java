/*
 * Full-screen first-run guide of PAGE_COUNT pages in a ViewPager, with a page indicator and a skip
 * button. Changing pages moves the indicator and hides skip on the last page. Skip and the back
 * key share onSkipOrBack. When no privacy alert is pending, the guide ends and the main screen
 * opens. Otherwise the user is sent to the last page, where the fragment shows the privacy text
 * and the start button, and a second press there closes the activity. Resume and pause are
 * forwarded to two analytics agents.
 */
package com.dalviria.privacy;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalviria.R;
import com.dalviria.utils.PreferenceHelper;
import com.dalviria.widget.GuideIndicator;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserGuideActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int PAGE_COUNT = 3;

    private ViewPager mViewPager;
    private UserGuideAdapter mUserGuideAdapter;
    private GuideIndicator mIndicator;
    private View mSkipView;

    private ArrayList<String> mReportPageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before the content view is inflated. The action bar is
        // dereferenced without a check, so the activity theme must supply one or hide() throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.userguide_activity);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // initView ends by calling initIndicator, which needs the adapter already set because the
        // indicator is sized from its count of 3.
        initReportPageList();
        initView();
        report("show");
    }

    private void initReportPageList() {
        mReportPageList.add("video_downloader");
        mReportPageList.add("adblock");
    }

    private void initView() {
        mViewPager = findViewById(R.id.viewpager);
        mUserGuideAdapter = new UserGuideAdapter(getFragmentManager());
        mViewPager.setAdapter(mUserGuideAdapter);

        mSkipView = findViewById(R.id.skip);
        mSkipView.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // mIndicator is assigned in initIndicator before any page can be selected. With
                // PAGE_COUNT 3, selecting index 2 hides skip, and index 0 or 1 shows it again.
                mIndicator.setChildSelected(position);
                if (position == UserGuideActivity.PAGE_COUNT - 1) {
                    mSkipView.setVisibility(View.GONE);
                } else {
                    mSkipView.setVisibility(View.VISIBLE);
                }
                report("show");
            }
        });
        initIndicator();
    }

    private void initIndicator() {
        mIndicator = findViewById(R.id.indicator);
        mIndicator.initIndicator(mUserGuideAdapter.getCount());

        // Place the indicator just below the first page's top panel once laid out
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes the positioning run once; below API 16 the listener
                // stays registered and runs again on every layout pass.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Only the first child is used. If the pager has no children yet, the margin keeps
                // its layout value, but the indicator is still made visible.
                if (mViewPager.getChildCount() > 0) {
                    View page1 = mViewPager.getChildAt(0);
                    View v = page1.findViewById(R.id.top_panel);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mIndicator.getLayoutParams();
                    // The margin equals the panel's bottom edge within the page, so a panel ending
                    // at 480px gives the indicator a 480px top margin.
                    lp.topMargin = v.getBottom();
                }
                mIndicator.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so it never finishes the activity directly; it follows the same path
        // as skip.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onSkipOrBack("click_back");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.skip) {
            onSkipOrBack("click_skip");
        }
    }

    private void onSkipOrBack(String reportEvent) {
        report(reportEvent);
        // With an alert pending, pressing back on page 0 jumps to page 2, and pressing back on
        // page 2 calls finish, which leaves the guide-page preference set.
        if (!PreferenceHelper.getInstance().isNeedShowPrivacyAlert()) {
            gotoMainPage();
        } else {
            if (mViewPager.getCurrentItem() == UserGuideActivity.PAGE_COUNT - 1) {
                finish();
            } else {
                mViewPager.setCurrentItem(UserGuideActivity.PAGE_COUNT - 1);
            }
        }
    }

    public void gotoMainPage() {
        // The guide flag is cleared before navigating, so checkNeedShowGuide returns false
        // afterwards; PrivacyHelper.gotoMainPage then finishes this activity.
        PreferenceHelper.getInstance().setNeedShowGuidePage(false);
        PrivacyHelper.gotoMainPage(this);
    }

    public void report(String eventId) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so each analytics agent sees a matching session start and end.
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);

   }
}
