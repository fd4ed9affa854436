/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.route;

import java.util.List;

public class BusPath {
    private final float mCost, mWalkDistance, mBusDistance;
    private final long mDuration;
    private final List<BusStep> mSteps;

    public BusPath(float cost, float walkDistance, float busDistance, long duration, List<BusStep> steps) {
        mCost = cost;
        mWalkDistance = walkDistance;
        mBusDistance = busDistance;
        mDuration = duration;
        mSteps = steps;
    }

    public float getCost() { return mCost; }
    public float getWalkDistance() { return mWalkDistance; }
    public float getBusDistance() { return mBusDistance; }
    public long getDuration() { return mDuration; }
    public List<BusStep> getSteps() { return mSteps; }
}
