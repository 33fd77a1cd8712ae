// Backend stand-in server (stubs/server): the "mine" pages: profile saves (/Users/Save*/), book activation (refused: a licence-server stand-in), coupons, rankings and class statistics computed from the saved "answers", the invite and help pages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MineRoutes implements Routes {
    @Override
    public void register(Router r) {
        save(r, "/Users/SaveGender/", "gender", "Gender");
        save(r, "/Users/SaveBirthday/", "birthday", "Birthday");
        save(r, "/Users/SaveSchoolName/", "schoolname", "SchoolName");
        save(r, "/Users/SaveGrade/", "grade", "Grade");
        save(r, "/Users/SaveClass/", "classstr", "ClassStr");
        r.add("/Users/SaveHeadPic/", q -> {
            q.checkParam();
            List<Req.Upload> files = q.files.get("heade");
            if (files == null || files.isEmpty()) return Reply.error(Reply.FAIL, "请选择头像");
            ClassRoutes.info(q).addProperty("HeadPic", q.store.saveUpload(files.get(0)));
            return Reply.ok("保存成功", null);
        });
        // Stands in for the licence server: every activation code is refused.
        r.add("/Book/ActivityBook/", q -> {
            q.checkParam();
            q.user();
            return Reply.error(Reply.FAIL, "激活码无效");
        });
        r.add("/Users/GetUserCoupons/", q -> {
            q.checkParam();
            String ucode = ClassRoutes.s(ClassRoutes.info(q), "UserCode");
            JsonArray rows = new JsonArray();
            for (JsonElement e : q.store.list("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (ucode.equals(ClassRoutes.s(c, "UCode")) && !"1".equals(ClassRoutes.s(c, "IsUsed"))) rows.add(c);
            }
            return Reply.ok(Reply.table(rows));
        });
        // Per student: answers given and best correct rate, ranked within the student's class by answers given.
        r.add("/Answer/PerRankingList/", q -> {
            q.checkParam();
            JsonObject me = student(q);
            String classCode = ClassRoutes.s(me, "ClassCode");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : q.store.list("users")) {
                JsonObject info = e.getAsJsonObject().getAsJsonObject("info");
                if (!classCode.isEmpty() && classCode.equals(ClassRoutes.s(info, "ClassCode")) && !"1".equals(ClassRoutes.s(info, "IsTeacher"))) {
                    List<JsonObject> answers = answers(q.store, ClassRoutes.s(info, "UserCode"), null);
                    rows.add(row(info, String.valueOf(best(answers)), answers.size()));
                }
            }
            rows.sort(Comparator.comparingInt((JsonObject o) -> HomeworkRoutes.num(ClassRoutes.s(o, "AnswerNum"))).reversed());
            List<JsonObject> mine = answers(q.store, ClassRoutes.s(me, "UserCode"), null);
            return Reply.ok(rank(rows, me, String.valueOf(best(mine)), String.valueOf(mine.size())));
        });
        // Per paper: each student's best mark on it, ranked by mark.
        r.add("/Answer/RankingList/", q -> {
            q.checkParam();
            JsonObject me = student(q);
            String paper = q.get("questioncode");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : q.store.list("users")) {
                JsonObject info = e.getAsJsonObject().getAsJsonObject("info");
                List<JsonObject> answers = answers(q.store, ClassRoutes.s(info, "UserCode"), paper);
                double mark = -1;
                for (JsonObject a : answers) mark = Math.max(mark, HomeworkRoutes.dbl(ClassRoutes.s(a, "Mark")));
                if (!answers.isEmpty()) rows.add(row(info, fmt(mark), answers.size()));
            }
            rows.sort(Comparator.comparingDouble((JsonObject o) -> HomeworkRoutes.dbl(ClassRoutes.s(o, "Mark"))).reversed());
            return Reply.ok(rank(rows, me, String.valueOf(best(answers(q.store, ClassRoutes.s(me, "UserCode"), paper))), String.valueOf(rows.size())));
        });
        // A teacher's classes (ClassCode may list several, comma separated), each with the books.
        r.add("/Users/StatData/", q -> {
            q.checkParam();
            JsonArray table = new JsonArray();
            for (String code : ClassRoutes.s(ClassRoutes.info(q), "ClassCode").split(",")) {
                JsonObject c = q.store.find("classes", "ClassCode", code.trim());
                if (c == null) continue;
                JsonArray books = new JsonArray();
                for (JsonElement e : q.store.list("books")) {
                    JsonObject b = e.getAsJsonObject().deepCopy();
                    b.addProperty("ClassCode", ClassRoutes.s(c, "ClassCode"));
                    b.addProperty("ClassStr", ClassRoutes.s(c, "ClassStr"));
                    books.add(b);
                }
                table.add(Reply.obj("ClassCode", ClassRoutes.s(c, "ClassCode"), "ClassStr", ClassRoutes.s(c, "ClassStr"), "Books", books));
            }
            return Reply.ok(Reply.table(table));
        });
        r.add("/Answer/GetStuStatData/", q -> {
            q.checkParam();
            JsonArray rows = new JsonArray();
            for (Map.Entry<JsonObject, JsonObject> e : classAnswers(q).entrySet()) {
                JsonObject a = e.getValue();
                rows.add(Reply.obj("RealName", ClassRoutes.s(e.getKey(), "RealName"), "HeadPic", ClassRoutes.s(e.getKey(), "HeadPic"),
                        "Mark", (int) HomeworkRoutes.dbl(ClassRoutes.s(a, "Mark")), "RightAnswer", ClassRoutes.s(a, "RightAnswer"), "UserAnswer", ClassRoutes.s(a, "UserAnswer")));
            }
            return Reply.ok(rows);
        });
        // Per question of the paper: the share of the class's answers that match the right answer.
        r.add("/Answer/GetQuestionStatData/", q -> {
            q.checkParam();
            List<String[]> right = new ArrayList<>();
            List<String[]> given = new ArrayList<>();
            for (JsonObject a : classAnswers(q).values()) {
                right.add(ClassRoutes.s(a, "RightAnswer").split(","));
                given.add(ClassRoutes.s(a, "UserAnswer").split(","));
            }
            int count = right.isEmpty() ? 0 : right.get(0).length;
            JsonArray rows = new JsonArray();
            for (int i = 0; i < count; i++) {
                int ok = 0;
                for (int k = 0; k < right.size(); k++) {
                    if (i < given.get(k).length && i < right.get(k).length && !right.get(k)[i].isEmpty() && right.get(k)[i].equals(given.get(k)[i])) ok++;
                }
                rows.add(Reply.obj("QuestionText", "第" + (i + 1) + "题", "SortNum", String.valueOf(i + 1), "RightRate", String.valueOf(ok * 100 / right.size())));
            }
            return Reply.ok(Reply.table(rows));
        });
        r.add("/Invite/Index", q -> {
            JsonObject u = q.store.user("UserCode", q.get("ucode"));
            String name = u == null ? "" : ClassRoutes.s(u.getAsJsonObject("info"), "RealName");
            return Reply.html(AgreementRoutes.page("邀请好友", name + "邀请你一起练听力。下载听力百分百，输入邀请人账号即可领取优惠券。"));
        });
        r.add("/About/Help/", q -> Reply.html(AgreementRoutes.page("常见问题",
                "如何加入班级？在“我的-我的班级”输入老师提供的班级码。\n如何查看作业？在“作业”页查看老师布置的作业。")));
    }

    static void save(Router r, String path, String param, String field) {
        r.add(path, q -> {
            q.checkParam();
            JsonObject info = ClassRoutes.info(q);
            if ("Gender".equals(field)) info.addProperty(field, HomeworkRoutes.num(q.get(param)));
            else info.addProperty(field, q.get(param));
            return Reply.ok("保存成功", null);
        });
    }

    /** The student named by `stucode`. */
    static JsonObject student(Req q) {
        JsonObject u = q.store.user("UserCode", q.get("stucode"));
        if (u == null) throw Reply.fail(Reply.NOT_LOGGED_IN, "请先登录");
        return u.getAsJsonObject("info");
    }

    /** A user's answers, all or those to one paper. */
    static List<JsonObject> answers(Store store, String ucode, String paper) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.list("answers")) {
            JsonObject a = e.getAsJsonObject();
            if (ucode.equals(ClassRoutes.s(a, "UCode")) && (paper == null || paper.equals(ClassRoutes.s(a, "QuestionCode")))) list.add(a);
        }
        return list;
    }

    /** Best correct rate of the answers, 0 when none. */
    static int best(List<JsonObject> answers) {
        double best = 0;
        for (JsonObject a : answers) best = Math.max(best, HomeworkRoutes.dbl(ClassRoutes.s(a, "RightRate")));
        return (int) best;
    }

    static JsonObject row(JsonObject info, String mark, int count) {
        return Reply.obj("UserCode", ClassRoutes.s(info, "UserCode"), "RealName", ClassRoutes.s(info, "RealName"),
                "HeadPic", ClassRoutes.s(info, "HeadPic"), "Mark", mark, "AnswerNum", String.valueOf(count));
    }

    /** RankInfo: the student's figures and place (1-based, "" when not ranked) and the ranked rows. */
    static JsonObject rank(List<JsonObject> rows, JsonObject me, String maxRate, String answerNum) {
        String place = "";
        JsonArray list = new JsonArray();
        for (JsonObject o : rows) {
            if (ClassRoutes.s(o, "UserCode").equals(ClassRoutes.s(me, "UserCode"))) place = String.valueOf(list.size() + 1);
            list.add(o);
        }
        return Reply.obj("MaxRate", maxRate, "AnswerNum", answerNum, "SortNum", place, "RankList", list);
    }

    /** The latest answer to `questioncode` of each student of `classcode` (with `answertype` when the answer has one). */
    static Map<JsonObject, JsonObject> classAnswers(Req q) {
        Map<JsonObject, JsonObject> map = new LinkedHashMap<>();
        String type = q.get("answertype");
        for (JsonElement e : q.store.list("users")) {
            JsonObject info = e.getAsJsonObject().getAsJsonObject("info");
            if (!q.get("classcode").equals(ClassRoutes.s(info, "ClassCode")) || "1".equals(ClassRoutes.s(info, "IsTeacher"))) continue;
            for (JsonObject a : answers(q.store, ClassRoutes.s(info, "UserCode"), q.get("questioncode"))) {
                String t = ClassRoutes.s(a, "AnswerType");
                if (type.isEmpty() || t.isEmpty() || type.equals(t)) map.put(info, a);
            }
        }
        return map;
    }

    static String fmt(double d) {
        return d == Math.floor(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}
