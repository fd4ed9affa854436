/* Stand-in for the AMap SDK (not served here): called members only, see the project README. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Delivers, on the main looper, the platform LocationManager's last known location as a fix,
 * every interval until stopped (once with once-location); none known gives error code 12.
 */
public class AMapLocationClient {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private boolean mStarted;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) return;
            if (mOption.onceLocation) mStarted = false;
            else mHandler.postDelayed(this, mOption.interval);
            if (mListener != null) mListener.onLocationChanged(locate());
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) { mListener = listener; }
    public void setLocationOption(AMapLocationClientOption option) { mOption = option; }

    public void startLocation() {
        mHandler.removeCallbacks(mTick);
        mStarted = true;
        mHandler.post(mTick);
    }

    public void stopLocation() {
        mStarted = false;
        mHandler.removeCallbacks(mTick);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    /**
     * Unlike the AMap SDK, which works out a fresh fix itself, this stub only passes on the
     * platform's last known location, trying GPS, then network, then passive.
     */
    private AMapLocation locate() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null) return new AMapLocation(last);
            } catch (SecurityException e) {
                return new AMapLocation("lbs", 12, "no location permission");
            }
        }
        return new AMapLocation("lbs", 12, "no location known");
    }
}
