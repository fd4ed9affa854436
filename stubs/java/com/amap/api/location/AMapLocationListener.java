/* Stand-in for the AMap SDK (not served here): called members only, see the project README. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
