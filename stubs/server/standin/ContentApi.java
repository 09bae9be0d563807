// Stand-in for the partner content API (/api/jxwgaotu/..., partner*.example): stages, publishers and
// textbooks with units and word details from data/content.json, paging, word lookup, unit headers,
// device sign and OTA info; every request must carry the signature the app's SecurityUtil makes.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import standin.StandInServer.ApiError;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import static standin.StandInServer.obj;

public final class ContentApi implements HttpHandler {
    static final String APP_ID = "YOUR_APP_ID";
    static final String APP_SECRET = "YOUR_APP_SECRET";

    private final JsonObject data;
    private final ObjectStore store;
    private final Map<String, JsonObject> words = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> books = new LinkedHashMap<>();
    /** Words whose next look-up (book/word) fails, as a brief network error would. */
    public final Set<String> failOnce = ConcurrentHashMap.newKeySet();

    ContentApi(JsonObject data, ObjectStore store) {
        this.data = data;
        this.store = store;
        for (JsonElement e : data.getAsJsonArray("words"))
            words.put(e.getAsJsonObject().get("word").getAsString().toLowerCase(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("books")) books.put(e.getAsJsonObject().get("bookId").getAsInt(), e.getAsJsonObject());
        store.generate(data.getAsJsonObject("ota").get("file").getAsString(), 20_000);
    }

    /** As the app's SecurityUtil.signature: the sorted entries (appsecret among them) as k=v joined by '&', lower-case hex MD5. */
    public static String signature(SortedMap<String, String> params) {
        String joined = params.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        return StandInServer.md5(joined.getBytes(StandardCharsets.UTF_8));
    }

    /** The sign the partner issues for a device serial number (checked by the device on bind). */
    public static String deviceSign(String sn) {
        return StandInServer.md5((sn + ":" + APP_SECRET).getBytes(StandardCharsets.UTF_8));
    }

    /** The dictionary's spelling of a word (case and surrounding blanks ignored), or null. */
    public String canonical(String word) {
        JsonObject e = word == null ? null : words.get(word.trim().toLowerCase());
        return e == null ? null : e.get("word").getAsString();
    }

    /** WordDetailData of a dictionary word, or null. */
    public Map<String, Object> detail(String word) {
        String w = canonical(word);
        if (w == null) return null;
        Map<String, Object> m = new LinkedHashMap<>();
        words.get(w.toLowerCase()).entrySet().forEach(e -> m.put(e.getKey(), e.getValue().getAsString()));
        String slug = w.replace(' ', '_');
        m.put("engPhoneticUrl", store.tone(slug + "_eng"));
        m.put("usaPhoneticUrl", store.tone(slug + "_usa"));
        return m;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.form(ex.getRequestURI().getRawQuery());
        Object result;
        try {
            if (!signed(q)) throw new ApiError(10001, "签名校验失败");
            result = obj("code", 0, "msg", "success", "data", call(ex.getRequestURI().getPath(), q));
        } catch (ApiError e) {
            result = obj("code", e.code, "msg", e.getMessage(), "data", null);
        }
        StandInServer.json(ex, result);
    }

    /** The signed appId is the app's id, not the literal the app sends, and the secret takes part as "appsecret". */
    private static boolean signed(Map<String, String> q) {
        TreeMap<String, String> m = new TreeMap<>(q);
        String sent = m.remove("signature");
        m.put("appId", APP_ID);
        m.put("appsecret", APP_SECRET);
        return sent != null && sent.equalsIgnoreCase(signature(m));
    }

    private Object call(String path, Map<String, String> q) {
        switch (path.replace("/api/jxwgaotu/", "")) {
            case "stagePublisher/list":
                return data.getAsJsonObject("stages");
            case "stage/list":
                return new ArrayList<>(data.getAsJsonObject("stages").keySet());
            case "publisher/list": {
                Map<Integer, JsonElement> all = new LinkedHashMap<>();
                data.getAsJsonObject("stages").entrySet().forEach(s -> s.getValue().getAsJsonArray()
                        .forEach(p -> all.put(p.getAsJsonObject().get("id").getAsInt(), p)));
                return all.values();
            }
            case "book/list": {
                String stage = q.get("gradeName");
                int publisher = num(q, "publisherId");
                List<Object> list = new ArrayList<>();
                for (JsonObject b : books.values())
                    if (b.get("stage").getAsString().equals(stage) && b.get("publisherId").getAsInt() == publisher) list.add(book(b));
                return page(list, q);
            }
            case "book/detail": {
                List<Object> list = new ArrayList<>();
                for (String w : words(textbook(q))) list.add(detailOrWord(w));
                return page(list, q);
            }
            case "book/word": {
                List<Object> list = new ArrayList<>();
                for (String w : String.valueOf(q.get("wordList")).split(",")) if (failOnce.remove(w.trim())) throw new ApiError(50000, "服务繁忙");
                for (String w : String.valueOf(q.get("wordList")).split(",")) if (!w.trim().isEmpty()) list.add(detail(w));
                return list;
            }
            case "prefix/list":
                return header(textbook(q));
            case "device/login": {
                String sn = q.get("series");
                if (sn == null || sn.isEmpty()) sn = "GT" + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
                return obj("sign", deviceSign(sn), "sn", sn);
            }
            case "ota/info": {
                JsonObject ota = data.getAsJsonObject("ota");
                return obj("version", ota.get("version").getAsString(), "url", store.url(ota.get("file").getAsString()),
                        "updateContent", ota.get("updateContent").getAsString());
            }
            default:
                throw new ApiError(404, "unknown path " + path);
        }
    }

    private Object detailOrWord(String w) {
        Map<String, Object> d = detail(w);
        return d != null ? d : obj("word", w);
    }

    private JsonObject textbook(Map<String, String> q) {
        JsonObject b = books.get(num(q, "bookId"));
        if (b == null) throw new ApiError(20001, "教材不存在");
        return b;
    }

    /** WordHeader of a book with "units": [{"unit", "words"}] (the main API's recommended books too). */
    static Object header(JsonObject b) {
        List<Object> units = new ArrayList<>();
        for (JsonElement u : b.getAsJsonArray("units"))
            units.add(obj("unit", u.getAsJsonObject().get("unit").getAsString(), "word", u.getAsJsonObject().get("words")));
        return obj("bookInfo", obj("all", words(b).size(), "bookId", b.get("bookId").getAsInt(), "bookName", b.get("showName").getAsString()),
                "wordInfo", units);
    }

    static List<String> words(JsonObject b) {
        Set<String> s = new LinkedHashSet<>();
        b.getAsJsonArray("units").forEach(u -> u.getAsJsonObject().getAsJsonArray("words").forEach(w -> s.add(w.getAsString())));
        return new ArrayList<>(s);
    }

    private Object book(JsonObject b) {
        int id = b.get("bookId").getAsInt();
        int publisher = b.get("publisherId").getAsInt();
        String publishName = publisher == 201 ? "其他" : "";
        for (JsonElement p : data.getAsJsonObject("stages").getAsJsonArray(b.get("stage").getAsString()))
            if (p.getAsJsonObject().get("id").getAsInt() == publisher) publishName = p.getAsJsonObject().get("publisherName").getAsString();
        return obj("publishName", publishName, "gradeName", b.get("stage").getAsString(),
                "publishingCompanyName", b.get("publishingCompanyName").getAsString(), "fileName", "book_" + id,
                "showName", b.get("showName").getAsString(), "wordCount", words(b).size(), "imageUrl", store.cover("book_" + id),
                "isbn", b.get("isbn").getAsString(), "id", id, "bookId", id, "stage", b.get("stage").getAsString(),
                "bookCoverIndex", "0,0", "bookCoverGtUrl", "", "bookType", -1);
    }

    static Object page(List<Object> all, Map<String, String> q) {
        int limit = Math.max(1, num(q, "limit"));
        int page = Math.max(1, num(q, "page"));
        int from = Math.min(all.size(), (page - 1) * limit);
        return obj("totalCount", all.size(), "pageSize", limit, "totalPage", (all.size() + limit - 1) / limit, "currPage", page,
                "list", all.subList(from, Math.min(all.size(), from + limit)));
    }

    private static int num(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(String.valueOf(q.get(key)).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(10002, "参数错误 " + key);
        }
    }
}
