/*
 * Stand-in for the bus servers that can't be had here (www.bjbus.com:80, api.chelaile.net.cn:80,
 * web.chelaile.net.cn:443, lbs.jt.sh.cn:8088 and :8082). One small program, run as its own process
 * by the tests and by ./run; stubs/hosts maps those names to 127.0.0.1. Every answer is computed
 * from stubs/data.json and the request, in the shape the app's parser of it reads.
 * Usage: java stubs.BusServer <server.p12>
 */
package stubs;

import com.dalviria.shanghai.utils.IOUtils;
import com.google.protobuf.Any;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import nameset.NameSetOuterClass;
import protoc.Request.RequestOuterClass;
import protoc.Response.ResponseOuterClass;

public class BusServer {
    private static final String SHANGHAI_CODE = "021";

    public static void main(String[] args) throws Exception {
        serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), BusServer::port80);
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls(args[0])));
        serve(secure, BusServer::port443);
        serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 8088), 0), BusServer::port8088);
        serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 8082), 0), BusServer::port8082);
        System.out.println("bus servers ready");
        System.out.flush();
    }

    interface Answer {
        byte[] answer(String path, Map<String, String> query, byte[] body) throws Exception;
    }

    private static void serve(HttpServer server, Answer answer) {
        server.createContext("/", ex -> reply(ex, answer));
        server.start();
    }

    private static void reply(HttpExchange ex, Answer answer) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) query.putAll(params(new String(body, StandardCharsets.UTF_8)));
            byte[] out = answer.answer(ex.getRequestURI().getPath(), query, body);
            ex.sendResponseHeaders(out == null ? 404 : 200, out == null || out.length == 0 ? -1 : out.length);
            if (out != null && out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** The TLS context of web.chelaile.net.cn's self-signed certificate in the keystore. */
    public static SSLContext tls(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- www.bjbus.com and api.chelaile.net.cn share port 80 ----

    private static byte[] port80(String path, Map<String, String> q, byte[] body) throws Exception {
        if (path.equals("/home/ajax_rtbus_data.php")) {
            BusData.Line line = BusData.line(BusData.cityByCode("010"), q.get("selBLine"));
            if ("getLineDirOption".equals(q.get("act"))) return utf8(lineDirOptions(line));
            if ("busTime".equals(q.get("act"))) return utf8(busTime(line, q.get("selBDir"), q.get("selBStop")));
        } else if (path.equals("/bus/line!lineDetail.action")) {
            return utf8("**YGKJ" + lineDetail(q.get("lineId")) + "YGKJ##");
        }
        return null;
    }

    /** The directions as select options, "300路(东站-南桥)"; an unknown line has none. */
    static String lineDirOptions(BusData.Line line) {
        StringBuilder sb = new StringBuilder("<select><option value=\"\">请选择</option>");
        if (line != null) {
            for (BusData.Dir dir : line.dirs) {
                sb.append("<option value=\"").append(dir.index).append("\">").append(line.name)
                        .append("路(").append(dir.terminals()).append(")</option>");
            }
        }
        return sb.append("</select>").toString();
    }

    /**
     * Tips for the selected stop in an article (stop and service time; the nearest bus: stops and
     * metres), then one li per stop and per stretch after it, with the buses on them.
     */
    static String busTime(BusData.Line line, String dirValue, String stopValue) throws Exception {
        JSONObject json = new JSONObject();
        BusData.Dir dir = null;
        try {
            if (line != null) dir = line.dirs.get(Integer.parseInt(dirValue));
        } catch (RuntimeException e) {
            dir = null;
        }
        StringBuilder html = new StringBuilder();
        String seq = "";
        if (dir != null) {
            int selected;
            try {
                selected = Math.max(0, Math.min(dir.stops.size() - 1, Integer.parseInt(stopValue) - 1));
            } catch (RuntimeException e) {
                selected = 0;
            }
            seq = String.valueOf(selected + 1);
            String name = dir.stops.get(selected).name;
            html.append("<section><article><p>").append(name).append(' ').append(line.first).append('-')
                    .append(line.last).append("</p><p>");
            BusData.Bus nearest = nearest(dir, selected);
            if (nearest == null) {
                html.append(name).append("暂无车辆");
            } else {
                html.append("最近一辆车距").append(name).append("，还有").append(nearest.stopsTo(selected)).append("站，")
                        .append(nearest.metersTo(dir, selected)).append("米");
            }
            html.append("</p></article><ul>");
            for (int i = 0; i < dir.stops.size(); i++) {
                BusData.Stop stop = dir.stops.get(i);
                html.append("<li><div id=\"").append(i + 1).append("\"></div>");
                if (busAt(dir, i, true)) html.append("<i class=\"buss\"></i>");
                html.append("<span title=\"").append(stop.name).append("\">").append(stop.name).append("</span></li>");
                if (i < dir.stops.size() - 1) {
                    html.append("<li><div id=\"").append(i + 1).append("m\"></div>");
                    if (busAt(dir, i + 1, false)) html.append("<i class=\"busc\"></i>");
                    html.append("</li>");
                }
            }
            html.append("</ul></section>");
        }
        json.put("html", html.toString());
        json.put("w", 0);
        json.put("seq", seq);
        return json.toString();
    }

    /** A bus standing at stop i (atStop) or running on the stretch before it. */
    private static boolean busAt(BusData.Dir dir, int i, boolean atStop) {
        for (BusData.Bus bus : dir.buses) {
            if (bus.next == i && (bus.meters == 0) == atStop) return true;
        }
        return false;
    }

    /** The bus that reaches stop `selected` first: the furthest along among those not past it. */
    private static BusData.Bus nearest(BusData.Dir dir, int selected) {
        BusData.Bus best = null;
        for (BusData.Bus bus : dir.buses) {
            if (bus.next <= selected && (best == null || bus.next > best.next
                    || (bus.next == best.next && bus.meters < best.meters))) {
                best = bus;
            }
        }
        return best;
    }

    /** One direction of a line by its id: line, stations with the metres from the one before, buses. */
    static String lineDetail(String lineId) throws Exception {
        for (BusData.City city : BusData.cities()) {
            for (BusData.Line line : city.lines) {
                for (BusData.Dir dir : line.dirs) {
                    if (line.lineId(dir.index).equals(lineId)) return lineDetail(line, dir);
                }
            }
        }
        return new JSONObject().put("jsonr", new JSONObject().put("status", "fail").put("errmsg", "no such line")).toString();
    }

    private static String lineDetail(BusData.Line line, BusData.Dir dir) throws Exception {
        JSONObject l = new JSONObject().put("direction", dir.index).put("startSn", dir.stops.get(0).name)
                .put("endSn", dir.stops.get(dir.stops.size() - 1).name).put("firstTime", line.first)
                .put("lastTime", line.last).put("lineNo", line.name).put("name", line.name).put("price", "2元");
        JSONArray stations = new JSONArray();
        for (int i = 0; i < dir.stops.size(); i++) {
            BusData.Stop s = dir.stops.get(i);
            stations.put(new JSONObject().put("distanceToSp", dir.segment(i)).put("lat", s.lat).put("lng", s.lon)
                    .put("order", i + 1).put("sid", line.lineId(dir.index) + "_" + (i + 1)).put("sn", s.name));
        }
        JSONArray buses = new JSONArray();
        for (BusData.Bus b : dir.buses) {
            double[] p = b.position(dir);
            buses.put(new JSONObject().put("busId", b.vehicle).put("lat", p[0]).put("lng", p[1])
                    .put("distanceToSc", b.meters).put("order", b.next + 1).put("speed", b.speed));
        }
        JSONObject data = new JSONObject().put("line", l).put("stations", stations).put("buses", buses);
        return new JSONObject().put("jsonr", new JSONObject().put("status", "00").put("data", data)).toString();
    }

    // ---- web.chelaile.net.cn over TLS ----

    private static byte[] port443(String path, Map<String, String> q, byte[] body) throws Exception {
        if (path.equals("/cdatasource/citylist")) return utf8(cityList());
        if (path.equals("/api/basesearch/client/clientSearch.action")) return utf8("**YGKJ" + search(q.get("cityId"), q.get("key")) + "YGKJ##");
        return null;
    }

    static String cityList() throws Exception {
        JSONArray cities = new JSONArray();
        for (BusData.City c : BusData.cities()) {
            if (c.listed) {
                cities.put(new JSONObject().put("cityId", c.cityId).put("cityName", c.name)
                        .put("pinyin", c.pinyin).put("supportSubway", 0));
            }
        }
        return new JSONObject().put("status", "OK").put("data", new JSONObject().put("allRealtimeCity", cities)).toString();
    }

    /** Each direction of the city's lines whose name contains the key. */
    static String search(String cityId, String key) throws Exception {
        JSONArray lines = new JSONArray();
        BusData.City city = BusData.cityById(cityId);
        if (city != null && key != null && !key.isEmpty()) {
            for (BusData.Line line : city.lines) {
                if (!line.name.toLowerCase().contains(key.toLowerCase())) continue;
                for (BusData.Dir dir : line.dirs) {
                    lines.put(new JSONObject().put("direction", dir.index).put("startSn", dir.stops.get(0).name)
                            .put("endSn", dir.stops.get(dir.stops.size() - 1).name).put("lineId", line.lineId(dir.index))
                            .put("lineNo", line.name).put("name", line.name));
                }
            }
        }
        return new JSONObject().put("jsonr", new JSONObject().put("data", new JSONObject().put("lines", lines))).toString();
    }

    // ---- lbs.jt.sh.cn ----

    private static byte[] port8088(String path, Map<String, String> q, byte[] body) throws IOException {
        BusData.Line line = BusData.line(BusData.cityByCode(SHANGHAI_CODE), q.get("name"));
        if (line == null) return new byte[0];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (path.equals("/lineInfo")) {
            out.writeByte(1);
            for (int d = 0; d < line.dirs.size(); d++) {
                if (d > 0) out.writeByte(1);
                BusData.Dir dir = line.dirs.get(d);
                writeString(out, dir.stops.get(0).name);
                writeString(out, dir.stops.get(dir.stops.size() - 1).name);
                writeString(out, line.first);
                writeString(out, line.last);
            }
            out.writeByte(0);
        } else if (path.equals("/lineDetail")) {
            BusData.Dir dir = line.dirs.get("false".equals(q.get("up")) && line.dirs.size() > 1 ? 1 : 0);
            out.writeInt(dir.stops.size());
            for (int i = 0; i < dir.stops.size(); i++) {
                writeString(out, String.valueOf(i));
                writeString(out, dir.stops.get(i).name);
            }
            out.writeInt(dir.stops.size() - 1);
            for (int i = 1; i < dir.stops.size(); i++) {
                out.writeInt(i - 1);
                out.writeInt(i);
                out.writeInt(dir.segment(i));
            }
        } else {
            return null;
        }
        return utf8(Base64.getEncoder().encodeToString(deflate(bytes.toByteArray())));
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        return out.toByteArray();
    }

    private static byte[] port8082(String path, Map<String, String> q, byte[] body) throws Exception {
        BusData.City shanghai = BusData.cityByCode(SHANGHAI_CODE);
        if (path.equals("/app/rls/names")) {
            NameSetOuterClass.NameSet.Builder names = NameSetOuterClass.NameSet.newBuilder().setVersion(1);
            for (BusData.Line line : shanghai.lines) names.addNames(line.name);
            return names.build().toByteArray();
        }
        if (!path.equals("/app/rls/monitor")) return null;
        byte[] plain = IOUtils.rstrip(IOUtils.AESDecrypt(Base64.getMimeDecoder().decode(q.get("request"))));
        ResponseOuterClass.Response.Builder response = ResponseOuterClass.Response.newBuilder();
        for (Any item : RequestOuterClass.Request.parseFrom(plain).getItemsList()) {
            response.addItems(monitor(shanghai, RequestOuterClass.Sequence.parseFrom(item.getValue())));
        }
        byte[] data = response.build().toByteArray();
        int pad = 16 - data.length % 16;
        byte[] padded = Arrays.copyOf(data, data.length + pad);
        Arrays.fill(padded, data.length, padded.length, (byte) pad);
        return IOUtils.AESEncrypt(padded);
    }

    /** The buses heading for the asked station, nearest first, or the planned departures when none. */
    static Any monitor(BusData.City city, RequestOuterClass.Sequence seq) {
        BusData.Line line = BusData.line(city, seq.getLine());
        int d = seq.getDirection() ? 0 : 1;
        if (line == null || d >= line.dirs.size()) {
            return any("Error", ResponseOuterClass.Error.newBuilder().setCode(404).setMessage("no such line").build().toByteString());
        }
        BusData.Dir dir = line.dirs.get(d);
        int s = Math.max(0, Math.min(dir.stops.size() - 1, seq.getSequence()));
        ResponseOuterClass.Info.Builder info = ResponseOuterClass.Info.newBuilder();
        if (seq.getInfo()) {
            for (BusData.Dir each : line.dirs) {
                ResponseOuterClass.Route.Builder route = ResponseOuterClass.Route.newBuilder();
                for (BusData.Stop stop : each.stops) route.addNames(stop.name);
                info.addRoutes(route);
            }
        }
        List<ResponseOuterClass.MonitorItem> items = new ArrayList<>();
        for (BusData.Bus bus : dir.buses) {
            if (bus.next > s) continue;
            int meters = bus.metersTo(dir, s);
            items.add(ResponseOuterClass.MonitorItem.newBuilder().setVehicle(bus.vehicle)
                    .setStops(bus.stopsTo(s)).setDistance(meters)
                    .setTime((int) (meters / bus.speed)).build());
        }
        if (items.isEmpty()) {
            ResponseOuterClass.Dispatch.Builder dispatch = ResponseOuterClass.Dispatch.newBuilder().setInfo(info);
            for (String time : dir.plan) {
                dispatch.addItems(ResponseOuterClass.Dispatch.Item.newBuilder().setVehicle(line.name + "路").setTime(time));
            }
            return any("Dispatch", dispatch.build().toByteString());
        }
        items.sort((a, b) -> Integer.compare(a.getStops(), b.getStops()));
        return any("Monitor", ResponseOuterClass.Monitor.newBuilder().setInfo(info).addAllItems(items).build().toByteString());
    }

    private static Any any(String type, com.google.protobuf.ByteString value) {
        return Any.newBuilder().setTypeUrl("/protoc.Response." + type).setValue(value).build();
    }

    // ---- helpers ----

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
