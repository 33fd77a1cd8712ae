// Backend stand-in server (stubs/server): answers of listening papers (version 1): saved by /Answer/SaveAnswer*/ and /HomeWork/SaveAnswerData/ into the "answers" list, read back by the result endpoints (answer info, wrong questions by special item), reset per homework.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class AnswerRoutes implements Routes {
    /** Fields of an answer row kept as sent (the app's AnswerRecord JSON keys). */
    private static final String[] FIELDS = {"AnswerCode", "BookCode", "Mark", "RightRate", "QuestionCode", "UCode",
            "RightAnswer", "UserAnswer", "AnswerDate", "AnswerInfo", "ErrorQuestion"};

    @Override
    public void register(Router r) {
        // data: JSON array of answer records (deprecated form, key AnswerType).
        r.add("/Answer/SaveAnswer/", q -> save(q, q.get("AnswerType")));
        // data: U(JSON array) of answer records with AnswerInfo = U(QuestionInfo json), ErrorQuestion = U([..]).
        r.add("/Answer/SaveAnswerData/", q -> save(q, q.get("answertype")));
        r.add("/HomeWork/SaveAnswerData/", q -> {
            q.checkParam();
            String ucode = q.user().getAsJsonObject("info").get("UserCode").getAsString();
            String workId = q.get("workid");
            JsonObject a = Reply.obj("AnswerCode", q.store.nextCode("A"), "WorkID", workId, "UCode", ucode,
                    "Mark", q.get("mark"), "Star", q.get("star"), "RightRate", q.get("rightrate"), "AnswerType", "2",
                    "AnswerInfo", q.get("answerdata"), "ErrorQuestion", q.get("errorlist"), "AnswerDate", Store.now());
            removeAnswers(q, ucode, workId);
            q.store.list("answers").add(a);
            JsonObject work = q.store.find("homework", "WorkID", workId);
            if (work != null) {
                for (String k : new String[]{"AnswerCode", "AnswerInfo", "AnswerDate", "RightRate"}) work.add(k, a.get(k));
                work.addProperty("UserMark", q.get("mark"));
                work.addProperty("IsAnswered", "1");
            }
            return Reply.ok("提交成功", Reply.obj("AnswerCode", a.get("AnswerCode").getAsString(), "UserRank", String.valueOf(rank(q, a))));
        });
        r.add("/Answer/GetAnswerInfo/", AnswerRoutes::answerInfo);
        r.add("/HomeWork/GetAnswerInfo/", AnswerRoutes::answerInfo);
        r.add("/Answer/GetQuestionSpecialItem/", AnswerRoutes::specialItems);
        r.add("/HomeWork/GetQuestionSpecialItem/", AnswerRoutes::specialItems);
        r.add("/HomeWork/ResetAnswer/", q -> {
            q.checkParam();
            String workId = q.get("workid");
            removeAnswers(q, q.user().getAsJsonObject("info").get("UserCode").getAsString(), workId);
            JsonObject work = q.store.find("homework", "WorkID", workId);
            if (work != null) {
                for (String k : new String[]{"AnswerCode", "AnswerInfo", "AnswerDate", "RightRate", "UserMark"}) work.addProperty(k, "");
                work.addProperty("IsAnswered", "0");
            }
            return Reply.ok("重置成功", null);
        });
    }

    static Reply save(Req q, String answerType) {
        q.checkParam();
        String ucode = q.user().getAsJsonObject("info").get("UserCode").getAsString();
        JsonElement data = JsonParser.parseString(q.json("data"));
        JsonArray rows = data.isJsonArray() ? data.getAsJsonArray() : new JsonArray();
        if (data.isJsonObject()) rows.add(data);
        for (JsonElement e : rows) {
            JsonObject in = e.getAsJsonObject();
            JsonObject a = Reply.obj("WorkID", "", "AnswerType", answerType);
            for (String f : FIELDS) a.addProperty(f, in.has(f) && !in.get(f).isJsonNull() ? in.get(f).getAsString() : "");
            a.addProperty("UCode", ucode);
            if (a.get("AnswerCode").getAsString().isEmpty()) a.addProperty("AnswerCode", q.store.nextCode("A"));
            JsonObject old = q.store.find("answers", "AnswerCode", a.get("AnswerCode").getAsString());
            if (old != null) q.store.list("answers").remove(old);
            q.store.list("answers").add(a);
        }
        return Reply.ok("提交成功", null);
    }

    /** Data (flat): the stored submission; AnswerInfo stays U(json) as the app sent it. */
    static Reply answerInfo(Req q) {
        q.checkParam();
        JsonObject a = answer(q);
        return Reply.ok(Reply.obj("AnswerCode", str(a, "AnswerCode"), "AnswerInfo", str(a, "AnswerInfo"), "AnswerDate", str(a, "AnswerDate"),
                "UserMark", str(a, "Mark"), "RightRate", str(a, "RightRate"), "AnswerType", str(a, "AnswerType")));
    }

    /** One row per wrong question of the answer, with its special item (name looked up in the papers). */
    static Reply specialItems(Req q) {
        q.checkParam();
        JsonObject a = answer(q);
        String errors = Req.decode(str(a, "ErrorQuestion")).trim();
        JsonArray rows = new JsonArray();
        if (errors.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(errors).getAsJsonArray()) {
                JsonObject w = e.getAsJsonObject();
                String code = str(w, "QuestionCode");
                JsonObject question = PaperRoutes.question(q.store, code);
                String name = question != null ? str(question, "SpecialItemName") : "";
                rows.add(Reply.obj("IsAnswered", "false", "ItemID", str(w, "SpecialItemID"), "ItemName", name,
                        "QuestionCode", code, "SortNum", String.valueOf(rows.size() + 1), "WorkID", str(a, "WorkID")));
            }
        }
        return Reply.ok(Reply.table(rows));
    }

    static JsonObject answer(Req q) {
        JsonObject a = q.store.find("answers", "AnswerCode", q.get("answercode"));
        if (a == null) throw Reply.fail(Reply.FAIL, "没有找到答题记录");
        return a;
    }

    /** 1 + the number of answers to the same homework with a higher mark. */
    static int rank(Req q, JsonObject a) {
        int rank = 1;
        for (JsonElement e : q.store.list("answers")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "WorkID").equals(str(a, "WorkID")) && num(o) > num(a)) rank++;
        }
        return rank;
    }

    static void removeAnswers(Req q, String ucode, String workId) {
        if (workId.isEmpty()) return;
        for (java.util.Iterator<JsonElement> it = q.store.list("answers").iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (str(o, "WorkID").equals(workId) && str(o, "UCode").equals(ucode)) it.remove();
        }
    }

    static double num(JsonObject o) {
        try {
            return Double.parseDouble(str(o, "Mark"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
