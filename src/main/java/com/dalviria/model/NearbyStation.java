/*
 * Data holder for a station's name, its integer distance and its bus lines, where each nested
 * BusLine carries its own list of station names. Both lists start empty rather than null, so
 * callers can add to them directly.
 */
package com.dalviria.model;

import java.util.ArrayList;
import java.util.List;

public class NearbyStation {
    public String stationName;
    public int distance;
    public List<BusLine> busLines = new ArrayList<>();

    public static class BusLine {
        public String busName;
        public String cityCode;
        public String busStartEndTime;
        public String busStartEndStationName;
        public String currentStation;
        public List<String> stations = new ArrayList<>();
    }
}
