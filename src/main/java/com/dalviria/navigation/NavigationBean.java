/*
 * Route data holder: totals for cost, bus and walk distance and duration, the start and end
 * stations, and an ordered list of segments. Each segment pairs a walk description with a bus leg
 * that lists its passed stations. The lists start empty, while busItem stays null until it is
 * assigned.
 */
package com.dalviria.navigation;

import java.util.ArrayList;
import java.util.List;

public class NavigationBean {
    public String description;
    public int cost;
    public int busDistance;
    public int walkDistance;
    public long duration;
    public String startStation;
    public String endStation;
    public List<WalkBusItem> walkBusItems = new ArrayList<>();

    public static class WalkBusItem {
        public String walkDescription;
        public BusItem busItem;
    }

    public static class BusItem {
        public String busDescription;
        public String buslineType;
        public String busStartEndTime;
        public String startStation;
        public String endStation;
        public List<String> passStations = new ArrayList<>();
    }
}
