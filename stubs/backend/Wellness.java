// Part of the backend stand-in (see BackendServer): habit tracker, personal health info and its graphs,
// daily motivation, mindfulness music and the mental-health assessment. Averages, BMI, ratios, graph points
// and assessment scores are computed from what was stored.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static backend.BackendServer.*;

final class Wellness {
    static final String[] INFO = {"weight", "height", "waist", "hip", "random_sugar_level", "pulse", "systolic", "diastolic"};

    static void register(BackendServer s) {
        s.on("get/all/ActivityList", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : s.seed("activities")) out.put(put(put(new JSONObject(a.toString()), "icon", own(s, a.optString("icon"))), "rating_value", a.optJSONObject("rating_value").toString()));
            return o("status", "success", "data", out);
        });
        s.on("add/update/user/activity", r -> {
            JSONObject u = s.user(r);
            if (u == null) return fail("User not found");
            if (r.s("activity").trim().isEmpty()) return fail("Please enter an activity.");
            JSONObject a = r.has("id") ? s.row("user_activities", r.l("id")) : null;
            if (a != null && a.optLong("user_id") != u.optLong("user_id")) a = null;
            for (JSONObject x : s.rows("user_activities", "user_id", u.optLong("user_id")))
                if (x != a && x.optString("activity").equalsIgnoreCase(r.s("activity").trim())) return fail("This activity is already in your list.");
            if (a == null) a = s.insert("user_activities", "id", o("user_id", u.optLong("user_id"), "creation_time", now()));
            for (String k : new String[]{"icon", "parameter", "rating_value"}) put(a, k, r.s(k));
            put(a, "activity", r.s("activity").trim());
            put(a, "notifyMe", r.b("notifyMe"));
            put(a, "timeOfDay", r.l("timeOfDay"));
            put(a, "is_user_activity", r.b("is_user_activity"));
            put(a, "is_predefined", r.b("is_predefined"));
            return put(ok(), "data", a);
        });
        s.on("delete/user/activity", r -> {
            JSONObject a = s.row("user_activities", r.l("activity_id"));
            if (a == null || (r.has("user_id") && a.optLong("user_id") != r.l("user_id"))) return fail("Activity not found");
            s.delete("user_activities", r.l("activity_id"));
            return ok();
        });
        s.on("update/activity/rating", r -> {
            JSONObject u = s.user(r);
            if (u == null) return fail("User not found");
            long today = dayStart(now());
            for (String k : r.p.keySet()) {
                JSONObject a = k.matches("\\d+") ? s.row("user_activities", Long.parseLong(k)) : null;
                if (a == null || a.optLong("user_id") != u.optLong("user_id")) continue;
                JSONObject rating = null;
                for (JSONObject x : s.rows("activity_ratings", "activity_id", a.optLong("id"))) if (x.optLong("day") == today) rating = x;
                if (rating == null) rating = s.insert("activity_ratings", "id", o("activity_id", a.optLong("id"), "user_id", u.optLong("user_id"), "day", today));
                put(rating, "rating", Math.max(0, Math.min(4, r.i(k))));
            }
            return ok();
        });
        s.on("get/user/activity/rating", r -> {
            long end = dayStart((r.l("unixTime") > 0 ? r.l("unixTime") : now()) - 1); // the 7 days before unixTime
            JSONArray days = new JSONArray();
            for (long d = end - 6 * DAY; d <= end; d += DAY) {
                JSONArray acts = new JSONArray();
                int sum = 0;
                for (JSONObject a : s.rows("user_activities", "user_id", r.l("user_id"))) {
                    if (a.optLong("creation_time") >= d + DAY) continue;
                    int rating = 0;
                    for (JSONObject x : s.rows("activity_ratings", "activity_id", a.optLong("id"))) if (x.optLong("day") == d) rating = x.optInt("rating");
                    sum += rating;
                    acts.put(put(put(new JSONObject(a.toString()), "rating", rating), "creation_time", Math.max(d, a.optLong("creation_time")))); // the day's entry
                }
                days.put(o("weekDay", fmt("EEEE", d), "currnetTime", d, "avg_rating", acts.length() == 0 ? 0 : Math.round(sum * 25f / acts.length()), "userActivity", acts));
            }
            return days;
        });
        s.on("add/update/personalInfo", r -> {
            JSONObject u = s.user(r);
            if (u == null) return fail("User not found");
            JSONObject rec = o("user_id", u.optLong("user_id"), "creation_time", s.tick(), "gender", r.s("gender"));
            for (String k : INFO) put(rec, k, r.d(k));
            if (r.s("blood_pressure").startsWith("{")) {
                JSONObject bp = new JSONObject(r.s("blood_pressure"));
                put(rec, "systolic", bp.optDouble("Systolic", 0));
                put(rec, "diastolic", bp.optDouble("Diastolic", 0));
            }
            for (String k : INFO) if (rec.optDouble(k) < 0) return fail("Values can't be negative.");
            s.insert("personal_info", "id", rec);
            return ok();
        });
        s.on("get/user/personalInfo", r -> {
            List<JSONObject> recs = s.rows("personal_info", "user_id", r.l("user_id"));
            return recs.isEmpty() ? fail("No personal info saved yet.") : o("status", "success", "data", merged(recs, Long.MAX_VALUE).toString());
        });
        s.on("get/weekly/monthly/quarterly/personalInfo/graph", r -> {
            String plan = r.s("plan_type").toUpperCase();
            int buckets = plan.equals("QUARTERLY") ? 3 : plan.equals("MONTHLY") ? 4 : 7;
            long size = plan.equals("QUARTERLY") ? 30 * DAY : plan.equals("MONTHLY") ? 7 * DAY : DAY;
            long end = dayStart(r.l("unixTime") > 0 ? r.l("unixTime") : now()) + DAY;
            List<JSONObject> recs = s.rows("personal_info", "user_id", r.l("user_id"));
            JSONArray out = new JSONArray();
            for (int b = buckets - 1; b >= 0; b--) {
                long to = end - b * size, from = to - size;
                boolean any = false;
                for (JSONObject x : recs) any |= x.optLong("creation_time") >= from && x.optLong("creation_time") < to;
                if (any) out.put(put(put(merged(recs, to), "day", fmt("EEEE", to - DAY)), "date", fmt("dd-MM-yyyy", to - DAY)));
            }
            return out;
        });
        s.on("get/daily/motivation", r -> {
            JSONArray pics = s.seed.getJSONArray("motivation");
            if (!r.has("record")) {
                int i = (int) Math.floorMod(now() / DAY, (long) pics.length());
                return o("status", "success", "data", o("id", i + 1, "pic_url", new JSONArray().put(o("pic", own(s, pics.getString(i)))).toString()));
            }
            int start = Math.max(0, r.i("start")), n = Math.max(1, r.i("record"));
            if (start >= pics.length()) return put(fail("No more images."), "max_result", pics.length());
            JSONArray data = new JSONArray();
            for (int i = start; i < Math.min(pics.length(), start + n); i++)
                data.put(o("id", i + 1, "pic_url", new JSONArray().put(o("pic", own(s, pics.getString(i)))).toString()));
            return o("status", "success", "max_result", pics.length(), "data", data);
        });
        s.on("get/mindfull/music", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject m : s.seed("music")) { // locked tracks open with a MYBOOSTUP subscription bought for music (service 0)
                JSONObject v = put(new JSONObject(m.toString()), "is_locked", m.optBoolean("is_locked") && !Payments.holds(s, r.l("user_id"), "MYBOOSTUP", 0));
                out.put(r.has("user_id") ? put(v, "user_id", r.l("user_id")) : v);
            }
            return out;
        });
        s.on("user/assessment/test", r -> {
            JSONObject u = s.user(r);
            if (u == null) return fail("User not found");
            JSONArray answers = r.s("assessment").startsWith("{") ? new JSONObject(r.s("assessment")).optJSONArray("assessment") : null;
            List<JSONObject> qs = s.seed("assessment_questions");
            if (answers == null || answers.length() < qs.size()) return fail("Please answer all the questions.");
            JSONObject score = o("depression", 0, "anxiety", 0, "stress", 0);
            JSONArray options = s.seed.getJSONArray("assessment_options");
            for (int i = 0; i < answers.length(); i++) {
                JSONObject a = answers.getJSONObject(i);
                JSONObject q = s.seedRow("assessment_questions", "n", a.optLong("serial_number"));
                int v = -1;
                String text = a.optString("answer").trim();
                if (text.matches("[0-3]")) v = Integer.parseInt(text);
                for (int k = 0; k < options.length(); k++) if (options.getString(k).equalsIgnoreCase(text)) v = k;
                if (q == null || v < 0) return fail("Please answer all the questions.");
                put(score, q.getString("scale"), score.getInt(q.getString("scale")) + 2 * v);
            }
            JSONObject result = new JSONObject();
            for (String scale : new String[]{"depression", "anxiety", "stress"}) {
                int v = score.getInt(scale);
                String level = "";
                JSONArray bands = s.seed.getJSONObject("severity").getJSONArray(scale);
                for (int k = 0; k < bands.length(); k++) if (v >= bands.getJSONArray(k).getInt(0)) level = bands.getJSONArray(k).getString(1);
                put(put(put(result, scale + "Score", level), scale + "Level", v), scale + "Outof", 42);
            }
            s.insert("assessments", "id", put(new JSONObject(result.toString()), "user_id", u.optLong("user_id")));
            return result;
        });
    }

    /** The health values as of a time: latest non-zero value of each field, gender, BMI and waist-hip ratio. */
    static JSONObject merged(List<JSONObject> recs, long before) {
        JSONObject m = o("creation_time", 0L, "gender", "");
        for (String k : INFO) put(m, k, 0.0);
        for (JSONObject x : recs) {
            if (x.optLong("creation_time") >= before) continue;
            put(m, "creation_time", x.optLong("creation_time"));
            if (!x.optString("gender").isEmpty()) put(m, "gender", x.optString("gender"));
            for (String k : INFO) if (x.optDouble(k) > 0) put(m, k, x.optDouble(k));
        }
        double w = m.optDouble("weight"), h = m.optDouble("height") / 100, waist = m.optDouble("waist"), hip = m.optDouble("hip");
        put(m, "bmi_index", h > 0 ? Math.round(w / (h * h) * 100) / 100.0 : 0.0);
        put(m, "waist_hip_ratio", hip > 0 ? Math.round(waist / hip * 100) / 100.0 : 0.0);
        for (String k : new String[]{"height", "waist", "hip"}) put(m, k, (int) m.optDouble(k));
        put(m, "blood_pressure", o("Systolic", (int) m.optDouble("systolic"), "Diastolic", (int) m.optDouble("diastolic")).toString());
        m.remove("systolic");
        m.remove("diastolic");
        return m;
    }

    /** A file's address on this server (the seed names files under the app's placeholder hosts). */
    static String own(BackendServer s, String url) { return url.replaceFirst("^https?://[^/]*\\.example(:\\d+)?", s.url()); }

    static String fmt(String pattern, long t) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }
}
