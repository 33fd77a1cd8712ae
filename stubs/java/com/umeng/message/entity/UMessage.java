// Stand-in for Umeng Push (com.umeng.message, native-only here): one pushed message, read from its JSON
// text. The fields may sit at the top level or inside a "body" object; "extra" is a flat object of strings.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    public String msg_id;
    /** "notification" or "custom" */
    public String display_type;
    public String title;
    public String text;
    public String ticker;
    public String custom;
    /** what a click does: "go_app", "go_activity", "go_url" or "go_custom" */
    public String after_open;
    public String activity;
    public String url;
    public int builder_id;
    public Map<String, String> extra;

    public UMessage(JSONObject json) throws JSONException {
        JSONObject body = json.optJSONObject("body");
        if (body == null) body = json;
        msg_id = json.optString("msg_id", null);
        display_type = json.optString("display_type", "notification");
        title = body.optString("title", null);
        text = body.optString("text", null);
        ticker = body.optString("ticker", title);
        custom = body.optString("custom", null);
        after_open = body.optString("after_open", "go_app");
        activity = body.optString("activity", null);
        url = body.optString("url", null);
        builder_id = body.optInt("builder_id", 0);
        JSONObject ex = json.optJSONObject("extra");
        if (ex != null) {
            extra = new HashMap<>();
            for (Iterator<String> keys = ex.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, ex.getString(key));
            }
        }
    }

    @Override
    public String toString() {
        return "UMessage{msg_id=" + msg_id + ", display_type=" + display_type + ", title=" + title
                + ", text=" + text + ", after_open=" + after_open + ", custom=" + custom + ", extra=" + extra + '}';
    }
}
