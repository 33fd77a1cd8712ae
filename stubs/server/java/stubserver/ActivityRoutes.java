// Backend stand-in server (stubs/server): the listening game /Activity/* (activity state, player info, stages and their questions, scored answers, results, ranks, messages, share records).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seed sections: gameActivities (ActivityCode, StartTime, EndTime, PassMark), gameStages (StageNum, Topics: the
 * questions with RightAnswer, the same for every grade), gameResults (one row per user, activity, grade and stage:
 * the best attempt), gameComments, gameShares. Stage status: -1 locked, 0 open, 1 tried and failed, 2 passed.
 */
public final class ActivityRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.add("/Activity/GetActivityInfo/", q -> {
            JsonObject a = activity(q);
            long now = System.currentTimeMillis(), start = time(a, "StartTime"), end = time(a, "EndTime");
            String status, msg;
            long days;
            if (now < start) {
                status = "0";
                days = (start - now) / 86_400_000L + 1;
                msg = "活动将于" + a.get("StartTime").getAsString() + "开始";
            } else if (now > end) {
                status = "-1";
                days = 0;
                msg = "活动已结束";
            } else {
                status = "1";
                days = (end - now) / 86_400_000L + 1;
                msg = "距活动结束还有" + days + "天";
            }
            return Reply.ok(Reply.obj("OpenStatus", status, "Message", msg, "Days", String.valueOf(days),
                    "ActivityCode", a.get("ActivityCode").getAsString()));
        });
        r.add("/Activity/SaveUserInfo/", q -> {
            activity(q);
            JsonObject info = q.user().getAsJsonObject("info");
            if (q.get("realname").trim().isEmpty() || q.get("schoolName").trim().isEmpty()) {
                return Reply.error(Reply.FAIL, "姓名和学校不能为空");
            }
            info.addProperty("RealName", q.get("realname").trim());
            info.addProperty("Gender", "1".equals(q.get("gender")) ? 1 : 0);
            info.addProperty("SchoolName", q.get("schoolName").trim());
            info.addProperty("Grade", q.get("grade"));
            return Reply.ok("保存成功", info);
        });
        r.add("/Activity/GetUserPassInfo/", q -> {
            JsonObject a = activity(q);
            String user = user(q);
            JsonArray rows = new JsonArray();
            for (JsonElement e : q.store.list("gameStages")) {
                int n = e.getAsJsonObject().get("StageNum").getAsInt();
                JsonObject res = result(q, a, user, q.get("grade"), n);
                JsonObject row = Reply.obj("StageNum", n, "Status", status(q, a, user, q.get("grade"), n),
                        "Mark", res == null ? 0 : res.get("Mark").getAsInt(), "Level", res == null ? 0 : res.get("Level").getAsInt(),
                        "StageTime", res == null ? 0 : res.get("StageTime").getAsLong(),
                        "AnswerInfo", res == null ? "" : encode(res.get("AnswerInfo").getAsString()));
                rows.add(row);
            }
            return Reply.ok(rows);
        });
        r.add("/Activity/GetStageInfo/", q -> {
            openStage(q);
            return Reply.ok(null);
        });
        r.add("/Activity/GetQuestionData/", q -> {
            JsonArray topics = openStage(q).getAsJsonArray("Topics").deepCopy();
            for (JsonElement t : topics) {
                for (JsonElement qu : t.getAsJsonObject().getAsJsonArray("QuestionList")) qu.getAsJsonObject().addProperty("UserAnswer", "");
            }
            return Reply.ok(topics);
        });
        r.add("/Activity/SaveAnswer/", q -> {
            JsonObject stage = openStage(q);
            JsonObject a = activity(q);
            Map<String, String> right = new LinkedHashMap<>();
            for (JsonElement t : stage.getAsJsonArray("Topics")) {
                for (JsonElement qu : t.getAsJsonObject().getAsJsonArray("QuestionList")) {
                    right.put(qu.getAsJsonObject().get("QuestionCode").getAsString(), qu.getAsJsonObject().get("RightAnswer").getAsString().trim());
                }
            }
            String answers = q.json("answerinfo");
            int correct = 0;
            for (JsonElement t : com.google.gson.JsonParser.parseString(answers).getAsJsonArray()) {
                for (JsonElement qu : t.getAsJsonObject().getAsJsonArray("QuestionList")) {
                    JsonObject o = qu.getAsJsonObject();
                    String given = o.has("UserAnswer") && !o.get("UserAnswer").isJsonNull() ? o.get("UserAnswer").getAsString().trim() : "";
                    if (!given.isEmpty() && given.equals(right.remove(o.get("QuestionCode").getAsString()))) correct++;
                }
            }
            int total = 0;
            for (JsonElement t : stage.getAsJsonArray("Topics")) total += t.getAsJsonObject().getAsJsonArray("QuestionList").size();
            int mark = Math.round(100f * correct / total);
            int level = mark >= 90 ? 3 : mark >= 75 ? 2 : mark >= 60 ? 1 : 0;
            boolean passed = mark >= a.get("PassMark").getAsInt();
            long time = parseLong(q.get("stagetime"));
            String user = user(q);
            JsonObject old = result(q, a, user, q.get("grade"), stage.get("StageNum").getAsInt());
            JsonObject row = Reply.obj("UserCode", user, "ActivityCode", a.get("ActivityCode").getAsString(), "Grade", q.get("grade"),
                    "StageNum", stage.get("StageNum").getAsInt(), "Mark", mark, "Level", level,
                    "Passed", passed || old != null && old.get("Passed").getAsBoolean(), "StageTime", time, "AnswerInfo", answers);
            if (old == null) {
                q.store.list("gameResults").add(row);
            } else if (mark > old.get("Mark").getAsInt() || mark == old.get("Mark").getAsInt() && time < old.get("StageTime").getAsLong()) {
                for (String k : row.keySet()) old.add(k, row.get(k));
            } else if (passed) {
                old.addProperty("Passed", true);
            }
            return Reply.ok("提交成功", Reply.obj("Mark", String.valueOf(mark), "Level", String.valueOf(level), "IsPassed", passed));
        });
        r.add("/Activity/GetUserResult/", q -> {
            JsonObject a = activity(q);
            JsonObject info = q.user().getAsJsonObject("info");
            long[] sum = total(q, a, info.get("UserCode").getAsString(), q.get("grade"));
            return Reply.ok(Reply.obj("RealName", info.get("RealName").getAsString(), "HeadPic", info.get("HeadPic").getAsString(),
                    "StageMark", String.valueOf(sum[0]), "StageTime", String.valueOf(sum[1])));
        });
        r.add("/Activity/GetRankData/", q -> {
            JsonObject a = activity(q);
            String me = user(q);
            List<String> players = new ArrayList<>();
            for (JsonElement e : q.store.list("gameResults")) {
                JsonObject o = e.getAsJsonObject();
                String u = o.get("UserCode").getAsString();
                if (same(o, "ActivityCode", a) && o.get("Grade").getAsString().equals(q.get("grade")) && !players.contains(u)) players.add(u);
            }
            players.sort(Comparator.<String>comparingLong(u -> -total(q, a, u, q.get("grade"))[0]).thenComparingLong(u -> total(q, a, u, q.get("grade"))[1]));
            JsonArray rank = new JsonArray();
            for (int i = 0; i < players.size(); i++) rank.add(rankRow(q, a, players.get(i), i + 1));
            JsonObject mine = rankRow(q, a, me, players.indexOf(me) + 1);
            mine.addProperty("IsAnswered", String.valueOf(players.contains(me)));
            return Reply.ok(Reply.obj("UserData", mine, "RankData", rank));
        });
        r.add("/Activity/SaveComment/", q -> {
            JsonObject a = activity(q);
            String user = user(q);
            String text = q.get("comment").trim();
            if (text.isEmpty()) return Reply.error(Reply.FAIL, "内容不能为空");
            int id = 0;
            for (JsonElement e : q.store.list("gameComments")) id = Math.max(id, e.getAsJsonObject().get("ID").getAsInt());
            q.store.list("gameComments").add(Reply.obj("ID", String.valueOf(id + 1), "ActivityCode", a.get("ActivityCode").getAsString(),
                    "UserCode", user, "Comment", text, "AddTime", Store.now()));
            return Reply.ok("发布成功", null);
        });
        r.add("/Activity/GetTopComment/", q -> comments(q, Integer.MAX_VALUE, 5));
        r.add("/Activity/GetActivityComment/", q -> comments(q, Integer.MAX_VALUE, pageSize(q)));
        r.add("/Activity/GetOldActivityComment/", q -> comments(q, (int) parseLong(q.get("lastid")), pageSize(q)));
        r.add("/Activity/ShareBack/", q -> {
            JsonObject a = activity(q);
            q.store.list("gameShares").add(Reply.obj("UserCode", user(q), "ActivityCode", a.get("ActivityCode").getAsString(),
                    "SharePage", q.get("sharepage"), "ShareTo", q.get("shareto"), "ShareInfo", q.get("shareinfo"), "AddTime", Store.now()));
            return Reply.ok("分享成功", null);
        });
    }

    /** Checks param and login, then the activity by activitycode/activityCode, in any case (the first one when none is sent). */
    static JsonObject activity(Req q) {
        q.checkParam();
        q.user();
        String code = q.get("activitycode", q.get("activityCode"));
        JsonArray all = q.store.list("gameActivities");
        if (code.isEmpty() || "null".equals(code)) return all.get(0).getAsJsonObject();
        JsonObject a = null;
        for (JsonElement e : all) if (e.getAsJsonObject().get("ActivityCode").getAsString().equalsIgnoreCase(code)) a = e.getAsJsonObject();
        if (a == null) throw Reply.fail(Reply.FAIL, "活动不存在");
        return a;
    }

    static String user(Req q) {
        return q.user().getAsJsonObject("info").get("UserCode").getAsString();
    }

    /** The stage asked for by grade and stage, when the activity runs and the stage is not locked. */
    static JsonObject openStage(Req q) {
        JsonObject a = activity(q);
        long now = System.currentTimeMillis();
        if (now < time(a, "StartTime") || now > time(a, "EndTime")) throw Reply.fail(Reply.FAIL, "活动未开放");
        String grade = q.get("grade");
        if (!grade.matches("[123]")) throw Reply.fail(Reply.FAIL, "请选择年级");
        int n = (int) parseLong(q.get("stage"));
        JsonObject stage = q.store.find("gameStages", "StageNum", String.valueOf(n));
        if (stage == null) throw Reply.fail(Reply.FAIL, "关卡不存在");
        if (status(q, a, user(q), grade, n) < 0) throw Reply.fail("10002", "请先通过第" + (n - 1) + "关");
        return stage;
    }

    static int status(Req q, JsonObject a, String user, String grade, int n) {
        JsonObject res = result(q, a, user, grade, n);
        if (res != null) return res.get("Passed").getAsBoolean() ? 2 : 1;
        JsonObject prev = result(q, a, user, grade, n - 1);
        return n == 1 || prev != null && prev.get("Passed").getAsBoolean() ? 0 : -1;
    }

    static JsonObject result(Req q, JsonObject a, String user, String grade, int n) {
        for (JsonElement e : q.store.list("gameResults")) {
            JsonObject o = e.getAsJsonObject();
            if (same(o, "ActivityCode", a) && o.get("UserCode").getAsString().equals(user)
                    && o.get("Grade").getAsString().equals(grade) && o.get("StageNum").getAsInt() == n) return o;
        }
        return null;
    }

    /** {sum of marks, sum of stage times in ms} over a user's stages of one grade. */
    static long[] total(Req q, JsonObject a, String user, String grade) {
        long[] sum = new long[2];
        for (JsonElement e : q.store.list("gameStages")) {
            JsonObject res = result(q, a, user, grade, e.getAsJsonObject().get("StageNum").getAsInt());
            if (res != null) {
                sum[0] += res.get("Mark").getAsLong();
                sum[1] += res.get("StageTime").getAsLong();
            }
        }
        return sum;
    }

    static JsonObject rankRow(Req q, JsonObject a, String user, int sortNum) {
        JsonObject info = q.store.user("UserCode", user).getAsJsonObject("info");
        long[] sum = total(q, a, user, q.get("grade"));
        return Reply.obj("SortNum", String.valueOf(sortNum), "UserCode", user, "SchoolName", info.get("SchoolName").getAsString(),
                "RealName", info.get("RealName").getAsString(), "HeadPic", info.get("HeadPic").getAsString(),
                "StageMark", String.valueOf(sum[0]), "StageTime", String.valueOf(sum[1]));
    }

    /** Messages with an ID below beforeId, newest first, at most count, with the writer's name, school and picture. */
    static Reply comments(Req q, int beforeId, int count) {
        JsonObject a = activity(q);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : q.store.list("gameComments")) {
            JsonObject o = e.getAsJsonObject();
            if (same(o, "ActivityCode", a) && o.get("ID").getAsInt() < beforeId) rows.add(o);
        }
        rows.sort(Comparator.comparingInt(o -> -o.get("ID").getAsInt()));
        JsonArray table = new JsonArray();
        for (JsonObject o : rows.subList(0, Math.min(count, rows.size()))) {
            JsonObject info = q.store.user("UserCode", o.get("UserCode").getAsString()).getAsJsonObject("info");
            table.add(Reply.obj("ID", o.get("ID").getAsString(), "Comment", o.get("Comment").getAsString(), "HeadPic", info.get("HeadPic").getAsString(),
                    "RealName", info.get("RealName").getAsString(), "SchoolName", info.get("SchoolName").getAsString(), "AddTime", o.get("AddTime").getAsString()));
        }
        return Reply.ok(Reply.table(table));
    }

    static boolean same(JsonObject row, String field, JsonObject activity) {
        return row.get(field).getAsString().equals(activity.get("ActivityCode").getAsString());
    }

    static int pageSize(Req q) {
        return Integer.parseInt(q.store.config("pageSize", "10"));
    }

    static long time(JsonObject a, String field) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(a.get(field).getAsString());
            return d.getTime();
        } catch (Exception e) {
            throw new IllegalStateException("bad " + field + " in gameActivities", e);
        }
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw Reply.fail(Reply.FAIL, "参数错误");
        }
    }

    /** AnswerInfo goes out URL-encoded; the app decodes it (TextFormatUtils.decodeUrl). */
    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
