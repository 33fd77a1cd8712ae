// Backend stand-in server (stubs/server): listening test papers (seed section "papers"): /QuestionPaper/GetQuestionData/ gives a paper's question JSON and zip; a charged paper the user has not bought answers 9001.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class PaperRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.add("/QuestionPaper/GetQuestionData/", q -> {
            q.checkParam();
            JsonObject p = q.store.find("papers", "QCode", q.get("questionpapercode"));
            if (p == null) return Reply.error(Reply.FAIL, "试卷不存在");
            if ("0".equals(BookRoutes.isPay(q.store, BookRoutes.user(q), p))) return Reply.error("9001", "试卷未购买");
            return Reply.ok(Reply.obj("DownLoadFileUrl", AnswerRoutes.str(p, "DownLoadFileUrl"), "PreviewUrl", AnswerRoutes.str(p, "PreviewUrl"),
                    "QuestionData", AnswerRoutes.str(p, "QuestionData"), "AudioData", AnswerRoutes.str(p, "AudioData"), "Section", p.get("Section")));
        });
    }

    /** A question of any paper by QuestionCode (Section[].Data[].QuestionList[]), or null. */
    static JsonObject question(Store store, String code) {
        for (JsonElement p : store.list("papers")) {
            if (!p.getAsJsonObject().has("Section")) continue;
            for (JsonElement s : p.getAsJsonObject().getAsJsonArray("Section")) {
                for (JsonElement d : s.getAsJsonObject().getAsJsonArray("Data")) {
                    for (JsonElement qu : d.getAsJsonObject().getAsJsonArray("QuestionList")) {
                        if (AnswerRoutes.str(qu.getAsJsonObject(), "QuestionCode").equals(code)) return qu.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }
}
