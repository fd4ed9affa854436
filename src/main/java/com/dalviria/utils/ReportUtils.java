/*
 * Sends named usage events to two analytics libraries, MobclickAgent and StatService, with the
 * constants below as the event tags. Each report method calls both libraries in turn and prints
 * any exception instead of passing it on.
 */
package com.dalviria.utils;

import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Properties;

/**
 * 数据统计工具类
 */
public class ReportUtils {

    public static final String SEARCH_BUS_LINE_FROM_HISTORY =  "search_bus_from_history";
    public static final String SEARCH_BUS_LINE_SUCCESS = "search_bus_line_success";
    public static final String SEARCH_BUS_LINE_FROM_NEARBY_STATION = "search_bus_line_from_nearby_station";
    public static final String SEARCH_BUS_LINE_FAIL = "search_bus_line_fail";
    public static final String QUERY_BUS_ROUTE = "query_bus_route";
    public static final String SEARCH_FROM_HOME_PAGE = "search_from_home_page";
    public static final String SWITCH_CITY = "switch_city";
    public static final String REVERSE_BUS_LINE = "reverse_bus_line";
    public static final String VIEW_BUS_ROUTE_DETAIL = "view_bus_route_detail";
    public static final String VIEW_REALTIME_BUS_IN_MAP = "view_realtime_bus_in_map";
    public static final String GDT_LOAD_SPLASH_AD_FAIL = "gdt_load_splash_ad_fail";
    public static final String GDT_LOAD_SPLASH_AD_SUCCESS = "gdt_load_splash_ad_success";
    public static final String GDT_START_LOAD_SPLASH_AD = "gdt_start_load_splash_ad";

    public static final String GDT_SPLASH_AD_PRESENT = "gdt_splash_ad_present";
    public static final String GDT_SPLASH_AD_CLICK = "gdt_splash_ad_click";
    public static final String GDT_SPLASH_AD_EXPOSURE = "gdt_splash_ad_exposure";

    /**
     * Both calls share one try block, so if the first throws, the second is skipped.
     */
    public static void report(String tag) {
        try {
            MobclickAgent.onEvent(ContextUtils.getApplicationContext(), tag);
            StatService.trackCustomEvent(ContextUtils.getApplicationContext(), tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same key-value pairs go to both libraries. StatService takes them as Properties, so the
     * map is copied entry by entry first.
     */
    public static void report(String tag, Map<String, String> stringMap) {
        try {
            MobclickAgent.onEvent(ContextUtils.getApplicationContext(), tag, stringMap);
            Properties properties  = new Properties();
            // Properties is a Hashtable and rejects null keys or values. Such an entry throws here
            // and is caught below, and the event is then not sent to StatService.
            for (Map.Entry<String, String> entry : stringMap.entrySet()) {
                properties.put(entry.getKey(), entry.getValue());
            }
            StatService.trackCustomKVEvent(ContextUtils.getApplicationContext(), tag, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
