/* Stand-in for the AMap SDK (not served here): called members only, see the project README. */
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's state without a renderer: markers, polylines, camera and the my-location source, whose
 * fixes it keeps as the my-location point.
 */
public class AMap {
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera;
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private Location mMyLocation;

    public UiSettings getUiSettings() { return mUiSettings; }

    public void setLocationSource(LocationSource source) {
        mLocationSource = source;
        activate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        boolean was = mMyLocationEnabled;
        mMyLocationEnabled = enabled;
        if (enabled && !was) activate();
        if (!enabled && was && mLocationSource != null) mLocationSource.deactivate();
    }

    private void activate() {
        if (mMyLocationEnabled && mLocationSource != null) {
            mLocationSource.activate(location -> mMyLocation = location);
        }
    }

    public Location getMyLocation() { return mMyLocation; }

    /**
     * Ignored here; in the AMap SDK the type sets how the map follows the fix.
     */
    public void setMyLocationType(int type) { }

    public void moveCamera(CameraUpdate update) {
        mCamera = new CameraPosition(update.target, update.zoom);
    }

    public CameraPosition getCameraPosition() { return mCamera; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    /**
     * Returns every added marker, unlike the AMap SDK, which gives only those on the current
     * screen.
     */
    public List<Marker> getMapScreenMarkers() { return new ArrayList<>(mMarkers); }
}
