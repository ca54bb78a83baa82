// Part of the backend stand-in (see BackendServer): text chat between a user and an expert.
// Messages are kept per user and expert with ids, times, sender side and seen flags; history is paged by time.
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.*;

final class Chat {
    static final int PAGE = 20;

    static void register(BackendServer s) {
        s.on("user/chat", r -> {
            if (s.user(r) == null) return fail("User not found");
            if (s.expert(r.l("expert_id")) == null) return fail("Expert not found");
            if (r.s("message").trim().isEmpty()) return fail("Message is empty");
            // fromUser=false stores a message from the expert's side (as the expert's console would)
            JSONObject m = s.insert("chats", "chat_id", o("user_id", r.l("user_id"), "expert_id", r.l("expert_id"), "chat_text", r.s("message"),
                    "fromUser", !r.s("fromUser").equals("false"), "creation_time", s.tick(), "is_deleted", false, "is_seen", false));
            return o("status", "success", "data", m.toString());
        });
        s.on("chat/history", r -> {
            long before = r.l("time");
            List<JSONObject> page = new ArrayList<>();
            List<JSONObject> all = s.rows("chats", "user_id", r.l("user_id"));
            for (int i = all.size() - 1; i >= 0 && page.size() < PAGE; i--) { // newest first
                JSONObject m = all.get(i);
                if (m.optLong("expert_id") == r.l("expert_id") && !m.optBoolean("is_deleted") && (before <= 0 || m.optLong("creation_time") < before)) page.add(m);
            }
            return arr(page);
        });
        s.on("message/seen", r -> {
            JSONObject m = s.row("chats", r.l("chat_id"));
            if (m == null) return fail("Message not found");
            put(m, "is_seen", true);
            return ok();
        });
    }
}
