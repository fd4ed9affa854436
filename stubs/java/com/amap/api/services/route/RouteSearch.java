/* Stand-in for the AMap SDK (not served here): called members only, computed from stubs/data.json. */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.BusData;

/**
 * Bus routes: every line direction with a stop near the start and a later stop near the end gives
 * one path (walk, ride, walk), sorted by duration. Answers on the main looper.
 */
public class RouteSearch {
    private static final double NEAR_METERS = 1000;
    private static final double WALK_SPEED = 1.2;
    private static final double BUS_SPEED = 6.0;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class BusRouteQuery {
        final FromAndTo fromAndTo;

        /**
         * Mode, city and night flag are discarded, so the lines of every city are tried. AMap
         * plans within the given city, using the chosen strategy and night setting.
         */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
        }
    }

    private OnRouteSearchListener mListener;

    public RouteSearch(Context context) { }

    public void setRouteSearchListener(OnRouteSearchListener listener) { mListener = listener; }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        BusRouteResult result = new BusRouteResult(plan(query.fromAndTo.from, query.fromAndTo.to));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) mListener.onBusRouteSearched(result, 1000);
        });
    }

    private static List<BusPath> plan(LatLonPoint from, LatLonPoint to) {
        List<BusPath> paths = new ArrayList<>();
        for (BusData.City city : BusData.cities()) {
            for (BusData.Line line : city.lines) {
                for (BusData.Dir dir : line.dirs) {
                    int board = nearest(dir, from, 0);
                    int alight = board < 0 ? -1 : nearest(dir, to, board + 1);
                    if (alight < 0) continue;
                    paths.add(path(dir, board, alight, from, to));
                }
            }
        }
        Collections.sort(paths, (a, b) -> Long.compare(a.getDuration(), b.getDuration()));
        return paths;
    }

    private static int nearest(BusData.Dir dir, LatLonPoint p, int fromIndex) {
        int best = -1;
        double bestDist = NEAR_METERS;
        for (int i = fromIndex; i < dir.stops.size(); i++) {
            double d = walk(dir.stops.get(i), p);
            if (d <= bestDist) {
                best = i;
                bestDist = d;
            }
        }
        return best;
    }

    private static double walk(BusData.Stop s, LatLonPoint p) {
        return BusData.distance(s.lat, s.lon, p.getLatitude(), p.getLongitude());
    }

    /** No walk where the stop is the place itself. */
    private static RouteBusWalkItem walk(float meters, long seconds) {
        return meters < 1 ? null : new RouteBusWalkItem(meters, seconds);
    }

    private static BusPath path(BusData.Dir dir, int board, int alight, LatLonPoint from, LatLonPoint to) {
        float walkIn = (float) walk(dir.stops.get(board), from);
        float walkOut = (float) walk(dir.stops.get(alight), to);
        float ride = dir.between(board, alight);
        long walkInTime = (long) (walkIn / WALK_SPEED);
        long walkOutTime = (long) (walkOut / WALK_SPEED);
        float rideTime = (float) (ride / BUS_SPEED);
        List<BusStep> steps = new ArrayList<>();
        List<RouteBusLineItem> rides = new ArrayList<>();
        rides.add(new RouteBusLineItem(dir, board, alight, ride, rideTime));
        steps.add(new BusStep(walk(walkIn, walkInTime), rides));
        steps.add(new BusStep(walk(walkOut, walkOutTime), new ArrayList<>()));
        // The fare comes from a formula rather than AMap's fare data: 2 plus 1 for each full 5000
        // m ridden, so a 12,400 m ride costs 4.
        float cost = 2 + (int) (ride / 5000);
        return new BusPath(cost, walkIn + walkOut, ride, walkInTime + (long) rideTime + walkOutTime, steps);
    }
}
