// Stand-in for the OCR service (textscan.example/composing_parser): hands the multipart "image" part
// to Debian's tesseract and answers its text lines as {"code":200,"page_content":[...]}.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInServer.obj;

final class OcrService implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/composing_parser")) {
            StandInServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] image = null;
        for (String type : ex.getRequestHeaders().getOrDefault("Content-Type", List.of())) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) image = part(StandInServer.body(ex), m.group(1), "image");
        }
        if (image == null || image.length == 0) {
            StandInServer.json(ex, obj("code", 400, "msg", "no image", "page_content", null));
            return;
        }
        List<String> lines = tesseract(image);
        StandInServer.json(ex, lines == null ? obj("code", 500, "msg", "ocr failed", "page_content", null) : obj("code", 200, "page_content", lines));
    }

    /** The bytes of the named part of a multipart body, or null. */
    static byte[] part(byte[] body, String boundary, String name) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String p : s.split("--" + Pattern.quote(boundary))) {
            int headEnd = p.indexOf("\r\n\r\n");
            if (headEnd < 0 || !Pattern.compile("(?i)content-disposition:[^\r\n]*\\bname=\"" + Pattern.quote(name) + "\"").matcher(p.substring(0, headEnd)).find())
                continue;
            String content = p.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static List<String> tesseract(byte[] image) {
        Path file = null;
        try {
            file = Files.createTempFile("ocr", ".img");
            Files.write(file, image);
            Process p = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) return null;
            List<String> lines = new ArrayList<>();
            for (String line : out.split("\\R")) if (!line.trim().isEmpty()) lines.add(line.trim());
            StandInServer.log("ocr: " + lines);
            return lines;
        } catch (IOException | InterruptedException e) {
            StandInServer.log("ocr failed: " + e);
            return null;
        } finally {
            try {
                if (file != null) Files.deleteIfExists(file);
            } catch (IOException ignored) {
            }
        }
    }
}
