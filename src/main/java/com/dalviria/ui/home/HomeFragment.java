/*
 * Builds the home screen: a swipeable news pager tied to a channel tab strip, a locate button, a
 * popup menu with policy links and a city switcher, and a search field. onCreateView wires every
 * view and creates mAdapter. From then on, mAdapter is driven by tab selection, the locate button,
 * onResume, onDestroy and the permission callbacks that outside callers forward here. The city
 * label shows the shared DalviRiaApplication.sCurrentCity at creation and again on each
 * updateCityName call.
 */
package com.dalviria.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dalviria.DalviRiaApplication;
import com.dalviria.R;
import com.dalviria.adapter.CityAdapter;
import com.dalviria.adapter.NewsFlowPagerAdapter;
import com.dalviria.privacy.PrivacyHelper;
import com.dalviria.utils.CityUtils;
import com.dalviria.utils.ContextUtils;
import com.dalviria.utils.IntentUtils;
import com.dalviria.utils.ReportUtils;
import com.dalviria.utils.ScreenUtil;
import com.dalviria.view.BaseNewsChannelLayout;
import com.dalviria.view.CloudControlNewsChannelLayout;
import com.dalviria.view.InterceptScrollViewPager;

public class HomeFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {
    private HomeViewModel homeViewModel;

    private NewsFlowPagerAdapter mAdapter;

    private TextView mSearchInputTextView;

    private InterceptScrollViewPager mViewPager;
    private CloudControlNewsChannelLayout mNewsChannelLayout;
    private ImageView mLocate;
    private ImageView mPrivacy;
    private PopupMenu mPopupMenu;
    private TextView mCityName;

