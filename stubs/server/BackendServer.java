/*
 * Stand-in for the app's backend (the merchant API on its many https hosts), which can't be had here.
 * A small HTTP server on this machine that answers by path whatever the host, keeps its state in memory
 * (seeded from stubs/server/seed.json) and does the work each call asks for. The app reaches it when the
 * system property kayou.server names its address (BaseApplication rewrites every request to it).
 * Run alone: java -cp <test class path> server.BackendServer [port]
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One request: its path, form or multipart text fields, uploaded files, and the caller's session. */
    public static class Call {
        public String path;
        public String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public Session session;
        String newCookie;

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    public static class Session {
        public final String id;
        public final Map<String, String> captchas = new HashMap<>();
        public String phone;
        public String mercNum;

        Session(String id) {
            this.id = id;
        }
    }

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    public final JSONObject db;
    private final String seedText;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    public BackendServer(JSONObject seed) {
        this.db = seed;
        Accounts.register(this);
        Home.register(this);
        Trans.register(this);
        Nfc.register(this);
        Cards.register(this);
        Wallet.register(this);
        Join.register(this);
        Info.register(this);
        Business.register(this);
        seedText = JSON.toJSONString(db);
    }

    /** Puts every record back as seeded and forgets all sessions (tests start each case from the seed). */
    public void reset() {
        synchronized (db) {
            db.clear();
            db.putAll(JSON.parseObject(seedText));
        }
        sessions.clear();
    }

    /**
     * Starts a server on the given port (0 = a free one) seeded from stubs/server/seed.json and the
     * seed-*.json files beside it (their lists are added to seed.json's, their objects merged).
     */
    public static BackendServer start(int port) throws IOException {
        File dir = new File(System.getProperty("kayou.seed", "stubs/server"));
        JSONObject seed = read(new File(dir, "seed.json"));
        File[] more = dir.listFiles((d, name) -> name.startsWith("seed-") && name.endsWith(".json"));
        java.util.Arrays.sort(more);
        for (File f : more) {
            JSONObject part = read(f);
            for (String k : part.keySet()) {
                Object mine = seed.get(k);
                if (mine instanceof JSONArray) {
                    ((JSONArray) mine).addAll(part.getJSONArray(k));
                } else if (mine instanceof JSONObject) {
                    ((JSONObject) mine).putAll(part.getJSONObject(k));
                } else {
                    seed.put(k, part.get(k));
                }
            }
        }
        // "merchantFields..." objects add fields to the seeded merchants, keyed by mercNum
        for (String k : new java.util.ArrayList<>(seed.keySet())) {
            if (k.startsWith("merchantFields")) {
                JSONObject byMerc = seed.getJSONObject(k);
                for (Object m : seed.getJSONArray("merchants")) {
                    JSONObject extra = byMerc.getJSONObject(((JSONObject) m).getString("mercNum"));
                    if (extra != null) {
                        ((JSONObject) m).putAll(extra);
                    }
                }
                seed.remove(k);
            }
        }
        BackendServer s = new BackendServer(seed);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newFixedThreadPool(4));
        s.http.start();
        return s;
    }

    private static JSONObject read(File f) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A route that needs a merchant session; without one the reply is code A0798. */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** A route any caller may use (login, register, join...). */
    public void openRoute(String path, Handler h) {
        routes.put(path, h);
        open.put(path, true);
    }

    // ---- helpers for the handlers ----

    public static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("code", "0000");
        o.put("msg", "操作成功");
        return o;
    }

    public static JSONObject fail(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", "9999");
        o.put("msg", msg);
        o.put("message", msg);
        return o;
    }

    public String newCode(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    /** Keeps an uploaded or drawn image and returns the URL it is served at. */
    public String keepImage(byte[] data) {
        String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + ".png";
        blobs.put(id, data);
        return address() + "/img/" + id;
    }

    public JSONArray list(String name) {
        JSONArray a = db.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            db.put(name, a);
        }
        return a;
    }

    /** The first element of a list whose field equals the value, or null. */
    public JSONObject find(String list, String field, String value) {
        for (Object o : list(list)) {
            JSONObject j = (JSONObject) o;
            if (value != null && value.equals(j.getString(field))) {
                return j;
            }
        }
        return null;
    }

    /** The session's captcha for a uuid, for tests that type what the image shows. */
    public String captchaOf(String uuid) {
        for (Session s : sessions.values()) {
            if (s.captchas.containsKey(uuid)) {
                return s.captchas.get(uuid);
            }
        }
        return null;
    }

    /** The last SMS code sent to a mobile number. */
    public String smsCodeOf(String mobile) {
        return db.getJSONObject("smsCodes") == null ? null : db.getJSONObject("smsCodes").getString(mobile);
    }

    Session newSession(Call call) {
        Session s = new Session(Long.toHexString(random.nextLong() & Long.MAX_VALUE));
        sessions.put(s.id, s);
        call.session = s;
        call.newCookie = "JSESSIONID=" + s.id + "; Path=/";
        return s;
    }

    /** Hands the caller a session cookie (a new one if it has none). */
    Session ensureSession(Call call) {
        if (call.session == null) {
            return newSession(call);
        }
        call.newCookie = "JSESSIONID=" + call.session.id + "; Path=/";
        return call.session;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                byte[] b = blobs.get(path.substring(5));
                reply(ex, b == null ? 404 : 200, "image/png", b == null ? new byte[0] : b, null);
                return;
            }
            if (path.startsWith("/download/")) {
                // the update package that appstore/info.action points at, kept beside the seed files
                File f = new File(System.getProperty("kayou.seed", "stubs/server"), new File(path).getName());
                byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
                reply(ex, f.isFile() ? 200 : 404, "application/vnd.android.package-archive", b, null);
                return;
            }
            Call call = new Call();
            call.method = ex.getRequestMethod();
            call.path = path.replaceAll("^/+", "");
            parseQuery(ex.getRequestURI().getRawQuery(), call.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type, call);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
            }
            call.session = sessionOf(ex);
            Handler h = routes.get(call.path);
            Object out;
            if (h == null) {
                reply(ex, 404, "text/plain", ("no route " + call.path).getBytes(StandardCharsets.UTF_8), null);
                return;
            } else if (!open.containsKey(call.path) && (call.session == null || call.session.mercNum == null)) {
                JSONObject o = new JSONObject(true);
                o.put("code", "A0798");
                o.put("msg", "请重新登录");
                o.put("message", "请重新登录");
                out = o;
            } else {
                out = h.handle(call);
            }
            String text = out instanceof String ? (String) out : JSON.toJSONString(out, SerializerFeature.WriteMapNullValue);
            String ctype = out instanceof String && ((String) out).startsWith("<") ? "text/html;charset=utf-8" : "application/json;charset=utf-8";
            reply(ex, 200, ctype, text.getBytes(StandardCharsets.UTF_8), call.newCookie);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private Session sessionOf(HttpExchange ex) {
        // Set-Cookie is read as well as Cookie, so a client that echoes the server's header back
        // still finds its session. An id not in sessions gives null, as if no cookie was sent.
        for (String name : new String[]{"Set-Cookie", "Cookie"}) {
            for (String v : ex.getRequestHeaders().getOrDefault(name, java.util.Collections.emptyList())) {
                for (String part : v.split("[;,]")) {
                    String t = part.trim();
                    if (t.startsWith("JSESSIONID=") && sessions.containsKey(t.substring(11))) {
                        return sessions.get(t.substring(11));
                    }
                }
            }
        }
        return null;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body, String cookie) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) {
            ex.getResponseHeaders().set("Set-Cookie", cookie);
        }
        // A length of -1 tells HttpServer there is no body, which is how empty replies, such as a
        // 404 for an unknown image, are sent.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static void parseMultipart(byte[] body, String type, Call call) {
        // For the Content-Type multipart/form-data; boundary=abc the separator is --abc. Each
        // part's value runs from after its blank line to two bytes before the next separator,
        // which drops the CRLF there.
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                call.files.put(name, value);
            } else {
                call.params.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + s.address() + " (start the app with -Dkayou.server=" + s.address() + ")");
    }
}
