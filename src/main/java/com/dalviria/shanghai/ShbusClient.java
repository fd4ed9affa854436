/*
 * Client for the Shanghai bus web service. The line info, line detail and prompt calls share one
 * decode path: Base64 text is decoded, decompressed and read field by field with Reader, so the
 * read order must follow the server layout. The list of all line names arrives as a protobuf
 * NameSet. Realtime queries build protobuf Sequence messages, pack them into one Request, pad it
 * to 16-byte blocks, AES-encrypt and Base64-encode it, POST it as a form field, then decrypt the
 * reply and sort its items into Dispatch, Monitor or Error messages. Most failures give null
 * rather than an exception.
 */
package com.dalviria.shanghai;

import android.text.TextUtils;

import com.dalviria.shanghai.model.Direction;
import com.dalviria.shanghai.model.Reader;
import com.dalviria.shanghai.model.RealtimeRequestModel;
import com.dalviria.shanghai.model.Section;
import com.dalviria.shanghai.model.Station;
import com.dalviria.shanghai.utils.IOUtils;
import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nameset.NameSetOuterClass;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;

import protoc.Request.RequestOuterClass;
import protoc.Response.ResponseOuterClass;

public class ShbusClient {
    public static List<Direction> lineInfoInBackground(String lineName) {
        String result = IOUtils.httpRequest("http://lbs.jt.sh.cn:8088/lineInfo?name=" + lineName);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        byte[] compressed = IOUtils.base64Decode(result);

        byte[] data = IOUtils.decompress(compressed);

        Reader reader = new Reader(data);
        // The leading byte has to be read first so the reader sits at the start of the first
        // direction.
        byte version = reader.readByte();
        List<Direction> directions = new ArrayList<>();
        directions.add(new Direction(reader));
        // A following byte above zero means a second direction is present, so the list holds one
        // or two directions.
        if (reader.readByte() > 0) {
            directions.add(new Direction(reader));
        }
        return directions;
    }

