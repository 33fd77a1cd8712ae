// Backend stand-in server (stubs/server): one request: query, form and multipart fields, uploaded files, the DES `param` check and the user lookup.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Req {
    public final HttpExchange ex;
    public final Store store;
    public final String method;
    /** Path as sent (original case). */
    public final String path;
    /** "http://host:port" as the client addressed the server. */
    public final String base;
    /** Query, form and multipart text fields (names case-sensitive, first value wins). */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Multipart file parts by field name. */
    public final Map<String, List<Upload>> files = new LinkedHashMap<>();

    public static final class Upload {
        public final String field;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Upload(String field, String filename, String contentType, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    Req(HttpExchange ex, Store store, String defaultBase) throws IOException {
        this.ex = ex;
        this.store = store;
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        this.base = host != null ? "http://" + host : defaultBase;
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1));
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** A field's value, "" when absent. */
    public String get(String name) {
        return get(name, "");
    }

    public String get(String name, String def) {
        String v = params.get(name);
        return v != null ? v : def;
    }

    /** A JSON payload field: URL-decoded once more unless it already starts with { or [. */
    public String json(String name) {
        String v = get(name).trim();
        return v.startsWith("{") || v.startsWith("[") ? v : decode(v);
    }

    /** Checks param == E(devicetoken) with the app's default key; answers 1001 otherwise. */
    public void checkParam() {
        checkParam("devicetoken");
    }

    /** Checks param == E(value of the given field) (e.g. "mobile" on /CheckCode/*). */
    public void checkParam(String field) {
        String plain = Des.decrypt(get("param"), store.config("desKey", "YOUR_KEY"), store.config("desIv", "YOUR_IV_"));
        if (plain == null || !plain.equals(get(field))) throw Reply.fail(Reply.PARAM_ERROR, "param error");
    }

    /** The user entry for `ucode`; answers 2001 (logged out) when there is none. */
    public JsonObject user() {
        JsonObject u = store.user("UserCode", get("ucode"));
        if (u == null) throw Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        return u;
    }

    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            params.putIfAbsent(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int hdrEnd = indexOf(body, crlf2, start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            String name = header(headers, ";\\s*name=\"([^\"]*)\"");
            String filename = header(headers, ";\\s*filename=\"([^\"]*)\"");
            if (name == null) {
                // a part without a field name carries nothing the app sends
            } else if (filename == null) {
                params.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
            } else {
                String ct = header(headers, "(?i)content-type:\\s*([^\\r\\n]+)");
                files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Upload(name, filename, ct == null ? "" : ct, content));
            }
            pos = next;
        }
    }

    private static String header(String headers, String regex) {
        Matcher m = Pattern.compile(regex).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
