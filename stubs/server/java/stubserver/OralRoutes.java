// Backend stand-in server (stubs/server): oral practice (talk parts A-C and the part-4 test: /OralPart/*, /OralQuestion/*,
// /OralQuestionPaper/*) and the listen-speak test (/OralBook/*, /OralQuestionPaper/GetQuestionData, /OralAnswer/*).
// Saved answers are kept per user and question and read back by the lists and result endpoints; listen-speak
// recordings are scored on upload by the speech engine stand-in (stubs/java/com/lanvatia/AIEngine).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class OralRoutes implements Routes {
    @Override
    public void register(Router r) {
        // Parts of the oral practice with how many of their questions this user has answered.
        r.add("/OralPart/GetData/", q -> {
            q.checkParam();
            JsonArray rows = new JsonArray();
            for (JsonElement e : q.store.list("oralParts")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                int count = 0, answered = 0;
                for (JsonElement qe : q.store.list("oralQuestions")) {
                    JsonObject question = qe.getAsJsonObject();
                    if (!question.get("QPart").getAsString().equals(o.get("PartSign").getAsString())) continue;
                    count++;
                    if (answer(q, question.get("QCode").getAsString()) != null) answered++;
                }
                o.addProperty("SubjectCount", String.valueOf(count));
                o.addProperty("AnsweredCount", String.valueOf(answered));
                rows.add(o);
            }
            return Reply.ok(Reply.table(rows));
        });
        r.add("/OralQuestion/GetData/", q -> {
            q.checkParam();
            return Reply.ok(Reply.table(questions(q, q.get("part"))));
        });
        // Talk asks for the part-4 tests as a table; the listen-speak test (version 1) for a book's papers as an array.
        r.add("/OralQuestionPaper/GetData/", q -> {
            q.checkParam();
            if (!"1".equals(q.get("version"))) return Reply.ok(Reply.table(questions(q, "4")));
            JsonArray rows = new JsonArray();
            JsonObject book = q.store.find("oralBooks", "BookCode", q.get("bookcode"));
            for (JsonElement e : q.store.list("oralPapers")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.get("BookCode").getAsString().equals(q.get("bookcode"))) continue;
                JsonObject o = Reply.obj("QCode", p.get("QCode").getAsString(), "BookCode", p.get("BookCode").getAsString(),
                        "BookType", p.get("BookType").getAsString(), "TitleText", p.get("TitleText").getAsString(),
                        "FullMark", p.get("FullMark").getAsString(), "IsCharge", p.get("IsCharge").getAsString(),
                        "FileHash", "", "FilePath", "", "SortNum", "", "Version", "1", "UserSLevel", "");
                JsonObject a = testAnswer(q, p.get("QCode").getAsString());
                o.addProperty("IsAnswered", a != null ? "true" : "false");
                for (String k : new String[] {"AnswerCode", "AnswerDate", "AnswerType", "UserMark"}) {
                    o.addProperty(k, a != null ? a.get(k).getAsString() : "");
                }
                o.addProperty("DataStatus", a != null ? "1" : "0");
                rows.add(o);
            }
            return Reply.ok(rows).with("IsPay", book != null ? BookRoutes.isPay(q.store, BookRoutes.user(q), book) : "0").with("IsTeacher", "0");
        });
        r.add("/OralQuestion/SaveAnswer/", OralRoutes::saveAnswer);
        r.add("/OralQuestionPaper/SaveAnswer/", OralRoutes::saveAnswer);
        r.add("/OralQuestion/UpdateAnswer/", OralRoutes::saveAnswer);
        r.add("/OralQuestion/ResetAnswerQuestion/", q -> {
            q.checkParam();
            JsonObject a = answer(q, q.get("qcode"));
            if (a != null) q.store.list("oralAnswers").remove(a);
            return Reply.ok("重置成功", null);
        });

        // Each book with the user's paid flag.
        r.add("/OralBook/GetData/", q -> {
            q.checkParam();
            JsonArray rows = new JsonArray();
            for (JsonElement e : q.store.list("oralBooks")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("IsPay", BookRoutes.isPay(q.store, BookRoutes.user(q), o));
                rows.add(o);
            }
            return Reply.ok(rows);
        });
        // The paper's zip and its QuestionPagerModel (URL-encoded); a charged paper of a book the user has not bought answers 9001.
        r.add("/OralQuestionPaper/GetQuestionData", q -> {
            q.checkParam();
            JsonObject p = q.store.find("oralPapers", "QCode", q.get("questionpapercode"));
            if (p == null) return Reply.error(Reply.FAIL, "试卷不存在");
            if ("0".equals(BookRoutes.isPay(q.store, BookRoutes.user(q), p))) {
                return Reply.error("9001", "请先购买");
            }
            return Reply.ok(Reply.obj("DownLoadFileUrl", p.get("DownLoadFileUrl").getAsString(),
                    "QuestionData", ActivityRoutes.encode(p.get("QuestionData").toString())));
        });
        // Keeps the submitted ResultData (data, URL-encoded) under its AnswerCode with the uploaded recordings, each
        // scored first (see scoreRecordings).
        r.add("/OralAnswer/SaveAnswerData/", q -> {
            q.checkParam();
            String ucode = q.user().getAsJsonObject("info").get("UserCode").getAsString();
            JsonObject result = JsonParser.parseString(Req.decode(q.get("data"))).getAsJsonObject();
            scoreRecordings(q, result);
            String code = result.get("AnswerCode").getAsString();
            JsonObject a = Reply.obj("UCode", ucode, "AnswerCode", code, "QCode", result.get("QuestionCode").getAsString(),
                    "AnswerType", q.get("answertype", ""), "UserMark", str(result, "UserMark"), "AnswerDate", Store.now(),
                    "AnswerInfo", QuestionRoutes.encode(result.toString()));
            JsonArray files = new JsonArray();
            for (java.util.List<Req.Upload> ups : q.files.values()) {
                for (Req.Upload u : ups) files.add(q.store.saveUpload(u));
            }
            a.add("Files", files);
            JsonObject old = testAnswer(q, a.get("QCode").getAsString());
            if (old != null) q.store.list("oralTestAnswers").remove(old);
            q.store.list("oralTestAnswers").add(a);
            return Reply.ok("提交成功", null);
        });
        r.add("/OralAnswer/GetAnswerData/", q -> {
            q.checkParam();
            JsonObject a = q.store.find("oralTestAnswers", "AnswerCode", q.get("answercode"));
            if (a == null) return Reply.error(Reply.FAIL, "没有答题记录");
            return Reply.ok(Reply.obj("AnswerInfo", a.get("AnswerInfo").getAsString()));
        });
        r.add("/OralAnswer/GetAnswerInfo/", q -> {
            q.checkParam();
            JsonObject a = testAnswer(q, q.get("questioncode"));
            boolean same = a != null && a.get("AnswerType").getAsString().equals(q.get("answertype"));
            return Reply.ok(Reply.obj("IsAnswered", same ? "true" : "false", "AnswerType", q.get("answertype"),
                    "AnswerCode", same ? a.get("AnswerCode").getAsString() : "", "AnswerDate", same ? a.get("AnswerDate").getAsString() : "",
                    "UserMark", same ? a.get("UserMark").getAsString() : "", "DataStatus", same ? "1" : "0"));
        });
    }

    /** A part's questions with this user's saved answer merged in. */
    private static JsonArray questions(Req q, String part) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : q.store.list("oralQuestions")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.get("QPart").getAsString().equals(part)) continue;
            o = o.deepCopy();
            JsonObject a = answer(q, o.get("QCode").getAsString());
            o.addProperty("IsAnswered", a != null ? "true" : "false");
            // Unanswered rows score "0": the list formats UserMark as a number.
            for (String k : new String[] {"UserMark", "UserSLevel", "AnswerCode", "AnswerDate", "AnswerInfo"}) {
                o.addProperty(k, a != null ? a.get(k).getAsString() : k.startsWith("User") ? "0" : "");
            }
            rows.add(o);
        }
        return rows;
    }

    /** Save or update of a talk answer: answerdata is the URL-encoded OralAnswerInfo; the score is its part's Info.Score. Flat reply. */
    private static Reply saveAnswer(Req q) throws Exception {
        q.checkParam();
        String ucode = q.user().getAsJsonObject("info").get("UserCode").getAsString();
        String qcode = q.get("qcode");
        if (q.store.find("oralQuestions", "QCode", qcode) == null) return Reply.json(Reply.obj("Code", Reply.FAIL, "Msg", "试题不存在"));
        // The app writes this JSON by hand: the part's score and level are read as text from it.
        String data = Req.decode(q.get("answerdata"));
        String info = data.contains("\"Info\":{") ? data.substring(data.indexOf("\"Info\":{")) : "";
        JsonObject a = answer(q, qcode);
        boolean added = a == null;
        if (added) a = Reply.obj("UCode", ucode, "QCode", qcode, "AnswerCode", q.store.nextCode("OA"));
        a.addProperty("AnswerInfo", q.get("answerdata"));
        a.addProperty("UserMark", field(info, "Score"));
        a.addProperty("UserSLevel", field(info, "SLevel"));
        a.addProperty("AnswerDate", Store.now());
        JsonArray files = new JsonArray();
        for (java.util.List<Req.Upload> ups : q.files.values()) {
            for (Req.Upload u : ups) files.add(q.store.saveUpload(u));
        }
        if (files.size() > 0) a.add("Files", files);
        // a new answer is listed only once complete (the lists are read from other threads)
        if (added) q.store.list("oralAnswers").add(a);
        return Reply.json(Reply.obj("Code", Reply.OK, "Msg", "提交成功", "AnswerCode", a.get("AnswerCode").getAsString()));
    }

    /**
     * Each recording (a file part named by its answer's FCode) is scored by the speech engine stand-in against the
     * answer's reference text, out of its question's Score: the engine's result becomes the answer's ScoreDetail, the
     * question's UserMark is the sum of its answers' overall scores, and these marks are added to the ResultData's UserMark.
     */
    private static void scoreRecordings(Req q, JsonObject result) throws Exception {
        JsonObject info = JsonParser.parseString(Req.decode(result.get("AnswerInfo").getAsString())).getAsJsonObject();
        float total = 0;
        for (JsonObject question : QuestionRoutes.questions(info.has("GroupList") ? info.getAsJsonArray("GroupList") : new JsonArray())) {
            float mark = 0;
            for (JsonElement ae : question.getAsJsonArray("Answers")) {
                JsonObject answer = ae.getAsJsonObject();
                java.util.List<Req.Upload> ups = q.files.get(str(answer, "FCode"));
                if (ups == null) continue;
                JsonArray refs = answer.has("ReferenceAnswer") ? answer.getAsJsonArray("ReferenceAnswer") : new JsonArray();
                String ref = Req.decode(refs.size() > 0 ? str(refs.get(0).getAsJsonObject(), "OriginalText") : str(answer, "Content"));
                JsonObject detail = speechScore(ups.get(0).data, ref, Math.round(Float.parseFloat(str(question, "Score"))));
                answer.add("ScoreDetail", detail);
                mark += detail.get("overall").getAsFloat();
            }
            question.addProperty("UserMark", String.valueOf(mark));
            total += mark;
        }
        result.addProperty("AnswerInfo", QuestionRoutes.encode(info.toString()));
        result.addProperty("UserMark", result.get("UserMark").getAsFloat() + total);
    }

    /** The speech engine stand-in's result for one MP3 recording read as refText, scored out of rank. */
    private static JsonObject speechScore(byte[] mp3, String refText, int rank) throws Exception {
        java.util.concurrent.CompletableFuture<String> done = new java.util.concurrent.CompletableFuture<>();
        JsonObject start = Reply.obj("request", Reply.obj("coreType", "en.pred.exam", "refText", refText, "rank", rank),
                "audio", Reply.obj("audioType", "mp3"));
        long engine = com.lanvatia.AIEngine.aiengine_new("{}", null);
        com.lanvatia.AIEngine.aiengine_start(engine, start.toString(), new byte[64], (id, type, data, size) -> {
            done.complete(new String(data, 0, size, java.nio.charset.StandardCharsets.UTF_8));
            return 0;
        }, null);
        com.lanvatia.AIEngine.aiengine_feed(engine, mp3, mp3.length);
        com.lanvatia.AIEngine.aiengine_stop(engine);
        String json = done.get(30, java.util.concurrent.TimeUnit.SECONDS);
        com.lanvatia.AIEngine.aiengine_delete(engine);
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("result");
    }

    /** The first "key":"value" in the text, else "0". */
    private static String field(String text, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(text);
        return m.find() ? m.group(1) : "0";
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** This user's saved talk answer of a question, or null. */
    private static JsonObject answer(Req q, String qcode) {
        return find(q, "oralAnswers", qcode);
    }

    /** This user's saved listen-speak answer of a paper, or null. */
    private static JsonObject testAnswer(Req q, String qcode) {
        return find(q, "oralTestAnswers", qcode);
    }

    private static JsonObject find(Req q, String section, String qcode) {
        for (JsonElement e : q.store.list(section)) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("QCode").getAsString().equals(qcode) && a.get("UCode").getAsString().equals(q.get("ucode"))) return a;
        }
        return null;
    }
}
