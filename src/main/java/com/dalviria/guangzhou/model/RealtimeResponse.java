/*
 * Plain holder for one line's realtime state, filled by GzBusClient.parseResponse: the route
 * header fields, then stations and buses in the order the reply lists them.
 */
package com.dalviria.guangzhou.model;

import java.util.ArrayList;
import java.util.List;

public class RealtimeResponse {

    public int direction;
    public String startStation;
    public String endStation;
    public String firstTime;
    public String endTime;
    public String lineNo;
    public String lineName;
    public String price;

    /**
     * Both lists start empty and non-null, so the parser can add to them directly.
     */
    public List<Station> stations = new ArrayList<Station>();
    public List<Bus> buses = new ArrayList<Bus>();

    public static class Station {
        public int distanceToSp;
        public double lat;
        public double lng;
        public int order;
        public String sid;
        public String sn;
    }

    public static class Bus {
        public String busId;
        public double lat;
        public double lng;
        public double speed;
        public int distanceToSc;
        public int order;
    }

}