    /**
     * Bridges the channel strip and the pager: a tab click scrolls the pager to that index with
     * animation, and only pages 0 and 1 react to selection. Page 0 calls mAdapter.start() and
     * shows the locate button; page 1 refreshes the query history and hides the button with
     * INVISIBLE, which keeps its layout space so the bar does not shift.
     */
    private final BaseNewsChannelLayout.TabChangeListener mTabChangeListener =
            new BaseNewsChannelLayout.TabChangeListener() {
                public void onTabClick(int index) {
                    mViewPager.setCurrentItem(index, true);
                }

                public void onPageScrolled(
                        int position, float positionOffset, int positionOffsetPixels) {}

                public void onPageScrollStateChanged(int state) {}

                public void onPageSelected(int position) {
                    if (position == 0) {
                        mAdapter.start();
                        mLocate.setVisibility(View.VISIBLE);
                    }
                    if (position == 1) {
                        mAdapter.updateQueryHistory();
                        mLocate.setVisibility(View.INVISIBLE);
                    }

                }
            };

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);


        root.findViewById(R.id.divider).setBackgroundResource(R.drawable.web_feed_divider);

        mCityName = root.findViewById(R.id.city_name);
        // sCurrentCity can be null before any city is chosen; the label then keeps the text from
        // the layout.
        if (DalviRiaApplication.sCurrentCity != null) {
            mCityName.setText(DalviRiaApplication.sCurrentCity.cityName);
        }
        mViewPager = root.findViewById(R.id.vp_news);
        mNewsChannelLayout = root.findViewById(R.id.layout_news_channel);
        mViewPager.setVisibility(View.VISIBLE);

        mLocate = root.findViewById(R.id.locate);
        mLocate.setOnClickListener((View view) -> {
            // mAdapter is only assigned further down this method, so the check skips start() while
            // it is still null.
            if (mAdapter != null) {
                /* 定位功能 */
                mAdapter.start();
            }


        });

        mPrivacy = root.findViewById(R.id.privacy);
        mPopupMenu = new PopupMenu(getContext(), mPrivacy);
        mPopupMenu.getMenuInflater().inflate(R.menu.privacy_agreement_menu, mPopupMenu.getMenu());
        // Returning true marks every menu click as handled, including items that none of the
        // branches match.
        mPopupMenu.setOnMenuItemClickListener((MenuItem menuItem) -> {
            int menuId = menuItem.getItemId();
            if (menuId == R.id.menu_privacy) {
                PrivacyHelper.openUrl(getContext(), PrivacyHelper.getPolicyUrl());
            }

            if (menuId == R.id.menu_agreement) {
                PrivacyHelper.openUrl(getContext(), PrivacyHelper.getAgreementUrl());
            }

            if (menuId == R.id.menu_change_city) {
                // The popup comes back with its close button and dismiss handling already set;
                // here it gets its title and a CityAdapter over the shared city list, which also
                // receives the popup and the city label, then opens anchored to the activity's
                // decor view.
                PopupWindow popupWindow = createCitySelectPopup(getActivity());
                TextView title = popupWindow.getContentView().findViewById(R.id.title);
                title.setText(R.string.change_city);
                ListView changeCityList = popupWindow.getContentView().findViewById(R.id.city_list);
                CityAdapter adapter =
                        new CityAdapter(ContextUtils.getApplicationContext(), CityUtils.sCityList, popupWindow, mCityName);
                changeCityList.setAdapter(adapter);
                popupWindow.showAsDropDown(getActivity().getWindow().getDecorView());
            }

            return true;
        });

        mPrivacy.setOnClickListener(v -> {
            mPopupMenu.show();
        });

        mAdapter = new NewsFlowPagerAdapter(getActivity(), this);
        mViewPager.setAdapter(mAdapter);
        // Any earlier listener is removed before the pager is bound and set to page 0, and
        // mTabChangeListener is attached only after setViewPagerAndExtraAdapter, so it is not
        // attached while those setup calls run.
        if (mNewsChannelLayout.getTabChangeListener() != null) {
            mNewsChannelLayout.setTabChangeListener(null);
        }
        mViewPager.setCurrentItem(0);
        mNewsChannelLayout.setViewPagerAndExtraAdapter(
                mViewPager, mAdapter, 0);
        mNewsChannelLayout.setTabChangeListener(mTabChangeListener);


        mSearchInputTextView = root.findViewById(R.id.ytm_search_result_words);
        mSearchInputTextView.setOnClickListener(this);

        ImageView searchImage = root.findViewById(R.id.ytm_search_result_btn);
        searchImage.setImageResource(R.drawable.ic_ytb_search);

        return root;
    }

    /**
     * Builds the city picker as a focusable popup that matches its parent in both directions; the
     * view is inflated with no parent, so its root layout params are not applied. The close icon
     * dismisses it, the content is laid out left to right, and the height is capped at the screen
     * height from ScreenUtil.
     */
    private static PopupWindow createCitySelectPopup(Activity activity) {
        ScreenUtil.getScreenWidth(activity);
        int height = ScreenUtil.getScreenHeight(activity);
        View changeCityPopup =
                LayoutInflater.from(activity).inflate(R.layout.change_city_popup, null);

        PopupWindow popupWindow = new PopupWindow(changeCityPopup, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);


        ImageView close = changeCityPopup.findViewById(R.id.back_view);
        close.setOnClickListener(v -> popupWindow.dismiss());

        popupWindow.getContentView().measure(0, 0);
        popupWindow.getContentView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        if (popupWindow.getHeight() > height) {
            popupWindow.setHeight(height);
        }

        // On dismiss the activity window's alpha goes back to 1.0, so the screen is fully opaque
        // again whatever dimming was applied while the popup was open.
        popupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.alpha = 1.0f;
            activity.getWindow().setAttributes(layoutParams);
        });
        return popupWindow;
    }

    /**
     * Called from outside after the current city changes; with no current city the label keeps its
     * previous text.
     */
    public void updateCityName() {
        if (DalviRiaApplication.sCurrentCity != null) {
            mCityName.setText(DalviRiaApplication.sCurrentCity.cityName);
        }
    }

    /**
     * Returning false leaves every touch unconsumed, so the touched view still handles it as
     * usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the search text is handled: it opens the search screen with an empty line and,
        // because the station is empty, no currentStation extra, then records the search-from-home
        // event.
        if (v == mSearchInputTextView) {
            IntentUtils.queryLine(
                    getActivity(), "", "" );
            ReportUtils.report(ReportUtils.SEARCH_FROM_HOME_PAGE);
        }
    }

    /**
     * A fragment with no attached activity counts as finishing, so callers treat detached and
     * finishing the same way.
     */
    private boolean isActivityFinishing() {
        boolean ret = true;
        boolean isActivityNull = (getActivity() == null);

        if (!isActivityNull) {
            ret = getActivity().isFinishing();
        }

        return ret;
    }

    /**
     * Permission results are forwarded to the adapter; the null check covers a call before
     * onCreateView has created it.
     */
    public void onPermissionGrant() {
        if (mAdapter != null) {
            mAdapter.onPermissionGrant();
        }
    }

    public void onPermissionDeny() {
        if (mAdapter != null) {
            mAdapter.onPermissionDeny();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location when the fragment is destroyed.
        if (mAdapter != null) {
            /* 定位功能 */
            mAdapter.stop();
        }
    }

    class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            if (isActivityFinishing()) {
            }
        }
    }
}
