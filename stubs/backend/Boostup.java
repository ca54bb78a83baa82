// Part of the backend stand-in (see BackendServer): myBOOST-UP reading - programmes, topics, titles, favourites.
// A topic is open when the user holds that programme's MYBOOSTUP subscription; favourites are kept
// per user and title, and the counts are computed from them.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import static backend.BackendServer.*;

final class Boostup {
    static void register(BackendServer s) {
        s.on("get/all/myboostup/topic", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : s.seed("topics"))
                if (!r.has("service_id") || t.optLong("service_id") == r.l("service_id"))
                    out.put(o("id", t.optLong("id"), "topic", t.optString("topic"),
                            "is_locked", !Payments.holds(s, r.l("user_id"), "MYBOOSTUP", t.optLong("service_id"))));
            return out;
        });
        s.on("get/all/myboostup/titles", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : s.seed("titles")) {
                JSONObject topic = s.seedRow("topics", "id", t.optLong("topic"));
                if (r.has("topic_id") && t.optLong("topic") != r.l("topic_id")) continue;
                if (r.has("service_id") && topic.optLong("service_id") != r.l("service_id")) continue;
                out.put(title(s, t, r.l("user_id")));
            }
            return out;
        });
        s.on("add/favourite/myboostup/titles", r -> {
            JSONObject t = s.seedRow("titles", "id", r.l("title_id"));
            if (s.user(r) == null) return fail("User not found");
            if (t == null) return fail("Title not found");
            if (favourite(s, r.l("user_id"), r.l("title_id")) != null) return fail("Already added to your favourites.");
            s.insert("favourites", "favourite_id", o("user_id", r.l("user_id"), "title_id", r.l("title_id"), "creation_time", now()));
            return ok();
        });
        s.on("get/favourite/myboostup/titles", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject f : s.rows("favourites", "user_id", r.l("user_id"))) {
                JSONObject t = s.seedRow("titles", "id", f.optLong("title_id"));
                out.put(o("id", f.optLong("favourite_id"), "favourite_title", t.optString("title"),
                        "topic", s.seedRow("topics", "id", t.optLong("topic")).optString("topic"), "content", contents(t)));
            }
            return out;
        });
        s.on("delete/favourite/myboostup/titles", r -> {
            JSONObject f = s.row("favourites", r.l("favourite_id"));
            if (f == null || f.optLong("user_id") != r.l("user_id")) return fail("Not in your favourites.");
            s.delete("favourites", f.optLong("favourite_id"));
            return ok();
        });
    }

    /** A user's favourite of a title. */
    static JSONObject favourite(BackendServer s, long user, long titleId) {
        for (JSONObject f : s.rows("favourites", "user_id", user)) if (f.optLong("title_id") == titleId) return f;
        return null;
    }

    static JSONObject title(BackendServer s, JSONObject t, long user) {
        return o("id", t.optLong("id"), "boostup_topic_id", t.optLong("topic"), "title", t.optString("title"),
                "contents", contents(t), "is_favourite", favourite(s, user, t.optLong("id")) != null,
                "favourite_count", s.rows("favourites", "title_id", t.optLong("id")).size());
    }

    /** The rows shown for a title, as the JSON text the app parses (text1/text2 with bold lead-ins). */
    static String contents(JSONObject t) {
        return new JSONArray().put(o("bold_text1", t.optString("title") + ":", "text1", t.optString("text"), "bold_text2", "", "text2", "")).toString();
    }
}
