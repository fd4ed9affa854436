/*
 * Backs a two-page pager: page 0 lists bus stops near the user and page 1 lists the bus-line query
 * history. For page 0, start() drops any system location registration, registers again through
 * LocationManager (or, when only the passive provider is enabled, tries its last known fix), and
 * starts the AMap client. The first AMap fix without an error is stored in
 * NavigationUtils.sCurrentLocation and fed to an asynchronous POI search. Results become
 * NearbyStation rows with distances and deduplicated bus names; they are shown in the page's list
 * and cached in BusQueryUtils.sNearbyStations, and may set the current city or offer to change it.
 * The status helpers and the search path read mNearbyLayout, so they work only after
 * instantiateItem has inflated page 0.
 */
package com.dalviria.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dalviria.DalviRiaApplication;
import com.dalviria.R;
import com.dalviria.base.ThreadUtils;
import com.dalviria.model.NearbyStation;
import com.dalviria.ui.home.HomeFragment;
import com.dalviria.utils.BusQueryUtils;
import com.dalviria.utils.CityUtils;
import com.dalviria.utils.ContextUtils;
import com.dalviria.utils.IntentUtils;
import com.dalviria.utils.NavigationUtils;
import com.dalviria.utils.PermissionUtil;
import com.dalviria.utils.PreferenceHelper;
import com.dalviria.view.CloudControlNewsChannelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsFlowPagerAdapter extends PagerAdapter implements CloudControlNewsChannelLayout.CloudControlActionListener, LocationListener, AMapLocationListener {

    private static final long LOCATION_UPDATE_MIN_DISTANCE = 10;
    private static final long LOCATION_UPDATE_MIN_TIME = 1000 * 5;
    private static final String TAG = NewsFlowPagerAdapter.class.getCanonicalName();
    private static final int REQUEST_LOCATION_TIME = 1000 * 5;
    /**
     * Set to true the first time the change-city dialog is built and never reset here, so one
     * adapter instance shows that dialog at most once, whichever button the user picks.
     */
    private boolean mHasPromptChangeCity;

    private Context mContext;
    private LocationManager mLocationManager;
    /**
     * True once registerForLocationUpdates has passed the permission check;
     * unregisterFromLocationUpdates calls removeUpdates only while this is set, which is also when
     * mLocationManager has been created.
     */
    private boolean mIsRunning;
    private FrameLayout mNearbyLayout;
    private FrameLayout mHistoryLayout;

    /**
     * Held weakly so the adapter does not keep the fragment alive; every use checks get() for null
     * first.
     */
    private WeakReference<HomeFragment> mHomeFragment;
    private boolean mGetLocationDone;

    public NewsFlowPagerAdapter(Context context, HomeFragment fragment) {
        mContext = context;
        mHomeFragment = new WeakReference<>(fragment);
    }

    /**
     * The channel-layout callbacks return fixed values for every position: style 0, no red dot,
     * and null for the icon URL and both selected text colors.
     */
    @Override
    public int getChannelStyle(int position) {
        return 0;
    }

    @Override
    public void onRedDotChannelClicked(int position) {
        // do nothing
    }

    @Override
    public boolean shouldShowRedDot(int position) {
        return false;
    }

    @Override
    public String getIconUrl(int position) {
        return null;
    }

    @Override
    public String getSelectedTextColor(int position) {
        return null;
    }

    @Override
    public String getSelectedTextColorNightMode(int position) {
        return null;
    }

    @Override
    public int getCount() {
        // Position 0 is the nearby page; getPageTitle and instantiateItem treat every other
        // position as the history page.
        return 2;
    }

    AMapLocationClientOption mLocationOption = null;

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough here.
        return view == o;
    }

    /**
     * Each of these five helpers sets exactly one status view visible and the other four
     * invisible; hideLoadingView makes all five invisible. They write to mNearbyLayout and need it
     * to be inflated.
     */
    private void showNoPermission() {
        mNearbyLayout.findViewById(R.id.locate_tips).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.no_location_permission).setVisibility(View.VISIBLE);
        mNearbyLayout.findViewById(R.id.retry_locate).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.retry_get_bus).setVisibility(View.INVISIBLE);
    }

    private void showRetryLocate() {
        mNearbyLayout.findViewById(R.id.locate_tips).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.no_location_permission).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.retry_locate).setVisibility(View.VISIBLE);
        mNearbyLayout.findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.retry_get_bus).setVisibility(View.INVISIBLE);
    }

    private void showIsLocating() {
        mNearbyLayout.findViewById(R.id.locate_tips).setVisibility(View.VISIBLE);
        mNearbyLayout.findViewById(R.id.no_location_permission).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.retry_locate).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.retry_get_bus).setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        mNearbyLayout.findViewById(R.id.locate_tips).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.no_location_permission).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.retry_locate).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
        mNearbyLayout.findViewById(R.id.retry_get_bus).setVisibility(View.INVISIBLE);
    }

    private void showRetryGetBus() {
        mNearbyLayout.findViewById(R.id.locate_tips).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.no_location_permission).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.retry_locate).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.retry_get_bus).setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        mNearbyLayout.findViewById(R.id.locate_tips).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.no_location_permission).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.retry_locate).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);
        mNearbyLayout.findViewById(R.id.retry_get_bus).setVisibility(View.INVISIBLE);
    }

    /**
     * Without permission this shows the no-permission view and returns, but start() still goes on
     * to start the AMap client afterwards.
     */
    private void registerForLocationUpdates() {
        if (!PermissionUtil.checkGetLocationPermission((Activity) mContext)) {
            showNoPermission();
            return;
        }
        // Set before any registration so that the next start() or stop() will call removeUpdates.
        mIsRunning = true;
        createLocationManagerIfNeeded();
        // When only the passive provider is enabled, no update request is made and the loading
        // state is left to the search, if a last known fix exists.
        if (usePassiveOneShotLocation()) {
            return;
        }
        showIsLocating();
        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // Zero minimum time and distance with a fine-accuracy Criteria; callbacks are
            // delivered on the UI thread's looper.
            mLocationManager.requestLocationUpdates(0, 0, criteria, this,
                    ThreadUtils.getUiThreadLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever only the passive provider is enabled, even if it has no last known
     * location; in that case nothing is searched and the status views stay as they were.
     */
    private boolean usePassiveOneShotLocation() {
        if (!isOnlyPassiveLocationProviderEnabled()) {
            return false;
        }
        Location location =
                mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (location != null) {
            ThreadUtils.assertOnUiThread();
            // The search updates views, so it must run on the UI thread; the assertion checks
            // that.
            poiSearchBusStation(new LatLonPoint(location.getLatitude(), location.getLongitude()));
        }
        return true;
    }

    /**
     * For example ["passive"] gives true, while ["gps", "passive"] and an empty list both give
     * false.
     */
    private boolean isOnlyPassiveLocationProviderEnabled() {
        List<String> providers = mLocationManager.getProviders(true);
        return providers != null && providers.size() == 1
                && providers.get(0).equals(LocationManager.PASSIVE_PROVIDER);
    }

    /**
     * Created once, from the application context, so the manager is not tied to the activity; a
     * null result is only logged.
     */
    private void createLocationManagerIfNeeded() {
        if (mLocationManager != null) return;
        mLocationManager = (LocationManager) ContextUtils.getApplicationContext().getSystemService(
                Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            Log.e(TAG, "Could not get location manager.");
        }
    }

    public void onPermissionGrant() {
        start();
    }

    public void onPermissionDeny() {
        showNoPermission();
    }

    /**
     * The no-permission view sends the user to system settings, so when it is still visible on
     * resume the whole location flow is retried in case permission was granted there.
     */
    public void onResume() {
        if (mNearbyLayout != null && mNearbyLayout.findViewById(R.id.no_location_permission).getVisibility() == View.VISIBLE) {
            start();
        }
    }

    /**
     * Assumes the list's adapter is the NearbyBusStationAdapter set in instantiateItem. The list
     * is cached in a static field so a re-created page can show it before a new search finishes;
     * the identity check skips the write when the cached list itself is passed back in.
     */
    private void nearbyStationUpdate(List<NearbyStation> nearbyStations) {
        RecyclerView recyclerView = mNearbyLayout.findViewById(R.id.recyclerview);
        recyclerView.setVisibility(View.VISIBLE);
        mNearbyLayout.findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);

        NearbyBusStationAdapter adapter = (NearbyBusStationAdapter) recyclerView.getAdapter();
        adapter.setNearbyStation(nearbyStations);
        adapter.notifyDataSetChanged();

        if (BusQueryUtils.sNearbyStations != nearbyStations) {
            BusQueryUtils.sNearbyStations = nearbyStations;
        }
    }

    /**
     * Shows the loading view, then runs an asynchronous POI search around the point with at most
     * 10 results per page; the listener below turns the results into NearbyStation rows.
     */
    private void poiSearchBusStation(final LatLonPoint latLonPoint) {
        // The point is changed in place, so the distances below are measured from the fixed
        // coordinates, and the caller's object (NavigationUtils.sCurrentLocation on the AMap path)
        // changes too.
        if (mMockLocation) {
            latLonPoint.setLatitude(22.620000);
            latLonPoint.setLongitude(114.070000);
        }
        showLoading();
        PoiSearch.Query query = new PoiSearch.Query("公交站", "", null);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）

        query.setLocation(latLonPoint);
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        PoiSearch poiSearch = new PoiSearch(mContext, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // A null result, a null list or an empty list all show the retry button instead of
                // the list.
                if (poiResult == null || poiResult.getPois() == null || poiResult.getPois().isEmpty()) {
                    showRetryGetBus();
                    return;
                }

                List<NearbyStation> nearbyStations = new ArrayList<>();

                for (PoiItem poiItem : poiResult.getPois()) {
                    // The POI snippet holds the bus names separated by ';'.
                    String[] buses = poiItem.getSnippet().split(";");
                    NearbyStation nearbyStation = new NearbyStation();
                    nearbyStation.stationName = poiItem.getTitle();
                    // Straight-line distance from the search point to the stop, truncated to an
                    // int by the cast.
                    nearbyStation.distance = (int) AMapUtils.calculateLineDistance(
                            new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()),
                            new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()));
                    // Removes duplicate names and keeps first-seen order; for example "1;2;1"
                    // gives [1, 2].
                    List<String> uniqueBuses = new ArrayList<>();
                    for (int index = 0; index < buses.length; index++) {
                        if (!uniqueBuses.contains(buses[index])) {
                            uniqueBuses.add(buses[index]);
                        }
                    }
                    for (String busName : uniqueBuses) {
                        NearbyStation.BusLine busLine = new NearbyStation.BusLine();
                        busLine.busName = busName;
                        busLine.currentStation = nearbyStation.stationName;
                        busLine.cityCode = poiItem.getCityCode();

                        // The city check runs once per bus line. When no city is set yet, the
                        // first known city is adopted silently and saved; later lines of the same
                        // city then match and do nothing.
                        CityUtils.City city = CityUtils.findCity(poiItem.getCityName());

                        if (DalviRiaApplication.sCurrentCity == null) {
                            if (city != null) {
                                DalviRiaApplication.sCurrentCity = city;
                                PreferenceHelper.getInstance().setSelectedCity(city.cityName);
                                if (mHomeFragment.get() != null) {
                                    mHomeFragment.get().updateCityName();
                                }
                            }
                        } else if (!mHasPromptChangeCity && city != null && !TextUtils.equals(city.cityId, DalviRiaApplication.sCurrentCity.cityId)) {
                            mHasPromptChangeCity = true;
                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.change_city_title)
                                    .setMessage(mContext.getString(R.string.change_city_tips, city.cityName))
                                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                                        DalviRiaApplication.sCurrentCity = city;
                                        PreferenceHelper.getInstance().setSelectedCity(city.cityName);
                                        if (mHomeFragment.get() != null) {
                                            mHomeFragment.get().updateCityName();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                    })
                                    .setOnCancelListener((dialog -> {
                                    }))
                                    .show();
                        }

                        nearbyStation.busLines.add(busLine);
                    }
                    nearbyStations.add(nearbyStation);
                }

                // The new list is shown and cached first, then hideLoadingView clears every status
                // view.
                nearbyStationUpdate(nearbyStations);

                hideLoadingView();
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                Log.d("NewsFlowPagerAdapter", "item:" + poiItem + " i:" + i);
            }
        });
        poiSearch.searchPOIAsyn();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return mContext.getResources().getString(R.string.nearby_bus_station);
        } else {
            return mContext.getResources().getString(R.string.history_bus_line);
        }
    }

    /**
     * Each page's view is inflated once, kept in a field and reused on every later call.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position == 0) {
            if (mNearbyLayout == null) {
                mNearbyLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.nearby_layout,
                        container, false);
                RecyclerView recyclerView = mNearbyLayout.findViewById(R.id.recyclerview);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                NearbyBusStationAdapter adapter = new NearbyBusStationAdapter(mContext);
                recyclerView.setAdapter(adapter);
                // On Android 6.0 and up this asks again with request code 100 when the platform
                // says a rationale should be shown; otherwise, as on older versions, where
                // permissions are granted at install time, it opens the app's settings page.
                mNearbyLayout.findViewById(R.id.no_location_permission).setOnClickListener(v -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (((Activity) mContext).shouldShowRequestPermissionRationale(PermissionUtil.RUNTIME_PERMISSIONS[0])) {
                            ((Activity) mContext).requestPermissions(PermissionUtil.RUNTIME_PERMISSIONS, 100);
                        } else {
                            IntentUtils.gotoSettingActivity(mContext);
                        }
                    } else {
                        IntentUtils.gotoSettingActivity(mContext);
                    }
                });
                // Both retry buttons rerun the full start() flow, not just the step that failed.
                mNearbyLayout.findViewById(R.id.retry_locate).setOnClickListener(v -> start());
                mNearbyLayout.findViewById(R.id.retry_get_bus).setOnClickListener(v -> start());
            }
            // The cached view may still be attached to a parent; addView throws for a child that
            // already has one, so it is detached first.
            if (mNearbyLayout.getParent() != null) {
                container.removeView(mNearbyLayout);
            }
            container.addView(mNearbyLayout);
            // Shows the cached stations at once while start() looks for a new location.
            if (BusQueryUtils.sNearbyStations != null) {
                nearbyStationUpdate(BusQueryUtils.sNearbyStations);
            }
            // Runs on every instantiation of page 0, so each recreation of the page starts a new
            // location and search cycle.
            start();
            return mNearbyLayout;
        } else {
            if (mHistoryLayout == null) {
                mHistoryLayout = (FrameLayout) LayoutInflater.from(mContext)
                        .inflate(R.layout.history_layout, container, false);
                RecyclerView recyclerView = mHistoryLayout.findViewById(R.id.recyclerview);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                // The adapter gets the page layout so it can swap the empty-state view for the
                // list.
                QueryHistoryAdapter queryHistoryAdapter = new QueryHistoryAdapter(mContext, mHistoryLayout);
                recyclerView.setAdapter(queryHistoryAdapter);
            }
            if (mHistoryLayout.getParent() != null) {
                container.removeView(mHistoryLayout);
            }
            container.addView(mHistoryLayout);
            return mHistoryLayout;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the cached field keeps it for the next instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and instantiate the pages again,
        // which also calls start() for page 0.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Does nothing until the history page has been instantiated once.
     */
    public void updateQueryHistory() {
        if (mHistoryLayout != null) {
            QueryHistoryAdapter adapter = (QueryHistoryAdapter) ((RecyclerView) mHistoryLayout.findViewById(R.id.recyclerview)).getAdapter();
            adapter.updateHistory();
        }
    }

    private void unregisterFromLocationUpdates() {
        if (!mIsRunning) return;
        mIsRunning = false;
        mLocationManager.removeUpdates(this);
    }

    /**
     * Removing the old registration first keeps repeated calls (retry buttons, onResume,
     * permission grant) from piling up listeners; both the system path and the AMap client are
     * then started.
     */
    public void start() {
        unregisterFromLocationUpdates();

        registerForLocationUpdates();
        useAMapToLocate();
    }

    /**
     * The AMap client exists only after start() has run at least once, hence the null check.
     */
    public void stop() {
        unregisterFromLocationUpdates();
        if (mLocationClient == null) {
            return;
        }
        mLocationClient.stopLocation();
    }

    AMapLocationClient mLocationClient;

    private void useAMapToLocate() {
        createLocationClientIfNeeded();
        // 启动定位
        mLocationClient.startLocation();
    }

    /**
     * Created once with this adapter as listener, high-accuracy mode and a 2000 ms interval.
     * Because onLocationChanged stops the client after the first error-free fix, each start()
     * yields at most one search from this client; failed fixes leave it running and retrying every
     * 2 seconds until a fix succeeds or stop() is called.
     */
    private void createLocationClientIfNeeded() {
        if (mLocationClient != null) return;
        // 初始化定位
        mLocationClient = new AMapLocationClient(mContext);
        mLocationOption = new AMapLocationClientOption();
        mLocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000L);
        mLocationClient.setLocationOption(mLocationOption);

    }

    @Override
    public void onLocationChanged(Location location) {
    }

    private boolean mMockLocation = false;

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A null location or any non-zero error code is skipped without stopping the client, so it
        // keeps trying.
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        // The fix is stored in a static field of NavigationUtils before the search, so it stays
        // available after this callback returns.
        NavigationUtils.sCurrentLocation = new LatLonPoint(location.getLatitude(), location.getLongitude());
        poiSearchBusStation(NavigationUtils.sCurrentLocation);
        mLocationClient.stopLocation();
    }


    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
