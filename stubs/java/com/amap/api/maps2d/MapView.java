/* Stand-in for the AMap SDK (not served here): called members only, see the project README. */
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain view holding the map state; nothing is drawn. */
public class MapView extends FrameLayout {
    private final AMap mMap = new AMap();

    public MapView(Context context) { super(context); }
    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public AMap getMap() { return mMap; }
    public void onCreate(Bundle state) { }
    public void onResume() { }
    public void onPause() { }
    public void onDestroy() { }
    public void onSaveInstanceState(Bundle state) { }
}
