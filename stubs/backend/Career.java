// Part of the backend stand-in (see BackendServer): myPURSUIT career tests, test status, academic info and the
// career result, which is derived from the submitted tests (interest tally, personality ranks, ability scores).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.*;

final class Career {
    static void register(BackendServer s) {
        s.on("take/test", r -> {
            JSONObject t = test(s, r.s("testType"));
            if (t == null) return fail("No such test");
            JSONArray qs = t.getJSONArray("questions"), out = new JSONArray();
            for (int i = 0; i < qs.length(); i++) {
                JSONObject q = qs.getJSONObject(i);
                JSONObject text = put(pick(q, "a", "b", "c", "d"), String.valueOf(i + 1), q.optString("q"));
                out.put(o("test_id", t.optLong("test_id"), "id", q.optLong("id"), "questions", text.toString()));
            }
            JSONObject head = put(pick(t, "test_id", "test_type", "time_limit", "instruction"), "no_of_questions", qs.length());
            return o("status", "success", "Test", head.toString(), "Question", out.toString());
        });
        s.on("submit/test/result", r -> {
            JSONObject u = s.user(r);
            if (u == null) return fail("User not found");
            JSONArray items = new JSONArray(r.has("result") ? r.s("result") : r.has("resultJson") ? r.s("resultJson") : "[]");
            if (items.length() == 0) return fail("No answers");
            JSONObject t = s.seedRow("tests", "test_id", items.getJSONObject(0).optLong("test_id"));
            if (t == null) return fail("No such test");
            JSONArray qs = t.getJSONArray("questions");
            JSONObject tally = o("a", 0, "b", 0, "c", 0, "d", 0);
            int score = 0;
            for (int i = 0; i < items.length() && i < qs.length(); i++) {
                JSONObject it = items.getJSONObject(i), q = qs.getJSONObject(i);
                if (it.has("answer_l")) { // personality: a rank 1..4 for each option
                    String[] ranks = {"answer_l", "answer_o", "answer_g", "answer_b"};
                    for (int k = 0; k < 4; k++) put(tally, "abcd".substring(k, k + 1), tally.getInt("abcd".substring(k, k + 1)) + it.optInt(ranks[k], 4));
                    continue;
                }
                String letter = letter(q, it.optString("answer"));
                if (letter.isEmpty()) continue;
                put(tally, letter, tally.getInt(letter) + 1);
                if (letter.equals(q.optString("key"))) score++;
            }
            for (JSONObject old : s.rows("test_results", "user_id", u.optLong("user_id")))
                if (old.optString("test_type").equals(t.getString("test_type"))) s.delete("test_results", old.optLong("id"));
            s.insert("test_results", "id", o("user_id", u.optLong("user_id"), "test_type", t.getString("test_type"), "score", score,
                    "total", qs.length(), "tally", tally, "answers", items, "creation_time", now()));
            return o("status", "success", "score", score, "total", qs.length());
        });
        s.on("get/all/test/status", r -> {
            JSONObject out = o("user_academic_form", s.row("academic_info", r.l("user_id")) != null);
            for (JSONObject t : s.seed("tests")) put(out, t.getString("test_type").toLowerCase(), result(s, r.l("user_id"), t.getString("test_type")) != null);
            return out;
        });
        s.on("create/user/academic/info", r -> {
            JSONObject u = s.user(r);
            if (u == null) return fail("User not found");
            put(s.table("academic_info"), String.valueOf(u.optLong("user_id")), o("user_id", u.optLong("user_id"), "name", r.s("name"),
                    "mGenderString", r.s("mGenderString"), "age", r.s("age"), "standard", r.s("standard"),
                    "marks_in_the_last_academic_year_subject_wise", or(r.s("marks")), "parent_academic_details", or(r.s("parent_academic_details")),
                    "extra_curricular_achievements", or(r.s("achievements")), "creation_time", now()));
            return ok();
        });
        s.on("get/user/academic/info", r -> {
            JSONObject a = s.row("academic_info", r.l("user_id"));
            return a == null ? fail("No academic info saved yet.") : put(new JSONObject(a.toString()), "status", "success");
        });
        s.on("generate/result", r -> {
            long user = r.l("user_id");
            if (s.row("users", user) == null) return fail("User not found");
            List<String> missing = new ArrayList<>();
            for (JSONObject t : s.seed("tests")) if (result(s, user, t.getString("test_type")) == null) missing.add(t.getString("test_type").replace('_', ' '));
            if (!missing.isEmpty()) return fail("Your result will be ready when all tests are done. Still to take: " + String.join(", ", missing) + ".");
            JSONObject interests = result(s, user, "Interests").getJSONObject("tally"), personality = result(s, user, "Personality").getJSONObject("tally");
            String top = "a", trait = "a";
            for (String k : new String[]{"b", "c", "d"}) {
                if (interests.getInt(k) > interests.getInt(top)) top = k;
                if (personality.getInt(k) < personality.getInt(trait)) trait = k;
            }
            StringBuilder abilities = new StringBuilder();
            for (JSONObject t : s.seed("tests")) {
                JSONObject res = result(s, user, t.getString("test_type"));
                if (t.getString("test_type").endsWith("_Ability"))
                    abilities.append(abilities.length() > 0 ? ", " : "").append(t.getString("test_type").replace("_Ability", "")).append(" ").append(res.getInt("score")).append("/").append(res.getInt("total"));
            }
            String text = "Interests: " + s.seed.getJSONObject("interest_areas").getString(top) + ". Personality: " + s.seed.getJSONObject("personality_traits").getString(trait)
                    + ". Abilities: " + abilities + ". Suggested careers: " + s.seed.getJSONObject("careers").getString(top) + ".";
            return o("status", "success", "reason", text);
        });
    }

    static String or(String json) { return json.isEmpty() ? "{}" : json; }

    static JSONObject test(BackendServer s, String type) {
        for (JSONObject t : s.seed("tests")) if (t.optString("test_type").equalsIgnoreCase(type.trim().replace(' ', '_'))) return t;
        return null;
    }

    static JSONObject result(BackendServer s, long user, String type) {
        for (JSONObject x : s.rows("test_results", "user_id", user)) if (x.optString("test_type").equals(type)) return x;
        return null;
    }

    /** The option letter an answer names: the letter itself or the text of one of the options. */
    static String letter(JSONObject q, String answer) {
        answer = answer.trim();
        if (answer.matches("[a-dA-D]")) return answer.toLowerCase();
        for (String k : new String[]{"a", "b", "c", "d"}) if (!answer.isEmpty() && q.optString(k).equalsIgnoreCase(answer)) return k;
        return "";
    }
}
