/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private final String mName;
    private final LatLonPoint mPoint;

    Tip(String name, LatLonPoint point) {
        mName = name;
        mPoint = point;
    }

    public String getName() { return mName; }
    public LatLonPoint getPoint() { return mPoint; }
}
