// Backend stand-in server (stubs/server): /AgreeMent/* (latest agreement text, agree, and the agreement/privacy web pages).
package stubserver;

import com.google.gson.JsonObject;
import java.net.URLEncoder;

public final class AgreementRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.add("/AgreeMent/GetLatedData/", q -> {
            q.checkParam();
            JsonObject a = q.store.list("agreements").get(0).getAsJsonObject();
            return Reply.ok(Reply.obj("AgreementTitle", a.get("Title").getAsString(),
                    "AgreementContent", URLEncoder.encode(a.get("Content").getAsString(), "UTF-8")));
        });
        r.add("/AgreeMent/Agreed/", q -> {
            q.checkParam();
            JsonObject u = q.store.user("UserCode", q.get("ucode"));
            if (u != null) u.addProperty("agreed", true);
            return Reply.ok("成功", null);
        });
        r.add("/AgreeMent/Index/", q -> {
            JsonObject a = q.store.find("agreements", "id", q.get("id", "1"));
            if (a == null) return Reply.bytes(404, "text/plain; charset=utf-8", "not found".getBytes());
            return Reply.html(page(a.get("Title").getAsString(), a.get("Content").getAsString()));
        });
    }

    /** A minimal HTML page (text is escaped). */
    public static String page(String title, String text) {
        String t = title.replace("&", "&amp;").replace("<", "&lt;");
        String b = text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + t + "</title></head><body><h3>" + t + "</h3><p>" + b + "</p></body></html>";
    }
}
