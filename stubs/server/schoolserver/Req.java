package schoolserver;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * One POST: its host and its fields. The app's own form bodies are not URL-encoded, so fields are kept raw
 * (split on & and the first =); Retrofit's form calls are URL-encoded, and their handlers read them with u().
 * Multipart bodies give text fields and files.
 */
public class Req {
    public static class Upload { public String name, filename, type; public byte[] bytes; }

    public final String host;
    public final boolean multipart;
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final List<Upload> files = new ArrayList<>();

    Req(HttpExchange ex) throws Exception {
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceAll(":\\d+$", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        multipart = ct.startsWith("multipart/");
        if (multipart) parts(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        else for (String kv : new String(body, UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) fields.put(kv.substring(0, i), kv.substring(i + 1));
        }
    }

    private void parts(byte[] body, String boundary) {
        for (String p : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int i = p.indexOf("\r\n\r\n");
            if (i < 0) continue;
            String head = p.substring(0, i), val = p.substring(i + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename == null) { fields.put(name, new String(val.getBytes(ISO_8859_1), UTF_8)); continue; }
            Upload u = new Upload();
            u.name = name; u.filename = filename; u.bytes = val.getBytes(ISO_8859_1);
            Matcher t = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            u.type = t.find() ? t.group(1) : "";
            files.add(u);
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** A raw field ("" when absent). */
    public String f(String k) { return fields.getOrDefault(k, ""); }

    /** A field sent URL-encoded (Retrofit form calls); multipart text parts come back as they are. */
    public String u(String k) {
        try { return multipart ? f(k) : URLDecoder.decode(f(k), UTF_8); } catch (Exception e) { return f(k); }
    }

    /** A number field (0 when absent or not a number). */
    public int i(String k) {
        try { return Integer.parseInt(u(k).trim()); } catch (Exception e) { return 0; }
    }
}
