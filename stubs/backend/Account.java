// Part of the backend stand-in (see BackendServer): accounts, profile, mood, intake questionnaires, couples.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import static backend.BackendServer.*;

final class Account {
    static void register(BackendServer s) {
        s.on("create/user", r -> {
            if (r.l("user_id") > 0) { // profile update: only the fields sent change
                JSONObject u = s.row("users", r.l("user_id"));
                if (u == null) return fail("User not found");
                if (r.p.containsKey("nickname") && r.s("nickname").trim().isEmpty()) return fail("Please enter a nickname.");
                if (r.has("nickname")) put(u, "nickname", r.s("nickname").trim());
                return userJson(s, u);
            }
            String email = r.s("email").trim(), gcm = r.has("gcm") ? r.s("gcm") : r.has("gcmToken") ? r.s("gcmToken") : r.s("gcm_token");
            if (r.s("nickname").trim().isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || r.s("password").isEmpty())
                return fail("Please enter a nickname, a valid email and a password.");
            if (byEmail(s, email) != null) return fail("This email is already registered.");
            JSONObject u = s.insert("users", "user_id", o("nickname", r.s("nickname").trim(), "email", email, "password", sha256(r.s("password")),
                    "gcm", gcm, "video_credit", s.seed.optLong("new_user_video_credit"), "isAnsweredNut", false, "isAnsweredPhy", false,
                    "creation_time", now()));
            return userJson(s, u);
        });
        s.on("login/user", r -> {
            JSONObject u = byEmail(s, r.s("email").trim());
            if (u == null || !u.getString("password").equals(sha256(r.s("password")))) return fail("Invalid email or password.");
            if (r.has("gcm")) put(u, "gcm", r.s("gcm"));
            return userJson(s, u);
        });
        s.on("get/password/user", r -> byEmail(s, r.s("email").trim()) == null ? fail("This email is not registered with us.")
                : o("status", "success", "message", "Password reset mail sent."));
        s.on("user/reset/password", r -> {
            JSONObject u = s.user(r) != null ? s.user(r) : byEmail(s, r.s("email").trim());
            if (u == null) return fail("User not found");
            if (!u.getString("password").equals(sha256(r.s("oldPassword")))) return fail("Old password is incorrect.");
            if (r.s("newPassword").isEmpty()) return fail("Please enter a new password.");
            put(u, "password", sha256(r.s("newPassword")));
            return o("status", "success", "password", u.getString("password"));
        });
        s.on("get/by/id", r -> {
            JSONObject u = s.user(r);
            if (u == null) return fail("User not found");
            if (r.has("gcm")) put(u, "gcm", r.s("gcm"));
            return userJson(s, u);
        });
        s.on("update/user/emotion", r -> {
            JSONObject u = s.user(r);
            if (u == null) return fail("User not found");
            if (!r.has("emotion")) return fail("Please choose how you feel.");
            put(u, "emotion", r.s("emotion"));
            put(u, "emotion_time", now());
            return ok();
        });
        s.on("update/user/questionaire", r -> {
            JSONObject u = s.user(r);
            if (u == null) return fail("User not found");
            String type = r.s("expert_type");
            if (!type.equals("PSYCHOLOGIST") && !type.equals("NUTRITIONIST")) return fail("Unknown expert type");
            put(u, type.equals("PSYCHOLOGIST") ? "isAnsweredPhy" : "isAnsweredNut", true);
            put(u, "questionaire_" + type, r.s("questionaire"));
            return ok();
        });
        s.on("create/couples", r -> {
            if (s.user(r) == null) return fail("User not found");
            if (r.s("couple_email").isEmpty()) return fail("Please enter your spouse's email.");
            return s.insert("couples", "id", o("user_id", r.l("user_id"), "couple_nickname", r.s("couple_nickname"),
                    "couple_email", r.s("couple_email"), "couples_details", r.s("couples_details"), "creation_time", now()));
        });
    }

    static JSONObject byEmail(BackendServer s, String email) {
        for (JSONObject u : s.rows("users")) if (u.optString("email").equalsIgnoreCase(email)) return u;
        return null;
    }

    /** The user as login, register and get/by/id answer it: profile, credits and the subscriptions held now. */
    static JSONObject userJson(BackendServer s, JSONObject u) {
        JSONObject j = pick(u, "user_id", "nickname", "email", "password", "video_credit", "isAnsweredNut", "isAnsweredPhy", "emotion");
        JSONArray subs = new JSONArray(), counsellor = new JSONArray();
        Object phy = JSONObject.NULL, nut = JSONObject.NULL, pack = JSONObject.NULL, career = JSONObject.NULL, couples = JSONObject.NULL;
        for (JSONObject sub : Payments.active(s, u.optLong("user_id"))) {
            JSONObject view = Payments.view(s, sub);
            String type = sub.optString("expert_type");
            int days = view.optInt("days_left");
            if (type.equals("PSYCHOLOGIST")) phy = days;
            if (type.equals("NUTRITIONIST")) nut = days;
            if (type.equals("COUPLES_COUNSELLOR")) couples = days;
            if (type.equals("COUNSELLING_PACKAGE")) pack = days;
            if (type.equals("CAREER_COUNSELLOR")) career = days;
            if (type.equals("CAREER_COUNSELLOR") || type.equals("COUNSELLING_PACKAGE")) counsellor.put(view);
            else if (!view.isNull("expert")) subs.put(view);
        }
        put(j, "isSubscribedPhy", phy != JSONObject.NULL);
        put(j, "isSubscribedNut", nut != JSONObject.NULL);
        put(j, "days_left_for_subscription_PHY", phy);
        put(j, "days_left_for_subscription_NUT", nut);
        put(j, "days_left_for_counsellingPackage", pack);
        put(j, "days_left_for_careerCounsellor", career);
        put(j, "days_left_for_CouplesTharapist", couples);
        put(j, "subscriptions", subs);
        put(j, "counseloerSubscriptions", counsellor);
        return j;
    }
}
