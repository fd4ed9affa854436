/*
 * Lets the user pick start and end stations and shows bus routes between them. Tapping either
 * station field swaps the results panel for a search panel, whose suggestion list starts with the
 * saved history and is then refilled as the input text changes. Picking a suggestion, pressing the
 * search key or tapping the input button runs performSearch, which records history, parses any
 * name:lat:lng pick and calls queryRoute. Stations, points and the last route list are mirrored in
 * static NavigationUtils fields, so a recreated view restores them. mIsTypingStart, set by
 * whichever field was tapped, decides which station a search fills.
 */
package com.dalviria.ui.dashboard;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.dalviria.R;
import com.dalviria.adapter.NavResultAdapter;
import com.dalviria.adapter.StationHotwordsAdapter;
import com.dalviria.navigation.NavigationBean;
import com.dalviria.search.LocationHotWordsMapper;
import com.dalviria.search.LocationObservableTransformer;
import com.dalviria.utils.ContextUtils;
import com.dalviria.utils.DeviceUtils;
import com.dalviria.utils.DisplayUtil;
import com.dalviria.utils.NavigationUtils;
import com.dalviria.utils.PreferenceHelper;
import com.dalviria.utils.ReportUtils;
import com.dalviria.view.RxTextView;
import com.dalviria.widget.SearchView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashboardFragment extends Fragment {

    /**
     * Preference key for up to 20 past searches joined with semicolons, newest first.
     */
    public static final String STATION_SEARCH_HISTORY = "station_search_history";

    private DashboardViewModel dashboardViewModel;
    private TextView mReverseButton;
    private TextView mStationStart;
    private TextView mStationEnd;
    private RecyclerView mNavResultRecyclerView;
    private NavResultAdapter mNavResultAdapter;
    private ProgressBar mLoadingView;
    private TextView mQueryRouteFail;
    private LinearLayout mNavResultRoot;
    private LatLonPoint mStationStartPoint;
    private LatLonPoint mStationEndPoint;
    /**
     * Seeded from the shared NavigationUtils values so a new view shows the last chosen stations.
     */
    private String mStationStartString = NavigationUtils.sStationStartString;
    private String mStationEndString = NavigationUtils.sStationEndString;

    // search station
    private RecyclerView mHotWordsView;
    private StationHotwordsAdapter mHotWordsAdapter;
    private LinearLayout mSearchInputRoot;
    private SearchView mEditText;
    private FrameLayout mRootView;
    /**
     * True when the start field opened the search panel and false for the end field; performSearch
     * writes its result to that side.
     */
    private boolean mIsTypingStart;
    /**
     * Together with mBottom, this is the last keyboard state and visible-frame bottom seen by the
     * layout listener; a layout pass resizes the suggestion list only when one of them changes.
     */
    private boolean mSoftInputVisible;
    private int mBottom;
    /**
     * Past searches, newest at index 0, loaded in onCreateView and shown as the first suggestions
     * when a station field is tapped.
     */
    private List<String> mSearchHistory = new ArrayList<>();

    /**
     * Holds the text-change subscription made in initHotWordsView.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dashboardViewModel = ViewModelProviders.of(this).get(DashboardViewModel.class);
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        mRootView = root.findViewById(R.id.root);
        // initView must run first because it finds mEditText and mSearchInputRoot, which
        // initHotWordsView and showResult use; initHotWordsView also needs mRootView from the line
        // above.
        initView(root);
        initHotWordsView(root);
        // Starts on the results panel with the keyboard hidden.
        showResult(true);

        String searchHistory = PreferenceHelper.getInstance().getString(STATION_SEARCH_HISTORY, "");
        if (!TextUtils.isEmpty(searchHistory)) {
            // Example: a stored value "A:1:2;B" becomes the two entries "A:1:2" and "B".
            mSearchHistory.addAll(Arrays.asList(searchHistory.split(";")));
        }

        // Runs after initView so a known current location replaces the restored start station.
        tryGetCurrentPosition();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView subscribes again for the next view
        mCompositeDisposable.clear();
    }

    /**
     * Binds the station fields, the swap button and the result list, restoring stations, points
     * and the last routes from NavigationUtils.
     */
    private void initView(View root) {
        mNavResultRoot = root.findViewById(R.id.nav_result_root);
        mStationStart = root.findViewById(R.id.station_start);
        if (!TextUtils.isEmpty(mStationStartString)) {
            mStationStart.setText(mStationStartString);
        }

        // Either station field clears the input, shows the history as suggestions and opens the
        // search panel; only the flag value differs between the two.
        mStationStart.setOnClickListener((View v) -> {
            mIsTypingStart = true;
            mEditText.getText().clear();
            mHotWordsAdapter.setNewData(mSearchHistory);
            showResult(false);
        });

        mStationEnd = root.findViewById(R.id.station_end);
        if (!TextUtils.isEmpty(mStationEndString)) {
            mStationEnd.setText(mStationEndString);
        }

        mStationEnd.setOnClickListener((View v) -> {
            mIsTypingStart = false;
            mEditText.getText().clear();
            mHotWordsAdapter.setNewData(mSearchHistory);
            showResult(false);
        });
        mStationStartPoint = NavigationUtils.sStationStartPoint;
        mStationEndPoint = NavigationUtils.sStationEndPoint;

        mReverseButton = root.findViewById(R.id.reverse);
        mReverseButton.setOnClickListener((View v) -> {
            // The swap is skipped until both points are known, since a route query needs both.
            if (mStationStartPoint == null || mStationEndPoint == null) {
                return;
            }

            String temp = mStationStartString;
            mStationStartString = mStationEndString;
            mStationEndString = temp;
            mStationStart.setText(mStationStartString);
            mStationEnd.setText(mStationEndString);

            LatLonPoint point = mStationStartPoint;
            mStationStartPoint = mStationEndPoint;
            mStationEndPoint = point;

            // Mirrors the swap into the shared fields so a recreated view keeps it.
            NavigationUtils.sStationStartString = mStationStartString;
            NavigationUtils.sStationEndString = mStationEndString;
            NavigationUtils.sStationStartPoint = mStationStartPoint;
            NavigationUtils.sStationEndPoint = mStationEndPoint;

            // Empties the old routes before the new query so they are not shown while loading.
            mNavResultAdapter.setNavigationBeans(null);
            queryRoute();
        });

        mNavResultRecyclerView = root.findViewById(R.id.nav_results);
        mNavResultRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mNavResultAdapter = new NavResultAdapter(getContext());
        mNavResultRecyclerView.setAdapter(mNavResultAdapter);

        mLoadingView = root.findViewById(R.id.loading_progress);
        mLoadingView.setVisibility(View.INVISIBLE);

        mQueryRouteFail = root.findViewById(R.id.query_route_fail);
        mQueryRouteFail.setVisibility(View.INVISIBLE);

        // Shows routes from the last query, which outlive the view in NavigationUtils.
        if (NavigationUtils.sNavigationBeans != null) {
            mNavResultAdapter.setNavigationBeans(NavigationUtils.sNavigationBeans);
        }

        mSearchInputRoot = root.findViewById(R.id.search_input_root);
        mEditText = root.findViewById(R.id.search_input_edit);
    }

    /**
     * Uses the last known location, if there is one, as the start point, labelled with the
     * my-position string; the point is set only on this fragment, not in NavigationUtils.
     */
    private void tryGetCurrentPosition() {
        if (NavigationUtils.sCurrentLocation != null) {
            mStationStartPoint = NavigationUtils.sCurrentLocation;
            mStationStartString = getResources().getString(R.string.my_position);
            mStationStart.setText(mStationStartString);
        }
    }

    /**
     * Switches between the results panel (show true) and the search panel; the keyboard is shown
     * only with the search panel.
     */
    private void showResult(boolean show) {
        mSearchInputRoot.setVisibility(show ? View.GONE : View.VISIBLE);
        mNavResultRoot.setVisibility(show ? View.VISIBLE : View.GONE);
        showSoftInput(!show);
    }

    private void showSoftInput(boolean show) {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (show) {
            mEditText.requestFocus();
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hides the keyboard and drops focus only when some view is active in the input
            // method.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                mEditText.clearFocus();
            }
        }
    }

    /**
     * Wires the search input, the suggestion list and its clicks, the list sizing driven by the
     * keyboard, and the text-change stream that refills suggestions.
     */
    private void initHotWordsView(View root) {
        mEditText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search key submits the typed text as it stands.
                performSearch(v.getText().toString());
                return true;
            }
            return false;
        });
        mEditText.requestFocus();

        mHotWordsView = root.findViewById(R.id.ytm_search_hot_words);
        mHotWordsView.setLayoutManager(new LinearLayoutManager(getContext()));
        mHotWordsView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                // Adds 20dp below every suggestion except the last.
                if (parent.getChildAdapterPosition(view) == mHotWordsAdapter
                        .getItemCount() - 1) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, 0, 0, DeviceUtils
                            .dipsToIntPixels(20, parent.getContext()));
                }
            }
        });
        mHotWordsAdapter = new StationHotwordsAdapter(getContext(), R.layout.item_ytm_hot_word);
        mHotWordsAdapter.bindToRecyclerView(mHotWordsView);
        mHotWordsAdapter.setEnableLoadMore(false);
        mHotWordsAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            // Ignores a position that no longer fits the current data.
            if (position >= 0 && position < adapter.getData().size()) {
                performSearch((String)adapter.getData().get(position));
            }
        });

        ImageView inputBtn = root.findViewById(R.id.ytm_search_input_btn);
        inputBtn.setBackgroundResource(R.drawable.ytm_search_input_btn_bg);
        inputBtn.setImageResource(R.drawable.ic_ytm_search_input_btn);

        inputBtn.setOnClickListener((View v) -> {
            performSearch(mEditText.getText().toString());
        });

        // Monitoring keyboard showing and hiding
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            mRootView.getWindowVisibleDisplayFrame(r);
            // A gap of more than 200dp between the root's height and the bottom of the visible
            // frame counts as the keyboard being open.
            boolean softInputVisible = mRootView.getHeight() - r.bottom > DisplayUtil.dp2px(200);
            if (softInputVisible != mSoftInputVisible || r.bottom != mBottom) {
                mSoftInputVisible = softInputVisible;
                mBottom = r.bottom;
                // Stretches the list down to the visible bottom so it ends above the keyboard; for
                // example, a bottom of 1200px with the list top at 300px gives a height of 900px.
                mHotWordsView.getLayoutParams().height = r.bottom - mHotWordsView.getTop();
                mHotWordsView.requestLayout();
            }
        });
        // Each text change passes through the location transformer and mapper into a keyword and
        // word list, delivered on the main thread to highlight and replace the suggestions; an
        // error ends the stream with no other action, and onTerminateDetach drops references once
        // it ends.
        mCompositeDisposable.add(RxTextView.textChanges(mEditText)
                .compose(new LocationObservableTransformer())
                .map(new LocationHotWordsMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe(hotWordWrapper -> {
                    mHotWordsAdapter.setKeyWord(hotWordWrapper.getKeyWord());
                    mHotWordsAdapter.setNewData(hotWordWrapper.getWordList());
                }, (Throwable throwable) -> {
                }));
    }

    /**
     * Saves the text to history, fills the side chosen by mIsTypingStart, closes the search panel
     * and, once both points exist, queries routes.
     */
    private void performSearch(String text) {
        // New text goes to the front, and beyond 20 entries the list is cut to the newest 20
        // before being stored; text already present keeps its old place.
        if (!mSearchHistory.contains(text)) {
            mSearchHistory.add(0, text);
            if (mSearchHistory.size() > 20) {
                mSearchHistory = mSearchHistory.subList(0, 20);
            }
            PreferenceHelper.getInstance().putString(
                    STATION_SEARCH_HISTORY, TextUtils.join(";", mSearchHistory));
        }

        // name:lat:lng; other text, colons included, is no picked place
        boolean isSearchResult = text.matches("[^:]*:-?\\d+(\\.\\d+)?:-?\\d+(\\.\\d+)?");
        // Example: "Park:39.9:116.4" sets the name Park and the point (39.9, 116.4), while plain
        // text such as "Park" sets the point to (-1, -1) and leaves the field's text unchanged.
        if (mIsTypingStart) {
            if (isSearchResult) {
                final String[] split = text.split(":");
                mStationStartString = split[0];
                mStationStart.setText(split[0]);
                mStationStartPoint = new LatLonPoint(Double.valueOf(split[1]),
                        Double.valueOf(split[2]));
                NavigationUtils.sStationStartString = mStationStartString;
                NavigationUtils.sStationStartPoint = mStationStartPoint;
            } else {
                mStationStartPoint = new LatLonPoint(-1, -1);
            }
        } else {
            if (isSearchResult) {
                final String[] split = text.split(":");
                mStationEndString = split[0];
                mStationEnd.setText(split[0]);
                mStationEndPoint = new LatLonPoint(Double.valueOf(split[1]),
                        Double.valueOf(split[2]));
                NavigationUtils.sStationEndString = mStationEndString;
                NavigationUtils.sStationEndPoint = mStationEndPoint;
            } else {
                mStationEndPoint = new LatLonPoint(-1, -1);
            }
        }

        showResult(true);

        // Only a point that was never set stops the query, because the search above always sets
        // the chosen side.
        if (mStationStartPoint == null || mStationEndPoint == null) {
            return;
        }
        mNavResultAdapter.setNavigationBeans(null);
        queryRoute();
    }

    /**
     * Shows the spinner, starts an asynchronous bus route search between the two points, and
     * reports the query with both station names.
     */
    private void queryRoute() {
        mLoadingView.setVisibility(View.VISIBLE);
        mQueryRouteFail.setVisibility(View.INVISIBLE);
        RouteSearch routeSearch = new RouteSearch(ContextUtils.getApplicationContext());
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {
                // When the route list is null or empty, the spinner gives way to the failure text;
                // otherwise both station names are stamped on each route and the routes are shown.
                List<NavigationBean> navigationBeanList = NavigationUtils.extractNavigationInfo(
                        busRouteResult);
                if (navigationBeanList == null || navigationBeanList.isEmpty()) {
                    mLoadingView.setVisibility(View.INVISIBLE);
                    mQueryRouteFail.setVisibility(View.VISIBLE);
                } else {
                    // add station
                    for (NavigationBean navigationBean : navigationBeanList) {
                        navigationBean.startStation = mStationStartString;
                        navigationBean.endStation = mStationEndString;
                    }

                    mLoadingView.setVisibility(View.INVISIBLE);
                    if (mNavResultAdapter != null) {
                        mNavResultAdapter.setNavigationBeans(navigationBeanList);
                    }
                }

                // Stored even when null or empty, so a recreated view restores whatever the last
                // query returned.
                NavigationUtils.sNavigationBeans = navigationBeanList;
            }

            // Only bus queries are sent, so the other callbacks do nothing.
            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

            }
        });
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStationStartPoint,
                mStationEndPoint);
        RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo,
                3, "010", 0);
        routeSearch.calculateBusRouteAsyn(query);

        Map<String, String> reportParam = new HashMap<>();
        reportParam.put("from", mStationStartString);
        reportParam.put("end", mStationEndString);
        ReportUtils.report(ReportUtils.QUERY_BUS_ROUTE, reportParam);
    }

    /**
     * Returns true after closing an open search panel, so the caller treats back as handled;
     * otherwise it returns false.
     */
    public boolean onBackPressed() {
        if (mSearchInputRoot.getVisibility() == View.VISIBLE) {
            showResult(true);
            return true;
        }

        return false;
    }
}
