/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.core;

public class PoiItem {
    private final String mTitle, mSnippet, mCityCode, mCityName;
    private final LatLonPoint mPoint;

    public PoiItem(String title, String snippet, LatLonPoint point, String cityCode, String cityName) {
        mTitle = title;
        mSnippet = snippet;
        mPoint = point;
        mCityCode = cityCode;
        mCityName = cityName;
    }

    public String getTitle() { return mTitle; }
    public String getSnippet() { return mSnippet; }
    public LatLonPoint getLatLonPoint() { return mPoint; }
    public String getCityCode() { return mCityCode; }
    public String getCityName() { return mCityName; }

    @Override
    public String toString() { return mTitle; }
}
