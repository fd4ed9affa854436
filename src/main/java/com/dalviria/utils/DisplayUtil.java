package com.dalviria.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import java.io.PrintWriter;

public class DisplayUtil {
  /**
   * One shared instance. getMetrics hands out this same object, so changes made through it affect
   * every caller.
   */
  static final DisplayMetrics sMetrics = new DisplayMetrics();

  /**
   * Initialize the DisplayUtil.
   *
   * @param context the context to get the metrics
   */
  public static void initialize(Context context) {
    // Must run before any other method here. Until then the metrics hold zeros, and px2dp divides
    // by a density of 0.
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(sMetrics);
  }

  /**
   * Get the metrics.
   *
   * @return the metrics
   */
  public static DisplayMetrics getMetrics() {
    return sMetrics;
  }

  /**
   * Get the density name.
   *
   * @return the density name
   */
  public static String getDensityName() {
    // Any density other than these five (for example tvdpi or xxxhdpi) is reported as "hdpi".
    switch (sMetrics.densityDpi) {
      case DisplayMetrics.DENSITY_LOW:
        return "ldpi";
      case DisplayMetrics.DENSITY_MEDIUM:
        return "mdpi";
      case DisplayMetrics.DENSITY_HIGH:
        return "hdpi";
      case DisplayMetrics.DENSITY_XHIGH:
        return "xhdpi";
      case DisplayMetrics.DENSITY_XXHIGH:
        return "xxhdpi";
      default:
        return getDefaultDensityName();
    }
  }

  /**
   * Get default density ("hdpi")
   *
   * @return default density name.
   */
  public static String getDefaultDensityName() {
    return "hdpi";
  }

  /**
   * Get the actual density
   *
   * @return the actual density
   */
  public static int getDensity() {
    return sMetrics.densityDpi;
  }

  /**
   * Convert dp to px.
   *
   * @param dp the dp
   * @return the pixels
   */
  public static float dp2px(float dp) {
    // Scales by the density factor. At density 2.0, 16dp gives 32px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, sMetrics);
  }

  /**
   * Convert px to dp.
   *
   * @param px the pixels
   * @return the dp
   */
  public static float px2dp(float px) {
    // Inverse of dp2px. At density 2.0, 32px gives 16dp.
    return px / sMetrics.density;
  }

  /**
   * Dump the brief information of display.
   *
   * @param pw the print writer stream
   */
  public static void dumpDisplayInfo(PrintWriter pw) {
    pw.println("-----------DUMP DISPLAY INFO-----------------");
    pw.print("    [screen_width]: ");
    pw.println(sMetrics.widthPixels);
    pw.print("    [screen_height]: ");
    pw.println(sMetrics.heightPixels);
    pw.print("    [screen_density]: ");
    pw.println(sMetrics.densityDpi);
    pw.print("    [density_name]: ");
    pw.println(getDensityName());
  }
}
