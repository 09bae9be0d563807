// Stand-in for the GTLog log server (gtlog.example, gtlog-test.example): registers users, hands out
// log-salvage tasks queued for a device, records task status and keeps uploaded day log files in
// memory with their request headers.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LogService implements HttpHandler {

    /** One received log file: the request headers (names case-insensitive) and the raw body. */
    public static final class Upload {
        public final Map<String, String> headers;
        public final byte[] body;

        Upload(Map<String, String> headers, byte[] body) {
            this.headers = Collections.unmodifiableMap(headers);
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name);
        }
    }

    private final Gson gson = new Gson();
    private final List<Upload> uploads = new ArrayList<>();
    private final Map<Long, JsonObject> tasks = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private long nextTaskId = 1;

    public LogService() {
    }

    /** Queues a task asking the device for its logs between the two times (ms); returns its id. */
    public synchronized long queueTask(String deviceId, long beginTime, long endTime) {
        JsonObject task = new JsonObject();
        long id = nextTaskId++;
        task.addProperty("id", id);
        task.addProperty("deviceId", deviceId);
        task.addProperty("addTime", System.currentTimeMillis());
        task.addProperty("beginTime", beginTime);
        task.addProperty("endTime", endTime);
        task.addProperty("status", 0);
        tasks.put(id, task);
        return id;
    }

    /** The status the app reported for a task (0 while pending: 1 push, 2 http, -1 no files), or null. */
    public synchronized Integer taskStatus(long taskId) {
        JsonObject task = tasks.get(taskId);
        return task == null ? null : task.get("status").getAsInt();
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The last saveUser body of a device ({appId, deviceId, pushId, unionId}), or null. */
    public synchronized JsonObject user(String deviceId) {
        return users.get(deviceId);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = StandInServer.body(ex);
            switch (ex.getRequestMethod() + " " + ex.getRequestURI().getPath()) {
                case "POST /log/v1/user/save": {
                    JsonObject user = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    synchronized (this) {
                        users.put(string(user, "deviceId"), user);
                    }
                    reply(ex, 200, "ok", null);
                    break;
                }
                case "GET /log/v1/task/check":
                    checkTask(ex, StandInServer.form(ex.getRequestURI().getRawQuery()));
                    break;
                case "POST /log/v1/task/status": {
                    JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonObject task;
                    synchronized (this) {
                        task = tasks.get(req.get("taskId").getAsLong());
                        if (task != null) {
                            task.addProperty("status", req.get("status").getAsInt());
                        }
                    }
                    reply(ex, task == null ? 404 : 200, task == null ? "no such task" : "ok", null);
                    break;
                }
                case "POST /log/v1/upload": {
                    if (body.length == 0) {
                        reply(ex, 400, "empty log", null);
                        break;
                    }
                    Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                        headers.put(h.getKey(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
                    }
                    synchronized (this) {
                        uploads.add(new Upload(headers, body));
                    }
                    reply(ex, 200, "ok", null);
                    break;
                }
                default:
                    send(ex, 404, "{}");
            }
        } finally {
            ex.close();
        }
    }

    /** The device's first pending task, filled in with the asking app's ids; code 404 when none. */
    private void checkTask(HttpExchange ex, Map<String, String> query) throws IOException {
        JsonObject found = null;
        synchronized (this) {
            for (JsonObject task : tasks.values()) {
                if (task.get("status").getAsInt() == 0 && task.get("deviceId").getAsString().equals(query.get("deviceId"))) {
                    found = task.deepCopy();
                    break;
                }
            }
        }
        if (found == null) {
            reply(ex, 404, "no task", null);
            return;
        }
        found.addProperty("appId", query.getOrDefault("appId", ""));
        found.addProperty("unionId", query.getOrDefault("unionId", ""));
        reply(ex, 200, "ok", found);
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Envelope {code, msg, data}; the HTTP status is always 200. */
    private void reply(HttpExchange ex, int code, String msg, JsonObject data) throws IOException {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        if (data != null) {
            r.add("data", data);
        }
        send(ex, 200, gson.toJson(r));
    }


    private static void send(HttpExchange ex, int status, String json) throws IOException {
        StandInServer.send(ex, status, "application/json;charset=utf-8", json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8));
    }
}
