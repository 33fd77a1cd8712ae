// Backend stand-in server (stubs/server): special listening /ListenSpecial/*: categories, items, units (with the user's saved answer), questions, save and reset of a unit's answer.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

public final class ListenSpecialRoutes implements Routes {
    @Override
    public void register(Router r) {
        r.add("/ListenSpecial/GetSpecialCate/", q -> {
            q.checkParam();
            return Reply.ok(Reply.table(q.store.list("specialCates")));
        });
        // Items of a category, with how many of their units this user has answered.
        r.add("/ListenSpecial/GetSpecialItem/", q -> {
            q.checkParam();
            JsonArray rows = new JsonArray();
            for (JsonObject item : rows(q, "specialItems", "CateID", q.get("cateid"))) {
                int units = 0, answered = 0;
                for (JsonObject u : rows(q, "specialUnits", "ItemID", item.get("ItemID").getAsString())) {
                    units++;
                    if (answer(q, u.get("UnitCode").getAsString()) != null) answered++;
                }
                JsonObject o = item.deepCopy();
                o.addProperty("UnitCount", String.valueOf(units));
                o.addProperty("AnsweredCount", String.valueOf(answered));
                rows.add(o);
            }
            return Reply.ok(Reply.table(rows));
        });
        // Units of an item; a saved answer fills IsAnswered, RightRate (else "0": the list formats it as a number), AnswerCode, AnswerInfo (URL-encoded JSON as sent) and AnswerDate.
        r.add("/ListenSpecial/GetSpecialUnit/", q -> {
            q.checkParam();
            JsonArray rows = new JsonArray();
            for (JsonObject unit : rows(q, "specialUnits", "ItemID", q.get("itemid"))) {
                JsonObject o = unit.deepCopy();
                JsonObject a = answer(q, unit.get("UnitCode").getAsString());
                o.addProperty("IsAnswered", a != null ? "true" : "false");
                for (String k : new String[] {"RightRate", "AnswerCode", "AnswerInfo", "AnswerDate"}) {
                    o.addProperty(k, a != null ? a.get(k).getAsString() : k.equals("RightRate") ? "0" : "");
                }
                rows.add(o);
            }
            return Reply.ok(Reply.table(rows));
        });
        r.add("/ListenSpecial/GetSpecialQuestion/", q -> {
            q.checkParam();
            JsonObject question = q.store.find("specialQuestions", "UnitCode", q.get("unitcode"));
            return question == null ? Reply.error(Reply.FAIL, "没有找到试题") : Reply.ok(question);
        });
        r.add("/ListenSpecial/SaveAnswer/", q -> {
            q.checkParam();
            String ucode = q.user().getAsJsonObject("info").get("UserCode").getAsString();
            String unitCode = q.get("unitcode");
            if (q.store.find("specialUnits", "UnitCode", unitCode) == null) return Reply.error(Reply.FAIL, "单元不存在");
            JsonObject a = answer(q, unitCode);
            if (a == null) {
                a = Reply.obj("UCode", ucode, "UnitCode", unitCode, "AnswerCode", q.store.nextCode("SA"));
                q.store.list("specialAnswers").add(a);
            }
            a.addProperty("RightRate", q.get("rightrate"));
            a.addProperty("AnswerInfo", q.get("answerdata"));
            a.addProperty("AnswerDate", Store.now());
            return Reply.ok("提交成功", null);
        });
        r.add("/ListenSpecial/ResetAnswerQuestion/", q -> {
            q.checkParam();
            q.user();
            JsonObject a = answer(q, q.get("unitcode"));
            if (a != null) q.store.list("specialAnswers").remove(a);
            return Reply.ok("重置成功", null);
        });
    }

    private static Iterable<JsonObject> rows(Req q, String section, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : q.store.list(section)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(field).getAsString().equals(value)) out.add(o);
        }
        return out;
    }

    /** The saved answer of the requesting user (ucode) for a unit, or null. */
    private static JsonObject answer(Req q, String unitCode) {
        for (JsonObject a : rows(q, "specialAnswers", "UnitCode", unitCode)) {
            if (a.get("UCode").getAsString().equals(q.get("ucode"))) return a;
        }
        return null;
    }
}
