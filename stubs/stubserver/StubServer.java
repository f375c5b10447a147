// A small working replacement for the app's backend (and for what the PubNub and AWS S3 clients send), on one local JDK HTTP server with in-memory state.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import mobi.quarador.music.standard.base64.ParamCodec;

/**
 * One server for every host the app names. The app keeps the paths of its URLs and swaps their
 * origin for {@link #getBaseUrl()} (ServerEnvironment reads it from the system property
 * "app.server" or the environment variable APP_SERVER), so web, api, config, PubNub and S3
 * requests all arrive here and are told apart by their paths.
 *
 * <p>Nothing is answered from fixed data: members, posts, comments, boosts, credit, bills,
 * messages and files exist only once they were posted, by the app or by a seed file (see
 * {@link #seed(File)}).
 */
public final class StubServer {

    /** Something that answers a part of the paths; false when the path is not its own. */
    interface Service {
        boolean handle(Exchange ex) throws IOException;
    }

    final Object lock = new Object();
    final AtomicLong ids = new AtomicLong(1000);
    final Members members = new Members(this);
    final Inbox inbox = new Inbox(this);
    final PubNubService pubNub = new PubNubService();
    final Feed feed = new Feed(this);
    final FanFeed fanFeed = new FanFeed(this);
    final Billing billing = new Billing(this);
    final Ems ems = new Ems(this);
    final FileStore files = new FileStore(this);
    final AdServer ads = new AdServer(this);
    private final List<Service> services = new ArrayList<>();

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;

    private StubServer(int port) throws IOException {
        services.add(pubNub);
        services.add(members);
        services.add(inbox);
        services.add(feed);
        services.add(fanFeed);
        services.add(billing);
        services.add(ems);
        services.add(files);
        services.add(ads);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
        lastPort = http.getAddress().getPort();
        baseUrl = "http://127.0.0.1:" + lastPort;
    }

    /** The port of the last server started in this process. */
    private static int lastPort;

    /**
     * Starts a server on the port of the last one (clients that the app keeps for the whole
     * process still reach it), else on a free local port.
     */
    public static StubServer start() {
        if (lastPort > 0) {
            try {
                return new StubServer(lastPort);
            } catch (IOException e) {
                // still taken: a free one
            }
        }
        return start(0);
    }

    /** Starts a server on the given local port (0: a free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    /** The origin that stands for every host of the app, e.g. "http://127.0.0.1:41234". */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** The ad SDK's stand-in servers (paths under /ads). */
    public AdServer ads() {
        return ads;
    }

