/*
 * Starts three of this app's screens and the system app-details settings page for this app, adding
 * FLAG_ACTIVITY_NEW_TASK to every intent so a context that is not an Activity can launch them.
 */
package com.dalviria.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalviria.MapActivity;
import com.dalviria.NavDetailActivity;
import com.dalviria.SearchActivity;

public class IntentUtils {
    private static final String SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS";

    /**
     * Start search activity to query a line.
     *
     * @param context The context used to start the activity
     */


    public static void queryLine(Context context, String line, String currentStation) {
        Intent searchActivityIntent = new Intent(context, SearchActivity.class);

        searchActivityIntent.putExtra("line", line);

        if (!TextUtils.isEmpty(currentStation)) {
            searchActivityIntent.putExtra("currentStation", currentStation);
        }
        searchActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(searchActivityIntent);
    }

  /**
   * Start settings activity.
   */
  public static void gotoSettingActivity(Context context) {
    // The package: data URI built from this app's package name picks its own details screen for
    // the settings action.
    Intent settingIntent =
        new Intent()
            .setAction(SETTINGS_ACTION)
            .setData(Uri.fromParts("package", context.getPackageName(), null));
    settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(settingIntent);
  }

    /**
     * Start nav detail activity.
     */
    public static void gotoNavDetailActivity(Context context) {
    Intent intent = new Intent(context, NavDetailActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

    /**
     * Start map activity.
     */
    public static void gotoMapActivity(Context context) {
    Intent intent = new Intent(context, MapActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
