/*
 * Converts dips to pixels, formats distances, and reads the screen width from a context's display
 * metrics.
 */
package com.dalviria.utils;

import android.content.Context;

public class DeviceUtils {
    public static int dipsToIntPixels(float dips, Context context) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dips at density 2.75 give 27.5 +
        // 0.5, so 28 pixels.
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Metres below 1000 as "850米", else kilometres with one decimal, "1.2公里".
     */
    public static String displayDistance(int meters) {
        if (meters < 1000) {
            return meters + "米";
        }
        // 1250 metres gives 1.25, printed as 1.3, using the default locale's decimal mark.
        return String.format("%.1f公里", meters / 1000.0f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
