// Part of the backend stand-in (see BackendServer): the expert plan of a user - goals, tasks, meals, events.
// Progress, days left and performance labels are computed from the stored values and ratings.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static backend.BackendServer.*;

final class Plans {
    static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    static void register(BackendServer s) {
        crud(s, "goal", "goals", "goal_id");
        crud(s, "task", "tasks", "task_id");
        crud(s, "meal", "meals", "meal_id");
        crud(s, "event", "events", "event_id");
        s.on("update/goal/value", r -> {
            JSONObject g = s.row("goals", r.l("goal_id"));
            if (g == null) return fail("Goal not found");
            put(g, "current_value", r.i("current_value"));
            return put(ok(), "data", goal(g));
        });
        s.on("goal/archived", r -> {
            JSONObject g = s.row("goals", r.l("goal_id"));
            if (g == null) return fail("Goal not found");
            put(g, "is_archived", !r.s("archive").equals("false"));
            return ok();
        });
        s.on("get/goals/expert", r -> goals(s, r.l("user_id"), r.l("expert_id"), r.b("is_archived")));
        s.on("get/goals/expert/history", r -> goals(s, r.l("user_id"), r.l("expert_id"), true));
        s.on("get/tasks/expert", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : mine(s, "tasks", r)) out.put(rated(s, t, "task_id", "task_ratings"));
            return out;
        });
        s.on("create/task/rating", r -> rate(s, "tasks", "task_ratings", "task_id", r));
        s.on("update/meal/rating", r -> rate(s, "meals", "meal_ratings", "meal_id", r));
        s.on("get/meals/expert", r -> {
            JSONArray out = new JSONArray();
            String instruction = "";
            for (JSONObject m : mine(s, "meals", r)) {
                out.put(rated(s, m, "meal_id", "meal_ratings"));
                if (!m.optString("instructions").isEmpty()) instruction = m.optString("instructions");
            }
            JSONObject j = o("meals", out.toString());
            return instruction.isEmpty() ? j : put(j, "instruction", instruction);
        });
        s.on("get/events/expert", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject e : mine(s, "events", r)) {
                JSONObject v = new JSONObject(e.toString());
                put(v, "performance_this_week", descriptions(s, e.optLong("event_id"), false).size());
                out.put(put(v, "performance_overall", descriptions(s, e.optLong("event_id"), true).size()));
            }
            return out;
        });
        s.on("update/event/description", r -> {
            if (s.row("events", r.l("event_id")) == null) return fail("Event not found");
            if (r.s("description").trim().isEmpty()) return fail("Description is empty");
            return put(ok(), "data", s.insert("event_descriptions", "id", o("event_id", r.l("event_id"), "description", r.s("description").trim(), "creation_time", s.tick())));
        });
        s.on("get/event/description", r -> {
            List<JSONObject> out = descriptions(s, r.l("event_id"), r.b("flag"));
            Collections.reverse(out);
            return arr(out);
        });
    }

    /** create/X, update/X and X/delete for one kind of plan item; the stored item keeps every field sent. */
    static void crud(BackendServer s, String kind, String table, String idKey) {
        s.on("create/" + kind, r -> {
            if (s.user(r) == null) return fail("User not found");
            if (r.s("heading").trim().isEmpty()) return fail("Please enter a name.");
            JSONObject row = fields(r, kind);
            put(row, "creation_time", now());
            if (kind.equals("goal")) put(row, "is_archived", false);
            return put(ok(), "data", s.insert(table, idKey, row));
        });
        s.on("update/" + kind, r -> {
            JSONObject row = s.row(table, r.l(idKey));
            if (row == null || row.optLong("user_id") != r.l("user_id")) return fail("Not found");
            if (r.s("heading").trim().isEmpty()) return fail("Please enter a name.");
            JSONObject f = fields(r, kind);
            // only the fields sent change; a goal keeps the value it started from
            for (Iterator<String> it = f.keys(); it.hasNext(); ) {
                String k = it.next();
                if (r.p.containsKey(k) && !k.equals("initial_value")) put(row, k, f.opt(k));
            }
            return put(ok(), "data", row);
        });
        s.on(kind + "/delete", r -> {
            if (s.row(table, r.l(idKey)) == null) return fail("Not found");
            s.delete(table, r.l(idKey));
            return ok();
        });
    }

    static JSONObject fields(BackendServer.Req r, String kind) {
        JSONObject j = o("user_id", r.l("user_id"), "expert_id", r.l("expert_id"), "heading", r.s("heading").trim(),
                "description", r.s("description"), "from_expert", r.b("from_expert"));
        if (kind.equals("goal")) {
            put(j, "initial_value", r.i("initial_value"));
            put(j, "current_value", r.i("current_value"));
            put(j, "target_value", r.i("target_value"));
            put(j, "target_date", r.s("target_date"));
        }
        if (kind.equals("task") || kind.equals("meal")) {
            put(j, "timeOfDay", r.l("timeOfDay"));
            for (String d : DAYS) put(j, d, r.b(d));
        }
        if (kind.equals("meal")) {
            put(j, "meals", r.s("meals"));
            put(j, "instructions", r.s("instructions"));
        }
        return j;
    }

    static List<JSONObject> mine(BackendServer s, String table, BackendServer.Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : s.rows(table, "user_id", r.l("user_id"))) if (!r.has("expert_id") || x.optLong("expert_id") == r.l("expert_id")) out.add(x);
        return out;
    }

    static JSONArray goals(BackendServer s, long user, long expert, boolean archived) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject g : s.rows("goals", "user_id", user))
            if (g.optLong("expert_id") == expert && g.optBoolean("is_archived") == archived) out.put(goal(g));
        return out;
    }

    /** A goal with its progress (share of the way from initial to target) and the days left to the target date (negative when overdue). */
    static JSONObject goal(JSONObject g) throws Exception {
        JSONObject v = new JSONObject(g.toString());
        int from = g.optInt("initial_value"), cur = g.optInt("current_value"), to = g.optInt("target_value");
        int progress = to == from ? (cur >= to ? 100 : 0) : (int) Math.round(100.0 * (cur - from) / (to - from));
        put(v, "progress", Math.max(0, Math.min(100, progress)));
        long days = 0;
        try {
            SimpleDateFormat f = new SimpleDateFormat("d/M/yyyy", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            days = (f.parse(g.optString("target_date")).getTime() - dayStart(now())) / DAY;
        } catch (Exception ignored) { }
        return put(v, "duration_time", (int) days);
    }

    static Object rate(BackendServer s, String table, String ratings, String idKey, BackendServer.Req r) {
        String rating = r.s("rating").toUpperCase();
        if (s.row(table, r.l(idKey)) == null) return fail("Not found");
        if (!rating.matches("BAD|OK|GOOD")) return fail("Rating must be BAD, OK or GOOD");
        s.insert(ratings, "id", o(idKey, r.l(idKey), "rating", rating, "creation_time", now()));
        return ok();
    }

    /** A task or meal with whether it is due today and its performance this week and overall (from the ratings). */
    static JSONObject rated(BackendServer s, JSONObject x, String idKey, String ratings) throws Exception {
        JSONObject v = new JSONObject(x.toString());
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        put(v, "isActiveToday", x.optBoolean(DAYS[c.get(Calendar.DAY_OF_WEEK) - 1]));
        int week = 0, weekN = 0, all = 0, allN = 0;
        for (JSONObject q : s.rows(ratings, idKey, x.optLong(idKey))) {
            int score = Arrays.asList("BAD", "OK", "GOOD").indexOf(q.optString("rating"));
            all += score; allN++;
            if (q.optLong("creation_time") > now() - 7 * DAY) { week += score; weekN++; }
        }
        put(v, "performance_this_week", label(week, weekN));
        return put(v, "performance_overall", label(all, allN));
    }

    /** The descriptions recorded for an event: all of them (overall) or those of the last seven days. */
    static List<JSONObject> descriptions(BackendServer s, long eventId, boolean overall) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : s.rows("event_descriptions", "event_id", eventId)) if (overall || d.optLong("creation_time") > now() - 7 * DAY) out.add(d);
        return out;
    }

    static String label(int sum, int n) { return n == 0 ? "NA" : new String[]{"Bad", "Ok", "Good"}[(int) Math.round((double) sum / n)]; }
}
