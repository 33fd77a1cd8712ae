// Backend stand-in server (stubs/server): home page: /Carousel/GetData/, /Home/GetActivity/, /Home/GetCourseInfo and the QR scan URL /Scan/Book/?code=<BookCode>.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class HomeRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.add("/Carousel/GetData/", q -> {
            q.checkParam();
            JsonArray rows = new JsonArray();
            for (JsonElement e : q.store.list("banners")) {
                if (e.getAsJsonObject().get("Place").getAsString().equals(q.get("place", "1"))) rows.add(withBarInfoText(e));
            }
            return Reply.ok(Reply.table(rows));
        });
        r.add("/Home/GetActivity/", q -> {
            q.checkParam();
            JsonArray rows = new JsonArray();
            for (JsonElement e : q.store.list("activities")) rows.add(withBarInfoText(e));
            return Reply.ok(Reply.table(rows));
        });
        // Data is a bare array of CourseInfo; rows with a BookCate only show for that bookcate.
        r.add("/Home/GetCourseInfo", q -> {
            q.checkParam();
            JsonArray rows = new JsonArray();
            for (JsonElement e : q.store.list("courses")) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has("BookCate") || o.get("BookCate").getAsString().equals(q.get("bookcate"))) rows.add(o);
            }
            return Reply.ok(rows);
        });
        // A scanned QR code holds an URL such as {base}/Scan/Book/?code=B1001 (the app POSTs or GETs it with scanway=tlbfb_app_scan).
        r.add("/Scan/Book/", q -> {
            JsonObject book = q.store.find("books", "BookCode", q.get("code"));
            return book == null ? Reply.error(Reply.FAIL, "未找到对应的课程") : Reply.ok(book);
        });
    }

    /** BarInfo is kept as an object in the seed; the app reads it as a JSON string. */
    static JsonObject withBarInfoText(JsonElement row) {
        JsonObject o = row.getAsJsonObject().deepCopy();
        if (o.has("BarInfo") && !o.get("BarInfo").isJsonPrimitive()) o.addProperty("BarInfo", o.get("BarInfo").toString());
        return o;
    }
}
