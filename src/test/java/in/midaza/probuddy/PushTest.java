/*
 * These tests feed push messages straight to the messaging service and check where each one lands.
 * A push either updates the open chat or adds a notification whose intent opens the matching
 * screen, and some pushes are dropped. `login` resets the static visibility flags and prefs that
 * the service reads. `push` compares the notification list before and after one delivery to find
 * the notification that delivery added. `reply` posts an expert message to the server and returns
 * the payload a chat push carries.
 */
package in.midaza.probuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import in.midaza.probuddy.activities.ActivitiesNutritionist;
import in.midaza.probuddy.activities.ActivitiesPsychologiest;
import in.midaza.probuddy.activities.AllPersonalInfoGrid;
import in.midaza.probuddy.activities.ChatActivity;
import in.midaza.probuddy.activities.MyQuotientActivity;
import in.midaza.probuddy.activities.VideoCallActivity;
import in.midaza.probuddy.services.MyFirebaseInstanceIdService;
import in.midaza.probuddy.services.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends BackendTest {

    private SharedPreferences prefs;
    private String user;

    /** A logged-in user with a psychologist, prefs as the hub leaves them; a fresh app process (no receivers of earlier tests). */
    private void login() throws Exception {
        // These flags are static, so values left by an earlier test in the same process would
        // change how pushes are handled here.
        ChatActivity.isVisible = false;
        VideoCallActivity.isActive = false;
        prefs = loggedIn("Asha");
        user = "" + prefs.getLong("userId", -1);
        prefs.edit().putLong("psychologistExpertId", 1).putString("psychologistName", "Asha Rao")
                .putLong("lastAppOpenTime", System.currentTimeMillis()).commit();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Hands a push message to the service as the host does, a moment after the last one; returns the
     * intent of the notification it adds, or null.
     */
    private Intent push(String... kv) throws Exception {
        // This copy is the baseline. Removing it from the list after delivery leaves only the
        // notification this push added.
        List<Notification> shown = new ArrayList<>(shadowOf(notifications()).getAllNotifications());
        Thread.sleep(2);
        RemoteMessage.Builder b = new RemoteMessage.Builder("app");
        for (int i = 0; i < kv.length; i += 2) b.addData(kv[i], kv[i + 1]);
        // A new service instance is created for each push and called directly, with the key-value
        // pairs as the message data.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(b.build());
        List<Notification> added = new ArrayList<>(shadowOf(notifications()).getAllNotifications());
        added.removeAll(shown);
        // The notification's content intent is a `PendingIntent`, and the shadow gives back the
        // `Intent` it was built from.
        return added.isEmpty() ? null : shadowOf(added.get(0).contentIntent).getSavedIntent();
    }

    private String reply(String text) throws Exception {
        // Posts a message from the expert, with `fromUser` set to false, and returns the server's
        // `data` string. That string is the JSON a chat push sends as its message and contains the
        // `chat_id`.
        return post("user/chat", "user_id", user, "expert_id", "1", "message", text, "fromUser", "false").getString("data");
    }

    private static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    /** Each push type the app handles reaches the open chat or a notification opening its screen; token refresh kept. */
    @Test
    public void pushMessagesReachTheirScreens() throws Exception {
        login();
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class).setup();
        ListView list = c.get().findViewById(R.id.chatList);
        answered(); // the chat's own history loads have landed before the expert replies
        String m = reply("How was your day?");
        // While the chat screen is open, a chat push adds no notification and instead appends the
        // message to the visible list.
        assertNull(push("type", "chat", "user_id", user, "message", m, "expert_type", "PSYCHOLOGIST", "user_name", "Asha Rao"));
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("How was your day?", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.messageTV)).getText().toString());
        long id = new JSONObject(m).getLong("chat_id");
        // Delivering the message to the open chat marks that chat row as seen on the server.
        waitFor(() -> server.table("chats").getJSONObject("" + id).getBoolean("is_seen"));

        // Once the chat is paused, the same kind of push produces a notification that opens the
        // chat with the message.
        c.pause();
        String m2 = reply("See you soon");
        Intent open = push("type", "chat", "user_id", user, "message", m2, "expert_type", "PSYCHOLOGIST", "user_name", "Asha Rao");
        assertEquals(ChatActivity.class.getName(), screen(open));
        assertEquals(m2, open.getStringExtra("message"));

        String[][] cases = {
                {"task_update_notification_to_client", "PSYCHOLOGIST", ActivitiesPsychologiest.class.getName()},
                {"goal_Notification_to_client", "PSYCHOLOGIST", ActivitiesPsychologiest.class.getName()},
                {"meal_Notification_to_client", "NUTRITIONIST", ActivitiesNutritionist.class.getName()},
                {"event_update_notification_to_client", "NUTRITIONIST", ActivitiesNutritionist.class.getName()},
                {"subscription_end", "", SplashScreen.class.getName()},
                {"Activity_rating", "", MyQuotientActivity.class.getName()},
                {"PersonalInfo", "", AllPersonalInfoGrid.class.getName()}};
        for (String[] k : cases) {
            open = push("type", k[0], "user_id", user, "message", "Your expert updated your plan", "expert_type", k[1]);
            // Each case gives its push type as the assertion message, so a failure names the type
            // that was routed wrongly.
            assertEquals(k[0], k[2], screen(open));
        }
        open = push("type", "video_chat_intiation", "user_id", user, "room_token", "room-9", "booking_id", "9");
        assertEquals(VideoCallActivity.class.getName(), screen(open));
        assertEquals("room-9", open.getStringExtra("room_name"));
        assertEquals(9L, open.getLongExtra("id", -1));
        // There are 9 notifications: 1 for the paused chat, 7 from the cases and 1 for the video
        // call.
        assertEquals("a new push keeps the earlier notifications", 9, shadowOf(notifications()).size());

        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        // After a token refresh, the prefs key `gcm` holds the current instance token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("gcm", ""));
    }

    /** The checks the service makes: another user's message is ignored; the notification settings turn notifications off. */
    @Test
    public void otherUsersPushIgnoredAndSettingsTurnNotificationsOff() throws Exception {
        login();
        String m = reply("Hello");
        // A push addressed to user 999 instead of the logged-in user adds no notification.
        assertNull(push("type", "chat", "user_id", "999", "message", m, "expert_type", "PSYCHOLOGIST", "user_name", "Asha Rao"));
        assertNull(push("type", "task_Notification_to_client", "user_id", "999", "message", "New task", "expert_type", "PSYCHOLOGIST"));

        prefs.edit().putBoolean("chatNotification", false).putBoolean("othersNotification", false).commit();
        assertNull(push("type", "chat", "user_id", user, "message", m, "expert_type", "PSYCHOLOGIST", "user_name", "Asha Rao"));
        assertNull(push("type", "task_Notification_to_client", "user_id", user, "message", "New task", "expert_type", "PSYCHOLOGIST"));
        // With both settings off, a subscription-end push still adds a notification.
        assertTrue(push("type", "subscription_end", "user_id", user, "message", "Your plan ended") != null);
    }
}
