/* Stand-in for the AMap SDK (not served here): called members only, see the project README. */
package com.amap.api.maps2d.model;

import java.util.List;

public class Polyline {
    private final PolylineOptions mOptions;

    public Polyline(PolylineOptions options) { mOptions = options; }

    public List<LatLng> getPoints() { return mOptions.points; }
}