    public static List<Station> lineDetailInBackground(String name, boolean up) {
        String result = IOUtils.httpRequest(String.format("http://lbs.jt.sh.cn:8088/lineDetail?name=%s&up=%s", name, up ? "true" : "false"));
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        byte[] compressed = IOUtils.base64Decode(result);

        byte[] data = IOUtils.decompress(compressed);

        Reader reader = new Reader(data);
        // Payload layout: an int count, that many stations, then an int count and that many
        // sections, all read in this order.
        int count = reader.readInt();
        List<Station> stations = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            stations.add(new Station(reader));
        }
        int sectionCount = reader.readInt();
        List<Section> sections = new ArrayList<>();
        for (int i = 0; i < sectionCount; i++) {
            sections.add(new Section(reader));
        }
        return stations;
    }

    private static List<String> linePromptInBackground(String key) {
        String result = IOUtils.httpRequest("http://lbs.jt.sh.cn:8088/linePrompt?key=" + key);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        byte[] compressed = IOUtils.base64Decode(result);

        byte[] data = IOUtils.decompress(compressed);

        Reader reader = new Reader(data);
        // Payload layout: an int count followed by that many strings.
        int count = reader.readInt();
        List<String> prompts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            prompts.add(reader.readString());
        }
        return prompts;
    }

    /**
     * Fetches every line name as a protobuf NameSet with a GET; any response code other than 200,
     * or any exception, ends in null.
     */
    public static List<String> requestAllBusLinesInBackground() {
        try {
            try {
                URL url = new URL("http://lbs.jt.sh.cn:8082/app/rls/names");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    NameSetOuterClass.NameSet nameSet = NameSetOuterClass.NameSet.parseFrom(conn.getInputStream());
                    conn.disconnect();
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < nameSet.getNamesCount(); i++) {
                        names.add(nameSet.getNames(i));
                    }
                    return names;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<Object> batchGetRealtimeBus(List<RealtimeRequestModel> requestModels) {
        List<RequestOuterClass.Sequence> sequences = new ArrayList<>();
        // Each model becomes one Sequence, and all of them go out together in a single encrypted
        // request.
        for (RealtimeRequestModel requestModel : requestModels) {
            RequestOuterClass.Sequence sequence = RequestOuterClass.Sequence.newBuilder()
                    .setDirection(requestModel.direction)
                    .setInfo(requestModel.info)
                    .setLine(requestModel.line)
                    .setSequence(requestModel.sequence)
                    .build();
            sequences.add(sequence);
        }
        byte[] result = sendRequest(sequences);
        // An empty or failed exchange gives null; otherwise the list may still be empty if nothing
        // in the reply could be parsed.
        if (result == null || result.length <= 0) {
            return null;
        }
        return parseResponse(result);
    }

    /**
     * Wraps one line in a request with direction and info set and sequence 5, then reuses the
     * batch path.
     */
    public static List<Object> getRealtimeBus(String line) {
        RealtimeRequestModel busAutoPushRequest = new RealtimeRequestModel();
        busAutoPushRequest.direction = true;
        busAutoPushRequest.info = true;
        busAutoPushRequest.sequence = 5;
        busAutoPushRequest.line = line;
        List<RealtimeRequestModel> buses = new ArrayList<>();
        buses.add(busAutoPushRequest);
        return batchGetRealtimeBus(buses);
    }

    /**
     * 将响应中的各项按 typeUrl 解析为 Dispatch、Monitor 或 Error
     */
    private static List<Object> parseResponse(byte[] result) {
        // Items parsed before an exception stay in the list, so a corrupt reply can yield a
        // partial or empty list rather than null.
        if (result == null || result.length == 0) {
            return null;
        }
        List<Object> models = new ArrayList<>();
        try {
            ResponseOuterClass.Response response = ResponseOuterClass.Response.parseFrom(result);
            for (int i = 0; i < response.getItemsCount(); i++) {
                String typeUrl = response.getItems(i).getTypeUrl();
                ByteString byteString = response.getItems(i).getValue();
                // Items are matched on the Any type URL; unknown types are skipped, so callers
                // must check each element's class.
                if (TextUtils.equals(typeUrl, "/protoc.Response.Dispatch")) {
                    ResponseOuterClass.Dispatch dispatch = ResponseOuterClass.Dispatch.parseFrom(byteString);
                    models.add(dispatch);
                } else if (TextUtils.equals(typeUrl, "/protoc.Response.Monitor")) {
                    ResponseOuterClass.Monitor monitor = ResponseOuterClass.Monitor.parseFrom(byteString);
                    models.add(monitor);
                } else if (TextUtils.equals(typeUrl, "/protoc.Response.Error")) {
                    ResponseOuterClass.Error error = ResponseOuterClass.Error.parseFrom(byteString);
                    models.add(error);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return models;
    }

    private static <T extends Message> byte[] sendRequest(List<T> requests) {
        List<Any> items = new ArrayList<>();
        for (T request : requests) {
            Any any = Any.pack(request);
            items.add(any);
        }
        RequestOuterClass.Request request = RequestOuterClass.Request.newBuilder()
                .addAllItems(items).build();
        byte[] requestData = request.toByteArray();
        // Pads in PKCS#7 style: a 37-byte request gets 16 - 5 = 11 bytes of value 11, reaching 48,
        // and a 32-byte request gets a full extra block of sixteen 16s.
        int diff = 16 - requestData.length % 16;
        byte[] pad = new byte[diff];
        Arrays.fill(pad, (byte) diff);
        byte[] input = new byte[requestData.length + pad.length];
        System.arraycopy(requestData, 0, input, 0, requestData.length);
        System.arraycopy(pad, 0, input, requestData.length, pad.length);

        byte[] encryptData = IOUtils.AESEncrypt(input);

        String requestString = IOUtils.base64Encode(encryptData);

        HttpClient httpClient = new DefaultHttpClient();
        // Only the connection timeout is set, at 10 seconds.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
        try {
            HttpPost httpPost = new HttpPost("http://lbs.jt.sh.cn:8082/app/rls/monitor");
            // Line breaks are removed from the Base64 text so the form value is one URL-encoded
            // line.
            String data = String.format("request=%s", URLEncoder.encode(requestString.replace("\n", ""), "utf-8"));
            StringEntity httpEntity = new StringEntity(data);
            httpEntity.setContentType(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
            httpPost.setEntity(httpEntity);
            HttpResponse response = httpClient.execute(httpPost);
            if (response == null) {
                return null;
            }
            InputStream inputStream = response.getEntity().getContent();
            if (inputStream == null) {
                return null;
            }
            // The whole encrypted body is read into memory in 4 KB chunks before it is decrypted.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            inputStream.close();
            byte[] encrypted = buffer.toByteArray();
            if (encrypted.length == 0) {
                return null;
            }
            byte[] result = IOUtils.AESDecrypt(encrypted);
            result = IOUtils.rstrip(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, early returns included, and releases the client built for this
            // single call.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }
}
