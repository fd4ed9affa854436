/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.busline;

import java.util.List;

public class BusStationResult {
    private final List<BusStationItem> mStations;

    BusStationResult(List<BusStationItem> stations) { mStations = stations; }

    public List<BusStationItem> getBusStations() { return mStations; }
}
