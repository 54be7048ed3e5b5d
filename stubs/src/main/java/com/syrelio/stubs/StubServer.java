/*
 * Stand-in for the servers the plugins and the location library talk to: one small HTTP server
 * on loopback (JDK com.sun.net.httpserver). Each endpoint works out its reply from the request
 * and what it has kept; it prints what it received. See README, "Stand-ins".
 */
package com.syrelio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StubServer {

    /** One request as the server got it. */
    public static class Received {
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;

        Received(String path, byte[] body) {
            this.path = path;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private interface Endpoint {
        String reply(Received request) throws Exception;
    }

    private final HttpServer server;
    public final List<Received> received = new ArrayList<>();
    /** The location servers' table (places.txt): "kind key" to latitude, longitude, accuracy. */
    private final Map<String, double[]> places = new HashMap<>();
    /** Locations posted to set location. */
    public final List<JSONObject> keptLocations = new ArrayList<>();
    /** Batch requests kept, by "rtp/rtm", and per-request bodies kept. */
    private final List<String> keptRequests = new ArrayList<>();
    /** Log uploads kept: each archive's entries, by entry name, and the extras that came with them. */
    public final Map<String, String> keptLogs = new HashMap<>();
    public final Map<String, String> keptExtras = new HashMap<>();

    /** The port that the location settings in syrelio's strings.xml point at. */
    public static final int LOCATION_PORT = 8099;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        add("/sync/batch", this::batch);
        add("/sync/request", this::single);
        add("/logs/upload", this::logs);
        add("/geo/unifiedLocation", this::unifiedLocation);
        add("/geo/setLocation", this::setLocation);
        add("/mlp/v3/getLocation.json", this::mlp);
        add("/cell", this::cell);
        add("/locations", this::locations);
        try (InputStream in = StubServer.class.getResourceAsStream("places.txt")) {
            for (String line : new String(read(in), StandardCharsets.UTF_8).split("\n")) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 5 && !f[0].startsWith("#")) {
                    places.put(f[0] + " " + f[1].toLowerCase(), new double[]{Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4])});
                }
            }
        }
        server.start();
    }

    /** The base URL, e.g. http://127.0.0.1:8099 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void add(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            String reply;
            int status = 200;
            Received request = new Received(exchange.getRequestURI().toString(), read(exchange.getRequestBody()));
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k, v.get(0)));
            synchronized (this) {
                received.add(request);
                System.out.println("STUB got " + request.path + " " + printable(request));
                try {
                    reply = endpoint.reply(request);
                } catch (Exception e) {
                    status = 400;
                    reply = String.valueOf(e.getMessage());
                }
                System.out.println("STUB answered " + status + " " + reply);
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static String printable(Received request) {
        String type = request.headers.getOrDefault("Content-type", "");
        if (type.startsWith("multipart")) {
            return "(" + request.body.length + " bytes, " + type + ")";
        }
        return type.startsWith("application/x-www-form-urlencoded") ? form(request.text()).toString() : request.text();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /**
     * Splits a multipart/form-data body into its parts: the name of each, with "filename" set
     * for a file part, and the part's bytes (kept as ISO-8859-1 text, one char a byte).
     */
    static List<Map<String, String>> multipart(Received request) {
        String type = request.headers.getOrDefault("Content-type", "");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        List<Map<String, String>> parts = new ArrayList<>();
        for (String chunk : body.split(Pattern.quote(boundary))) {
            int headerEnd = chunk.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            Map<String, String> part = new HashMap<>();
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(chunk.substring(0, headerEnd));
            while (m.find()) {
                part.put(m.group(1), m.group(2));
            }
            part.put("data", chunk.substring(headerEnd + 4, chunk.length() - 2));
            parts.add(part);
        }
        return parts;
    }

    /** Decodes an application/x-www-form-urlencoded body. */
    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /**
     * Batch sync: form field breq = {"request":[{rtp, rtm, ..., rno}]}. Each request gets a code:
     * 200 kept, 409 already kept (same rtp and rtm), 400 without rtp or rtm.
     */
    private String batch(Received request) throws JSONException {
        JSONArray requests = new JSONObject(form(request.text()).get("breq")).getJSONArray("request");
        JSONArray res = new JSONArray();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject one = requests.getJSONObject(i);
            String code;
            String message;
            if (!one.has("rtp") || !one.has("rtm")) {
                code = "400";
                message = "rtp or rtm missing";
            } else if (keptRequests.contains(one.get("rtp") + "/" + one.get("rtm"))) {
                code = "409";
                message = "already received";
            } else {
                keptRequests.add(one.get("rtp") + "/" + one.get("rtm"));
                code = "200";
                message = "kept";
            }
            res.put(new JSONObject().put("rno", one.getString("rno")).put("code", code).put("message", message));
        }
        return new JSONObject().put("res", res).toString();
    }

    /**
     * Log upload: multipart, zip archives and extras fields. Opens each archive and keeps its
     * files; 200 when every archive is a zip, 415 when one is not.
     */
    private String logs(Received request) throws Exception {
        int archives = 0;
        for (Map<String, String> part : multipart(request)) {
            byte[] data = part.get("data").getBytes(StandardCharsets.ISO_8859_1);
            if (!part.containsKey("filename")) {
                keptExtras.put(part.get("name"), part.get("data"));
                continue;
            }
            if (data.length < 4 || data[0] != 'P' || data[1] != 'K') {
                return new JSONObject().put("response", new JSONObject().put("code", 415)
                        .put("message", part.get("filename") + " is not a zip archive")).toString();
            }
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    String text = new String(read(zip), StandardCharsets.UTF_8);
                    keptLogs.merge(entry.getName(), text, String::concat);
                    System.out.println("STUB archive " + part.get("filename") + " holds " + entry.getName() + " (" + text.length() + " chars)");
                }
            }
            archives++;
        }
        return new JSONObject().put("response", new JSONObject().put("code", 200)
                .put("message", archives + " archives received, extras " + keptExtras)).toString();
    }

    /** The query of a GET request as a map. */
    private static Map<String, String> query(Received request) {
        int q = request.path.indexOf('?');
        return q < 0 ? new HashMap<>() : form(request.path.substring(q + 1));
    }

    /**
     * Unified location: the cell towers and Wi-Fi access points the server knows, averaged; the
     * accuracy is the best of theirs. Nothing known: failure, code 404.
     */
    private String unifiedLocation(Received request) throws JSONException {
        JSONObject unified = new JSONObject(request.text()).getJSONObject("UnifiedLocationRequest");
        List<double[]> known = new ArrayList<>();
        JSONArray towers = unified.optJSONArray("cellTowers");
        for (int i = 0; towers != null && i < towers.length(); i++) {
            JSONObject t = towers.getJSONObject(i);
            double[] place = places.get("cell " + t.optString("mobileCountryCode") + "-" + t.optString("mobileNetworkCode")
                    + "-" + t.optString("cellId") + "-" + t.optString("locationAreaCode"));
            if (place != null) {
                known.add(place);
            }
        }
        JSONArray accessPoints = unified.optJSONArray("wifiAccessPoints");
        for (int i = 0; accessPoints != null && i < accessPoints.length(); i++) {
            double[] place = places.get("wifi " + accessPoints.getJSONObject(i).optString("macAddress").toLowerCase());
            if (place != null) {
                known.add(place);
            }
        }
        if (known.isEmpty()) {
            return new JSONObject().put("status", "failure").put("code", 404).toString();
        }
        double lat = 0;
        double lng = 0;
        double accuracy = Double.MAX_VALUE;
        for (double[] place : known) {
            lat += place[0] / known.size();
            lng += place[1] / known.size();
            accuracy = Math.min(accuracy, place[2]);
        }
        return new JSONObject().put("status", "success").put("code", 200)
                .put("location", new JSONObject().put("lat", lat).put("lng", lng)).put("accuracy", accuracy).toString();
    }

    /** Set location: keeps a location with valid coordinates (code 200), else code 400. */
    private String setLocation(Received request) throws JSONException {
        JSONObject location = new JSONObject(request.text());
        double lat = location.optDouble("lat", Double.NaN);
        double lon = location.optDouble("lon", Double.NaN);
        if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) {
            return new JSONObject().put("code", "400").put("status", "invalid coordinates").toString();
        }
        keptLocations.add(location);
        return new JSONObject().put("code", "200").put("status", "location " + keptLocations.size() + " kept").toString();
    }

    /** MLP: the location of the number asked for, or an error for a number it doesn't know. */
    private String mlp(Received request) throws JSONException {
        String number = query(request).get("destNumber");
        double[] place = number == null ? null : places.get("msisdn " + number);
        JSONObject locate = new JSONObject();
        if (place == null) {
            locate.put("errorCode", "404").put("errorMessage", "unknown number " + number);
        } else {
            locate.put("latitude", String.valueOf(place[0])).put("longitude", String.valueOf(place[1])).put("destMsisdn", number);
        }
        return new JSONObject().put("locateResponse", locate).toString();
    }

    /** Cell lookup: "latitude,longitude,accuracy in cm" of a known cell, "0.0,0.0,0" otherwise. */
    private String cell(Received request) {
        Map<String, String> q = query(request);
        double[] place = places.get("cell " + q.get("mcc") + "-" + q.get("mnc") + "-" + q.get("cellid") + "-" + q.get("lac"));
        return place == null ? "0.0,0.0,0" : place[0] + "," + place[1] + "," + (int) (place[2] * 100);
    }

    /**
     * Tracked locations: {"locations":[{coords, ..., rno}]}, a code per location: 200 kept, 409
     * already kept (same time and place), 400 without coordinates.
     */
    private String locations(Received request) throws JSONException {
        JSONArray locations = new JSONObject(request.text()).getJSONArray("locations");
        JSONArray response = new JSONArray();
        for (int i = 0; i < locations.length(); i++) {
            JSONObject location = locations.getJSONObject(i);
            JSONObject coords = location.optJSONObject("coords");
            String code;
            if (coords == null || !coords.has("latitude") || !coords.has("longitude")) {
                code = "400";
            } else if (keptRequests.contains(coords.opt("timestamp") + "@" + coords.get("latitude") + "," + coords.get("longitude"))) {
                code = "409";
            } else {
                keptRequests.add(coords.opt("timestamp") + "@" + coords.get("latitude") + "," + coords.get("longitude"));
                keptLocations.add(location);
                code = "200";
            }
            response.put(new JSONObject().put("rno", location.get("rno")).put("code", code)
                    .put("message", code.equals("200") ? "kept" : code.equals("409") ? "already received" : "coords missing"));
        }
        return new JSONObject().put("response", response).toString();
    }

    /** One request, a JSON object: 200 kept, 409 the same object kept before, 400 an empty one. */
    private String single(Received request) throws JSONException {
        JSONObject object = new JSONObject(request.text());
        String key = object.toString();
        if (object.length() == 0) {
            return new JSONObject().put("code", "400").put("status", "empty request").toString();
        }
        if (keptRequests.contains(key)) {
            return new JSONObject().put("code", "409").put("status", "already received").toString();
        }
        keptRequests.add(key);
        return new JSONObject().put("code", "200").put("status", "kept").toString();
    }
}
