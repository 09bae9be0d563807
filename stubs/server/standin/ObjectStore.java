// Stand-in for Aliyun OSS (PutObject/GetObject on oss.example, path or <bucket>.oss.example virtual-host
// style, authorised by the STS keys the main API hands out) and for the download host files.example
// (APK, OTA firmware, covers, audio, customer-service page), both with Range support.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class ObjectStore implements HttpHandler {
    public static final String FILES = "http://files.example/";
    public static final String ENDPOINT = "http://oss.example";
    public static final String BUCKET = "valdenix";

    private record Blob(byte[] data, String type) {}

    private final Map<String, Blob> blobs = new ConcurrentHashMap<>();
    private final Map<String, Long> stsKeys = new ConcurrentHashMap<>();
    private static final long[] CRC64 = new long[256];

    static {
        for (int i = 0; i < 256; i++) {
            long c = i;
            for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? (c >>> 1) ^ 0xC96C5795D7870F42L : c >>> 1;
            CRC64[i] = c;
        }
    }

    /** Every files.example download the toggles name (the upgrade APK) gets generated content. */
    ObjectStore(Path toggles) throws IOException {
        Matcher m = Pattern.compile("http://files\\.example/([^\"\\s]+)").matcher(Files.readString(toggles));
        while (m.find()) generate(m.group(1), 200_000);
    }

    public String url(String path) { return FILES + path; }

    public void putFile(String path, byte[] data, String type) { blobs.put("files/" + path, new Blob(data, type)); }

    public byte[] file(String path) {
        Blob b = blobs.get("files/" + path);
        return b == null ? null : b.data;
    }

    /** The bytes of an uploaded object, or null. */
    public byte[] object(String bucket, String name) {
        Blob b = blobs.get("oss/" + bucket + "/" + name);
        return b == null ? null : b.data;
    }

    /** Puts bytes made from the path name alone (so their MD5 is the same on every run); returns the MD5. */
    public String generate(String path, int size) {
        byte[] b = new byte[size];
        new Random(path.hashCode()).nextBytes(b);
        putFile(path, b, path.endsWith(".apk") ? "application/vnd.android.package-archive" : null);
        return StandInServer.md5(b);
    }

    /** A plain cover picture coloured from its name, made once; returns its URL. */
    public String cover(String name) {
        String path = "covers/" + name + ".png";
        if (file(path) == null) {
            BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.45f, 0.85f);
            for (int y = 0; y < 160; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, y > 24 && y < 60 && x > 12 && x < 108 ? 0xffffff : rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            putFile(path, out.toByteArray(), "image/png");
        }
        return url(path);
    }

    /** A short tone (pitch from its name) as 8 kHz WAV, made once; returns its URL. */
    public String tone(String name) {
        String path = "audio/" + name + ".wav";
        if (file(path) == null) {
            int n = 3200;
            ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
            double hz = 300 + Math.floorMod(name.hashCode(), 500);
            for (int i = 0; i < n; i++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / 8000)));
            putFile(path, b.array(), "audio/wav");
        }
        return url(path);
    }

    public String md5(String path) {
        byte[] b = file(path);
        return b == null ? null : StandInServer.md5(b);
    }

    /** STS credentials for one upload session, valid for an hour. */
    Map<String, Object> issueToken() {
        String keyId = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        long expires = System.currentTimeMillis() + 3600_000L;
        stsKeys.put(keyId, expires);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return StandInServer.obj("accessKeyId", keyId, "accessKeySecret", UUID.randomUUID().toString().replace("-", ""),
                "securityToken", UUID.randomUUID().toString(), "callbackUrl", "", "callbackBody", "",
                "endpoint", ENDPOINT, "bucketName", BUCKET, "expiration", iso.format(new Date(expires)));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = StandInServer.host(ex);
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String key;
        if (host.equals("files.example")) {
            key = "files/" + path;
        } else if (host.endsWith(".oss.example")) {
            key = "oss/" + host.substring(0, host.length() - ".oss.example".length()) + "/" + path;
        } else {
            key = path.startsWith(BUCKET + "/") ? "oss/" + path : "oss/" + BUCKET + "/" + path;
        }
        String method = ex.getRequestMethod();
        if (method.equals("PUT") && key.startsWith("oss/")) {
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            // Only two things are checked here: the Authorization header must contain an access
            // key id that issueToken handed out, and that key must not have passed its one-hour
            // expiry. The signature, the secret and the security token are never verified, unlike
            // OSS, which rejects a request whose signature or STS token does not match.
            boolean allowed = stsKeys.entrySet().stream().anyMatch(e -> auth.contains(e.getKey()) && e.getValue() > System.currentTimeMillis());
            if (!allowed) {
                ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
                StandInServer.send(ex, 403, "application/xml", "<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] data = StandInServer.body(ex);
            blobs.put(key, new Blob(data, ex.getRequestHeaders().getFirst("Content-Type")));
            ex.getResponseHeaders().set("ETag", "\"" + StandInServer.md5(data).toUpperCase() + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
            ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(data)));
            StandInServer.send(ex, 200, null, new byte[0]);
            return;
        }
        Blob b = blobs.get(key);
        // Any method other than PUT, GET or HEAD gets 405, unlike OSS, which also supports calls
        // such as DeleteObject. A PUT to files.example also ends up here, because uploads are
        // accepted only for oss/ keys.
        if (!method.equals("GET") && !method.equals("HEAD")) {
            StandInServer.send(ex, 405, "text/plain", new byte[0]);
        } else if (b == null) {
            StandInServer.send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            sendRange(ex, b);
        }
    }

    private static void sendRange(HttpExchange ex, Blob b) throws IOException {
        String type = b.type != null ? b.type : "application/octet-stream";
        int len = b.data.length;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
            StandInServer.send(ex, 200, type, b.data);
            return;
        }
        long from, to;
        if (m.group(1).isEmpty()) {
            from = Math.max(0, len - Long.parseLong(m.group(2)));
            to = len - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
        }
        if (from >= len || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            StandInServer.send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(b.data, (int) from, part, 0, part.length);
        StandInServer.send(ex, 206, type, part);
    }

    private static long crc64(byte[] data) {
        long c = ~0L;
        for (byte x : data) c = CRC64[(int) ((c ^ x) & 0xff)] ^ (c >>> 8);
        return ~c;
    }
}
