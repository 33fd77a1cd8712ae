// Backend stand-in server (stubs/server): the papers of a book (seed "papers" and "bookPapers"): /QuestionPaper/GetData/, /Book/GetRealQuestion/, /QuestionPaper/GetStatData/ and /Answer/GetAnswerData/, with the user's answers (list "answers") filled in.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class PaperListRoutes implements Routes {
    /** Fields of a paper that the list shows. */
    private static final String[] FIELDS = {"QCode", "QType", "BookCode", "TitleText", "TitleAudio", "SortNum", "Version", "IsCharge", "FileHash", "FilePath", "IsExamine"};

    @Override
    public void register(Router r) {
        r.add("/QuestionPaper/GetData/", q -> {
            q.checkParam();
            JsonObject u = BookRoutes.user(q);
            JsonObject book = q.store.find("books", "BookCode", q.get("bookcode"));
            if (book == null) return Reply.error(Reply.FAIL, "书籍不存在");
            return sample(q, u, papers(q.store, q.get("bookcode"))).with("IsPay", BookRoutes.isPay(q.store, u, book))
                    .with("ChargeDelay", BookRoutes.s(book, "ChargeDelay"));
        });
        // Papers of every book of the given type (real exam papers); paid when each of those books is.
        r.add("/Book/GetRealQuestion/", q -> {
            q.checkParam();
            JsonArray all = new JsonArray();
            String pay = "1";
            for (JsonElement b : q.store.list("books")) {
                if (!BookRoutes.s(b.getAsJsonObject(), "BookType").equals(q.get("booktype"))) continue;
                all.addAll(papers(q.store, BookRoutes.s(b.getAsJsonObject(), "BookCode")));
                if ("0".equals(BookRoutes.isPay(q.store, BookRoutes.user(q), b.getAsJsonObject()))) pay = "0";
            }
            return sample(q, BookRoutes.user(q), all).with("IsPay", pay);
        });
        // Per paper: how many students of the class answered it (AnswerType) and their mean right rate.
        r.add("/QuestionPaper/GetStatData/", q -> {
            q.checkParam();
            JsonArray rows = new JsonArray();
            for (JsonElement p : papers(q.store, q.get("bookcode"))) {
                JsonObject row = listRow(p.getAsJsonObject());
                int n = 0;
                double sum = 0;
                for (JsonElement e : q.store.list("users")) {
                    JsonObject stu = e.getAsJsonObject();
                    if (!BookRoutes.s(stu.getAsJsonObject("info"), "ClassCode").equals(q.get("classcode"))) continue;
                    JsonObject a = answer(q.store, stu, BookRoutes.s(row, "QCode"), q.get("AnswerType"));
                    if (a == null) continue;
                    n++;
                    sum += num(BookRoutes.s(a, "RightRate"));
                }
                row.addProperty("StuCount", String.valueOf(n));
                row.addProperty("Rate", n == 0 ? "0" : String.valueOf(Math.round(sum / n)));
                rows.add(row);
            }
            return Reply.ok(Reply.obj("DownLoadFileUrl", "", "Table", rows));
        });
        // Data (flat): the user's latest answer to the paper in that mode.
        r.add("/Answer/GetAnswerData/", q -> {
            q.checkParam();
            JsonObject a = answer(q.store, q.user(), q.get("questioncode"), q.get("answertype"));
            return Reply.ok(Reply.obj("IsAnswered", String.valueOf(a != null), "AnswerType", q.get("answertype"),
                    "AnswerCode", BookRoutes.s(a, "AnswerCode"), "AnswerDate", BookRoutes.s(a, "AnswerDate"),
                    "UserMark", BookRoutes.s(a, "Mark"), "AnswerInfo", BookRoutes.s(a, "AnswerInfo")));
        });
    }

    static Reply sample(Req q, JsonObject u, JsonArray papers) {
        JsonArray rows = new JsonArray();
        for (JsonElement p : papers) {
            JsonObject row = listRow(p.getAsJsonObject());
            JsonObject a = answer(q.store, u, BookRoutes.s(row, "QCode"), "");
            row.addProperty("IsAnswered", String.valueOf(a != null));
            for (String[] f : new String[][]{{"AnswerType", "AnswerType"}, {"AnswerCode", "AnswerCode"}, {"AnswerDate", "AnswerDate"}, {"UserMark", "Mark"}, {"AnswerInfo", "AnswerInfo"}}) {
                row.addProperty(f[0], BookRoutes.s(a, f[1]));
            }
            rows.add(row);
        }
        return BookRoutes.withUser(Reply.ok(Reply.obj("DownLoadFileUrl", "", "Table", rows)), u);
    }

    static JsonObject listRow(JsonObject paper) {
        JsonObject row = new JsonObject();
        for (String f : FIELDS) row.addProperty(f, BookRoutes.s(paper, f));
        return row;
    }

    /** The papers of a book from both paper sections, by SortNum. */
    static JsonArray papers(Store store, String bookCode) {
        JsonArray rows = new JsonArray();
        for (String section : new String[]{"papers", "bookPapers"}) {
            for (JsonElement p : store.list(section)) {
                if (BookRoutes.s(p.getAsJsonObject(), "BookCode").equals(bookCode)) rows.add(p);
            }
        }
        java.util.List<JsonElement> sorted = new java.util.ArrayList<>();
        rows.forEach(sorted::add);
        sorted.sort(java.util.Comparator.comparingDouble(p -> num(BookRoutes.s(p.getAsJsonObject(), "SortNum"))));
        JsonArray out = new JsonArray();
        sorted.forEach(out::add);
        return out;
    }

    /** The user's latest answer (list "answers") to a paper, of the given AnswerType unless empty; null if none. */
    static JsonObject answer(Store store, JsonObject u, String qCode, String answerType) {
        String ucode = BookRoutes.ucode(u);
        JsonObject last = null;
        for (JsonElement e : store.list("answers")) {
            JsonObject a = e.getAsJsonObject();
            if (!BookRoutes.s(a, "UCode").equals(ucode) || !BookRoutes.s(a, "QuestionCode").equals(qCode)) continue;
            if (!answerType.isEmpty() && !answerType.equals(BookRoutes.s(a, "AnswerType"))) continue;
            if (last == null || BookRoutes.s(a, "AnswerDate").compareTo(BookRoutes.s(last, "AnswerDate")) >= 0) last = a;
        }
        return last;
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
