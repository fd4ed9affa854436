/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.busline;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

import stubs.BusData;

/** The city's stations whose name contains the text. */
public class BusStationSearch {
    private final BusStationQuery mQuery;

    public BusStationSearch(Context context, BusStationQuery query) { mQuery = query; }

    public BusStationResult searchBusStation() throws AMapException {
        if (mQuery.query == null || mQuery.query.isEmpty()) throw new AMapException("empty keyword");
        List<BusStationItem> items = new ArrayList<>();
        for (BusData.Station s : BusData.stations()) {
            if (s.city.code.equals(mQuery.city) && s.stop.name.contains(mQuery.query)) {
                items.add(new BusStationItem(s.stop.name, new LatLonPoint(s.stop.lat, s.stop.lon)));
            }
        }
        return new BusStationResult(items);
    }
}
