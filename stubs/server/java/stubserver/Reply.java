// Backend stand-in server (stubs/server): replies: the {"Code","Msg","Data"} wrapper, DataTable {"Table":[...]}, flat/bare bodies, HTML and files.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;

public final class Reply {
    public static final String OK = "0000";
    public static final String PARAM_ERROR = "1001";
    public static final String FAIL = "1002";
    public static final String NOT_LOGGED_IN = "2001";
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public int status = 200;
    public String contentType = "application/json; charset=utf-8";
    /** JSON body (wrapper or flat); null for text/bytes replies. */
    public JsonElement json;
    public String text;
    public byte[] bytes;

    /** Thrown by handlers (e.g. a failed param check) to answer with the given reply at once. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final Reply reply;

        public Fail(Reply reply) {
            super(reply.json != null ? reply.json.toString() : "fail", null, false, false);
            this.reply = reply;
        }
    }

    public static Reply ok(Object data) {
        return ok("成功", data);
    }

    /** Wrapper with Code 0000; data may be a JsonElement, String, number, bean or null (no Data key). */
    public static Reply ok(String msg, Object data) {
        JsonObject o = obj("Code", OK, "Msg", msg);
        if (data != null) o.add("Data", tree(data));
        return json(o);
    }

    public static Reply error(String code, String msg) {
        return json(obj("Code", code, "Msg", msg));
    }

    public static Fail fail(String code, String msg) {
        return new Fail(error(code, msg));
    }

    /** .NET DataTable shape: {"Table":[rows]}. */
    public static JsonObject table(JsonArray rows) {
        JsonObject o = new JsonObject();
        o.add("Table", rows);
        return o;
    }

    /** A bare or flat body sent as is (e.g. {Code,Msg,AnswerCode} or {Version,...}). */
    public static Reply json(JsonElement body) {
        Reply r = new Reply();
        r.json = body;
        return r;
    }

    public static Reply html(String html) {
        Reply r = new Reply();
        r.contentType = "text/html; charset=utf-8";
        r.text = html;
        return r;
    }

    public static Reply bytes(int status, String contentType, byte[] data) {
        Reply r = new Reply();
        r.status = status;
        r.contentType = contentType;
        r.bytes = data;
        return r;
    }

    /** Adds a top-level field next to Code/Msg (IsPay, IsTeacher, ChargeDelay, IsAlert, AlertImg, IsAlertAgreeMent). */
    public Reply with(String key, Object value) {
        json.getAsJsonObject().add(key, tree(value));
        return this;
    }

    /** Body bytes; "{base}" in JSON/HTML text becomes the request's base URL (for absolute URLs). */
    public byte[] body(String base) {
        if (bytes != null) return bytes;
        String s = json != null ? GSON.toJson(json) : text;
        return s.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
    }

    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    public static JsonElement tree(Object v) {
        return v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v);
    }
}
