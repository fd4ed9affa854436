/*
 * Turns typed text into comma-joined bus or metro line suggestions after a 400 ms pause, working
 * on the io scheduler. For Beijing and Shanghai it filters a line list held in memory by the
 * application and, when no name matches, looks up the lines that serve a station of that name
 * through the AMap station and POI searches. In any other city it asks GzBusClient online. The
 * first field is the keyword or empty and the rest are lines, as YTMSearchHotWordsMapper expects.
 */
package com.dalviria.search;

import android.text.TextUtils;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dalviria.DalviRiaApplication;
import com.dalviria.guangzhou.GzBusClient;
import com.dalviria.guangzhou.model.LineSearchResult;
import com.dalviria.utils.BusQueryUtils;
import com.dalviria.utils.ContextUtils;
import com.dalviria.utils.NavigationUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 地铁、公交查询: RxObservable变形
 */
@SuppressWarnings("Convert2Lambda")
public class YTMSearchObservableTransformer
        implements ObservableTransformer<CharSequence, String> {

    private static final String TAG = "YTMSearchTransformer";

    @Override
    public ObservableSource<String> apply(Observable<CharSequence> upstream) {
        return upstream
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .map(charSequence -> {
                    String keyword = charSequence.toString().trim();
                    //北京、上海 地铁公交模糊查询：本地搜索
                    // 广州 地铁公交模糊查询：在线查找
                    List<String> busLines;
                    // Any city other than Beijing gets the Shanghai list; the Guangzhou branch
                    // below never reads it.
                    if (NavigationUtils.isBeijing()) {
                        busLines = DalviRiaApplication.sBusLines;
                    } else {
                        busLines = DalviRiaApplication.sShanghaiBusLines;
                    }

                    if (NavigationUtils.isBeijing() || NavigationUtils.isShanghai()) {
                        if (TextUtils.isEmpty(keyword)) {
                            // A blank keyword lists every known line, and the leading comma leaves
                            // the keyword field empty.
                            return "," + TextUtils.join(",", busLines);
                        }

                        List<String> buses = new ArrayList<>();
                        for (String busLine : busLines) {
                            // Plain substring match, so keyword "1" picks up every line whose name
                            // contains the digit 1 anywhere.
                            if (busLine.contains(keyword)) {
                                buses.add(busLine);
                            }
                        }
                        // The station lookup runs only when no line name contains the keyword, and
                        // it costs two network calls on this thread.
                        if (buses.isEmpty()) {
                            List<String> result = queryBusLineByStationName(keyword);
                            if (result != null && !result.isEmpty()) {
                                buses.addAll(result);
                            }
                        }
                        // When neither the list nor the station lookup finds anything, the output
                        // is "keyword," and the mapper sees an empty list.
                        return keyword + "," + TextUtils.join(",", buses);
                    } else {
                        if (TextUtils.isEmpty(keyword)) {
                            // Returning "" makes YTMSearchHotWordsMapper produce its shared empty
                            // result.
                            return "";
                        }
                        //广州 query API
                        List<LineSearchResult> results = GzBusClient.getLineSearchResult(keyword);
                        List<String> result = new ArrayList<>();
                        if (results != null) {
                            for (LineSearchResult lineSearchResult : results) {
                                // Each entry holds the line id and name joined by ';' because ','
                                // already separates entries, for example "12;12路".
                                result.add(lineSearchResult.lineId + ";" + lineSearchResult.name);
                            }
                            return "," + TextUtils.join(",", result);
                        }
                        return "";
                    }
                });
    }

    /**
     * Finds lines through a station: it searches stations by name in the city, takes the first
     * match, searches up to 10 "公交站" POIs around that station's location, and splits the first
     * POI's snippet on ';'. Names are de-duplicated in first-seen order and each passes through
     * BusQueryUtils.removeLastLu. It returns null when no station matches or the service throws.
     */
    private List<String> queryBusLineByStationName(String stationName) {
        // The city code sent to BusStationQuery is Shanghai's when isShanghai is true and
        // Beijing's otherwise; only those two cities reach this method.
        String city = NavigationUtils.isShanghai() ? "021" : "010";
        BusStationQuery query = new BusStationQuery(stationName, city);
        BusStationSearch search = new BusStationSearch(ContextUtils.getApplicationContext(), query);
        try {
            BusStationResult result = search.searchBusStation();
            if (result.getBusStations() == null || result.getBusStations().isEmpty()) {
                return null;
            }
            // Only the first station returned is used, so a name shared by several stations
            // resolves to whichever the service lists first.
            BusStationItem busStationItem = result.getBusStations().get(0);
            List<String> resultTemp = new ArrayList<>();
            String keyword = "公交站";
            PoiSearch.Query selectedPoiQuery = new PoiSearch.Query(keyword, "", null);
            selectedPoiQuery.setLocation(busStationItem.getLatLonPoint());
            selectedPoiQuery.setPageSize(10);
            PoiSearch poiSearch = new PoiSearch(ContextUtils.getApplicationContext(), selectedPoiQuery);
            PoiResult selectedPoiResult = poiSearch.searchPOI();
            if (selectedPoiResult != null) {
                if (!selectedPoiResult.getPois().isEmpty()) {
                    //poi.getSnippet(): 以分号分隔的线路
                    String[] buses = selectedPoiResult.getPois().get(0).getSnippet().split(";");
                    if (buses.length >= 1) {
                        resultTemp.addAll(Arrays.asList(buses));
                    }
                }
            }
            List<String> results = new ArrayList<>();
            // The contains check keeps the first occurrence of each name, so "1;2;1" becomes [1,
            // 2].
            for (String temp : resultTemp) {
                if (!results.contains(temp)) {
                    results.add(temp);
                }
            }
            List<String> order = new ArrayList<>();
            for (String s : results) {
                order.add(BusQueryUtils.removeLastLu(s));
            }
            return order;
        } catch (AMapException e) {
            e.printStackTrace();
        }
        return null;
    }
}
