// Part of the backend stand-in (see BackendServer): services, plans, promo codes, subscriptions, video credits.
// A subscription or credit is recorded only when the app posts it (after its payment step); nothing grants it otherwise.
package backend;

import org.json.JSONObject;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static backend.BackendServer.*;

final class Payments {
    static void register(BackendServer s) throws Exception {
        gateway(s);
        s.on("get/services", r -> s.seed.getJSONArray("services"));
        s.on("get/plans", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : s.seed("plans")) if (!r.has("expert_type") || p.optString("expert_type").equals(r.s("expert_type"))) out.add(p);
            return arr(out);
        });
        s.on("get/credit/plans", r -> s.seed.getJSONArray("credit_plans"));
        s.on("get/discount", r -> {
            int amount = r.i("amount");
            for (JSONObject c : s.seed("promo_codes")) {
                if (!c.optString("code").equalsIgnoreCase(r.s("promo_code").trim())) continue;
                if (c.has("expert_type") && !c.optString("expert_type").equals(r.s("expert_type"))) return fail("This promo code is not valid for this plan.");
                int discount = c.has("percent") ? amount * c.optInt("percent") / 100 : Math.min(amount, c.optInt("amount"));
                return o("promo_code", c.optString("code"), "amount", amount, "discount", discount, "total", amount - discount);
            }
            return fail("Invalid promo code.");
        });
        s.on("create/usersubscription", r -> {
            JSONObject u = s.user(r);
            if (u == null) return fail("User not found");
            String type = r.has("expertType") ? r.s("expertType") : r.s("expert_type");
            long id = r.l("subscription_id"), serviceId = id, expertId = r.l("expert_id");
            int days;
            if (type.equals("COUNSELLING_PACKAGE") || type.equals("CAREER_COUNSELLOR")) {
                JSONObject service = s.seedRow("services", "id", id);
                if (service == null) return fail("Unknown service");
                days = service.optInt("days", 365);
            } else {
                JSONObject plan = s.seedRow("plans", "id", id);
                if (plan == null || !plan.optString("expert_type").equals(type)) return fail("Unknown plan");
                days = plan.optInt("days");
                if (type.equals("MYBOOSTUP")) {
                    JSONObject topic = s.seedRow("topics", "id", r.l("topic_id"));
                    serviceId = topic != null ? topic.optLong("service_id") : r.l("service_id");
                    if (s.seedRow("boostup_services", "id", serviceId) == null && !r.has("music_id")) return fail("Unknown programme");
                }
            }
            if (!type.equals("COUNSELLING_PACKAGE") && !type.equals("MYBOOSTUP")) {
                JSONObject e = s.expert(expertId);
                if (e == null || !e.optString("expert_type").equals(type)) return fail("Please choose an expert.");
            } else expertId = 0;
            JSONObject sub = null;
            for (JSONObject a : active(s, u.optLong("user_id")))
                if (a.optString("expert_type").equals(type) && a.optLong("expert_id") == expertId && a.optLong("service_id") == serviceId) sub = a;
            if (sub == null) sub = s.insert("subscriptions", "subscription_id", o("user_id", u.optLong("user_id"), "expert_type", type,
                    "expert_id", expertId, "service_id", serviceId, "plan_id", id, "start_time", now(), "end_time", now()));
            put(sub, "end_time", sub.optLong("end_time") + days * DAY);
            put(sub, "payment_id", r.s("payment_id"));
            return view(s, sub);
        });
        s.on("add/video/credit", r -> {
            JSONObject u = s.user(r);
            if (u == null) return fail("User not found");
            JSONObject plan = s.seedRow("credit_plans", "id", r.l("credit_plan_id"));
            if (plan == null) return fail("Unknown credit plan");
            put(u, "video_credit", u.optLong("video_credit") + plan.optLong("credits"));
            s.insert("credit_purchases", "id", o("user_id", u.optLong("user_id"), "credit_plan_id", plan.optLong("id"),
                    "credits", plan.optLong("credits"), "payment_id", r.s("payment_id"), "creation_time", now()));
            return o("status", "success", "data", o("video_credit", u.optLong("video_credit")));
        });
    }

    /** The merchant side of the CCAvenue page flow: the RSA key the app encrypts with, and the page the gateway returns to. */
    static void gateway(BackendServer s) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        // The key pair is made here at start-up and only its public half is kept, so nothing the
        // app encrypts with this key can be read back; in the CCAvenue flow the merchant gets this
        // key from the gateway instead.
        String key = Base64.getEncoder().encodeToString(g.generateKeyPair().getPublic().getEncoded());
        s.on("get/rsa/key", r -> key);
        // Every request gets the same fixed failure page and nothing posted to it is read, whereas
        // a CCAvenue response handler decrypts the posted encResp and reports the order's actual
        // status.
        s.on("ccavResponseHandler.jsp", r -> "<html><body>Failure</body></html>");
    }

    static List<JSONObject> active(BackendServer s, long userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject sub : s.rows("subscriptions", "user_id", userId)) if (sub.optLong("end_time") > now()) out.add(sub);
        return out;
    }

    static boolean holds(BackendServer s, long userId, String type, long serviceId) {
        for (JSONObject sub : active(s, userId)) if (sub.optString("expert_type").equals(type) && sub.optLong("service_id") == serviceId) return true;
        return false;
    }

    static JSONObject view(BackendServer s, JSONObject sub) {
        JSONObject v = pick(sub, "subscription_id", "expert_type", "service_id", "plan_id", "start_time", "end_time");
        put(v, "days_left", (int) ((sub.optLong("end_time") - now()) / DAY));
        JSONObject e = s.expert(sub.optLong("expert_id"));
        put(v, "expert", e == null ? null : pick(e, "expert_id", "expert_type", "firstname", "lastname", "profile_pic"));
        return v;
    }
}
