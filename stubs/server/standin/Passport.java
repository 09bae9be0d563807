// Stand-in for the passport sign-in service (test-passport.example / passport.example): accounts in
// memory, SMS codes written to the log, PKCE authorization codes, access tokens, WeChat ("wx-<id>"
// codes) and phone binding, password change/reset, account cancellation, country codes.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import standin.StandInServer.ApiError;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static standin.StandInServer.obj;

public final class Passport implements HttpHandler {
    static final String APP_ID = "YOUR_PASSPORT_CLIENT_ID";
    private static final long TOKEN_SECONDS = 30L * 24 * 3600;
    private static final long SMS_MILLIS = 10 * 60_000L;

    public static final class Account {
        public final String uid;
        public String mobile = "";
        public String password;
        public String wechat;

        Account(String uid) { this.uid = uid; }
    }

    private record Grant(String uid, String challenge, int registerType) {}
    private record Token(String uid, int registerType, long expireAt) {}

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String[]> sms = new HashMap<>(); // mobile -> {code, expiry ms}
    private final Map<String, Grant> grants = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private int nextUid = 1_000_001;

    Passport(JsonObject data) { this.data = data; }

    /** The last SMS code sent to a mobile ("+8613800138000"; a number without its country code matches too). */
    public synchronized String lastSmsCode(String phone) {
        String[] s = sms.get(phone);
        if (s == null) for (Map.Entry<String, String[]> e : sms.entrySet()) if (e.getKey().endsWith(phone)) s = e.getValue();
        return s == null ? null : s[0];
    }

    public synchronized Account account(String uid) { return accounts.get(uid); }

    /** An account registered before (elsewhere) with this mobile ("+86...") and password. */
    public synchronized Account addAccount(String mobile, String password) {
        Account a = newAccount();
        a.mobile = mobile;
        a.password = password;
        return a;
    }

    public synchronized Account accountByMobile(String mobile) {
        return accounts.values().stream().filter(a -> a.mobile.equals(mobile)).findFirst().orElse(null);
    }

    /** Makes a token expired (its next use answers 2116). */
    public synchronized void expireToken(String accessToken) {
        Token t = tokens.get(accessToken);
        if (t != null) tokens.put(accessToken, new Token(t.uid, t.registerType, System.currentTimeMillis() / 1000 - 1));
    }

    /** The uid an access token stands for; 2115 unknown, 2116 expired. */
    synchronized String uidFor(String accessToken) {
        Token t = accessToken == null ? null : tokens.get(accessToken);
        if (t == null) throw new ApiError(2115, "登录信息无效，请重新登录");
        if (t.expireAt <= System.currentTimeMillis() / 1000) throw new ApiError(2116, "登录已过期，请重新登录");
        return t.uid;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = StandInServer.params(ex);
        Object result;
        try {
            synchronized (this) {
                result = obj("code", 0, "message", "success", "data", call(path, p));
            }
        } catch (ApiError e) {
            result = obj("code", e.code, "message", e.getMessage(), "data", null);
        }
        StandInServer.json(ex, result);
    }

    private Object call(String path, Map<String, String> p) {
        if (path.equals("/oauth/v1/country_codes")) return countryCodes();
        if (!APP_ID.equals(p.get("app_id"))) throw new ApiError(1001, "app_id 无效");
        switch (path.replace("/oauth-cgi/v1/", "")) {
            case "sms/send_only":
                return sendSms(p, false);
            case "sms/register/send":
                return sendSms(p, true);
            case "sms/login": {
                checkSms(p.get("mobile"), p.get("sms_code"));
                Account a = accountByMobile(p.get("mobile"));
                if (a == null) (a = newAccount()).mobile = p.get("mobile");
                return grant(a, p, 1);
            }
            case "username/login": {
                Account a = accountByMobile(need(p, "username"));
                if (a == null || a.password == null || !a.password.equals(p.get("password")))
                    throw new ApiError(1003, "账号或密码错误");
                return grant(a, p, 2);
            }
            case "wechat/authorize": {
                String id = wechatId(p.get("third_code"));
                Account a = accounts.values().stream().filter(x -> id.equals(x.wechat)).findFirst().orElse(null);
                if (a == null) (a = newAccount()).wechat = id;
                return grant(a, p, 5);
            }
            case "access_token":
                return accessToken(p);
            case "user/get_info": {
                Account a = me(p);
                return obj("uid", a.uid, "mobile", a.mobile);
            }
            case "account/get_bind_info": {
                Account a = me(p);
                List<Object> list = new ArrayList<>();
                list.add(obj("registerType", 1, "hasBind", !a.mobile.isEmpty(), "identity", mask(a.mobile)));
                list.add(obj("registerType", 5, "hasBind", a.wechat != null, "identity", a.wechat == null ? "" : "微信用户"));
                return obj("bindInfoList", list);
            }
            case "sms/validate_once":
                try {
                    checkSms(p.get("mobile"), p.get("sms_code"));
                    return obj("isValidate", true);
                } catch (ApiError e) {
                    return obj("isValidate", false);
                }
            case "user/password/modify":
            case "user/password/reset": {
                Account a = path.endsWith("modify") ? me(p) : accountByMobile(need(p, "mobile"));
                if (a == null) throw new ApiError(1004, "该手机号未注册");
                String pwd = need(p, "password");
                if (pwd.length() < 8 || pwd.length() > 20) throw new ApiError(1012, "密码需为8-20位");
                checkSms(a.mobile, p.get("sms_code"));
                a.password = pwd;
                return obj();
            }
            case "account/mobile/bind":
            case "account/mobile/change": {
                Account a = me(p);
                String mobile = path.endsWith("bind") ? need(p, "mobile") : need(p, "new_mobile");
                Account other = accountByMobile(mobile);
                if (other != null && other != a) throw new ApiError(1005, "该手机号已绑定其他账号");
                checkSms(mobile, p.get("sms_code"));
                a.mobile = mobile;
                return authModel(p);
            }
            case "account/third/bind": {
                Account a = me(p);
                String id = wechatId(p.get("code"));
                if (accounts.values().stream().anyMatch(x -> x != a && id.equals(x.wechat)))
                    throw new ApiError(1006, "该微信已绑定其他账号");
                a.wechat = id;
                return authModel(p);
            }
            case "account/third/unbind": {
                Account a = me(p);
                if (a.mobile.isEmpty()) throw new ApiError(1007, "请先绑定手机号");
                a.wechat = null;
                return obj("registerType", 5);
            }
            case "account/cancel": {
                Account a = me(p);
                accounts.remove(a.uid);
                tokens.values().removeIf(t -> t.uid.equals(a.uid));
                StandInServer.log("passport: account " + a.uid + " cancelled");
                return obj("cancelResult", true);
            }
            case "user/logout":
                me(p);
                tokens.remove(p.get("access_token"));
                return obj();
            default:
                throw new ApiError(404, "unknown path " + path);
        }
    }

