// Stand-in for the YourCar backend API (api/app/v1/*): a small in-memory HTTP server on the JDK's
// com.sun.net.httpserver, for tests (started in-process on a free port) and for running the app on this machine.
// It answers the contract's envelope, keeps what is posted and answers lists from what it keeps (Backend).
package com.privetor.yourcar.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ApiServer {

    static final String API = "api/app/v1/";

    private static HttpServer server;
    private static Backend backend;

    private ApiServer() {
    }

    /** Starts a fresh server (empty store) on 127.0.0.1; port 0 = a free port. Returns the base URL ("http://127.0.0.1:port/"). */
    public static synchronized String start(int port) throws IOException {
        stop();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        backend = new Backend(base);
        s.createContext("/", ApiServer::exchange);
        s.setExecutor(Executors.newFixedThreadPool(4));
        s.start();
        server = s;
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
        }
        server = null;
        backend = null;
    }

    public static synchronized String baseUrl() {
        return backend().base;
    }

    private static synchronized Backend backend() {
        if (backend == null) throw new IllegalStateException("ApiServer not started");
        return backend;
    }

    // ---- seeding and inspection for tests (a test's own calls) ----

    private static <T> T with(java.util.function.Function<Backend, T> f) {
        Backend b = backend();
        synchronized (b) { return f.apply(b); }
    }

    /** The last code send-code issued for this mobile (its SMS), or null. */
    public static String lastCode(String mobile) {
        return with(b -> b.lastCodes.get(mobile));
    }

    /** Lets auto-login accept this carrier token as a sign-in of this mobile. */
    public static void registerCarrierToken(String token, String mobile) {
        with(b -> b.carrierTokens.put(token, mobile));
    }

    /** Plate recognition: pic-user / carclassify read this plate from the picture at this URL. */
    public static void registerCar(String picUrl, String plate) {
        with(b -> b.platesByPic.put(picUrl, plate));
    }

    /** Plate recognition: pic-user / carclassify read this plate from any uploaded picture with these bytes. */
    public static void registerCar(byte[] picture, String plate) {
        with(b -> b.platesByPic.put(Backend.digest(picture), plate));
    }

    /** A registered user with this profile (sex 1 male / 2 female, birthday yyyy-MM-dd or ""); returns its user id. */
    public static String addUser(String mobile, String nickname, int sex, String birthday) {
        return with(b -> b.addUser(mobile, nickname, sex, birthday).id);
    }

    /** Signs in this mobile as code-login does (creating the user on first login) and returns the token. */
    public static String login(String mobile) {
        return with(b -> b.issueToken(b.userByMobile(mobile, true)));
    }

    /** The user's last known position (as if its app had sent lat/lng), for the distances others see. */
    public static void setLocation(String userId, double lat, double lng) {
        with(b -> {
            Backend.User u = b.users.get(userId);
            u.lat = lat;
            return u.lng = lng;
        });
    }

    /** The user id a token stands for, or null. */
    public static String userOf(String token) {
        return with(b -> b.tokens.get(token));
    }

    /** Whether this IM identify (= user id) / usersig pair was issued by usersig. */
    public static boolean userSigValid(String identify, String usersig) {
        return with(b -> b.users.containsKey(identify) && b.users.get(identify).usersig.equals(usersig));
    }

    /** Runs a path in-process as the holder of token (null = anonymous); returns the envelope JSON. */
    public static String call(String token, String path, Map<String, String> params) {
        Req r = new Req();
        r.path = path.startsWith(API) ? path.substring(API.length()) : path;
        if (params != null) r.p.putAll(params);
        r.token = token;
        return answer(backend(), r).toString();
    }

    /** The review certifies a garage car: status 2 (certified) with its plate number. */
    public static void certifyCar(String carId, String carNo) {
        with(b -> {
            Backend.Car c = b.cars.get(carId);
            if (c == null) throw new IllegalArgumentException("no car " + carId);
            c.status = 2;
            return c.carNo = carNo;
        });
    }

    /** A brand/series of the car catalog (brand-or-series, garage car names, hot searches). */
    public static void addSeries(String brandId, String brandName, String seriesId, String seriesName) {
        with(b -> b.catalog.add(Backend.obj("brand_id", brandId, "brand_name", brandName, "series_id", seriesId, "series_name", seriesName)));
    }

    /** A catalog series with its price range in 万 (a scanned car's series_low_price / series_high_price). */
    public static void addSeries(String brandId, String brandName, String seriesId, String seriesName, String lowPrice, String highPrice) {
        with(b -> b.catalog.add(Backend.obj("brand_id", brandId, "brand_name", brandName, "series_id", seriesId, "series_name", seriesName,
                "series_low_price", lowPrice, "series_high_price", highPrice)));
    }

    /** A system notice for a user (msg-records; grouped in msg.notices by businessKey, the group titled group). Returns its record_id. */
    public static String addNotice(String userId, String group, String businessKey, String title, String content, String payloadJson) {
        return with(b -> b.addRecord(userId, true, group, businessKey, title, content, parse(payloadJson), null, null, null).id);
    }

    /** A pop-up for dialog-info of this type. */
    public static void addPop(String type, String actionUrl, String picUrl) {
        with(b -> b.pops.computeIfAbsent(type, k -> new ArrayList<>()).add(Backend.obj("actionUrl", actionUrl, "picUrl", picUrl)));
    }

    /** A published app version: version answers it with this update_status (1 silent, 2 dialog); the apk is served at its update_url. */
    public static void setVersion(int updateStatus, String version, String title, String desc, byte[] apk) {
        byte[] bytes = apk == null ? new byte[0] : apk;
        with(b -> {
            String url = b.base + b.store(bytes, "yourcar-" + version + ".apk");
            return b.version = Backend.obj("version", version, "apk_size", String.valueOf(bytes.length), "apk_name",
                    "yourcar-" + version + ".apk", "desc", desc, "update_status", updateStatus, "update_url", url,
                    "download_url", url, "app_type", "yourche", "title", title);
        });
    }

    /** Sets one key of common-params (value as JSON, e.g. "false" or "\"text\""). */
    public static void setCommonParam(String key, String jsonValue) {
        with(b -> b.commonOverrides.put(key, JsonParser.parseString(jsonValue)));
    }

    /** The params of every accepted call of this path (e.g. "suggest", "report"), oldest first, with "user_id" of the caller. */
    public static List<Map<String, String>> posted(String path) {
        return with(b -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> m : b.posted) if (path.equals(m.get("_path"))) out.add(new HashMap<>(m));
            return out;
        });
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String base = start(port);
        System.out.println("YourCar backend stand-in at " + base + "  (app: -Dyourcar.api=" + base + ")");
    }

    // ---- HTTP ----

    static final class Req {
        String path;
        final Map<String, String> p = new HashMap<>();
        String token;
        byte[] file;
        String fileName;
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    private static JsonObject answer(Backend b, Req r) {
        JsonObject env = new JsonObject();
        try {
            Backend.Result res;
            synchronized (b) { res = b.handle(r); }
            env.addProperty("status", 1);
            env.addProperty("code", 2000);
            env.addProperty("msg", res.msg);
            env.add("data", res.data);
        } catch (Fail f) {
            env.addProperty("status", 0);
            env.addProperty("code", f.code);
            env.addProperty("msg", f.getMessage());
        }
        return env;
    }

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            Backend b = backend;
            if (b == null) {
                send(ex, 503, "text/plain", "stopped".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            if (!path.startsWith(API)) {
                Backend.Served s;
                synchronized (b) { s = b.serve(path); }
                send(ex, s == null ? 404 : 200, s == null ? "text/plain" : s.type,
                        s == null ? "not found".getBytes(StandardCharsets.UTF_8) : s.bytes);
                return;
            }
            Req r = new Req();
            r.path = path.substring(API.length());
            form(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) multipart(body, type, r);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r.p);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) r.token = auth.substring(7).trim();
            JsonObject env = answer(b, r);
            send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts become params, the part named "file" is kept as the upload. */
    static void multipart(byte[] body, String type, Req r) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = type.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = Math.max(dataStart, next - 2);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            if (fileName != null || "file".equals(name)) {
                if ("file".equals(name) || r.file == null) {
                    r.file = data;
                    r.fileName = fileName;
                }
            } else if (name != null) {
                r.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static JsonElement parse(String s) {
        try {
            return s == null || s.isEmpty() ? null : JsonParser.parseString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