    public void stop() {
        pubNub.wakeAll();
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Runs the server: the first argument is the port (0 or none: a free one), the others are seed
     * files posted after the start. Prints the base URL and keeps running.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer server = start(port);
        for (int i = 1; i < args.length; i++) {
            server.seed(new File(args[i]));
        }
        System.out.println(server.getBaseUrl());
        Thread.currentThread().join();
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    static String iso(long millis) {
        return Instant.ofEpochMilli(millis).toString();
    }

    /** A link to PUT a file to; the same link without its query serves the file afterwards. */
    String uploadLink(String folder, String extension) {
        String name = UUID.randomUUID().toString().replace("-", "");
        String ext = extension == null || extension.isEmpty() ? "" : "." + extension.replaceFirst("^\\.", "");
        // The signature is a hex number made from the next id and is not a signed AWS request,
        // unlike an S3 presigned link, which carries X-Amz- query parameters.
        return baseUrl + "/upload/" + folder + "/" + name + ext + "?signature=" + Long.toHexString(nextId() * 7919L);
    }

    private void dispatch(HttpExchange raw) throws IOException {
        Exchange ex = new Exchange(raw);
        try {
            for (Service service : services) {
                if (service.handle(ex)) {
                    return;
                }
            }
            ex.error(404, "no such path: " + ex.path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.error(500, String.valueOf(e));
        } finally {
            raw.close();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Seeding

    /**
     * Posts the requests of a seed file through the endpoints, in order. The file is a JSON array;
     * each entry has "method" and "path" and may have:
     * "body" (JSON sent as is), "as" (the e-mail of a member made earlier by a /_stub/members
     * entry: its service ticket goes in the Authorization header), "ems" (a map of EMS parameters:
     * they are ParamCodec-encoded and the member's account is added), "image" ({"width",
     * "height", "color"}: a PNG of one colour is made and PUT) and "file" (a path relative to the
     * seed file, whose bytes are PUT). "{base}" in the file stands for {@link #getBaseUrl()}.
     */
    public void seed(File file) throws IOException {
        String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JsonArray requests = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonArray();
        Map<String, JsonObject> tickets = new HashMap<>();
        for (JsonElement element : requests) {
            JsonObject entry = element.getAsJsonObject();
            String method = entry.get("method").getAsString();
            StringBuilder path = new StringBuilder(entry.get("path").getAsString());
            Map<String, String> headers = new LinkedHashMap<>();
            byte[] body = null;
            JsonObject ticket = entry.has("as") ? tickets.get(entry.get("as").getAsString()) : null;
            if (ticket != null) {
                headers.put("Authorization", "Bearer " + ticket.get("serviceTicket").getAsString());
            }
            if (entry.has("ems")) {
                Map<String, String> params = new LinkedHashMap<>();
                if (ticket != null) {
                    params.put("account", ticket.get("clientTicket").getAsString());
                }
                for (Map.Entry<String, JsonElement> p : entry.getAsJsonObject("ems").entrySet()) {
                    params.put(p.getKey(), p.getValue().isJsonPrimitive() ? p.getValue().getAsString() : p.getValue().toString());
                }
                path.append(path.indexOf("?") < 0 ? '?' : '&');
                boolean first = true;
                for (Map.Entry<String, String> p : params.entrySet()) {
                    if (!first) {
                        path.append('&');
                    }
                    first = false;
                    path.append(urlEncode(ParamCodec.encode(p.getKey()))).append('=').append(urlEncode(ParamCodec.encode(p.getValue())));
                }
            }
            if (entry.has("body")) {
                body = entry.get("body").toString().getBytes(StandardCharsets.UTF_8);
                headers.put("Content-Type", "application/json");
            } else if (entry.has("image")) {
                JsonObject image = entry.getAsJsonObject("image");
                body = FileStore.png(image.get("width").getAsInt(), image.get("height").getAsInt(), image.get("color").getAsString());
                headers.put("Content-Type", "image/png");
            } else if (entry.has("file")) {
                File data = new File(file.getAbsoluteFile().getParentFile(), entry.get("file").getAsString());
                body = java.nio.file.Files.readAllBytes(data.toPath());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                connection.setRequestProperty(h.getKey(), h.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            if (code >= 400) {
                throw new IOException("seed " + method + " " + path + ": " + code + " " + answer);
            }
            if (entry.get("path").getAsString().startsWith("/_stub/members")) {
                JsonObject made = JsonParser.parseString(answer).getAsJsonObject();
                tickets.put(entry.getAsJsonObject("body").get("email").getAsString(), made);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    // ------------------------------------------------------------------------------------------
    // One request

    /** A request and its answer. */
    static final class Exchange {
        final HttpExchange raw;
        final String method;
        final String path;
        final String[] segments;
        final Map<String, String> query = new LinkedHashMap<>();
        private byte[] body;

        Exchange(HttpExchange raw) {
            this.raw = raw;
            this.method = raw.getRequestMethod().toUpperCase();
            String p = raw.getRequestURI().getRawPath();
            this.path = p == null ? "/" : p;
            String trimmed = path.replaceAll("^/+|/+$", "");
            String[] parts = trimmed.isEmpty() ? new String[0] : trimmed.split("/");
            for (int i = 0; i < parts.length; i++) {
                parts[i] = urlDecode(parts[i]);
            }
            this.segments = parts;
            String q = raw.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = urlDecode(eq < 0 ? pair : pair.substring(0, eq));
                    query.put(key, eq < 0 ? "" : urlDecode(pair.substring(eq + 1)));
                }
            }
        }

        /**
         * The path variables when the path has the pattern's segments ("{name}" takes any
         * segment, "*" any segment unnamed), else null.
         */
        Map<String, String> match(String method, String pattern) {
            if (method != null && !method.equals(this.method)) {
                return null;
            }
            String[] want = pattern.replaceAll("^/+|/+$", "").split("/");
            if (want.length != segments.length) {
                return null;
            }
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < want.length; i++) {
                if (want[i].startsWith("{") && want[i].endsWith("}")) {
                    vars.put(want[i].substring(1, want[i].length() - 1), segments[i]);
                } else if (!want[i].equals("*") && !want[i].equals(segments[i])) {
                    return null;
                }
            }
            return vars;
        }

        String header(String name) {
            return raw.getRequestHeaders().getFirst(name);
        }

        List<String> headers(String name) {
            List<String> values = raw.getRequestHeaders().get(name);
            return values == null ? new ArrayList<>() : values;
        }

        byte[] body() throws IOException {
            if (body == null) {
                body = readAll(raw.getRequestBody());
            }
            return body;
        }

        String text() throws IOException {
            return new String(body(), StandardCharsets.UTF_8);
        }

        /** The body as JSON; JsonNull when empty or not JSON. */
        JsonElement json() throws IOException {
            String text = text().trim();
            if (text.isEmpty()) {
                return JsonNull.INSTANCE;
            }
            try {
                return JsonParser.parseString(text);
            } catch (RuntimeException e) {
                return JsonNull.INSTANCE;
            }
        }

        JsonObject jsonObject() throws IOException {
            JsonElement json = json();
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        /** An url-encoded form body. */
        Map<String, String> form() throws IOException {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : text().split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                form.put(urlDecode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : urlDecode(pair.substring(eq + 1)));
            }
            return form;
        }

        /** EMS parameters: query keys and values, each ParamCodec-encoded. */
        Map<String, String> emsParams() {
            Map<String, String> params = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : query.entrySet()) {
                params.put(decodeEms(e.getKey()), decodeEms(e.getValue()));
            }
            return params;
        }

        static String decodeEms(String value) {
            try {
                return ParamCodec.decode(value);
            } catch (RuntimeException e) {
                return value;
            }
        }

        void send(int code, String contentType, byte[] bytes) throws IOException {
            if (contentType != null) {
                raw.getResponseHeaders().set("Content-Type", contentType);
            }
            boolean noBody = "HEAD".equals(method) || code == 204 || code == 304;
            raw.sendResponseHeaders(code, noBody ? -1 : bytes.length);
            if (!noBody) {
                try (OutputStream out = raw.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }

        void json(int code, JsonElement json) throws IOException {
            send(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        void ok(JsonElement json) throws IOException {
            json(200, json);
        }

        void empty(int code) throws IOException {
            raw.sendResponseHeaders(code, -1);
        }

        /** An EMS answer: the JSON text, ParamCodec-encoded. */
        void ems(JsonObject json) throws IOException {
            send(200, "text/plain; charset=utf-8", ParamCodec.encode(json.toString()).getBytes(StandardCharsets.UTF_8));
        }

        void error(int code, String message) throws IOException {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("error", code);
            error.addProperty("message", message);
            json(code, error);
        }
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v == null) {
                o.add(k, JsonNull.INSTANCE);
            } else if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, String.valueOf(v));
            }
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** offset/limit paging over a list. */
    static <T> List<T> page(List<T> list, long offset, long limit) {
        int from = (int) Math.max(0, Math.min(offset, list.size()));
        int to = limit <= 0 ? list.size() : (int) Math.min(list.size(), from + limit);
        return new ArrayList<>(list.subList(from, to));
    }
}
