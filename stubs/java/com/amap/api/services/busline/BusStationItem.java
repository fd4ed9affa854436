/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

public class BusStationItem {
    private final String mName;
    private final LatLonPoint mPoint;

    public BusStationItem(String name, LatLonPoint point) {
        mName = name;
        mPoint = point;
    }

    public String getBusStationName() { return mName; }
    public LatLonPoint getLatLonPoint() { return mPoint; }
}
