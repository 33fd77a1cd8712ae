// Backend stand-in server (stubs/server): routes requests by path (case-insensitive, trailing slash/spaces ignored) to the handlers the route groups register.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Router implements HttpHandler {
    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private final Store store;
    private final String defaultBase;

    Router(Store store, String defaultBase) {
        this.store = store;
        this.defaultBase = defaultBase;
    }

    /** Registers an endpoint, any method, e.g. add("/Users/Login/", r -> ...). */
    public void add(String path, Handler h) {
        exact.put(key(path), h);
    }

    /** Registers a handler for every path under a folder, e.g. prefix("/files/", ...). */
    public void prefix(String pathPrefix, Handler h) {
        prefixes.put(key(pathPrefix) + "/", h);
    }

    /** ASP.NET MVC style: lower case, no trailing spaces or slashes. */
    static String key(String path) {
        String p = path.toLowerCase().trim();
        while (p.endsWith("/") || p.endsWith(" ")) p = p.substring(0, p.length() - 1);
        return p;
    }

    Handler find(String path) {
        String k = key(path);
        Handler h = exact.get(k);
        if (h != null) return h;
        for (Map.Entry<String, Handler> e : prefixes.entrySet()) if (k.startsWith(e.getKey())) return e.getValue();
        return null;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String base = defaultBase;
        try {
            Req r = new Req(ex, store, defaultBase);
            base = r.base;
            Handler h = find(r.path);
            if (h == null) {
                reply = Reply.error("404", "no such endpoint: " + r.path);
                reply.status = 404;
            } else {
                synchronized (store) {
                    reply = h.handle(r);
                }
            }
        } catch (Reply.Fail f) {
            reply = f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error("500", String.valueOf(e));
            reply.status = 500;
        }
        String code = reply.json != null && reply.json.isJsonObject() && reply.json.getAsJsonObject().has("Code")
                ? reply.json.getAsJsonObject().get("Code").getAsString() : "";
        System.out.println("[stubserver] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + reply.status + " " + code);
        byte[] body = reply.body(base);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(reply.status, head ? -1 : body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }
}
