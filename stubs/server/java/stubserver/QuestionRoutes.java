// Backend stand-in server (stubs/server): papers of the new question engine (paper version not "1", seed section "qvPapers") and their answers.
// /QuestionPaper/GetQuestionData/ gives such a paper as QuestionData v2; answers sent with version 2 (/Answer|HomeWork/SaveAnswerData/) are kept whole
// (the app's ResultData) and read back by /Answer|HomeWork/GetAnswerInfo/ and GetQuestionSpecialItem. Requests about version-1 papers and answers go on
// to the group that registered the same path before this one (so this group is registered last).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.function.Predicate;

public final class QuestionRoutes implements Routes {
    @Override
    public void register(Router r) {
        hand(r, "/QuestionPaper/GetQuestionData/", q -> paper(q) != null, QuestionRoutes::questionData);
        hand(r, "/Answer/SaveAnswerData/", q -> "2".equals(q.get("version")), q -> save(q, ""));
        hand(r, "/HomeWork/SaveAnswerData/", q -> "2".equals(q.get("version")), q -> save(q, q.get("workid")));
        hand(r, "/Answer/GetAnswerInfo/", QuestionRoutes::isMine, QuestionRoutes::answerInfo);
        hand(r, "/HomeWork/GetAnswerInfo/", QuestionRoutes::isMine, QuestionRoutes::answerInfo);
        hand(r, "/Answer/GetQuestionSpecialItem/", QuestionRoutes::isMine, QuestionRoutes::specialItems);
        hand(r, "/HomeWork/GetQuestionSpecialItem/", QuestionRoutes::isMine, QuestionRoutes::specialItems);
        hand(r, "/HomeWork/ResetAnswer/", q -> false, q -> {
            q.checkParam();
            String ucode = ucode(q);
            remove(q, o -> str(o, "WorkID").equals(q.get("workid")) && str(o, "UCode").equals(ucode));
            return Reply.ok("重置成功", null);
        });
    }

    /** Handles the path when the request is of this group, hands it on to the handler registered before otherwise. */
    private static void hand(Router r, String path, Predicate<Req> mine, Router.Handler h) {
        Router.Handler before = r.find(path);
        r.add(path, q -> before == null || mine.test(q) ? h.handle(q) : before.handle(q));
    }

    static void remove(Req q, Predicate<JsonObject> which) {
        for (java.util.Iterator<JsonElement> it = q.store.list("answers").iterator(); it.hasNext(); ) {
            if (which.test(it.next().getAsJsonObject())) it.remove();
        }
    }

    static JsonObject paper(Req q) {
        JsonObject p = q.store.find("qvPapers", "QCode", q.get("questionpapercode"));
        return p != null && !"1".equals(str(p, "Version")) ? p : null;
    }

    /** Data = QuestionInfo: QuestionData and AudioData as URL-encoded JSON; a charged paper not bought answers 9001. */
    static Reply questionData(Req q) {
        q.checkParam();
        JsonObject p = paper(q);
        if (p == null) return Reply.error(Reply.FAIL, "试卷不存在");
        if ("0".equals(BookRoutes.isPay(q.store, BookRoutes.user(q), p))) return Reply.error("9001", "试卷未购买");
        return Reply.ok(Reply.obj("DownLoadFileUrl", str(p, "DownLoadFileUrl"), "PreviewUrl", str(p, "PreviewUrl"),
                "QuestionData", encode(p.get("QuestionData").toString()), "AudioData", encode(p.get("AudioData").toString())));
    }

