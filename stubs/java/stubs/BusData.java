/*
 * Stand-in data: the cities, lines, stations and buses of stubs/data.json, read by the AMap
 * stand-in and by the stand-in bus servers. Not part of the app.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class BusData {
    public static class City {
        public String name, cityId, pinyin, code;
        public boolean listed;
        public List<Line> lines = new ArrayList<>();
    }

    public static class Line {
        public City city;
        public String name, type, first, last;
        public List<Dir> dirs = new ArrayList<>();

        /** The id the line service knows one direction by: a one-way line has no "-N" ending. */
        public String lineId(int dir) {
            return dirs.size() < 2 ? city.cityId + name : city.cityId + "-" + name + "-" + dir;
        }
    }

    public static class Dir {
        public Line line;
        public int index;
        public List<Stop> stops = new ArrayList<>();
        public List<Bus> buses = new ArrayList<>();
        public List<String> plan = new ArrayList<>();

        public String terminals() {
            return stops.get(0).name + "-" + stops.get(stops.size() - 1).name;
        }

        /** Metres from stop i-1 to stop i; 0 for the first stop. */
        public int segment(int i) {
            if (i <= 0) return 0;
            Stop a = stops.get(i - 1), b = stops.get(i);
            return (int) distance(a.lat, a.lon, b.lat, b.lon);
        }

        /** Metres along the route from stop i to stop j (j after i). */
        public int between(int i, int j) {
            int d = 0;
            for (int k = i + 1; k <= j; k++) d += segment(k);
            return d;
        }
    }

    public static class Stop {
        public String name;
        public double lat, lon;
    }

    /** A running bus: it heads for stop `next` and has `meters` still to go, at `speed` m/s. */
    public static class Bus {
        public String vehicle;
        public int next, meters;
        public double speed;

        /** Stops still to go to reach stop s (not passed yet): 0 when standing at it. */
        public int stopsTo(int s) {
            return s - next + (meters > 0 ? 1 : 0);
        }

        /** Metres still to go along the route to stop s. */
        public int metersTo(Dir dir, int s) {
            return meters + dir.between(next, s);
        }

        public double[] position(Dir dir) {
            Stop to = dir.stops.get(next);
            if (meters == 0 || next == 0) return new double[]{to.lat, to.lon};
            Stop from = dir.stops.get(next - 1);
            double f = Math.min(1.0, meters / (double) Math.max(1, dir.segment(next)));
            return new double[]{to.lat + (from.lat - to.lat) * f, to.lon + (from.lon - to.lon) * f};
        }
    }

    private static List<City> sCities;

    public static synchronized List<City> cities() {
        if (sCities == null) {
            try {
                String path = System.getProperty("stubs.data", "stubs/data.json");
                sCities = parse(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("stand-in data not readable", e);
            }
        }
        return sCities;
    }

    private static List<City> parse(String json) throws Exception {
        List<City> cities = new ArrayList<>();
        JSONArray cityArray = new JSONObject(json).getJSONArray("cities");
        for (int c = 0; c < cityArray.length(); c++) {
            JSONObject co = cityArray.getJSONObject(c);
            City city = new City();
            city.name = co.getString("name");
            city.cityId = co.getString("cityId");
            city.pinyin = co.getString("pinyin");
            city.code = co.getString("code");
            city.listed = co.getBoolean("listed");
            JSONArray lines = co.getJSONArray("lines");
            for (int l = 0; l < lines.length(); l++) {
                JSONObject lo = lines.getJSONObject(l);
                Line line = new Line();
                line.city = city;
                line.name = lo.getString("name");
                line.type = lo.getString("type");
                line.first = lo.getString("first");
                line.last = lo.getString("last");
                JSONArray dirs = lo.getJSONArray("dirs");
                for (int d = 0; d < dirs.length(); d++) {
                    JSONObject dobj = dirs.getJSONObject(d);
                    Dir dir = new Dir();
                    dir.line = line;
                    dir.index = d;
                    JSONArray stops = dobj.getJSONArray("stations");
                    for (int s = 0; s < stops.length(); s++) {
                        JSONArray so = stops.getJSONArray(s);
                        Stop stop = new Stop();
                        stop.name = so.getString(0);
                        stop.lat = so.getDouble(1);
                        stop.lon = so.getDouble(2);
                        dir.stops.add(stop);
                    }
                    JSONArray buses = dobj.getJSONArray("buses");
                    for (int b = 0; b < buses.length(); b++) {
                        JSONArray bo = buses.getJSONArray(b);
                        Bus bus = new Bus();
                        bus.vehicle = bo.getString(0);
                        bus.next = bo.getInt(1);
                        bus.meters = bo.getInt(2);
                        bus.speed = bo.getDouble(3);
                        dir.buses.add(bus);
                    }
                    JSONArray plan = dobj.getJSONArray("plan");
                    for (int p = 0; p < plan.length(); p++) dir.plan.add(plan.getString(p));
                    line.dirs.add(dir);
                }
                city.lines.add(line);
            }
            cities.add(city);
        }
        return cities;
    }

    public static City cityByCode(String code) {
        return city(c -> c.code.equals(code));
    }

    public static City cityById(String cityId) {
        return city(c -> c.cityId.equals(cityId));
    }

    public static City cityByName(String name) {
        return city(c -> c.name.equals(name));
    }

    private static City city(java.util.function.Predicate<City> match) {
        for (City c : cities()) if (match.test(c)) return c;
        return null;
    }

    /** The city's line whose name equals the given one, with or without a trailing "路". */
    public static Line line(City city, String name) {
        if (city == null || name == null) return null;
        String bare = name.endsWith("路") ? name.substring(0, name.length() - 1) : name;
        for (Line l : city.lines) if (l.name.equals(bare)) return l;
        return null;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000.0;
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    /** The stations of all cities, once per city and name, each with the lines stopping there. */
    public static class Station {
        public City city;
        public Stop stop;
        public List<Line> lines = new ArrayList<>();
    }

    public static List<Station> stations() {
        List<Station> out = new ArrayList<>();
        for (City c : cities()) {
            for (Line l : c.lines) {
                for (Dir d : l.dirs) {
                    for (Stop s : d.stops) {
                        Station found = null;
                        for (Station st : out) {
                            if (st.city == c && st.stop.name.equals(s.name)) found = st;
                        }
                        if (found == null) {
                            found = new Station();
                            found.city = c;
                            found.stop = s;
                            out.add(found);
                        }
                        if (!found.lines.contains(l)) found.lines.add(l);
                    }
                }
            }
        }
        return out;
    }
}
