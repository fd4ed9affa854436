/* Stand-in for the AMap SDK (not served here): called members only, see the project README. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class AMapUtils {
    /** Great-circle distance in metres. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        return (float) stubs.BusData.distance(a.latitude, a.longitude, b.latitude, b.longitude);
    }
}
