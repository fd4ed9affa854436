/* Stand-in for the AMap SDK (not served here): called members only, see the project README. */
package com.amap.api.maps2d.model;

import java.util.List;

public class Marker {
    private final MarkerOptions mOptions;
    private final List<Marker> mOwner;

    public Marker(MarkerOptions options, List<Marker> owner) {
        mOptions = options;
        mOwner = owner;
    }

    public LatLng getPosition() { return mOptions.position; }
    public String getSnippet() { return mOptions.snippet; }
    public void remove() { mOwner.remove(this); }
}
