// Backend stand-in server (stubs/server): serves files by GET from data/files/ (/files/...) and uploaded files (/uploads/...), with byte ranges.
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileRoutes implements Routes {
    private static final Map<String, String> TYPES = Map.of(
            "mp3", "audio/mpeg", "wav", "audio/wav", "png", "image/png", "jpg", "image/jpeg",
            "html", "text/html; charset=utf-8", "txt", "text/plain; charset=utf-8", "xml", "text/xml; charset=utf-8",
            "json", "application/json; charset=utf-8", "zip", "application/zip");

    @Override
    public void register(Router r) {
        r.prefix("/files/", q -> serve(q, q.store.dataDir.resolve("files"), "/files/"));
        r.prefix("/uploads/", q -> serve(q, q.store.uploadDir, "/uploads/"));
    }

    /** Sends the file under root named by the request path after the prefix; 404 when missing. */
    public static Reply serve(Req q, Path root, String prefix) throws Exception {
        Path file = root.resolve(q.path.substring(prefix.length())).normalize();
        if (!file.startsWith(root.normalize()) || !Files.isRegularFile(file)) {
            return Reply.bytes(404, "text/plain; charset=utf-8", ("not found: " + q.path).getBytes());
        }
        return file(q, file);
    }

    /** A file reply, honouring "Range: bytes=a-b" (206) as download resumes send it. */
    public static Reply file(Req q, Path file) throws Exception {
        byte[] data = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        String type = TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1).toLowerCase(), "application/octet-stream");
        q.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = q.ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (m != null && m.find() && !m.group(1).isEmpty()) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
            if (from >= data.length || from > to) {
                q.ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                return Reply.bytes(416, type, new byte[0]);
            }
            q.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            return Reply.bytes(206, type, Arrays.copyOfRange(data, from, to + 1));
        }
        return Reply.bytes(200, type, data);
    }
}
