// Backend stand-in server (stubs/server): homework of the student's class (seed "homework", each row with its "Detail" for /HomeWork/GetQuestionInfo/): the paged list /HomeWork/StuGetHomeWork/ with the user's own answer (from "answers"), one homework's detail, /HomeWork/GetQuestionData/.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class HomeworkRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.add("/HomeWork/StuGetHomeWork/", q -> {
            q.checkParam();
            JsonObject info = ClassRoutes.info(q);
            String ucode = ClassRoutes.s(info, "UserCode");
            int last = num(q.get("lastsortid", "0"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : q.store.list("homework")) {
                JsonObject w = e.getAsJsonObject();
                if (!ClassRoutes.s(w, "ClassCode").equals(ClassRoutes.s(info, "ClassCode"))) continue;
                if (last > 0 && num(ClassRoutes.s(w, "SortID")) >= last) continue;
                rows.add(w);
            }
            rows.sort(Comparator.comparingInt((JsonObject w) -> num(ClassRoutes.s(w, "SortID"))).reversed());
            JsonArray table = new JsonArray();
            int size = num(q.store.config("pageSize", "10"));
            for (JsonObject w : rows.subList(0, Math.min(size, rows.size()))) {
                JsonObject row = w.deepCopy();
                row.remove("Detail");
                JsonObject a = answer(q.store, ucode, ClassRoutes.s(w, "WorkID"));
                row.addProperty("IsAnswered", String.valueOf(a != null));
                row.addProperty("AnswerCode", a == null ? "" : ClassRoutes.s(a, "AnswerCode"));
                row.addProperty("AnswerInfo", a == null ? "" : ClassRoutes.s(a, "AnswerInfo"));
                row.addProperty("AnswerDate", a == null ? "" : ClassRoutes.s(a, "AnswerDate"));
                row.addProperty("UserMark", a == null ? "" : ClassRoutes.s(a, "Mark"));
                row.addProperty("RightRate", a == null ? "" : ClassRoutes.s(a, "RightRate"));
                row.addProperty("UserRanking", a == null ? "" : String.valueOf(rank(q.store, a)));
                table.add(row);
            }
            return Reply.ok(Reply.table(table));
        });
        r.add("/HomeWork/GetQuestionInfo/", q -> {
            q.checkParam();
            JsonObject u = q.user();
            JsonObject w = q.store.find("homework", "WorkID", q.get("workid"));
            if (w == null) return Reply.error(Reply.FAIL, "作业不存在");
            String type = ClassRoutes.s(w, "WorkType");
            JsonObject book = q.store.find("books", "BookCode", ClassRoutes.s(w, "BookCode"));
            boolean unpaid = ("1".equals(type) || "2".equals(type)) && book != null && "0".equals(BookRoutes.isPay(q.store, u, book));
            JsonObject data;
            if (unpaid) {
                JsonObject info = u.getAsJsonObject("info");
                data = Reply.obj("BookName", ClassRoutes.s(book, "BookName"), "BookCode", ClassRoutes.s(book, "BookCode"), "BookTitle", ClassRoutes.s(book, "BookName"),
                        "Picture", ClassRoutes.s(book, "Picture"), "UserCode", ClassRoutes.s(info, "UserCode"), "Price", ClassRoutes.s(book, "Price"),
                        "PayPrice", ClassRoutes.s(book, "Price"), "DiscountPrice", "0", "UserBalance", ClassRoutes.s(info, "Balance"),
                        "UserCouponID", "", "CouponID", "", "CouponValue", "0");
            } else {
                data = w.has("Detail") ? w.getAsJsonObject("Detail").deepCopy() : new JsonObject();
                JsonObject a = answer(q.store, ClassRoutes.s(u.getAsJsonObject("info"), "UserCode"), ClassRoutes.s(w, "WorkID"));
                data.addProperty("IsAnswer", String.valueOf(a != null));
                for (String[] k : new String[][]{{"AnswerCode", "AnswerCode"}, {"AnswerInfo", "AnswerInfo"}, {"AnswerDate", "AnswerDate"}, {"UserMark", "Mark"}, {"RightRate", "RightRate"}}) {
                    data.addProperty(k[0], a == null ? "" : ClassRoutes.s(a, k[1]));
                }
            }
            String encoded = URLEncoder.encode(Reply.GSON.toJson(data).replace("{base}", q.base), StandardCharsets.UTF_8);
            return Reply.ok(Reply.obj("WorkType", type, "IsPay", unpaid ? "0" : "1", "Data", encoded));
        });
        r.add("/HomeWork/GetQuestionData/", q -> {
            q.checkParam();
            q.user();
            return Reply.ok("成功", null);
        });
    }

    /** The user's latest answer to a homework, or null. */
    static JsonObject answer(Store store, String ucode, String workId) {
        JsonObject found = null;
        for (JsonElement e : store.list("answers")) {
            JsonObject a = e.getAsJsonObject();
            if (ClassRoutes.s(a, "UCode").equals(ucode) && ClassRoutes.s(a, "WorkID").equals(workId)) found = a;
        }
        return found;
    }

    /** 1 + the number of answers to the same homework with a higher mark. */
    static int rank(Store store, JsonObject a) {
        int rank = 1;
        for (JsonElement e : store.list("answers")) {
            JsonObject o = e.getAsJsonObject();
            if (ClassRoutes.s(o, "WorkID").equals(ClassRoutes.s(a, "WorkID")) && dbl(ClassRoutes.s(o, "Mark")) > dbl(ClassRoutes.s(a, "Mark"))) rank++;
        }
        return rank;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