    /**
     * data: U(ResultData) or U([ResultData]); each is stored with its AnswerCode. A plain answer replies
     * Data{SuccessList, ErrorList}; homework replies Data(flat){AnswerCode, UserRank, AnswerInfo: U(ResultData)}.
     */
    static Reply save(Req q, String workId) {
        q.checkParam();
        String ucode = ucode(q);
        String raw = workId.isEmpty() ? q.json("data") : q.json("answerdata");
        JsonElement data = JsonParser.parseString(raw);
        JsonArray rows = data.isJsonArray() ? data.getAsJsonArray() : new JsonArray();
        if (data.isJsonObject()) rows.add(data);
        JsonArray saved = new JsonArray();
        JsonObject last = null;
        for (JsonElement e : rows) {
            JsonObject result = e.getAsJsonObject();
            String code = str(result, "AnswerCode").isEmpty() ? q.store.nextCode("A") : str(result, "AnswerCode");
            result.addProperty("AnswerCode", code);
            remove(q, o -> str(o, "AnswerCode").equals(code)
                    || !workId.isEmpty() && str(o, "WorkID").equals(workId) && str(o, "UCode").equals(ucode));
            last = Reply.obj("AnswerCode", code, "UCode", ucode, "WorkID", workId, "Version", "2",
                    "QuestionCode", str(result, "QuestionCode"), "AnswerType", str(result, "AnswerType"),
                    "Mark", str(result, "UserMark"), "RightRate", str(result, "RightRate"), "AnswerDate", Store.now(),
                    "ResultData", result.toString());
            q.store.list("answers").add(last);
            saved.add(code);
        }
        if (workId.isEmpty()) return Reply.ok("提交成功", Reply.obj("SuccessList", saved, "ErrorList", new JsonArray()));
        if (last == null) return Reply.error(Reply.FAIL, "没有答题数据");
        int rank = 1;
        for (JsonElement e : q.store.list("answers")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "WorkID").equals(workId) && num(o) > num(last)) rank++;
        }
        return Reply.ok("提交成功", Reply.obj("AnswerCode", str(last, "AnswerCode"), "UserRank", String.valueOf(rank),
                "AnswerInfo", encode(str(last, "ResultData"))));
    }

    /** An answer code (or, for homework, a work id) of a version-2 answer. */
    static boolean isMine(Req q) {
        return answer(q) != null;
    }

    static JsonObject answer(Req q) {
        String code = q.get("answercode");
        for (JsonElement e : q.store.list("answers")) {
            JsonObject o = e.getAsJsonObject();
            if ("2".equals(str(o, "Version")) && (str(o, "AnswerCode").equals(code) || !code.isEmpty() && str(o, "WorkID").equals(code))) return o;
        }
        return null;
    }

    /** Data (flat): AnswerInfo = U(the stored ResultData). */
    static Reply answerInfo(Req q) {
        q.checkParam();
        JsonObject a = answer(q);
        if (a == null) return Reply.error(Reply.FAIL, "没有找到答题记录");
        return Reply.ok(Reply.obj("AnswerCode", str(a, "AnswerCode"), "AnswerInfo", encode(str(a, "ResultData")),
                "AnswerDate", str(a, "AnswerDate"), "UserMark", str(a, "Mark"), "RightRate", str(a, "RightRate"),
                "AnswerType", str(a, "AnswerType")));
    }

    /** One row per question answered wrong in the stored ResultData, with its special item from the paper. */
    static Reply specialItems(Req q) {
        q.checkParam();
        JsonObject a = answer(q);
        JsonArray rows = new JsonArray();
        if (a == null) return Reply.ok(Reply.table(rows));
        JsonObject result = JsonParser.parseString(str(a, "ResultData")).getAsJsonObject();
        JsonObject info = JsonParser.parseString(Req.decode(str(result, "AnswerInfo"))).getAsJsonObject();
        JsonObject p = q.store.find("qvPapers", "QCode", str(result, "QuestionCode"));
        for (JsonElement t : info.getAsJsonArray("TopicList")) {
            for (JsonElement qe : t.getAsJsonObject().getAsJsonArray("QuestionList")) {
                JsonObject question = qe.getAsJsonObject();
                boolean wrong = false;
                for (JsonElement ans : question.getAsJsonArray("Answers")) {
                    wrong |= !right(str(ans.getAsJsonObject(), "Content"), str(ans.getAsJsonObject(), "UserContent"));
                }
                if (!wrong) continue;
                String itemId = str(question, "SpecialItemID");
                rows.add(Reply.obj("IsAnswered", "false", "ItemID", itemId, "ItemName", itemName(p, str(question, "QuestionCode")),
                        "QuestionCode", str(question, "QuestionCode"), "SortNum", str(question, "SortNum"), "WorkID", str(a, "WorkID")));
            }
        }
        return Reply.ok(Reply.table(rows));
    }

    /** The right answer may list alternatives separated by "/"; case, spaces and punctuation do not count. */
    /** The questions of question groups (a GroupList), in order over their topics. */
    static java.util.List<JsonObject> questions(JsonArray groups) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement g : groups) {
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("TopicList")) {
                for (JsonElement e : t.getAsJsonObject().getAsJsonArray("QuestionList")) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static boolean right(String content, String user) {
        String u = norm(user);
        if (u.isEmpty()) return false;
        for (String alt : Req.decode(content).split("/")) if (norm(alt).equals(u)) return true;
        return false;
    }

    static String norm(String s) {
        return Req.decode(s).toLowerCase().replaceAll("[\\p{P}\\s]", "");
    }

    /** SpecialItemName of the question with this code in the paper's QuestionData. */
    static String itemName(JsonObject paper, String questionCode) {
        return paper == null ? "" : find(paper.get("QuestionData"), questionCode);
    }

    static String find(JsonElement e, String questionCode) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                String n = find(c, questionCode);
                if (!n.isEmpty()) return n;
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "QuestionCode").equals(questionCode) && o.has("SpecialItemName")) return str(o, "SpecialItemName");
            for (String k : o.keySet()) {
                String n = find(o.get(k), questionCode);
                if (!n.isEmpty()) return n;
            }
        }
        return "";
    }

    static String ucode(Req q) {
        return q.user().getAsJsonObject("info").get("UserCode").getAsString();
    }

    static double num(JsonObject o) {
        try {
            return Double.parseDouble(str(o, "Mark"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return s;
        }
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
