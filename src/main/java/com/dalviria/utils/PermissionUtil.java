/*
 * Asks the user for location permissions the app does not yet hold, calling
 * Activity.requestPermissions and Context.checkSelfPermission by reflection through JavaReflect.
 * Each Method is looked up on first use and kept in a static field for later calls.
 * grantPermissions checks each permission and passes only the missing ones to requestPermissions.
 */
package com.dalviria.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Runtime permission APIs are called through reflection. A failed check asks the install-time
 * grant instead; a failed request is printed and makes no request.
 */
public class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    public static final String[] RUNTIME_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Used in place of RUNTIME_PERMISSIONS when the package name contains 'debug'; both arrays
     * hold the same two location permissions.
     */
    private static final String[] DEBUG_RUNTIME_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Cached reflective handles, null until their first successful lookup.
     */
    private static Method REQUEST_PERMISSIONS = null;
    private static Method CHECK_SELF_PERMISSION = null;

    public static void grantPermissions(Activity activity) {
        ArrayList<String> applyPermissionList = new ArrayList<String>();
        String[] arrayPermissions = null;
        if (activity.getPackageName().contains("debug")) {
            arrayPermissions = DEBUG_RUNTIME_PERMISSIONS;
        } else {
            arrayPermissions = RUNTIME_PERMISSIONS;
        }
        for (String permission : arrayPermissions) {
            if (!checkSelfPermission(activity, permission)) {
                applyPermissionList.add(permission);
            }
        }
        // The missing list may be empty, and requestPermissions then makes no request. The request
        // uses code 1, which the activity's permission result callback receives.
        String[] permissions = new String[applyPermissionList.size()];
        applyPermissionList.toArray(permissions);
        requestPermissions(activity, permissions, 1);
    }

    public static void requestPermissions(Activity activity, String[] permissions,
                                          int requestCode) {
        if (permissions.length > 0) {
            try {
                if (REQUEST_PERMISSIONS == null) {
                    REQUEST_PERMISSIONS = JavaReflect.ofDeclaredMethod(Activity.class,
                            "requestPermissions", String[].class, int.class);
                }
                // Any lookup or invocation failure lands in the catch below, so the permission
                // dialog is not shown.
                JavaReflect.invokeMethod(REQUEST_PERMISSIONS, activity, permissions,
                        requestCode);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean checkSelfPermission(Context context, String permission) {
        try {
            if (CHECK_SELF_PERMISSION == null) {
                CHECK_SELF_PERMISSION = JavaReflect.ofDeclaredMethod(Context.class,
                        "checkSelfPermission", String.class);
            }
            // Any result other than PERMISSION_GRANTED falls through to return false.
            if ((Integer) JavaReflect.invokeMethod(CHECK_SELF_PERMISSION, context,
                    permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Without the runtime API (older devices), permissions are granted at install time.
            return context.checkPermission(permission, android.os.Process.myPid(),
                    android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    public static boolean checkStoragePermission(Activity activity) {
        return checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkGetLocationPermission(Activity activity) {
        // True only when both fine and coarse location are granted.
        return checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) &&
                checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
