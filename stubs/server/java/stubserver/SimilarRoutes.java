// Backend stand-in server (stubs/server): similar questions: /QuestionPaper/GetSimilarQuestion/ gives the topics of seed "similarTopics" with the special item of the asked question, /Answer/SaveSimilarAnswer/ stores the answers in list "similarAnswers", which the next load reads back.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class SimilarRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.add("/QuestionPaper/GetSimilarQuestion/", q -> {
            q.checkParam();
            JsonObject saved = saved(q, BookRoutes.ucode(q.user()));
            if (saved != null) return Reply.ok(saved.get("AnswerData"));
            String item = specialItem(q.store, q.get("questioncode"));
            if (item == null) return Reply.error(Reply.FAIL, "题目不存在");
            JsonArray topics = new JsonArray();
            for (JsonElement t : q.store.list("similarTopics")) {
                if (BookRoutes.s(t.getAsJsonObject(), "SpecialItemID").equals(item)) topics.add(t.deepCopy());
            }
            return Reply.ok(Reply.obj("WorkID", q.get("workid"), "QuestionCode", q.get("questioncode"), "AnswerCode", q.get("answercode"),
                    "CallType", q.get("calltype"), "TopicInfo", topics));
        });
        r.add("/Answer/SaveSimilarAnswer/", q -> {
            q.checkParam();
            String ucode = BookRoutes.ucode(q.user());
            JsonObject old = saved(q, ucode);
            if (old != null) q.store.list("similarAnswers").remove(old);
            q.store.list("similarAnswers").add(Reply.obj("UCode", ucode, "AnswerCode", q.get("answercode"), "QuestionCode", q.get("questioncode"),
                    "WorkID", q.get("workid"), "CallType", q.get("calltype"), "Mark", q.get("mark"), "RightRate", q.get("rightrate"),
                    "AnswerData", JsonParser.parseString(q.json("answerdata")), "AnswerDate", Store.now()));
            return Reply.ok("提交成功", null);
        });
    }

    /** The user's stored answers to the similar questions of (answercode, questioncode, workid), or null. */
    static JsonObject saved(Req q, String ucode) {
        for (JsonElement e : q.store.list("similarAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (BookRoutes.s(a, "UCode").equals(ucode) && BookRoutes.s(a, "AnswerCode").equals(q.get("answercode"))
                    && BookRoutes.s(a, "QuestionCode").equals(q.get("questioncode")) && BookRoutes.s(a, "WorkID").equals(q.get("workid"))) return a;
        }
        return null;
    }

    /** SpecialItemID of a question of any paper (Section[].Data[].QuestionList[]) or similar topic, or null. */
    static String specialItem(Store store, String questionCode) {
        for (JsonElement t : store.list("similarTopics")) {
            for (JsonElement qu : t.getAsJsonObject().getAsJsonArray("QuestionList")) {
                if (BookRoutes.s(qu.getAsJsonObject(), "QuestionCode").equals(questionCode)) return BookRoutes.s(qu.getAsJsonObject(), "SpecialItemID");
            }
        }
        for (String section : new String[]{"papers", "bookPapers"}) {
            for (JsonElement p : store.list(section)) {
                JsonElement sections = p.getAsJsonObject().get("Section");
                if (sections == null || !sections.isJsonArray()) continue;
                for (JsonElement s : sections.getAsJsonArray()) {
                    for (JsonElement d : s.getAsJsonObject().getAsJsonArray("Data")) {
                        for (JsonElement qu : d.getAsJsonObject().getAsJsonArray("QuestionList")) {
                            if (BookRoutes.s(qu.getAsJsonObject(), "QuestionCode").equals(questionCode)) return BookRoutes.s(qu.getAsJsonObject(), "SpecialItemID");
                        }
                    }
                }
            }
        }
        return null;
    }
}
