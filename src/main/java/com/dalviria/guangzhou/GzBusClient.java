/*
 * Fetches bus data over HTTP for the current city and turns the JSON replies into model objects.
 * Both public methods follow the same path. They build a URL from a constant template plus the
 * city id in DalviRiaApplication.sCurrentCity, send a GET with a fixed Referer header, and read
 * the whole body through readBody. They then trim the body to the span from its first '{' to its
 * last '}' and hand that span to a parser. Both parsers walk jsonr.data and return null when a
 * required level is absent or any field read throws, so callers get null for every failure instead
 * of an exception.
 */
package com.dalviria.guangzhou;

import com.dalviria.DalviRiaApplication;
import com.dalviria.guangzhou.model.LineSearchResult;
import com.dalviria.guangzhou.model.RealtimeResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state beyond constants; every method is static, and each request opens and shuts down
 * its own HttpClient.
 */
public class GzBusClient {

    /**
     * The line id is appended directly to the end of this string, so lineId must stay the last
     * parameter here; getRealtimeBusInfo then adds cityId after it.
     */
    private static final String LINE_DETAIL_URL = "http://api.chelaile.net.cn/bus/line!lineDetail.action?sign=PPgBLFF5779koWJpY09iQg%3D%3D&geo_type=gcj&isNewLineDetail=1&s=android&last_src=app_xiaomi_store&geo_lng=&geo_lat=&v=3.80.0&lineId=";
    /**
     * The two %s slots are filled in order by String.format: city id first, then the URL-encoded
     * search key; the other query parameters are sent empty.
     */
    private static final String LINE_SEARCH_URL = "https://web.chelaile.net.cn/api/basesearch/client/clientSearch.action?count=30&s=h5&v=&src=&userId=&h5Id=&unionId=&sign=&cityId=%s&geo_lat=&geo_lng=&lat=&lng=&gpstype=wgs&key=%s";
    private static final String REFERER_URL = "https://web.chelaile.net.cn/";

