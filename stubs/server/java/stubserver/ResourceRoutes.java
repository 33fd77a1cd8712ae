// Backend stand-in server (stubs/server): learning resources: /SForum/GetData/ (tabs) and /Source/* (audio lists paged by SortNum, read count).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public final class ResourceRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.add("/SForum/GetData/", q -> {
            q.checkParam();
            List<JsonObject> rows = rows(q.store.list("forums"), o -> true);
            rows.sort(Comparator.comparingLong(o -> num(o, "FSortNum")));
            return Reply.ok(Reply.table(toArray(rows, rows.size())));
        });
        // Lists are newest first (SortNum descending): first page, newer than sortnum (refresh), older than sortnum (load more), all forums (home).
        r.add("/Source/GetSourceData/", q -> page(q, o -> fcode(o, q)));
        r.add("/Source/GetNewData/", q -> page(q, o -> fcode(o, q) && num(o, "SortNum") > parse(q.get("sortnum"))));
        r.add("/Source/GetOldData/", q -> page(q, o -> fcode(o, q) && num(o, "SortNum") < parse(q.get("sortnum"))));
        r.add("/Source/GetTopData/", q -> page(q, o -> true));
        r.add("/Source/UpdateReadCount/", q -> {
            JsonObject o = q.store.find("resources", "SCode", q.get("sourcecode"));
            if (o == null) return Reply.error(Reply.FAIL, "资源不存在");
            o.addProperty("ReadCount", String.valueOf(num(o, "ReadCount") + 1));
            return Reply.ok("成功", null);
        });
    }

    static Reply page(Req q, Predicate<JsonObject> filter) {
        q.checkParam();
        List<JsonObject> rows = rows(q.store.list("resources"), filter);
        rows.sort(Comparator.comparingLong((JsonObject o) -> num(o, "SortNum")).reversed());
        return Reply.ok(Reply.table(toArray(rows, Integer.parseInt(q.store.config("pageSize", "10")))));
    }

    static boolean fcode(JsonObject o, Req q) {
        return o.get("FCode").getAsString().equals(q.get("fcode"));
    }

    static long num(JsonObject o, String field) {
        return o.has(field) ? parse(o.get(field).getAsString()) : 0;
    }

    static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<JsonObject> rows(JsonArray a, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (filter.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonArray toArray(List<JsonObject> rows, int max) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < rows.size() && i < max; i++) a.add(rows.get(i));
        return a;
    }
}
