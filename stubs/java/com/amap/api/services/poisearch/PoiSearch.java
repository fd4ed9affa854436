/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

import stubs.BusData;

/**
 * Bus stations within 3 km of the query's point, nearest first, at most a page: title
 * "name(公交站)", snippet the station's lines joined by ";", and its city.
 */
public class PoiSearch {
    private static final double RADIUS_METERS = 3000;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        LatLonPoint location;
        int pageSize = 20;

        /**
         * Keyword, type and city are all discarded: this stub returns only bus stations around the
         * set location, while AMap searches by keyword, type and city.
         */
        public Query(String keyword, String type, String city) { }

        public void setLocation(LatLonPoint location) { this.location = location; }
        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    }

    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) { mQuery = query; }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) { mListener = listener; }

    public PoiResult searchPOI() throws AMapException {
        if (mQuery.location == null) throw new AMapException("no location");
        LatLonPoint at = mQuery.location;
        List<BusData.Station> near = new ArrayList<>();
        for (BusData.Station s : BusData.stations()) {
            if (dist(s, at) <= RADIUS_METERS) near.add(s);
        }
        near.sort((a, b) -> Double.compare(dist(a, at), dist(b, at)));
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (BusData.Station s : near.subList(0, Math.min(mQuery.pageSize, near.size()))) {
            List<String> names = new ArrayList<>();
            for (BusData.Line l : s.lines) names.add(l.name + "路");
            pois.add(new PoiItem(s.stop.name + "(公交站)", String.join(";", names),
                    new LatLonPoint(s.stop.lat, s.stop.lon), s.city.code, s.city.name + "市"));
        }
        return new PoiResult(pois);
    }

    public void searchPOIAsyn() {
        PoiResult result;
        try {
            result = searchPOI();
        } catch (AMapException e) {
            result = null;
        }
        final PoiResult answer = result;
        new Handler(Looper.getMainLooper()).post(() -> {
            // 1000 is AMap's success code. Any failure here, such as a missing location, comes
            // back as 1802 with a null result.
            if (mListener != null) mListener.onPoiSearched(answer, answer == null ? 1802 : 1000);
        });
    }

    private static double dist(BusData.Station s, LatLonPoint p) {
        return BusData.distance(s.stop.lat, s.stop.lon, p.getLatitude(), p.getLongitude());
    }
}
