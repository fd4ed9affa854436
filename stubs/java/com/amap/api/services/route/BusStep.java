/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.route;

import java.util.List;

public class BusStep {
    private final RouteBusWalkItem mWalk;
    private final List<RouteBusLineItem> mBusLines;

    public BusStep(RouteBusWalkItem walk, List<RouteBusLineItem> busLines) {
        mWalk = walk;
        mBusLines = busLines;
    }

    public RouteBusWalkItem getWalk() { return mWalk; }
    public List<RouteBusLineItem> getBusLines() { return mBusLines; }
}
