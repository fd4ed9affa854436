/* Stand-in for the AMap SDK (not served here): called members only, see the project README. */
package com.amap.api.maps2d;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) { }
}