    private Object sendSms(Map<String, String> p, boolean registered) {
        String mobile = need(p, "mobile");
        if (registered && accountByMobile(mobile) == null) throw new ApiError(1004, "该手机号未注册");
        int len = p.get("length") == null ? 6 : Math.max(4, Integer.parseInt(p.get("length")));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < len; i++) code.append(random.nextInt(10));
        sms.put(mobile, new String[]{code.toString(), String.valueOf(System.currentTimeMillis() + SMS_MILLIS)});
        StandInServer.log("passport SMS " + ("1".equals(p.get("is_voice")) ? "(voice) " : "") + "to " + mobile + ": " + code);
        return obj();
    }

    /** Codes are single-use and last ten minutes. */
    private void checkSms(String mobile, String code) {
        String[] s = mobile == null ? null : sms.get(mobile);
        if (s == null || !s[0].equals(code) || Long.parseLong(s[1]) < System.currentTimeMillis())
            throw new ApiError(1002, "验证码错误或已过期");
        sms.remove(mobile);
    }

    private Object grant(Account a, Map<String, String> p, int registerType) {
        if (!"S256".equals(p.get("code_challenge_method")) || p.get("code_challenge") == null)
            throw new ApiError(1008, "缺少 code_challenge");
        String code = UUID.randomUUID().toString().replace("-", "");
        grants.put(code, new Grant(a.uid, p.get("code_challenge"), registerType));
        return obj("code", code);
    }

    private Object accessToken(Map<String, String> p) {
        Grant g = grants.remove(String.valueOf(p.get("code")));
        if (g == null || !"authorization_code".equals(p.get("grant_type"))) throw new ApiError(1009, "授权码无效");
        String verifier = String.valueOf(p.get("code_verifier"));
        String challenge;
        try {
            challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (!challenge.equals(g.challenge)) throw new ApiError(1010, "code_verifier 校验失败");
        byte[] b = new byte[24];
        random.nextBytes(b);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        Token t = new Token(g.uid, g.registerType, System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        tokens.put(token, t);
        return obj("accessToken", token, "accessTokenExpireAt", t.expireAt);
    }

    private Object authModel(Map<String, String> p) {
        Token t = tokens.get(p.get("access_token"));
        return obj("token", obj("accessToken", p.get("access_token"), "accessTokenExpireAt", t.expireAt), "registerType", t.registerType);
    }

    private Account me(Map<String, String> p) {
        Account a = accounts.get(uidFor(p.get("access_token")));
        if (a == null) throw new ApiError(2116, "账号不存在");
        return a;
    }

    private Account newAccount() {
        Account a = new Account(String.valueOf(nextUid++));
        accounts.put(a.uid, a);
        return a;
    }

    private static String wechatId(String code) {
        if (code == null || !code.startsWith("wx-") || code.length() < 4) throw new ApiError(1011, "微信授权失败");
        return code.substring(3);
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new ApiError(1000, "缺少参数 " + key);
        return v;
    }

    /** "+8613800138000" -> "+86138****8000". */
    private static String mask(String mobile) {
        int n = mobile.length();
        return n < 8 ? mobile : mobile.substring(0, n - 8) + "****" + mobile.substring(n - 4);
    }

    private Object countryCodes() {
        Map<String, List<Object>> groups = new TreeMap<>();
        List<Object> hot = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("countries")) {
            JsonObject c = e.getAsJsonObject();
            Object item = obj("countryCode", c.get("countryCode").getAsString(), "countryName", c.get("countryName").getAsString(),
                    "code", c.get("code").getAsString(), "icon", "");
            if (c.has("hot") && c.get("hot").getAsBoolean()) hot.add(item);
            groups.computeIfAbsent(c.get("letter").getAsString(), k -> new ArrayList<>()).add(item);
        }
        List<Object> out = new ArrayList<>();
        out.add(obj("name", "HOT", "title", "热门", "data", hot));
        groups.forEach((letter, list) -> out.add(obj("name", letter, "title", letter, "data", list)));
        return out;
    }
}
