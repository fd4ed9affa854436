/*
 * Reads and writes typed values in one private SharedPreferences file named by preferenceName,
 * through a lazily created shared instance. The SharedPreferences object is fetched once per name
 * and kept in a static map. Every getter falls back to its default, and every setter does nothing,
 * if no file can be opened. The named helpers store app flags such as whether to show the privacy
 * alert or guide page, an ad switch and the selected city.
 */
package com.dalviria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Preference帮助类
 */
public class PreferenceHelper {
    /**
     * Maps a preference file name to its opened SharedPreferences. The map is shared by all
     * instances and guarded by locking on the map itself.
     */
    private static final HashMap<String, SharedPreferences> sPreferenceMap = new HashMap<String, SharedPreferences>();
    private static PreferenceHelper sInstance;

    private String preferenceName = "beijing_realtime_bus_sp";
    public static final String NEED_SHOW_GUIDE_PAGE = "need_show_guide_page";
    private static final String ENABLE_GDT = "enable_gdt";
    public static final String PREF_NEED_SHOW_PRIVACY_ALERT = "pref_need_show_privacy_alert";
    public static final String SELECTED_CITY = "selected_city"; // selected city name

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static PreferenceHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PreferenceHelper();
        }
        return sInstance;
    }

    private SharedPreferences getSharedPreference() {
        // An empty name yields null, which the get and put methods treat as no storage.
        if (TextUtils.isEmpty(preferenceName)) {
            return null;
        }

        SharedPreferences sharedPreference = null;
        // The lookup and the insert run under one lock, so two threads cannot both open and store
        // the same name.
        synchronized (sPreferenceMap) {
            if (sPreferenceMap.containsKey(preferenceName)) {
                sharedPreference = sPreferenceMap.get(preferenceName);
            } else {
                sharedPreference = ContextUtils.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
                sPreferenceMap.put(preferenceName, sharedPreference);
            }
            return sharedPreference;
        }
    }

    private SharedPreferences.Editor edit() {
        SharedPreferences sharedPreference = getSharedPreference();
        if (sharedPreference != null) {
            return sharedPreference.edit();
        }
        return null;
    }

    private void applyEditor(SharedPreferences.Editor editor) {
        // apply writes to memory at once and to disk in the background; commit, used below API 9,
        // writes synchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.putString(key, value);
            applyEditor(editor);
        }
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences sharedPreference = getSharedPreference();
        return sharedPreference == null ? defaultValue : sharedPreference.getString(key,
                defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.putBoolean(key, value);
            applyEditor(editor);
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sharedPreference = getSharedPreference();
        return sharedPreference == null ? defaultValue : sharedPreference.getBoolean(key,
                defaultValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.putInt(key, value);
            applyEditor(editor);
        }
    }

    public int getInt(String key, int defaultValue) {
        SharedPreferences sharedPreference = getSharedPreference();
        return sharedPreference == null ? defaultValue : sharedPreference.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.putLong(key, value);
            applyEditor(editor);
        }
    }

    public long getLong(String key, long defaultValue) {
        SharedPreferences sharedPreference = getSharedPreference();
        return sharedPreference == null ? defaultValue : sharedPreference.getLong(key, defaultValue);
    }

    public boolean isNeedShowPrivacyAlert() {
        // Defaults to true, so the alert shows until something stores false.
        return getBoolean(PREF_NEED_SHOW_PRIVACY_ALERT, true);
    }

    public void setNeedShowPrivacyAlert(boolean newValue) {
        putBoolean(PREF_NEED_SHOW_PRIVACY_ALERT, newValue);
    }

    public boolean isNeedShowGuidePage() {
        // Defaults to true, like the privacy flag.
        return getBoolean(NEED_SHOW_GUIDE_PAGE, true);
    }

    public void setNeedShowGuidePage(boolean newValue) {
        putBoolean(NEED_SHOW_GUIDE_PAGE, newValue);
    }

    public void setEnableGdt(boolean newValue) {
        putBoolean(ENABLE_GDT, newValue);
    }

    public boolean enableGdt() {
        // Off unless it was stored as true.
        return getBoolean(ENABLE_GDT, false);
    }

    public void setSelectedCity(String cityName) {
        putString(SELECTED_CITY, cityName);
    }

    public String getSelectedCity() {
        // An empty string means no city has been stored.
        return getString(SELECTED_CITY, "");
    }

}
