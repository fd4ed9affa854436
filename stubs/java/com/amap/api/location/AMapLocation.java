/* Stand-in for the AMap SDK (not served here): called members only, see the project README. */
package com.amap.api.location;

import android.location.Location;

/** A fix: the platform location plus AMap's error code and address parts (none known here). */
public class AMapLocation extends Location {
    private int mErrorCode;
    private String mErrorInfo = "success";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    public int getErrorCode() { return mErrorCode; }
    public String getErrorInfo() { return mErrorInfo; }
    public int getLocationType() { return 1; }
    public String getAddress() { return ""; }
    public String getCountry() { return ""; }
    public String getProvince() { return ""; }
    public String getCity() { return ""; }
    public String getDistrict() { return ""; }
    public String getRoad() { return ""; }
    public String getCityCode() { return ""; }
    public String getAdCode() { return ""; }
}
