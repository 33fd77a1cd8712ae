// Backend stand-in server (stubs/server): full-marks courses /ExcellentCourse/* (course, parts, specials, question lists with the user's saved answers, paper download and its review page, answers, wrong-question book) and the homework wrong questions /HomeWork/GetErrorWorkData/, /HomeWork/GetErrorWorkInfo/.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FullMarksRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.add("/ExcellentCourse/GetCourseInfo", q -> {
            q.checkParam();
            JsonObject c = course(q).deepCopy();
            c.addProperty("IsPay", BookRoutes.isPay(q.store, BookRoutes.user(q), c));
            return Reply.ok(c);
        });
        r.add("/ExcellentCourse/GetPartInfo", q -> {
            q.checkParam();
            course(q);
            return list(rows(q, "fullMarksParts", "BookCode", q.get("bookcode"), null, null));
        });
        // Specials of a part; a saved answer to a special's first question fills its answer fields.
        r.add("/ExcellentCourse/GetSpecialData", q -> {
            q.checkParam();
            java.util.List<JsonObject> out = new java.util.ArrayList<>();
            for (JsonObject s : rows(q, "fullMarksSpecials", "PartID", q.get("partid"), "BookCode", q.get("bookcode"))) {
                JsonArray qs = s.getAsJsonArray("QuestionList");
                out.add(withAnswer(q, s, qs.size() > 0 ? qs.get(0).getAsJsonObject().get("QCode").getAsString() : ""));
            }
            return list(out);
        });
        r.add("/ExcellentCourse/GetQuestionListData", q -> {
            q.checkParam();
            java.util.List<JsonObject> out = new java.util.ArrayList<>();
            for (JsonObject p : rows(q, "fullMarksQuestions", "PartID", q.get("partid"), "BookCode", q.get("bookcode"))) {
                String special = q.get("specialid");
                if (special.isEmpty() || special.equals(p.get("SpecialID").getAsString())) out.add(withAnswer(q, p, p.get("QCode").getAsString()));
            }
            return list(out);
        });
        // A charged paper of a course the user has not bought answers 9001.
        r.add("/ExcellentCourse/GetQuestionData", q -> {
            q.checkParam();
            JsonObject paper = q.store.find("fullMarksQuestions", "QCode", q.get("qpcode"));
            if (paper == null) return Reply.error(Reply.FAIL, "没有找到试卷");
            if ("0".equals(BookRoutes.isPay(q.store, BookRoutes.user(q), paper))) {
                return Reply.error("9001", "课程未购买");
            }
            String preview = "{base}/ExcellentCourse/Preview/?bookcode=" + QuestionRoutes.encode(q.get("bookcode")) + "&qpcode=" + QuestionRoutes.encode(q.get("qpcode"))
                    + "&ucode=" + QuestionRoutes.encode(q.get("ucode"));
            return Reply.ok(Reply.obj("DownLoadFileUrl", paper.get("FilePath").getAsString(), "AudioData", "", "PreviewUrl", preview,
                    "QuestionData", QuestionRoutes.encode(paper.get("QuestionData").toString())));
        });
        // The review page (PreviewUrl) of a paper: its questions, options, answers and analyses; a charged paper of a course the user (ucode) has not bought is not shown.
        r.add("/ExcellentCourse/Preview/", q -> {
            JsonObject paper = q.store.find("fullMarksQuestions", "QCode", q.get("qpcode"));
            if (paper == null || "0".equals(BookRoutes.isPay(q.store, BookRoutes.user(q), paper))) {
                return Reply.bytes(404, "text/plain; charset=utf-8", "not found".getBytes());
            }
            StringBuilder text = new StringBuilder();
            for (JsonObject question : QuestionRoutes.questions(groups(paper))) {
                text.append(question.get("SortNum").getAsString()).append(". ").append(question.get("QuestionText").getAsString()).append('\n');
                for (JsonElement o : question.getAsJsonArray("Options")) {
                    text.append(o.getAsJsonObject().get("Flag").getAsString()).append(". ").append(o.getAsJsonObject().get("Content").getAsString()).append('\n');
                }
                for (JsonElement a : question.getAsJsonArray("Answers")) text.append("答案：").append(a.getAsJsonObject().get("Content").getAsString()).append('\n');
                text.append("解析：").append(question.get("Analysis").getAsString()).append("\n\n");
            }
            return Reply.html(AgreementRoutes.page(paper.getAsJsonObject("QuestionData").get("Title").getAsString(), text.toString()));
        });
        r.add("/ExcellentCourse/SaveAnswerData", q -> {
            q.checkParam();
            String ucode = ucode(q);
            JsonObject a = answer(q, ucode, q.get("qpcode"));
            if (a == null) {
                a = Reply.obj("UCode", ucode, "QCode", q.get("qpcode"), "AnswerCode", q.store.nextCode("FM"));
                q.store.list("fullMarksAnswers").add(a);
            }
            JsonObject result = JsonParser.parseString(q.json("data")).getAsJsonObject();
            a.addProperty("RightRate", result.has("RightRate") ? result.get("RightRate").getAsString() : "0");
            a.addProperty("UserMark", result.has("UserMark") ? result.get("UserMark").getAsString() : "0");
            a.add("AnswerInfo", JsonParser.parseString(Req.decode(result.get("AnswerInfo").getAsString())));
            a.addProperty("AnswerDate", Store.now());
            return Reply.ok("提交成功", Reply.obj("AnswerCode", a.get("AnswerCode").getAsString()));
        });
        r.add("/ExcellentCourse/GetUserData", q -> {
            q.checkParam();
            return Reply.ok(wrongBook(q, "BookCode", q.get("bookcode")));
        });
        r.add("/ExcellentCourse/GetErrorQuestionData/", q -> {
            q.checkParam();
            return Reply.ok(errorPaper(q, "specialitemid", q.get("specialitemid")));
        });
        // Each question answered right (every answer's UserContent is right for its Content) clears one wrong question of its special item in the user's book.
        r.add("/ExcellentCourse/SaveErrorAnswerData", q -> {
            q.checkParam();
            JsonObject result = JsonParser.parseString(q.json("data")).getAsJsonObject();
            JsonObject sheet = JsonParser.parseString(Req.decode(result.get("AnswerInfo").getAsString())).getAsJsonObject();
            for (JsonObject question : QuestionRoutes.questions(sheet.getAsJsonArray("GroupList"))) {
                boolean right = true;
                for (JsonElement a : question.getAsJsonArray("Answers")) {
                    right &= QuestionRoutes.right(QuestionRoutes.str(a.getAsJsonObject(), "Content"), QuestionRoutes.str(a.getAsJsonObject(), "UserContent"));
                }
                if (right) q.store.list("fullMarksCleared").add(Reply.obj("UCode", ucode(q), "BookCode", q.get("bookcode"),
                        "SpecialItemID", question.get("SpecialItemID").getAsString(), "Date", Store.now()));
            }
            return Reply.ok("提交成功", null);
        });
        r.add("/HomeWork/GetErrorWorkInfo/", q -> {
            q.checkParam();
            return Reply.ok(wrongBook(q, "WorkID", q.get("workid")));
        });
        r.add("/HomeWork/GetErrorWorkData/", q -> {
            q.checkParam();
            return Reply.ok(errorPaper(q, "WorkID", q.get("workid")));
        });
    }

    private static JsonObject course(Req q) {
        JsonObject c = q.store.find("fullMarksCourses", "BookCode", q.get("bookcode"));
        if (c == null) throw Reply.fail(Reply.FAIL, "课程不存在");
        return c;
    }

    private static String ucode(Req q) {
        return q.user().getAsJsonObject("info").get("UserCode").getAsString();
    }

    private static JsonObject answer(Req q, String ucode, String qCode) {
        for (JsonElement e : q.store.list("fullMarksAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("UCode").getAsString().equals(ucode) && a.get("QCode").getAsString().equals(qCode)) return a;
        }
        return null;
    }

    private static JsonObject withAnswer(Req q, JsonObject row, String qCode) {
        JsonObject o = row.deepCopy();
        o.remove("QuestionData");
        JsonObject a = answer(q, ucode(q), qCode);
        o.addProperty("IsAnswered", String.valueOf(a != null));
        for (String k : new String[] {"AnswerCode", "AnswerDate", "RightRate", "UserMark"}) {
            o.addProperty(k, a != null ? a.get(k).getAsString() : k.equals("AnswerCode") || k.equals("AnswerDate") ? "" : "0");
        }
        return o;
    }

    /** Wrong questions of a book or homework, less those the user has cleared in the book's special item (oldest first). */
    private static JsonObject wrongBook(Req q, String field, String value) {
        String ucode = ucode(q);
        JsonArray errors = new JsonArray();
        for (JsonObject e : rows(q, "fullMarksErrors", field, value, null, null)) errors.add(e.deepCopy());
        java.util.Map<String, Integer> cleared = new java.util.HashMap<>();
        for (JsonElement e : q.store.list("fullMarksCleared")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("UCode").getAsString().equals(ucode)) cleared.merge(c.get("BookCode").getAsString() + "/" + c.get("SpecialItemID").getAsString(), 1, Integer::sum);
        }
        int total = 0;
        for (JsonElement e : errors) {
            JsonObject o = e.getAsJsonObject();
            int times = Integer.parseInt(o.get("errortimes").getAsString());
            String item = o.get("BookCode").getAsString() + "/" + o.get("specialitemid").getAsString();
            int left = Math.max(0, times - cleared.getOrDefault(item, 0));
            cleared.merge(item, left - times, Integer::sum);
            o.addProperty("errortimes", String.valueOf(left));
            total += left;
        }
        JsonObject o = Reply.obj("lastreducetime", Store.now(), "reduce", 0, "remain", total, "todayreduce", 0);
        o.add("errordata", errors);
        return o;
    }

    private static JsonObject errorPaper(Req q, String field, String value) {
        JsonObject error = q.store.find("fullMarksErrors", field, value);
        if (error == null) throw Reply.fail(Reply.FAIL, "没有错题");
        JsonObject paper = q.store.find("fullMarksQuestions", "QCode", error.get("QCode").getAsString());
        JsonObject o = new JsonObject();
        o.add("QuestionData", paper.get("QuestionData").deepCopy());
        // the groups of the user's saved answer sheet, in paper order (else the paper's own, unanswered)
        JsonObject a = answer(q, ucode(q), paper.get("QCode").getAsString());
        o.add("AnswerInfo", a != null ? a.getAsJsonObject("AnswerInfo").get("GroupList").deepCopy() : groups(paper).deepCopy());
        return o;
    }

    /** A paper's question groups, in order over its sections and slides. */
    private static JsonArray groups(JsonObject paper) {
        JsonArray out = new JsonArray();
        for (JsonElement section : paper.getAsJsonObject("QuestionData").getAsJsonArray("Sections")) {
            for (JsonElement slide : section.getAsJsonObject().getAsJsonArray("Slides")) out.addAll(slide.getAsJsonObject().getAsJsonArray("GroupList"));
        }
        return out;
    }

    /** A list reply: the rows under Data, where the app's BaseInfo reads lists. */
    private static Reply list(java.util.List<JsonObject> rows) {
        return Reply.ok("", rows);
    }

    private static java.util.List<JsonObject> rows(Req q, String section, String f1, String v1, String f2, String v2) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : q.store.list(section)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(f1).getAsString().equals(v1) && (f2 == null || o.get(f2).getAsString().equals(v2))) out.add(o);
        }
        return out;
    }
}
