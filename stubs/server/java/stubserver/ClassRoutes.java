// Backend stand-in server (stubs/server): a student's class (seed "classes"): /ClassCode/GetUserClass/, joining by class code (/Users/JoinClass/, /Users/SaveClassCode/), leaving (/Users/OutOfClass/) and the real name given on joining (/Users/SaveRealName/, /Users/UpdateRealName/).
package stubserver;

import com.google.gson.JsonObject;

public final class ClassRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.add("/ClassCode/GetUserClass/", q -> {
            q.checkParam();
            JsonObject info = info(q);
            JsonObject c = q.store.find("classes", "ClassCode", s(info, "ClassCode"));
            if (c == null) return Reply.ok(Reply.obj("SchoolName", "", "ClassCode", "", "ClassStr", "", "GradeStr", "", "TeacherName", "", "TeacherHead", ""));
            return Reply.ok(Reply.obj("SchoolName", s(c, "SchoolName"), "ClassCode", s(c, "ClassCode"), "ClassStr", s(c, "ClassStr"),
                    "GradeStr", s(c, "GradeStr"), "TeacherName", s(c, "TeacherName"), "TeacherHead", s(c, "TeacherHead")));
        });
        r.add("/Users/JoinClass/", q -> {
            JsonObject c = join(q);
            return Reply.ok("加入成功", Reply.obj("SchoolName", s(c, "SchoolName"), "ClassStr", s(c, "ClassStr"), "GradeStr", s(c, "GradeStr"),
                    "TeacherName", s(c, "TeacherName"), "TeacherHead", s(c, "TeacherHead")));
        });
        r.add("/Users/SaveClassCode/", q -> {
            JsonObject c = join(q);
            return Reply.ok("保存成功", Reply.obj("SchoolName", s(c, "SchoolName"), "GradeStr", s(c, "GradeStr"), "ClassStr", s(c, "ClassStr")));
        });
        r.add("/Users/OutOfClass/", q -> {
            q.checkParam();
            JsonObject info = info(q);
            if (s(info, "ClassCode").isEmpty()) return Reply.error(Reply.FAIL, "你还没有加入班级");
            for (String k : new String[]{"ClassCode", "ClassStr"}) info.addProperty(k, "");
            return Reply.ok("已退出班级", null);
        });
        r.add("/Users/SaveRealName/", ClassRoutes::realName);
        r.add("/Users/UpdateRealName/", ClassRoutes::realName);
    }

    static Reply realName(Req q) {
        q.checkParam();
        String name = q.get("realname").trim();
        if (name.isEmpty()) return Reply.error(Reply.FAIL, "请输入姓名");
        info(q).addProperty("RealName", name);
        return Reply.ok("保存成功", null);
    }

    /** Puts the user into the class of `classcode` (school, grade and class copied to the user). */
    static JsonObject join(Req q) {
        q.checkParam();
        JsonObject c = q.store.find("classes", "ClassCode", q.get("classcode").trim());
        if (c == null) throw Reply.fail(Reply.FAIL, "班级码不存在，请核对后重新输入");
        JsonObject info = info(q);
        info.addProperty("ClassCode", s(c, "ClassCode"));
        info.addProperty("ClassStr", s(c, "ClassStr"));
        info.addProperty("SchoolCode", s(c, "SchoolCode"));
        info.addProperty("SchoolName", s(c, "SchoolName"));
        info.addProperty("Grade", s(c, "GradeStr"));
        return c;
    }

    static JsonObject info(Req q) {
        return q.user().getAsJsonObject("info");
    }

    static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
