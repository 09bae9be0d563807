// Stand-in for the main app API (GtApi: ih-word-card-api/..., on 10.255.33.4, and under /api/ on
// main*.example): users from the passport bearer token, profile, recommended books from
// data/main.json, self-built books and their words, word methods, bound devices, synced plans and the
// stats computed from them, feedback, satisfaction, OSS upload token, customer-service page.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import standin.StandInServer.ApiError;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import static standin.StandInServer.obj;

public final class MainApi implements HttpHandler {
    private static final String PREFIX = "/ih-word-card-api/";

    public static final class User {
        public final String userId, uid;
        public String nickname, avatar = "", signature = "", birth = "", areaCode = "", areaName = "", cancelReason;
        public int sex, grade;
        public boolean cancelled;
        public final Map<Integer, Book> books = new LinkedHashMap<>();
        public final Map<String, Device> devices = new LinkedHashMap<>();
        public final Map<String, Plan> plans = new LinkedHashMap<>(); // "<device>/<clientPlanId>"
        public final Set<String> learnDays = new TreeSet<>();
        public final List<Map<String, Object>> feedback = new ArrayList<>();
        public final List<Integer> satisfaction = new ArrayList<>();
        final String kefuToken = UUID.randomUUID().toString().replace("-", "");

        User(String userId, String uid, String nickname) { this.userId = userId; this.uid = uid; this.nickname = nickname; }
    }

    public static final class Book {
        public final int bookId, bookType;
        public String showName;
        public final List<String> words = new ArrayList<>();
        public long updateTime = System.currentTimeMillis();

        Book(int bookId, int bookType, String showName) { this.bookId = bookId; this.bookType = bookType; this.showName = showName; }
    }

    public record Device(String wordCardClientId, String wordCardName, String wordCardType, String cardMacAddress) {}

    public static final class Plan {
        public String dictionaryId, dictionaryName, memoryMode;
        public int learnedNum;
        public final Set<String> learnedWords = new LinkedHashSet<>();
    }

    private final JsonObject data;
    private final Passport passport;
    private final ContentApi content;
    private final ObjectStore store;
    private final Path areaFile;
    private Map<String, String> areas;
    private final Map<String, User> users = new LinkedHashMap<>(); // passport uid -> latest user
    private int nextUser = 800_001, nextBook = 20_001;
    private final Map<String, com.sun.net.httpserver.Headers> headers = new java.util.concurrent.ConcurrentHashMap<>(); // path -> last request's headers

    MainApi(JsonObject data, Path dir, Passport passport, ContentApi content, ObjectStore store, Path areaFile) throws IOException {
        this.data = data;
        this.passport = passport;
        this.content = content;
        this.store = store;
        this.areaFile = areaFile;
        String page = data.getAsJsonObject("kefu").get("page").getAsString();
        store.putFile(page, Files.readAllBytes(dir.resolve(page)), "text/html;charset=utf-8");
    }

    /** The current (not cancelled) user of a passport uid, or null. */
    public synchronized User userByUid(String uid) {
        User u = users.get(uid);
        return u == null || u.cancelled ? null : u;
    }

    /** The headers of the last request to a path under the API prefix (e.g. "book/getBookList"), or null. */
    public com.sun.net.httpserver.Headers headers(String path) {
        return headers.get(PREFIX + path);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/api/", "/");
        headers.put(path, ex.getRequestHeaders());
        String body = new String(StandInServer.body(ex), StandardCharsets.UTF_8).trim();
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer\\s*", "").trim();
        Object result;
        try {
            if (!path.startsWith(PREFIX)) throw new ApiError(404, "unknown path " + path);
            if (auth.isEmpty() || auth.equals("null")) throw new ApiError(2114, "请先登录");
            JsonObject b = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            synchronized (this) {
                result = obj("code", 0, "msg", "success", "data", call(path.substring(PREFIX.length()), passport.uidFor(auth), b));
            }
        } catch (ApiError e) {
            result = obj("code", e.code, "msg", e.getMessage(), "data", null);
        }
        StandInServer.json(ex, result);
    }

