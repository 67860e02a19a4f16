// Stand-in for the app's API server (its real server cannot be had here): a small local HTTP server, on
// com.sun.net.httpserver, that does the endpoints' work from what the app sends, for tests and runs.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Endpoints (form bodies in, JSON out):
 * POST /api/sys/app/start, POST /user/sendMobileCode, POST /user/userLogin, POST /api/sys/app/version,
 * and GET of the files it serves (honouring "Range: bytes=N-" unless told to ignore it). A POST
 * carrying a "token" header that this server did not issue gets errcode 1207.
 */
public class ApiServer {
    public static final int ERR_TOKEN = 1207;
    public static final int ERR_LOGIN = 1101;

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokensByPhone = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, String> userIds = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Map<String, String>> lastHeaders = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private String startupImage;
    private Map<String, Object> version;
    private boolean rangeIgnored;

    /** Starts serving on 127.0.0.1 on a free port. */
    public synchronized ApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** "http://127.0.0.1:PORT/". */
    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The code last sent to phone and not yet used, or null. */
    public synchronized String codeSentTo(String phone) {
        return codes.get(phone);
    }

    /** The token last issued to phone at login, or null. */
    public synchronized String tokenIssuedTo(String phone) {
        return tokensByPhone.get(phone);
    }

    /** Requests so far, each as "METHOD /path". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The header name (any case) of the last request to path, or null. */
    public synchronized String lastHeader(String path, String name) {
        Map<String, String> headers = lastHeaders.get(path);
        return headers == null ? null : headers.get(name.toLowerCase());
    }

    /** The image path /api/sys/app/start answers with. */
    public synchronized void setStartupImage(String imgSrc) {
        startupImage = imgSrc;
    }

    /** Serves content at path ("/..."); returns its URL. */
    public synchronized String serveFile(String path, byte[] content) {
        files.put(path, content);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** From now on sends files whole (200) whatever their "Range", as a server without ranges does. */
    public synchronized void ignoreRange() {
        rangeIgnored = true;
    }

    /** Serves apk as the new version that /api/sys/app/version describes. */
    public synchronized void servePackage(byte[] apk, int versionCode, String versionName, String upgradeInfo, int policy) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("upgradeFlag", 1);
        v.put("versionCode", versionCode);
        v.put("versionName", versionName);
        v.put("upgradeInfo", upgradeInfo);
        v.put("upgradePolicy", policy);
        v.put("fullPackageUrl", serveFile("/download/app-" + versionCode + ".apk", apk));
        v.put("fullPackageSize", apk.length);
        v.put("fullMd5", md5(apk));
        version = v;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        synchronized (this) {
            requests.add(method + " " + path);
            lastHeaders.put(path, headers);
        }
        if ("GET".equals(method)) {
            byte[] content;
            boolean whole;
            synchronized (this) {
                content = files.get(path);
                whole = rangeIgnored;
            }
            if (content == null) {
                send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            } else {
                sendFile(exchange, content, whole ? null : headers.get("range"));
            }
            return;
        }
        if (!"POST".equals(method)) {
            send(exchange, 405, "text/plain", "method not allowed".getBytes("UTF-8"));
            return;
        }
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8")));
        Object reply;
        synchronized (this) {
            String token = headers.get("token");
            boolean badToken = token != null && !token.isEmpty() && !tokens.contains(token);
            if (badToken) {
                reply = result(ERR_TOKEN, "登录已失效", null);
            } else if ("/user/sendMobileCode".equals(path)) {
                reply = sendCode(form.get("phone"));
            } else if ("/user/userLogin".equals(path)) {
                reply = login(form.get("loginName"), form.get("sendCode"));
            } else if ("/api/sys/app/start".equals(path)) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("imgSrc", startupImage);
                reply = result(0, "", data);
            } else if ("/api/sys/app/version".equals(path)) {
                reply = result(0, "", version != null ? version : Collections.singletonMap("upgradeFlag", 0));
            } else {
                reply = null;
            }
        }
        if (reply == null) {
            send(exchange, 404, "application/json; charset=UTF-8", "{\"errcode\":404,\"errmsg\":\"not found\"}".getBytes("UTF-8"));
        } else {
            send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes("UTF-8"));
        }
    }

    /** Remembers a new random 6-digit code for an 11-digit phone: {"c":0,"d":...}. */
    private Object sendCode(String phone) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (phone == null || !phone.matches("\\d{11}")) {
            reply.put("c", 1);
            reply.put("d", "手机号格式不正确");
        } else {
            codes.put(phone, String.format("%06d", random.nextInt(1000000)));
            reply.put("c", 0);
            reply.put("d", "验证码已发送");
        }
        return reply;
    }

    /** Checks the code sent to phone; on a match uses it up and issues a new token. */
    private Object login(String phone, String code) {
        if (phone == null || code == null || code.isEmpty() || !code.equals(codes.get(phone))) {
            return result(ERR_LOGIN, "验证码错误", null);
        }
        codes.remove(phone);
        if (!userIds.containsKey(phone)) {
            userIds.put(phone, String.valueOf(10000 + userIds.size()));
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        tokens.add(token);
        tokensByPhone.put(phone, token);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", userIds.get(phone));
        user.put("loginName", phone);
        user.put("token", token);
        user.put("tokenTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        return result(0, "", user);
    }

    private static Map<String, Object> result(int errcode, String errmsg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errcode", errcode);
        reply.put("errmsg", errmsg);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    /** Sends content whole (200) or, for "Range: bytes=N-", from byte N on (206). */
    private static void sendFile(HttpExchange exchange, byte[] content, String range) throws IOException {
        int from = 0;
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (!m.matches() || Long.parseLong(m.group(1)) >= content.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            from = Integer.parseInt(m.group(1));
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = content.length - from;
        exchange.sendResponseHeaders(range != null ? 206 : 200, length == 0 ? -1 : length);
        OutputStream out = exchange.getResponseBody();
        out.write(content, from, length);
        out.close();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
