/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.route;

public class RouteBusWalkItem {
    private final float mDistance;
    private final long mDuration;

    public RouteBusWalkItem(float distance, long duration) {
        mDistance = distance;
        mDuration = duration;
    }

    public float getDistance() { return mDistance; }
    public long getDuration() { return mDuration; }
}
