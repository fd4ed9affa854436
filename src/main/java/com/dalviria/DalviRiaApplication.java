/*
 * Sets up process-wide helpers when the app starts, then fills shared static state on an IO thread
 * so startup is not blocked. That background task loads bundled bus line names from an asset, then
 * a sorted list of Shanghai lines from a network client, stores a remote ad flag in preferences,
 * and restores the current city. Other code reads these static fields directly, so they stay empty
 * or null until the matching step finishes. The cached city list is parsed before the saved city
 * is looked up, and only afterwards is a fresh list downloaded.
 */
package com.dalviria;

import android.app.Application;
import android.text.TextUtils;

import com.dalviria.base.BackgroundThread;
import com.dalviria.base.ThreadUtils;
import com.dalviria.shanghai.ShbusClient;
import com.dalviria.utils.CityUtils;
import com.dalviria.utils.ConfigFetcher;
import com.dalviria.utils.ContextUtils;
import com.dalviria.utils.DisplayUtil;
import com.dalviria.utils.IOUtils;
import com.dalviria.utils.PreferenceHelper;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DalviRiaApplication extends Application {

    public static CityUtils.City sCurrentCity;
    /**
     * Filled once from the "bus" asset after startup; empty until then.
     */
    public static List<String> sBusLines = new ArrayList<>();
    /**
     * Holds Shanghai lines sorted as strings; stays empty if the request returns null or nothing.
     */
    public static List<String> sShanghaiBusLines = new ArrayList<>();
    //all line terminal station
    public static Map<String, String> sAllBusLineTerminalStation = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so later helpers can reach the application context through ContextUtils.
        ContextUtils.initApplicationContext(getApplicationContext());
        UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
        StatService.registerActivityLifecycleCallbacks(this);
        DisplayUtil.initialize(this);
        BackgroundThread.postOnIOThread(() -> {
            InputStream is = null;
            try {
                is = getApplicationContext().getAssets().open("bus");
                final List<String> lines = IOUtils.readLines(is);
                // The asset lines are read off the main thread but appended on the UI thread.
                ThreadUtils.postOnUiThread(() -> {
                    try {
                        sBusLines.addAll(lines);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs even when the asset read failed, since that failure is caught above.
            final List<String> lines = ShbusClient.requestAllBusLinesInBackground();
            if (lines != null && !lines.isEmpty()) {
                String[] array = new String[lines.size()];
                lines.toArray(array);
                // String sort is lexical, so ["9", "10", "110"] becomes ["10", "110", "9"].
                Arrays.sort(array);
                sShanghaiBusLines.addAll(Arrays.asList(array));
            }
            try {
                String enableGdtStr = StatConfig.getCustomProperty("enable_gdt");
                // Only the exact string "true" enables the flag; "TRUE", an empty value or null
                // give false.
                boolean enableGdt = !TextUtils.isEmpty(enableGdtStr) && TextUtils.equals("true", enableGdtStr);
                PreferenceHelper.getInstance().setEnableGdt(enableGdt);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The cached city list lives in the app's private files directory under the fetcher's
            // file name.
            final File cacheFile = new File(getFilesDir().getAbsolutePath() + File.separator + ConfigFetcher.CITY_LIST_FILE_NAME);
            try {
                final String json = IOUtils.readFile(cacheFile);
                if (!TextUtils.isEmpty(json)) {
                    // Parsing first lets findCity below resolve the saved name against the cached
                    // list.
                    ConfigFetcher.parseCityList(json);
                }
                String lastCity = PreferenceHelper.getInstance().getSelectedCity();
                if (!TextUtils.isEmpty(lastCity)) {
                    sCurrentCity = CityUtils.findCity(lastCity);
                }
            } catch (Exception e) {
                //ignore
                e.printStackTrace();
            }

            // Runs after the cached list is read, so the current city comes from the older cached
            // data.
            ConfigFetcher.downloadCityList();
        });
    }

    private static String sAdConfigUrl = "https://config.example/bus/config.json";

}
