/*
 * Shows one bus line on an AMap map, along with the device location and live bus positions, for
 * the line number held in BusQueryUtils.sBusNumber. onCreate sets up the views and calls init,
 * which starts location updates and an asynchronous line search. The search callback draws the
 * stations and a route polyline, then posts the first run of queryRealtimeBusTask to the IO
 * thread. Each run loads the direction list once, requests bus positions for the current direction
 * and reposts itself 7 seconds later. Network work runs on the IO thread, and markers and the
 * title change only in code posted to the UI thread.
 */
package com.dalviria;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.dalviria.base.BackgroundThread;
import com.dalviria.base.ThreadUtils;
import com.dalviria.model.BusTime;
import com.dalviria.model.LineDir;
import com.dalviria.utils.BusQueryUtils;
import com.tencent.stat.StatService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MapActivity extends AppCompatActivity implements AMapLocationListener, LocationSource {
    private ImageView mBackView;
    private TextView mLineName;
    private TextView mReverseView;
    private MapView mMapView = null;
    /**
     * Holds only the running-bus markers, because station markers are never added to it. Clearing
     * this list therefore leaves the stations and the route on the map. It is only touched on the
     * UI thread.
     */
    private List<Marker> mBusMarkers;

    private AMap mAMap = null;
    /**
     * Index 0 or 1 into mLineDirs. The reverse button flips it, and the IO thread reads it to pick
     * the direction sent in the realtime request.
     */
    private int mCurrentLineDir;
    /**
     * Written on the IO thread by getBusLine and read by updateTitle on the UI thread. It stays
     * null until a fetch succeeds.
     */
    private List<LineDir> mLineDirs;
    /**
     * Stations of the chosen line, searched by name to place buses. Realtime markers therefore
     * depend on the search callback having filled it first.
     */
    private List<BusStationItem> mBusStationItems;

    /**
     * Handed over by the map through activate. Each location fix is forwarded to it so the map can
     * draw the position.
     */
    private LocationSource.OnLocationChangedListener listener;
    private AMapLocationClient aMapLocationClient;
    private AMapLocationClientOption aMapLocationClientOption;
    /**
     * A single shared instance, so revokeOnIOThread can find and drop the copy queued by
     * postOnIOThread or postOnIOThreadDelay.
     */
    private Runnable queryRealtimeBusTask = () -> getBusLine();
    /**
     * Counts direction changes, so that a poll running across one schedules no next poll.
     */
    private volatile int mDirectionChanges;

    public MapActivity() {
        mBusMarkers = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity_layout);
        this.getSupportActionBar().hide();
        mBackView = this.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mMapView = this.findViewById(R.id.map);
        // The MapView must receive the lifecycle calls: onCreate here, then onResume, onPause,
        // onSaveInstanceState and onDestroy below.
        mMapView.onCreate(savedInstanceState);
        mLineName = findViewById(R.id.line_name);
        mLineName.setText(BusQueryUtils.sBusNumber + "路");
        mReverseView = findViewById(R.id.reverseBtn);
        mReverseView.setOnClickListener((v) -> {
            // Toggling needs two directions; with fewer, the tap does nothing.
            if (mLineDirs == null || mLineDirs.size() < 2) {
                return;
            }
            // The shown bus positions belong to the old direction, so they are removed before the
            // new poll runs.
            for (Marker marker : mBusMarkers) {
                marker.remove();
            }
            mBusMarkers.clear();
            // Maps 0 to 1 and 1 to 0, so the index stays within the two entries checked above.
            mCurrentLineDir = 1 - mCurrentLineDir;
            updateTitle();
            // Revoke then post drops the queued delayed run and polls the new direction right
            // away, so only this fresh run remains queued; a run in progress schedules no next.
            mDirectionChanges++;
            BackgroundThread.revokeOnIOThread(queryRealtimeBusTask);
            BackgroundThread.postOnIOThread(queryRealtimeBusTask);
        });
        init();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        mAMap = mMapView.getMap();
        aMapLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        aMapLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        aMapLocationClientOption = new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.High_Accuracy，高精度模式。
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        aMapLocationClientOption.setNeedAddress(true);
        // With one-shot location off, fixes repeat every 20000 ms until onDestroy stops the
        // client, and each one reaches onLocationChanged.
        aMapLocationClientOption.setOnceLocation(false);
        //设置是否开启WIFI扫描
        aMapLocationClientOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        aMapLocationClientOption.setMockEnable(false);
        aMapLocationClientOption.setInterval(20000);
        //给定位客户端对象设置定位参数
        aMapLocationClient.setLocationOption(aMapLocationClientOption);
        //启动定位
        aMapLocationClient.startLocation();
        // With this activity as the location source, the map calls activate and then receives
        // fixes through the listener stored there.
        mAMap.setLocationSource(this);// 设置定位监听
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位
        mAMap.setMyLocationType(0);
        mAMap.setMyLocationEnabled(true);
        // The line search starts only after location setup, and polling begins only from the
        // search callback.
        queryBusLineInfo();
    }

    private void queryBusLineInfo() {
        BusLineQuery busLineQuery = new BusLineQuery(BusQueryUtils.sBusNumber + "路", BusLineQuery.SearchType.BY_LINE_NAME, "010");// 第一个参数表示公交线路名
        busLineQuery.setPageSize(10);// 设置每页返回多少条数据
        busLineQuery.setPageNumber(0);//设置查询第一页
        BusLineSearch busLineSearch = new BusLineSearch(this, busLineQuery);// 第一个参数表示上下文，第二个参数表示公交线路查询条件
        // Runs when the search completes. A null or empty result leaves the map without stations,
        // and polling never starts.
        busLineSearch.setOnBusLineSearchListener((result, i) -> {
            if (result == null || result.getBusLines().isEmpty()) {
                return;
            }
            // Defaults to the first match, then prefers the first match whose type is not "地铁". If
            // every match has that type, the first one stays.
            mBusStationItems = result.getBusLines().get(0).getBusStations();
            for (BusLineItem item : result.getBusLines()) {
                if (!"地铁".equals(item.getBusLineType())) {
                    mBusStationItems = item.getBusStations();
                    break;
                }
            }
            // The camera uses the first match even when the markers come from a different one.
            BusLineItem item = result.getBusLines().get(0);
            // sSelectedPosition / 2 picks a station index, so 6 gives station 3. A value of 0
            // centers on the middle station instead, e.g. 21 stations give index 10. A negative
            // value or an index past the end leaves the camera where it is.
            if (BusQueryUtils.sSelectedPosition >= 0 && (BusQueryUtils.sSelectedPosition / 2) < item.getBusStations().size()) {
                BusStationItem stationItem = null;
                if (BusQueryUtils.sSelectedPosition == 0) {
                    stationItem = item.getBusStations().get(item.getBusStations().size() / 2);
                } else {
                    stationItem = item.getBusStations().get(BusQueryUtils.sSelectedPosition / 2);
                }
                // 新的中心点坐标
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(stationItem.getLatLonPoint().getLatitude(), stationItem.getLatLonPoint().getLongitude()), 15f);
                mAMap.moveCamera(cu);
            }
            List<LatLng> latLngs = new ArrayList<>();
            // Each station adds one polyline point, in list order, and one station marker whose
            // snippet is the station name.
            for (BusStationItem busStationItem : mBusStationItems) {
                latLngs.add(new LatLng(busStationItem.getLatLonPoint().getLatitude(), busStationItem.getLatLonPoint().getLongitude()));
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(busStationItem.getLatLonPoint().getLatitude(), busStationItem.getLatLonPoint().getLongitude()))
                        .snippet(busStationItem.getBusStationName());
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bus_station)));
                mAMap.addMarker(markerOptions);
            }
            // The route joins the stations in list order, 10 wide, in the green resource color.
            mAMap.addPolyline(new PolylineOptions().addAll(latLngs).width(10).color(getResources().getColor(R.color.green)));
            // First poll only; each later poll is scheduled by getBusLine itself.
            BackgroundThread.postOnIOThread(queryRealtimeBusTask);
        });
        busLineSearch.searchBusLineAsyn();
    }

    private void updateTitle() {
        // The title shows a direction only when both directions exist; otherwise it keeps the
        // plain line name set in onCreate.
        if (mLineDirs == null || mLineDirs.isEmpty() || mLineDirs.size() < 2) {
            return;
        }
        LineDir lineDir = mLineDirs.get(mCurrentLineDir);
        String lineName = BusQueryUtils.sBusNumber + "路（" + lineDir.text + "）";
        mLineName.setText(lineName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a queued poll. A run already in progress sees isDestroyed and does not repost.
        BackgroundThread.revokeOnIOThread(queryRealtimeBusTask);
        // Stops the location updates started in init.
        aMapLocationClient.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Releases nothing, so the location client keeps running until onDestroy.
     */
    @Override
    public void deactivate() {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes that arrive before activate, and null fixes, are dropped.
        if (listener != null && amapLocation != null) {
            listener.onLocationChanged(amapLocation);// 显示系统小蓝点
            // The getters below have their results discarded. On success only the forwarding above
            // has an effect, and an error code is only logged.
            if (amapLocation.getErrorCode() == 0) {
                amapLocation.getLocationType();//获取当前定位结果来源
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);//定位时间
                amapLocation.getAddress();//地址
                amapLocation.getCountry();//国家信息
                amapLocation.getProvince();//省信息
                amapLocation.getCity();//城市信息
                amapLocation.getDistrict();//城区信息
                amapLocation.getRoad();//街道信息
                amapLocation.getCityCode();//城市编码
                amapLocation.getAdCode();//地区编码
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("Tomato", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Stored so that onLocationChanged can pass each fix to the map.
        listener = onLocationChangedListener;
    }

    /**
     * Runs on the IO thread. Directions are fetched once and cached. An empty or missing list is
     * fetched again on every poll. A failed fetch leaves mLineDirs unchanged, and the realtime
     * request is still attempted. Whatever the outcome, the next poll follows 7 seconds later,
     * unless the direction changed meanwhile (the button posted a fresh run) or the screen is gone.
     */
    private void getBusLine() {
        // The snapshot is taken before any work, so a reverse tap during the network calls makes
        // the finally block skip rescheduling.
        int directionChanges = mDirectionChanges;
        try {
            if (mLineDirs == null || mLineDirs.isEmpty()) {
                String url = "http://www.bjbus.com/home/ajax_rtbus_data.php?act=getLineDirOption&selBLine=" + BusQueryUtils.sBusNumber;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        mLineDirs = getLineDirs(is);
                        // The title change is posted because this code runs off the UI thread.
                        ThreadUtils.postOnUiThread(() -> updateTitle());
                    }
                    conn.disconnect();
                } catch (IOException ex) {

                }
            }
            requestRealtimeBusInfo();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (directionChanges == mDirectionChanges && !isDestroyed()) {
                BackgroundThread.postOnIOThreadDelay(queryRealtimeBusTask, 7000);
            }
        }
    }

    /**
     * Collects each option start tag whose value attribute is not the empty string, in document
     * order. Indices 0 and 1 therefore follow the order in which the server lists the directions.
     */
    private static List<LineDir> getLineDirs(InputStream inputStream) {
        List<LineDir> lineDirs = new ArrayList<>();
        try {
            XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            pullParser.setInput(inputStream, "utf-8");               // 设置输入流 并指明编码方式
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("option".equals(pullParser.getName())) {
                        String value = pullParser.getAttributeValue(null, "value");
                        if (!"".equals(value)) {
                            String text = pullParser.nextText();
                            // Keeps the text between the first '(' and the first ')', e.g.
                            // "300(A-B)" gives "A-B". A missing ')' throws, and the list built so
                            // far is returned.
                            text = text.substring(text.indexOf('(') + 1, text.indexOf(')'));
                            LineDir lineDir = new LineDir(value, text);
                            lineDirs.add(lineDir);
                        }
                    }
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lineDirs;
    }

    /**
     * A non-200 status, an IOException or any other exception leaves the bus markers as they are;
     * getBusLine schedules the next poll.
     */
    private void requestRealtimeBusInfo() {
        try {
            // Locking on the activity keeps realtime requests from overlapping.
            synchronized (this) {
                // The direction code comes from the cached list at mCurrentLineDir; selBStop is
                // always 1.
                String url = "http://www.bjbus.com/home/ajax_rtbus_data.php?act=busTime&selBLine=" + BusQueryUtils.sBusNumber + "&selBDir=" + mLineDirs.get(mCurrentLineDir).value + "&selBStop=1";
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        // Parsing happens here on the IO thread; only the marker swap is posted.
                        List<LatLng> latLngs = getBusTimes(is);
                        ThreadUtils.postOnUiThread(() -> {
                            // The old bus markers go before the new ones are added, so each
                            // response replaces the set rather than adding to it.
                            for (Marker marker : mBusMarkers) {
                                marker.remove();
                            }
                            mBusMarkers.clear();
                            for (LatLng latLng : latLngs) {
                                // a bus whose station is not among the loaded ones has no place
                                if (latLng == null) {
                                    continue;
                                }
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(latLng);
                                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bus_run));
                                markerOptions.icon(bitmapDescriptor);
                                Marker marker = mAMap.addMarker(markerOptions);
                                mBusMarkers.add(marker);
                            }
                        });
                    }
                    conn.disconnect();
                } catch (IOException ex) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The response is JSON whose "html" field holds li items. &nbsp; is replaced before XML
     * parsing because the XML parser does not know that entity. Each li becomes a BusTime: id from
     * its div, busType from the i class, title from the span title. Items finished before a parse
     * error are kept.
     */
    private List<LatLng> getBusTimes(InputStream inputStream) {
        List<LatLng> latLngs = new ArrayList<>();
        List<BusTime> busTimes = new ArrayList<>();
        String json = "";
        try {
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                json += line + "\n";
            }
            // The whole body is read into one string first because JSONObject needs the complete
            // text.
            JSONObject jsonObject = new JSONObject(json);
            String html = jsonObject.getString("html");
            // A body without "w" throws here, which ends parsing before any item, so the method
            // returns an empty list.
            jsonObject.getString("w");
            html = html.replace("&nbsp;", " ");
            XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            pullParser.setInput(new ByteArrayInputStream(html.getBytes("UTF-8")), "utf-8");
            int eventType = pullParser.getEventType();
            BusTime busTime = null;
            boolean start = false;
            // Tags other than li only count between an li start and its end, and start keeps
            // fields from being set on a null busTime.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("li".equals(pullParser.getName())) {
                            busTime = new BusTime();
                            start = true;
                        } else if ("div".equals(pullParser.getName())) {
                            if (start) {
                                busTime.id = pullParser.getAttributeValue(null, "id");
                            }
                        } else if ("i".equals(pullParser.getName())) {
                            if (start) {
                                busTime.busType = pullParser.getAttributeValue(null, "class");
                            }
                        } else if ("span".equals(pullParser.getName())) {
                            if (start) {
                                busTime.title = pullParser.getAttributeValue(null, "title");
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("li".equals(pullParser.getName())) {
                            // On the closing li the item is kept even if some of its fields stayed
                            // null.
                            busTimes.add(busTime);
                            busTime = null;
                            start = false;
                        }
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
        }
        // Second pass that turns items into positions. A "buss" item uses its own title, or the
        // next item's title when its own is empty. A "busc" item sits midway between the stations
        // of the previous and next items. Each bus item adds one entry, which is null when a name
        // matches no loaded station.
        for (int i = 0; i < busTimes.size(); ++i) {
            BusTime busTime = busTimes.get(i);
            if (!TextUtils.isEmpty(busTime.busType)) {
                if (TextUtils.equals(busTime.busType, "buss")) {
                    if (!TextUtils.isEmpty(busTime.title)) {
                        latLngs.add(getLatLngByName(busTime.title));
                    } else {
                        latLngs.add(getLatLngByName(busTimes.get(i + 1).title));
                    }
                } else if (TextUtils.equals(busTime.busType, "busc")) {
                    latLngs.add(getLatLngBetweenTwoStation(busTimes.get(i - 1).title, busTimes.get(i + 1).title));
                }
            }
        }
        return latLngs;
    }

    /**
     * Linear search that returns the first station whose name equals the given one exactly, or
     * null when none matches.
     */
    private LatLng getLatLngByName(String busStationName) {
        for (BusStationItem item : mBusStationItems) {
            if (TextUtils.equals(busStationName, item.getBusStationName())) {
                return new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
            }
        }
        return null;
    }


    /**
     * Both names must resolve; otherwise it returns null, which the UI loop skips.
     */
    private LatLng getLatLngBetweenTwoStation(String name1, String name2) {
        LatLng latLng1 = getLatLngByName(name1);
        LatLng latLng2 = getLatLngByName(name2);
        if (latLng1 == null || latLng2 == null) {
            return null;
        }
        // Midpoint by averaging each coordinate, e.g. latitudes 39.90 and 39.92 give 39.91.
        return new LatLng((latLng1.latitude + latLng2.latitude) / 2, (latLng1.longitude + latLng2.longitude) / 2);
    }
}