    private Object call(String p, String uid, JsonObject b) {
        User u = users.get(uid);
        if (p.equals("user/login")) {
            if (u == null || u.cancelled) {
                Passport.Account a = passport.account(uid);
                String mobile = a == null ? "" : a.mobile, id = String.valueOf(nextUser++);
                users.put(uid, u = new User(id, uid, "用户" + (mobile.length() >= 4 ? mobile.substring(mobile.length() - 4) : id)));
            }
            return obj("userId", u.userId);
        }
        if (u == null || u.cancelled) throw new ApiError(910002, "账号信息已失效，请重新登录");
        long now = System.currentTimeMillis();
        switch (p) {
            case "user/getDetailInfo":
                return obj("avatar", u.avatar, "nickname", u.nickname, "signature", u.signature, "sex", u.sex, "birth", u.birth,
                        "grade", u.grade, "areaCode", u.areaCode, "areaName", u.areaName);
            case "user/saveUserInfo":
                for (String k : b.keySet()) {
                    switch (k) {
                        case "nickname": u.nickname = str(b, k); break;
                        case "signature": u.signature = str(b, k); break;
                        case "birth": u.birth = str(b, k); break;
                        case "avatar": u.avatar = str(b, k); break;
                        case "sex": u.sex = num(b, k); break;
                        case "grade": u.grade = num(b, k); break;
                        case "areaCode": u.areaName = areas().getOrDefault(u.areaCode = str(b, k), ""); break;
                        default: throw new ApiError(30000, "不支持的资料项 " + k);
                    }
                }
                return obj();
            case "user/myInfo":
                return obj("learnDays", u.learnDays.size(), "learnedNum", u.plans.values().stream().mapToInt(x -> x.learnedNum).sum());
            case "user/getKefuAddress": {
                JsonObject k = data.getAsJsonObject("kefu");
                return obj("imVendorAddress", store.url(k.get("page").getAsString()), "authToken", u.kefuToken,
                        "kefuNumber", k.get("kefuNumber").getAsString(), "titlebarLess", k.get("titlebarLess").getAsString(), "from", k.get("from").getAsString());
            }
            case "user/getUploadToken":
                return store.issueToken();
            case "user/cancel":
                u.cancelled = true;
                u.cancelReason = num(b, "reasonType") + ":" + str(b, "reasonContent");
                return obj();
            case "statistics/satisfactionSurvey":
                u.satisfaction.add(num(b, "score"));
                return obj();
            case "statistics/feedback":
                u.feedback.add(obj("content", str(b, "content"), "urls", strings(b, "urls"), "time", now));
                return obj();
            case "book/recommend":
            case "book/gaotulist": {
                List<Object> list = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("recommend"))
                    if (p.endsWith("gaotulist") || e.getAsJsonObject().get("home").getAsBoolean()) list.add(recommended(e.getAsJsonObject()));
                return p.endsWith("gaotulist") ? page(list, b) : list;
            }
            case "book/words":
                return header(u, num(b, "bookId"));
            case "book/getBookList": {
                int type = num(b, "bookType");
                List<Object> list = new ArrayList<>();
                u.books.values().stream().filter(x -> x.bookType == type).sorted(Comparator.comparingLong((Book x) -> -x.updateTime))
                        .forEach(x -> list.add(obj("bookId", x.bookId, "showName", x.showName, "wordCount", x.words.size(),
                                "imageUrl", store.cover("self"), "gradeName", "", "updateTime", x.updateTime)));
                return page(list, b);
            }
            case "book/addBook": {
                Book k = new Book(nextBook++, num(b, "bookType"), str(b, "showName"));
                u.books.put(k.bookId, k);
                return obj("bookId", k.bookId);
            }
            case "book/deleteBook":
                u.books.remove(own(u, b).bookId);
                return obj();
            case "book/updateBook":
            case "book/addBookWords":
            case "book/deleteBookWords": {
                Book k = own(u, b);
                if (p.endsWith("updateBook")) k.showName = str(b, "showName");
                else if (p.endsWith("addBookWords")) {
                    for (String w : strings(b, "wordList")) if (!w.trim().isEmpty() && !k.words.contains(w.trim())) k.words.add(w.trim());
                } else if (num(b, "deleteAllWords") == 1) k.words.clear();
                else k.words.removeAll(strings(b, "wordList"));
                k.updateTime = now;
                return obj("bookId", k.bookId, "wordCount", k.words.size());
            }
            case "book/judgeContainWord": {
                Set<String> found = new LinkedHashSet<>();
                for (String w : strings(b, "wordList")) if (content.canonical(w) != null) found.add(content.canonical(w));
                return obj("containWordList", found, "contailWordCount", found.size());
            }
            case "book/getWordMethod": {
                String w = content.canonical(str(b, "wordContent"));
                if (w == null) throw new ApiError(30003, "未收录该单词");
                JsonObject m = data.getAsJsonObject("methods").getAsJsonObject(w);
                return obj("memoryCode", m == null ? "" : m.get("memoryCode").getAsString(), "memoryMethod", m == null ? "" : m.get("memoryMethod").getAsString());
            }
            case "wordCard/bound": {
                Device d = new Device(str(b, "wordCardClientId"), str(b, "wordCardName"), str(b, "wordCardType"), str(b, "cardMacAddress"));
                users.values().forEach(x -> x.devices.remove(d.wordCardClientId()));
                u.devices.put(d.wordCardClientId(), d);
                return obj("wordCardClientId", d.wordCardClientId(), "wordCardName", d.wordCardName());
            }
            case "wordCard/unbound":
                u.devices.remove(str(b, "wordCardClientId"));
                return obj();
            case "wordCard/syncPlan": {
                Plan pl = u.plans.computeIfAbsent(str(b, "wordCardClientId") + "/" + str(b, "clientPlanId"), k -> new Plan());
                int learned = num(b, "learnedNum");
                boolean progress = learned > pl.learnedNum;
                for (JsonElement w : b.has("learnedWords") ? b.getAsJsonArray("learnedWords") : new JsonArray())
                    progress |= pl.learnedWords.add(w.getAsJsonObject().get("word").getAsString());
                if (progress) u.learnDays.add(LocalDate.now().toString());
                pl.dictionaryId = str(b, "dictionaryId");
                pl.dictionaryName = str(b, "dictionaryName");
                pl.memoryMode = str(b, "memoryMode");
                pl.learnedNum = learned;
                return obj();
            }
            default:
                throw new ApiError(404, "unknown path " + p);
        }
    }

    /** studyNumber counts the users with a plan on the book. */
    private Object recommended(JsonObject r) {
        String id = r.get("bookId").getAsString();
        long learners = users.values().stream().filter(x -> !x.cancelled && x.plans.values().stream().anyMatch(pl -> id.equals(pl.dictionaryId))).count();
        List<String> intro = new ArrayList<>();
        r.getAsJsonArray("authorIntroduction").forEach(e -> intro.add(e.getAsString()));
        return obj("bookId", r.get("bookId").getAsInt(), "showName", r.get("showName").getAsString(), "wordCount", ContentApi.words(r).size(),
                "imageUrl", store.cover("gt_" + id), "gradeName", r.get("gradeName").getAsString(), "authorIntroduction", intro,
                "studyNumber", String.valueOf(learners));
    }

    private Object header(User u, int bookId) {
        for (JsonElement e : data.getAsJsonArray("recommend"))
            if (e.getAsJsonObject().get("bookId").getAsInt() == bookId) return ContentApi.header(e.getAsJsonObject());
        Book k = u.books.get(bookId);
        if (k == null) throw new ApiError(30002, "词典不存在");
        return obj("bookInfo", obj("all", k.words.size(), "bookId", bookId, "bookName", k.showName),
                "wordInfo", List.of(obj("unit", k.showName, "word", k.words)));
    }

    private static Book own(User u, JsonObject b) {
        Book k = u.books.get(num(b, "bookId"));
        if (k == null) throw new ApiError(30002, "词典不存在");
        return k;
    }

    private static List<Object> page(List<Object> all, JsonObject b) {
        int size = Math.max(1, num(b, "pageSize")), from = Math.min(all.size(), (Math.max(1, num(b, "pageNum")) - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** County code -> "province city county", from the app's own area.json. */
    private Map<String, String> areas() {
        if (areas == null) {
            areas = new HashMap<>();
            try {
                walk(JsonParser.parseString(new String(Files.readAllBytes(areaFile), StandardCharsets.UTF_8)).getAsJsonArray(), "");
            } catch (IOException | RuntimeException e) {
                StandInServer.log("area names unavailable (" + areaFile + "): " + e);
            }
        }
        return areas;
    }

    private void walk(JsonArray level, String prefix) {
        for (JsonElement e : level) {
            JsonObject o = e.getAsJsonObject();
            String name = (prefix + " " + o.get("name").getAsString()).trim();
            areas.put(o.get("code").getAsString(), name);
            if (o.has("children") && o.get("children").isJsonArray()) walk(o.getAsJsonArray("children"), name);
        }
    }

    private static String str(JsonObject b, String key) {
        return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsString() : "";
    }

    private static int num(JsonObject b, String key) {
        try {
            return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsInt() : 0;
        } catch (RuntimeException e) {
            throw new ApiError(400, "参数错误 " + key);
        }
    }

    private static List<String> strings(JsonObject b, String key) {
        List<String> out = new ArrayList<>();
        if (b.has(key) && b.get(key).isJsonArray()) b.getAsJsonArray(key).forEach(e -> out.add(e.isJsonNull() ? "" : e.getAsString()));
        return out;
    }
}
