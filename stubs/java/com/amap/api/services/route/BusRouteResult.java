/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.route;

import java.util.List;

public class BusRouteResult {
    private final List<BusPath> mPaths;

    public BusRouteResult(List<BusPath> paths) { mPaths = paths; }

    public List<BusPath> getPaths() { return mPaths; }
}
