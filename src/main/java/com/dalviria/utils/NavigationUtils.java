/*
 * Turns a bus route search result into NavigationBean objects that list, for each route, its cost,
 * distances, total duration, a per-step walk and bus breakdown and a one-line summary of the bus
 * lines taken. extractNavigationInfo drives this, using createTimeStrInSeconds for walk times and
 * displayStartEndTime for a line's service hours. The static fields hold route state shared with
 * other classes, and the city checks read the current city kept by DalviRiaApplication.
 */
package com.dalviria.utils;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.dalviria.DalviRiaApplication;
import com.dalviria.R;
import com.dalviria.navigation.NavigationBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 导航工具类
 */
public class NavigationUtils {

    /**
     * Shared navigation state that other classes read and write; nothing in this class assigns
     * these fields.
     */
    public static LatLonPoint sCurrentLocation;
    public static LatLonPoint sStationStartPoint;
    public static LatLonPoint sStationEndPoint;
    public static String sStationStartString;
    public static String sStationEndString;
    public static NavigationBean sSelectedNavigationBean;
    public static List<NavigationBean> sNavigationBeans;

    /**
     * Returns null when the result has no paths, otherwise one bean per path in the same order.
     * Each step yields one WalkBusItem whose walk part, bus part or both may be absent. The bean's
     * duration sums each step's walk duration and the duration of that step's first bus line.
     */
    public static List<NavigationBean> extractNavigationInfo(BusRouteResult busRouteResult) {
        List<BusPath> busPaths = busRouteResult.getPaths();
        if (busPaths == null || busPaths.isEmpty()) {
            return null;
        }
        List<NavigationBean> navigationBeans = new ArrayList<NavigationBean>();
        for (BusPath busPath : busPaths) {
            NavigationBean navigationBean = new NavigationBean();
            // The bean is new for each path, so these additions take the path's own values.
            navigationBean.cost += busPath.getCost();
            navigationBean.walkDistance += busPath.getWalkDistance();
            navigationBean.busDistance += busPath.getBusDistance();
            List<BusStep> busSteps = busPath.getSteps();
            if (busSteps != null && !busSteps.isEmpty()) {
                for (BusStep busStep : busSteps) {
                    NavigationBean.WalkBusItem walkBusItem = new NavigationBean.WalkBusItem();
                    RouteBusWalkItem routeBusWalkItem = busStep.getWalk();
                    if (routeBusWalkItem != null) {
                        navigationBean.duration += routeBusWalkItem.getDuration();
                        Context context = ContextUtils.getApplicationContext();
                        // The walk description is a string resource filled with the walk distance
                        // truncated to an int and a time string that includes seconds.
                        walkBusItem.walkDescription = context.getResources().getString(R.string.walk_description, ((int) routeBusWalkItem.getDistance()), createTimeStrInSeconds(routeBusWalkItem.getDuration(), true));
                    }
                    List<RouteBusLineItem> routeBusLineItems = busStep.getBusLines();
                    if (routeBusLineItems != null && !routeBusLineItems.isEmpty()) {
                        // Only the first bus line of a step is used; any other lines offered for
                        // the same step are ignored.
                        RouteBusLineItem routeBusLineItem = routeBusLineItems.get(0);
                        navigationBean.duration += routeBusLineItem.getDuration();
                        walkBusItem.busItem = new NavigationBean.BusItem();
                        walkBusItem.busItem.startStation = routeBusLineItem.getDepartureBusStation().getBusStationName();
                        walkBusItem.busItem.busDescription = routeBusLineItem.getBusLineName();
                        // Service hours are set only when both first and last bus times are
                        // present; otherwise busStartEndTime keeps its default.
                        if (routeBusLineItem.getFirstBusTime() != null && routeBusLineItem.getLastBusTime() != null) {
                            walkBusItem.busItem.busStartEndTime = displayStartEndTime(routeBusLineItem.getFirstBusTime(), routeBusLineItem.getLastBusTime());
                        }

                        walkBusItem.busItem.endStation = routeBusLineItem.getArrivalBusStation().getBusStationName();
                        List<BusStationItem> busStationItems = routeBusLineItem.getPassStations();
                        for (BusStationItem busStationItem : busStationItems) {
                            walkBusItem.busItem.passStations.add(busStationItem.getBusStationName());
                        }
                        walkBusItem.busItem.buslineType = routeBusLineItem.getBusLineType();
                    }
                    navigationBean.walkBusItems.add(walkBusItem);
                }
            }
            // The summary keeps each bus line name up to its first '(' and joins them with ' > '.
            // Lines named '71(North--South)' and '300' give '71 > 300', and a path with no bus
            // steps gets an empty summary.
            List<String> busLines = new ArrayList<String>();
            for (NavigationBean.WalkBusItem walkBusItem : navigationBean.walkBusItems) {
                if (walkBusItem.busItem != null) {
                    String busInfo = walkBusItem.busItem.busDescription;
                    if (busInfo.contains("(")) {
                        int toIndex = busInfo.indexOf("(");
                        busInfo = busInfo.substring(0, toIndex);
                    }
                    busLines.add(busInfo);
                }
            }
            navigationBean.description = TextUtils.join(" > ", busLines);
            navigationBeans.add(navigationBean);
        }

        return navigationBeans;
    }

    /**
     * Formats two times of day as 'H:MM - H:MM', padding minutes but not hours, so 6:05 and 23:30
     * give '6:05 - 23:30'. Only the hour and minute of each Date are read.
     */
    public static String displayStartEndTime(Date date1, Date date2) {
        int hours1 = date1.getHours();
        int minutes1 = date1.getMinutes();
        int hours2 = date2.getHours();
        int minutes2 = date2.getMinutes();
        String displayString = "";
        displayString += hours1 + ":" + (minutes1 < 10 ? "0" + minutes1 : minutes1)
                + " - ";
        displayString += hours2 + ":" + (minutes2 < 10 ? "0" + minutes2 : minutes2);
        return displayString;
    }

    /**
     * Splits a duration in seconds into hours, minutes and seconds and appends each non-zero part
     * with its unit; seconds appear only when showSeconds is true. For 3725 the parts are 1 hour,
     * 2 minutes and 5 seconds, while 3600 gives only the hour part. Zero or negative input gives
     * an empty string.
     */
    public static String createTimeStrInSeconds(long time, boolean showSeconds) {
        if (time <= 0L) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int seconds = (int) time % 60;
        int minutes = (int) (time / 60L) % 60;
        int hours = (int) time / 3600;
        if (hours != 0)
            sb.append(hours).append("小时");
        if (minutes != 0)
            sb.append(minutes).append("分钟");

        if (seconds != 0 && showSeconds)
            sb.append(seconds).append("秒");
        return sb.toString();
    }

    /**
     * True whenever any current city is set, regardless of which city it is.
     */
    public static boolean supportRealtimeBus(){
        return DalviRiaApplication.sCurrentCity != null;
    }

    public static boolean isShanghai() {
        return DalviRiaApplication.sCurrentCity != null
                && "上海".equals(DalviRiaApplication.sCurrentCity.cityName);
    }

    public static boolean isBeijing() {
        return DalviRiaApplication.sCurrentCity != null
                && "北京".equals(DalviRiaApplication.sCurrentCity.cityName);
    }
}