    /**
     * Returns the route header, stations and buses for one line id. It returns null when no city
     * is selected, the request or read fails, the body has no '{'…'}' span, or parsing fails.
     */
    public static RealtimeResponse getRealtimeBusInfo(String lineId) {
        String url = LINE_DETAIL_URL + lineId;
        if (DalviRiaApplication.sCurrentCity == null) {
            return null;
        }
        // The city id is appended without encoding.
        url += "&cityId=" + DalviRiaApplication.sCurrentCity.cityId;
        // The finally block shuts this client's connection manager down whether execute succeeded,
        // threw, or the method returned from the try.
        HttpClient client = new DefaultHttpClient();
        try {
            HttpGet request = new HttpGet(url);
            request.setHeader("Referer", REFERER_URL);
            HttpResponse response = client.execute(request);
            InputStream inputStream = response.getEntity().getContent();
            String jsonString = readBody(inputStream);
            // keep only the outermost JSON object of the body
            jsonString = jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}") + 1);
            // For a body such as cb({"a":1}) the trim keeps {"a":1}; a body with no '{' makes
            // indexOf return -1, substring throws, and the catch returns null.
            return parseResponse(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Reads jsonr.data.line for the route header, then data.stations and data.buses into result. A
     * missing object or array at any step returns null and drops the partly filled result. The
     * get* calls throw JSONException on a missing or mistyped field, which the catch also turns
     * into null.
     */
    private static RealtimeResponse parseResponse(String jsonString) {
        RealtimeResponse result = new RealtimeResponse();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject jsonr = jsonObject.optJSONObject("jsonr");
            if (jsonr == null) {
                return null;
            }
            JSONObject data = jsonr.optJSONObject("data");
            if (data == null) {
                return null;
            }
            JSONObject line = data.optJSONObject("line");
            if (line == null) {
                return null;
            }
            result.direction = line.getInt("direction");
            result.startStation = line.getString("startSn");
            result.endStation = line.getString("endSn");
            result.firstTime = line.getString("firstTime");
            result.endTime = line.getString("lastTime");
            result.lineNo = line.getString("lineNo");
            result.lineName = line.getString("name");
            result.price = line.getString("price");
            // Stations are added in array order; nothing here sorts them by their order field.
            JSONArray stationsArray = data.optJSONArray("stations");
            if (stationsArray == null) {
                return null;
            }
            int size = stationsArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject stationObject = stationsArray.getJSONObject(i);
                RealtimeResponse.Station station = new RealtimeResponse.Station();
                station.distanceToSp = stationObject.getInt("distanceToSp");
                station.lat = stationObject.getDouble("lat");
                station.lng = stationObject.getDouble("lng");
                station.order = stationObject.getInt("order");
                // sid is read with optString, so a missing sid becomes an empty string instead of
                // failing the parse; every other station field is required.
                station.sid = stationObject.optString("sid");
                station.sn = stationObject.getString("sn");
                result.stations.add(station);
            }
            // A missing buses array returns null even after stations were parsed, while an empty
            // array yields a result with an empty bus list.
            JSONArray busArray = data.optJSONArray("buses");
            if (busArray == null) {
                return null;
            }
            size = busArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject busObject = busArray.getJSONObject(i);
                RealtimeResponse.Bus bus = new RealtimeResponse.Bus();
                bus.busId = busObject.getString("busId");
                bus.lat = busObject.getDouble("lat");
                bus.lng = busObject.getDouble("lng");
                bus.distanceToSc = busObject.getInt("distanceToSc");
                bus.order = busObject.getInt("order");
                bus.speed = busObject.getDouble("speed");
                result.buses.add(bus);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Searches lines matching key in the current city, with the template asking for count=30.
     * sCurrentCity must be set before calling, because it is dereferenced outside the try block.
     * Any failure inside the try returns null.
     */
    public static List<LineSearchResult> getLineSearchResult(String key) {
        String cityId = DalviRiaApplication.sCurrentCity.cityId;
        HttpClient client = new DefaultHttpClient();
        try {
            // the key is user input; encode it so it stays a single query value
            String url = String.format(LINE_SEARCH_URL, cityId, URLEncoder.encode(String.valueOf(key), "UTF-8"));
            HttpGet request = new HttpGet(url);
            request.setHeader("Referer", REFERER_URL);
            HttpResponse response = client.execute(request);
            InputStream inputStream = response.getEntity().getContent();
            String jsonString = readBody(inputStream);
            // keep only the outermost JSON object of the body
            jsonString = jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}") + 1);
            return parseSearchResponse(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Copies the stream into memory 4096 bytes at a time until read returns -1, then decodes the
     * bytes with the platform default charset.
     */
    private static String readBody(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray());
    }

    /**
     * Follows the same jsonr.data path as parseResponse but reads data.lines. Each entry needs all
     * six fields, or the whole search returns null. An empty lines array gives an empty list, not
     * null.
     */
    private static List<LineSearchResult> parseSearchResponse(String jsonString) {
        List<LineSearchResult> results = new ArrayList<LineSearchResult>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject jsonr = jsonObject.optJSONObject("jsonr");
            if (jsonr == null) {
                return null;
            }
            JSONObject data = jsonr.optJSONObject("data");
            if (data == null) {
                return null;
            }
            JSONArray lines = data.optJSONArray("lines");
            if (lines == null) {
                return null;
            }
            int size = lines.length();
            for (int i = 0; i < size; i++) {
                JSONObject lineObject = lines.getJSONObject(i);
                LineSearchResult result = new LineSearchResult();
                result.direction = lineObject.getInt("direction");
                result.startSn = lineObject.getString("startSn");
                result.endSn = lineObject.getString("endSn");
                result.lineId = lineObject.getString("lineId");
                result.lineNo = lineObject.getString("lineNo");
                result.name = lineObject.getString("name");
                results.add(result);
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
