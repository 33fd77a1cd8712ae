// Backend stand-in server (stubs/server): listening-test and special-training books (seed "books"): /Book/GetData/, /OverCourse/GetData/, /SpecialQuestion/GetData/ (seed "specialTrainingItems"), with the user's paid flag and answer counts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class BookRoutes implements Routes {
    @Override
    public void register(Router r) {
        // booktype (book list) and bookcate (special training) each filter when sent.
        r.add("/Book/GetData/", q -> {
            q.checkParam();
            JsonObject u = user(q);
            JsonArray rows = new JsonArray();
            for (JsonElement e : q.store.list("books")) {
                JsonObject b = e.getAsJsonObject();
                if (matches(q, "booktype", b, "BookType") && matches(q, "bookcate", b, "BookCate")) rows.add(bookRow(q.store, u, b));
            }
            return withUser(Reply.ok(Reply.table(rows)), u);
        });
        // Books the user has answered papers of, as a bare array.
        r.add("/OverCourse/GetData/", q -> {
            q.checkParam();
            JsonObject u = q.user();
            JsonArray rows = new JsonArray();
            for (JsonElement e : q.store.list("books")) {
                JsonObject row = bookRow(q.store, u, e.getAsJsonObject());
                if (!"0".equals(s(row, "AnsweredCount"))) rows.add(row);
            }
            return Reply.ok(rows);
        });
        // The question bank of a special-training book, as a bare array, with the book's flags on top.
        r.add("/SpecialQuestion/GetData/", q -> {
            q.checkParam();
            JsonObject u = user(q);
            JsonObject book = q.store.find("books", "BookCode", q.get("bookcode"));
            if (book == null) return Reply.error(Reply.FAIL, "书籍不存在");
            JsonArray rows = new JsonArray();
            for (JsonElement e : q.store.list("specialTrainingItems")) {
                if (s(e.getAsJsonObject(), "BookCode").equals(q.get("bookcode"))) rows.add(e);
            }
            return withUser(Reply.ok(rows), u).with("IsPay", isPay(q.store, u, book)).with("ChargeDelay", s(book, "ChargeDelay"));
        });
    }

    static boolean matches(Req q, String param, JsonObject row, String field) {
        return q.get(param).isEmpty() || q.get(param).equals(s(row, field));
    }

    /** A book row with the user's paid flag and how many of its papers the user has answered. */
    static JsonObject bookRow(Store store, JsonObject u, JsonObject book) {
        JsonObject row = book.deepCopy();
        String code = s(book, "BookCode");
        int count = 0, answered = 0;
        JsonObject last = null;
        for (JsonElement p : PaperListRoutes.papers(store, code)) {
            count++;
            JsonObject a = PaperListRoutes.answer(store, u, s(p.getAsJsonObject(), "QCode"), "");
            if (a != null) {
                answered++;
                if (last == null || s(a, "AnswerDate").compareTo(s(last, "AnswerDate")) > 0) {
                    last = a;
                    row.addProperty("TitleText", s(p.getAsJsonObject(), "TitleText"));
                }
            }
        }
        row.addProperty("SubjectCount", String.valueOf(count));
        row.addProperty("AnsweredCount", String.valueOf(answered));
        row.addProperty("IsAnswered", String.valueOf(last != null));
        row.addProperty("AnswerDate", last != null ? s(last, "AnswerDate") : "");
        row.addProperty("IsPay", isPay(store, u, book));
        row.addProperty("Purchased", "1".equals(s(book, "IsCharge")) && OrderRoutes.paid(store, u, code) ? "1" : "0");
        return row;
    }

    /** "1" for a free book, course or paper (IsCharge not "1") or one whose book or course (BookCode) the user (null for a guest) has a paid order for. */
    static String isPay(Store store, JsonObject u, JsonObject book) {
        return !"1".equals(s(book, "IsCharge")) || OrderRoutes.paid(store, u, s(book, "BookCode")) ? "1" : "0";
    }

    /** The user entry for ucode, or null for a guest ("0" or unknown). */
    static JsonObject user(Req q) {
        return q.store.user("UserCode", q.get("ucode"));
    }

    static String ucode(JsonObject u) {
        return u == null ? "" : u.getAsJsonObject("info").get("UserCode").getAsString();
    }

    /** The list with the user's teacher flag ("0" for a guest). */
    static Reply withUser(Reply reply, JsonObject u) {
        return reply.with("IsTeacher", u == null ? "0" : s(u.getAsJsonObject("info"), "IsTeacher"));
    }

    static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
