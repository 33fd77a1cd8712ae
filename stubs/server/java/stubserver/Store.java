// Backend stand-in server (stubs/server): in-memory data store seeded from data/seed.json; request changes live for the server's life.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class Store {
    /** The seed file's sections (users, classes, banners, ...), changed in place by requests. */
    public final JsonObject data;
    public final Path dataDir;
    /** Uploaded files, served back under /uploads/. */
    public final Path uploadDir;
    /** Per-mobile Key/IV from /CheckCode/GetKeyCode/ and /CheckCode/GetCode/. */
    public final Map<String, String[]> keyIv = new HashMap<>();
    /** Per-mobile SMS code from /CheckCode/GetCode/. */
    public final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int counter;

    public Store(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve("seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        this.uploadDir = Files.createTempDirectory("stubserver-uploads");
    }

    /** -Dstubserver.data, else stubs/server/data or data under the working directory. */
    public static Path defaultDataDir() {
        String p = System.getProperty("stubserver.data");
        if (p != null) return Paths.get(p);
        Path fromRepo = Paths.get("stubs", "server", "data");
        return Files.isDirectory(fromRepo) ? fromRepo : Paths.get("data");
    }

    /** A section of the seed as a list (created empty when missing). */
    public JsonArray list(String section) {
        JsonElement e = data.get(section);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            data.add(section, e);
        }
        return e.getAsJsonArray();
    }

    /** First row of a section whose field equals value, or null. */
    public JsonObject find(String section, String field, String value) {
        for (JsonElement e : list(section)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) return o;
        }
        return null;
    }

    public String config(String key, String def) {
        JsonElement c = data.get("config");
        return c != null && c.getAsJsonObject().has(key) ? c.getAsJsonObject().get(key).getAsString() : def;
    }

    /** A user entry {password, agreed, pushToken, info:{UserInfo}} by UserCode or Mobile, or null. */
    public JsonObject user(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement e : list("users")) {
            JsonObject info = e.getAsJsonObject().getAsJsonObject("info");
            if (info.has(field) && info.get(field).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    public String[] newKeyIv(String mobile) {
        String[] k = {randomText(8), randomText(8)};
        keyIv.put(mobile, k);
        return k;
    }

    public String randomText(int len) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** A new unique code, e.g. nextCode("U") -> "U20001". */
    public synchronized String nextCode(String prefix) {
        return prefix + (20000 + ++counter);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Saves an uploaded file and returns its relative URL (/uploads/<name>). */
    public String saveUpload(Req.Upload u) throws IOException {
        String name = nextCode("f") + "_" + Paths.get(u.filename.isEmpty() ? u.field : u.filename).getFileName().toString().replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(uploadDir.resolve(name), u.data);
        return "/uploads/" + name;
    }
}
