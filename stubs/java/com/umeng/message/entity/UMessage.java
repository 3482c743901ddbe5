/*
 * Stand-in for the Umeng push SDK (com.umeng.umsdk:push), which cannot run here (see
 * com.umeng.message.PushAgent).
 * A push message, read from its JSON: {"msg_id", "display_type" ("notification" or "custom"),
 * "body": {"title", "text", "ticker", "after_open" ("go_app", "go_activity", "go_custom"),
 * "activity"}, "extra": {key: value}}.
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

    public String msg_id;
    public String display_type;
    public String title;
    public String text;
    public String ticker;
    public String after_open;
    public String activity;
    /** Never null: a message without extras has an empty map. */
    public Map<String, String> extra = new HashMap<String, String>();

    private final JSONObject raw;

    public UMessage(JSONObject json) throws JSONException {
        raw = json;
        msg_id = json.optString("msg_id", null);
        display_type = json.optString("display_type", null);
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title", null);
        text = body.optString("text", null);
        ticker = body.optString("ticker", null);
        after_open = body.optString("after_open", null);
        activity = body.optString("activity", null);
        JSONObject extraJson = json.optJSONObject("extra");
        if (extraJson != null) {
            Iterator<String> keys = extraJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, extraJson.getString(key));
            }
        }
    }

    public JSONObject getRaw() {
        return raw;
    }

    @Override
    public String toString() {
        return raw.toString();
    }
}
