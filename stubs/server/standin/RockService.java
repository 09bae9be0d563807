// Stand-in for the Rock feature-toggle service (rock.example, rock-beta.example): serves the toggles
// of a JSON data file. A toggle with a "version" is allowed only when that version is newer than the
// app_version the app sends; one without it uses its "allow" (default true).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RockService implements HttpHandler {

    private final Path togglesJson;
    private final Gson gson = new Gson();
    private final List<Map<String, String>> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    public RockService(Path togglesJson) {
        this.togglesJson = togglesJson;
    }

    /** The query parameters of every request answered so far, oldest first. */
    public List<Map<String, String>> requests() {
        return requests;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, null);
                return;
            }
            Map<String, String> query = StandInServer.form(ex.getRequestURI().getRawQuery());
            requests.add(query);
            JsonArray toggles = toggles(query);
            JsonObject reply = new JsonObject();
            switch (ex.getRequestURI().getPath()) {
                case "/rock/v1/toggles":
                    reply.add("data", results(toggles));
                    break;
                case "/rock/v1/toggles/bulk": {
                    List<String> names = Arrays.asList(query.getOrDefault("names", "").split(","));
                    JsonArray picked = new JsonArray();
                    for (JsonElement t : toggles) {
                        if (names.contains(t.getAsJsonObject().get("toggleName").getAsString())) {
                            picked.add(t);
                        }
                    }
                    reply.add("data", results(picked));
                    break;
                }
                case "/rock/v1/toggle":
                    for (JsonElement t : toggles) {
                        if (t.getAsJsonObject().get("toggleName").getAsString().equals(query.get("name"))) {
                            reply.add("data", t);
                        }
                    }
                    if (!reply.has("data")) {
                        send(ex, 404, null);
                        return;
                    }
                    break;
                default:
                    send(ex, 404, null);
                    return;
            }
            send(ex, 200, gson.toJson(reply));
        } finally {
            ex.close();
        }
    }

    /** The data file's toggles of the request's namespace, as the app gets them for this request. */
    private JsonArray toggles(Map<String, String> query) throws IOException {
        JsonArray all = JsonParser.parseString(new String(Files.readAllBytes(togglesJson), StandardCharsets.UTF_8)).getAsJsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonObject def = e.getAsJsonObject();
            if (def.has("namespace") && !def.get("namespace").getAsString().equals(query.get("namespace"))) {
                continue;
            }
            boolean allow;
            if (def.has("version")) {
                String appVersion = query.get("app_version");
                allow = appVersion != null && compareVersions(def.get("version").getAsString(), appVersion) > 0;
            } else {
                allow = !def.has("allow") || def.get("allow").getAsBoolean();
            }
            JsonObject toggle = new JsonObject();
            toggle.add("toggleName", def.get("toggleName"));
            toggle.addProperty("allow", allow);
            if (def.has("params")) {
                toggle.add("params", def.get("params"));
            }
            if (def.has("assignment")) {
                toggle.add("assignment", def.get("assignment"));
            }
            out.add(toggle);
        }
        return out;
    }

    private static JsonObject results(JsonArray toggles) {
        JsonObject data = new JsonObject();
        data.add("results", toggles);
        return data;
    }

    /** Compares dotted versions part by part as numbers ("1.10.0" > "1.9"); non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("[.\\-]");
        String[] pb = b.split("[.\\-]");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? number(pa[i]) : 0;
            long y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return Long.compare(x, y);
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        StandInServer.send(ex, status, "application/json;charset=utf-8", json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8));
    }
}
