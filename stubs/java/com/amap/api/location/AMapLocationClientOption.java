/* Stand-in for the AMap SDK (not served here): called members only, see the project README. */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    long interval = 2000;
    boolean onceLocation;

    /**
     * Ignored here; the AMap SDK applies the mode, address, scan and mock settings.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { return this; }
    public AMapLocationClientOption setNeedAddress(boolean need) { return this; }
    public AMapLocationClientOption setOnceLocation(boolean once) { onceLocation = once; return this; }
    public AMapLocationClientOption setWifiActiveScan(boolean scan) { return this; }
    public AMapLocationClientOption setMockEnable(boolean mock) { return this; }
    public AMapLocationClientOption setInterval(long millis) { interval = millis; return this; }
}
