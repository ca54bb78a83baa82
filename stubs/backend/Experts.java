// Part of the backend stand-in (see BackendServer): experts, testimonials, video slots, bookings, video-call tokens.
// Slots are an expert's seeded hours minus the bookings held; booking spends one video credit a slot.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import static backend.BackendServer.*;

final class Experts {
    static final String[] PUBLIC = {"expert_id", "expert_type", "firstname", "lastname", "profile_pic", "qualification", "expertise", "job_description", "description"};

    static void register(BackendServer s) {
        s.on("expert/type/list", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject e : s.seed("experts"))
                if (!r.has("expert_type") || e.optString("expert_type").equals(r.s("expert_type"))) out.add(pick(e, PUBLIC));
            return arr(out);
        });
        s.on("get/expert", r -> {
            JSONObject e = s.expert(r.l("expert_id"));
            if (e == null) return fail("Expert not found");
            List<JSONObject> t = new ArrayList<>();
            for (JSONObject x : s.rows("testimonials", "expert_id", r.l("expert_id"))) t.add(0, pick(x, "testimonial_id", "user_name", "description", "creation_time"));
            return put(pick(e, PUBLIC), "testimonials", arr(t));
        });
        s.on("create/testimonial", r -> {
            JSONObject u = s.user(r);
            if (u == null) return fail("User not found");
            if (s.expert(r.l("expert_id")) == null) return fail("Expert not found");
            if (r.s("description").trim().isEmpty()) return fail("Please write your feedback.");
            JSONObject t = s.insert("testimonials", "testimonial_id", o("expert_id", r.l("expert_id"), "user_id", u.optLong("user_id"),
                    "user_name", u.optString("nickname"), "description", r.s("description").trim(), "creation_time", now()));
            return put(ok(), "data", t);
        });
        s.on("get-slot-of-expert", r -> {
            JSONObject e = s.expert(r.l("expertId"));
            if (e == null) return fail("Expert not found");
            TimeZone tz = TimeZone.getTimeZone(r.has("timeZoneId") ? r.s("timeZoneId") : "UTC");
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            f.setTimeZone(tz);
            Date start = r.has("startDate") ? f.parse(r.s("startDate")) : new Date();
            Date end = r.has("endDate") ? f.parse(r.s("endDate")) : new Date(start.getTime() + 6 * DAY);
            Calendar c = Calendar.getInstance(tz, Locale.US);
            c.setTime(start);
            c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
            JSONArray days = new JSONArray();
            while (!c.getTime().after(end) && days.length() < 31) {
                JSONObject day = o("dateTime", c.getTimeInMillis(), "date", f.format(c.getTime()), "day", c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US),
                        "morning", new JSONArray(), "afternoon", new JSONArray(), "evening", new JSONArray());
                JSONArray hours = e.optJSONArray("hours");
                for (int i = 0; i < hours.length(); i++) {
                    int h = hours.optInt(i);
                    Calendar k = (Calendar) c.clone();
                    k.set(Calendar.HOUR_OF_DAY, h);
                    long t = k.getTimeInMillis();
                    day.getJSONArray(h < 12 ? "morning" : h < 17 ? "afternoon" : "evening").put(o("eventTimestamp", t, "available", open(s, e, t, tz)));
                }
                days.put(day);
                c.add(Calendar.DATE, 1);
            }
            JSONObject data = o("firstName", e.optString("firstname"), "lastName", e.optString("lastname"), "expertise", e.optString("expertise"),
                    "jobDescription", e.optString("job_description"), "profilePic", e.optString("profile_pic"), "calendarView", o("calendarDays", days));
            return o("status", "success", "data", put(data, "expert_id", e.optLong("expert_id")));
        });
        s.on("confirm-book-slot-of-expert", r -> {
            JSONObject u = s.user(r), e = s.expert(r.l("expertId"));
            if (u == null) return fail("User not found");
            if (e == null) return fail("Expert not found");
            TimeZone tz = TimeZone.getTimeZone(r.has("timeZoneId") ? r.s("timeZoneId") : "UTC");
            Set<Long> times = new LinkedHashSet<>();
            for (String t : r.s("appointmentTime").split(",")) if (!t.trim().isEmpty()) times.add(Long.parseLong(t.trim()));
            if (times.isEmpty()) return fail("Please select a slot.");
            for (long t : times) if (!open(s, e, t, tz)) return fail("A selected slot is no longer available.");
            long credit = u.optLong("video_credit");
            if (credit < times.size()) return fail("Not enough video credits. Please buy credits to book.");
            put(u, "video_credit", credit - times.size());
            JSONArray booked = new JSONArray();
            for (long t : times) {
                JSONObject b = s.insert("bookings", "id", o("user_id", u.optLong("user_id"), "expert_id", e.optLong("expert_id"),
                        "appointment_time", t, "booking_status", "BOOKED", "creation_time", now(), "intake",
                        intake(r)));
                put(b, "room_token", "room-" + b.optLong("id"));
                booked.put(view(s, b));
            }
            return o("status", "success", "data", o("video_credit", u.optLong("video_credit"), "bookings", booked));
        });
        s.on("get-slot-of-user", r -> {
            JSONObject u = s.user(r);
            if (u == null) return fail("User not found");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : s.rows("bookings", "user_id", u.optLong("user_id"))) out.add(view(s, b));
            out.sort((a, b) -> Long.compare(b.optLong("appointment_time"), a.optLong("appointment_time")));
            return o("status", "success", "data", arr(out));
        });
        s.on("get/all/appointments/by/admin", r -> {
            JSONObject b = s.row("bookings", r.l("booking_id"));
            return b == null ? fail("Booking not found") : o("status", "success", "data", view(s, b));
        });
        // The token is just a prefix plus part of a SHA-256 hash, not a signed Twilio access token
        // (a JWT), so Twilio itself would not accept it for joining a video room.
        s.on("twilio/token", r -> r.has("name") ? o("identity", r.s("name"), "token", "token-" + sha256(r.s("name") + s.newId()).substring(0, 24))
                : fail("Name is required"));
    }

    /** The intake form's answers, each under its own key. */
    static JSONObject intake(Req r) {
        JSONObject j = new JSONObject(r.p);
        for (String k : new String[]{"expertId", "userId", "appointmentTime", "timeZoneId"}) j.remove(k);
        return j;
    }

    /** A slot is open when it is one of the expert's hours (in the asker's time zone), in the future and not booked. */
    static boolean open(BackendServer s, JSONObject e, long t, TimeZone tz) {
        Calendar k = Calendar.getInstance(tz);
        k.setTimeInMillis(t);
        if (t <= now() || k.get(Calendar.MINUTE) != 0 || k.get(Calendar.SECOND) != 0 || k.get(Calendar.MILLISECOND) != 0) return false;
        boolean hour = false;
        for (int i = 0; i < e.optJSONArray("hours").length(); i++) hour |= e.optJSONArray("hours").optInt(i) == k.get(Calendar.HOUR_OF_DAY);
        for (JSONObject b : s.rows("bookings", "expert_id", e.optLong("expert_id"))) if (b.optLong("appointment_time") == t) return false;
        return hour;
    }

    /** A booking as the app reads it (ExpertResponse.Expert): the expert's name, picture and the call's state. */
    static JSONObject view(BackendServer s, JSONObject b) {
        JSONObject e = s.expert(b.optLong("expert_id"));
        JSONObject v = pick(b, "id", "expert_id", "room_token", "appointment_time", "creation_time", "booking_status");
        if (b.optLong("appointment_time") + 3600000L < now() && "BOOKED".equals(b.optString("booking_status"))) put(v, "booking_status", "COMPLETED");
        put(v, "button_name", "BOOKED".equals(v.optString("booking_status")) ? "Video call" : "Session over");
        return put(put(put(put(v, "expert_name", e.optString("firstname") + " " + e.optString("lastname")), "expert_pic", e.optString("profile_pic")),
                "expert_type", e.optString("expert_type")), "expert_desc", e.optString("description"));
    }
}
