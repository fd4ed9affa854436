/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubs.BusData;

/** One direction of a line, or with from/to the part of it that a route rides. */
public class BusLineItem {
    private final BusData.Dir mDir;
    private final List<BusStationItem> mStations = new ArrayList<>();

    public BusLineItem(BusData.Dir dir, int from, int to) {
        mDir = dir;
        for (int i = from; i <= to; i++) {
            BusData.Stop s = dir.stops.get(i);
            mStations.add(new BusStationItem(s.name, new LatLonPoint(s.lat, s.lon)));
        }
    }

    public BusLineItem(BusData.Dir dir) {
        this(dir, 0, dir.stops.size() - 1);
    }

    public String getBusLineName() { return mDir.line.name + "路(" + mDir.terminals() + ")"; }
    public String getBusLineType() { return mDir.line.type; }
    public String getOriginatingStation() { return mDir.stops.get(0).name; }
    public String getTerminalStation() { return mDir.stops.get(mDir.stops.size() - 1).name; }
    public Date getFirstBusTime() { return time(mDir.line.first); }
    public Date getLastBusTime() { return time(mDir.line.last); }
    public List<BusStationItem> getBusStations() { return mStations; }

    private static Date time(String hhmm) {
        String[] parts = hhmm.split(":");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }
}
