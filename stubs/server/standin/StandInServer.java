// Stand-in for every HTTP service the app talks to (main API, content API, OCR, passport, OSS, file
// downloads, toggles, logs): one loopback server that the app reaches as its JVM HTTP proxy and that
// answers each absolute-URI request by its Host header. CONNECT is refused: the JDK server closes
// such a connection without a tunnel.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** An error answered in the envelope of the service that threw it. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ObjectStore store;
    private final Passport passport;
    private final ContentApi content;
    private final MainApi mainApi;
    private final OcrService ocr = new OcrService();
    private final HttpHandler rock, log;
    private final AtomicInteger open = new AtomicInteger();
    private volatile long lastAnswer;

    private StandInServer(int port, Path data) throws IOException {
        store = new ObjectStore(data.resolve("toggles.json"));
        passport = new Passport(readJson(data.resolve("passport.json")));
        content = new ContentApi(readJson(data.resolve("content.json")), store);
        mainApi = new MainApi(readJson(data.resolve("main.json")), data, passport, content, store,
                Paths.get(System.getProperty("standin.area", "src/main/assets/area.json")));
        rock = new RockService(data.resolve("toggles.json"));
        log = new LogService();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free one), data files from -Dstandin.data or stubs/server/data. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, Paths.get(System.getProperty("standin.data", "stubs/server/data")));
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server listening on 127.0.0.1:" + s.port());
    }

    public int port() { return server.getAddress().getPort(); }

    /**
     * Stops once no request is open and none was answered for a second (at most ten), so that the app's late
     * answers and failures reach its main looper within the test, not while Robolectric sets up the next one.
     */
    public void stop() {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && (open.get() > 0 || System.currentTimeMillis() - lastAnswer < 1_000)) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        server.stop(0);
        pool.shutdownNow();
    }

    public Passport passport() { return passport; }

    public MainApi mainApi() { return mainApi; }

    public ContentApi content() { return content; }

    public ObjectStore store() { return store; }

    public HttpHandler rock() { return rock; }

    public HttpHandler log() { return log; }

    private HttpHandler route(String host) {
        switch (host) {
            case "10.255.33.4": case "main.example": case "main-test.example": case "main-beta.example": return mainApi;
            case "partner-dev.example": case "partner-staging.example": case "partner.example": return content;
            case "textscan.example": return ocr;
            case "test-passport.example": case "passport.example": return passport;
            case "files.example": case "oss.example": return store;
            case "rock.example": case "rock-beta.example": return rock;
            case "gtlog.example": case "gtlog-test.example": return log;
            default: return host.endsWith(".oss.example") ? store : null;
        }
    }

    private void dispatch(HttpExchange ex) {
        open.incrementAndGet();
        try {
            String host = host(ex);
            HttpHandler h = route(host);
            log(ex.getRequestMethod() + " " + host + ex.getRequestURI().getRawPath());
            if (h == null) send(ex, 404, "text/plain", ("no service for host " + host).getBytes(StandardCharsets.UTF_8));
            else h.handle(ex);
        } catch (Exception e) {
            log("error: " + e);
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
            lastAnswer = System.currentTimeMillis();
            open.decrementAndGet();
        }
    }

    static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null || h.isEmpty()) h = ex.getRequestURI().getHost();
        return h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
    }

    static void log(String line) {
        System.out.println("[standin] " + line);
    }

    static JsonObject readJson(Path p) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** Request parameters from the query plus a form or flat JSON body. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = form(ex.getRequestURI().getRawQuery());
        String text = new String(body(ex), StandardCharsets.UTF_8).trim();
        if (!text.startsWith("{")) m.putAll(form(text));
        else for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
            m.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        return m;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void json(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json;charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean none = b.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, none ? -1 : b.length);
        if (!none) try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
