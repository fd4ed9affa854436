/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.route;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;

import java.util.List;

import stubs.BusData;

/** The ride between two stops (from, to) of one line direction. */
public class RouteBusLineItem extends BusLineItem {
    private final float mDistance;
    private final float mDuration;

    public RouteBusLineItem(BusData.Dir dir, int from, int to, float distance, float duration) {
        super(dir, from, to);
        mDistance = distance;
        mDuration = duration;
    }

    public BusStationItem getDepartureBusStation() { return getBusStations().get(0); }
    public BusStationItem getArrivalBusStation() { return getBusStations().get(getBusStations().size() - 1); }
    public List<BusStationItem> getPassStations() { return getBusStations().subList(1, getBusStations().size() - 1); }
    public float getDistance() { return mDistance; }
    public float getDuration() { return mDuration; }
}
