/*
 * Runs the chat screens for psychologist and couples-therapy subscriptions against the backend
 * from the shared base test. Subscriptions, earlier messages and questionnaires are posted
 * straight to the server, and preferences are seeded as the other screens would leave them.
 * Messages and feedback are then sent through the UI. Checks read rows built from the list
 * adapters and the newest row of the server's chats, couples and testimonials tables, which last()
 * finds by creation_time.
 */
package in.midaza.probuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.midaza.probuddy.activities.ChatActivity;
import in.midaza.probuddy.activities.GroupChat;
import in.midaza.probuddy.activities.LoginActivityy;
import in.midaza.probuddy.activities.LookingForActivity;
import in.midaza.probuddy.activities.SettingActivity;
import in.midaza.probuddy.activities.SpouseDetails;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends BackendTest {

    /** A logged-in user holding a subscription (posted as setup: payments never pay), prefs as the hub leaves them. */
    private SharedPreferences subscribed(String type, String plan, String expert) throws Exception {
        SharedPreferences prefs = loggedIn("Asha");
        post("create/usersubscription", "user_id", "" + prefs.getLong("userId", -1), "subscription_id", plan, "expertType", type, "expert_id", expert);
        // Records an app open at the current time, as the hub does.
        prefs.edit().putLong("lastAppOpenTime", System.currentTimeMillis()).commit();
        return prefs;
    }

    /**
     * Builds a detached row from the adapter and returns the child view with the given id.
     */
    private static View row(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static String text(ListView list, int position) {
        return ((TextView) row(list, position, R.id.messageTV)).getText().toString();
    }

    /**
     * Returns the row with the greatest creation_time, or null for an empty table. When two rows
     * share a time, the first one met in key order is kept.
     */
    private static JSONObject last(JSONObject table) throws Exception {
        JSONObject r = null;
        for (Iterator<String> it = table.keys(); it.hasNext(); ) {
            JSONObject x = table.getJSONObject(it.next());
            if (r == null || x.getLong("creation_time") > r.getLong("creation_time")) r = x;
        }
        return r;
    }

    /** Hub → text chat with my psychologist: history (paged) shown, a message sent shows and is stored, log out. */
    @Test
    public void textChatWithMyExpert() throws Exception {
        SharedPreferences prefs = subscribed("PSYCHOLOGIST", "2", "1");
        String user = "" + prefs.getLong("userId", -1);
        // With the questionnaire answered and feelingStatus set, the psychologist tile is expected
        // to start ChatActivity directly.
        post("update/user/questionaire", "user_id", user, "expert_type", "PSYCHOLOGIST", "questionaire", "{}");
        // Twenty-one expert messages need two history pages.
        for (int i = 1; i <= 21; i++) post("user/chat", "user_id", user, "expert_id", "1", "message", "Hello " + i, "fromUser", "false");
        prefs.edit().putBoolean("feelingStatus", true).commit();

        LookingForActivity hub = Robolectric.buildActivity(LookingForActivity.class).setup().get();
        waitFor(() -> prefs.getLong("psychologistExpertId", -1) == 1);
        hub.findViewById(R.id.psychologiest).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());

        // The activity is not made visible yet, so the observer can be registered before the
        // history loads.
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, next).create().start().resume();
        ChatActivity chat = c.get();
        ListView list = chat.findViewById(R.id.chatList);
        // One-element array so the observer's callback can count loads.
        int[] loads = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { loads[0]++; }
        });
        waitFor(() -> loads[0] == 2); // the history loads of onCreate and onResume
        c.visible();
        // the newest page, then (the list being at its top) the older page before it
        waitFor(() -> list.getAdapter().getCount() == 22 && text(list, 1).equals("Hello 1"));
        assertEquals("Hello 21", text(list, 21));
        JSONObject newest = last(server.table("chats"));
        // The time label uses this pattern in the India zone, so the expected text is built the
        // same way.
        SimpleDateFormat f = new SimpleDateFormat("dd-MMM hh:mm a");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals(f.format(new Date(newest.getLong("creation_time"))), ((TextView) row(list, 21, R.id.time)).getText().toString());

        ((EditText) chat.findViewById(R.id.send_message)).setText("I slept better");
        chat.findViewById(R.id.send_button).performClick();
        waitFor(() -> list.getAdapter().getCount() == 23);
        assertEquals("I slept better", text(list, 22));
        JSONObject sent = last(server.table("chats"));
        assertEquals("I slept better", sent.getString("chat_text"));
        assertTrue(sent.getBoolean("fromUser"));
        // Messages from the expert sit on the left and the user's own on the right.
        assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) row(list, 21, R.id.chat_layout).getLayoutParams()).gravity);
        assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) row(list, 22, R.id.chat_layout).getLayoutParams()).gravity);

        Menu menu = shadowOf(chat).getOptionsMenu();
        assertTrue(menu.findItem(R.id.dashboard) != null);

        ((NavigationView) chat.findViewById(R.id.lookingfor_navigation)).getMenu().performIdentifierAction(R.id.navigation_settings, 0);
        assertEquals(SettingActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // Logging out is confirmed in a dialog. It then removes userId from prefs and starts the
        // login screen.
        chat.findViewById(R.id.navigation_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !prefs.contains("userId"));
        assertEquals(LoginActivityy.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    /** The checks ChatActivity makes: an empty message is not sent; an ended subscription asks for feedback, which is stored. */
    @Test
    public void emptyMessageNotSentAndEndedSubscriptionTakesFeedback() throws Exception {
        SharedPreferences prefs = subscribed("PSYCHOLOGIST", "2", "1");
        // An end time six hours ahead (21,600,000 ms) is less than one whole day, so the days left
        // round down to 0.
        last(server.table("subscriptions")).put("end_time", System.currentTimeMillis() + 6 * 3600000L); // its last day
        prefs.edit().putLong("psychologistExpertId", 1).putString("psychologistName", "Asha Rao").commit();
        Robolectric.buildActivity(LookingForActivity.class).setup(); // the hub's sync keeps the whole days left
        waitFor(() -> prefs.getInt("remainingDaysForPsychologist", -1) == 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // With 0 days left, send opens a dialog instead of sending. Its negative button leads to
        // the feedback form.
        chat.findViewById(R.id.send_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.submit_feedbacl) != null);
        Dialog feedback = ShadowDialog.getLatestDialog();
        // Submitting empty feedback only shows this toast.
        feedback.findViewById(R.id.submit_feedbacl).performClick();
        assertEquals("Kindly provide your Feedback", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("Very kind");
        feedback.findViewById(R.id.submit_feedbacl).performClick();
        waitFor(() -> prefs.getBoolean("isPsychoFeedback", false));
        assertEquals("Very kind", last(server.table("testimonials")).getString("description"));
        // No chat row exists, which shows that the tap never sent a message.
        assertEquals(0, server.table("chats").length());
        assertEquals(View.GONE, chat.findViewById(R.id.send_button).getVisibility());
    }

    /** A chat opened before the hub has stored its expert's name (a fresh login, e.g. from a chat push) shows the history. */
    @Test
    public void chatOpensBeforeTheExpertsNameIsKnown() throws Exception {
        SharedPreferences prefs = subscribed("PSYCHOLOGIST", "2", "1");
        post("user/chat", "user_id", "" + prefs.getLong("userId", -1), "expert_id", "1", "message", "Hello", "fromUser", "false");
        // Only the expert id is stored here, not the name.
        prefs.edit().putLong("psychologistExpertId", 1).commit();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = chat.findViewById(R.id.chatList);
        // The last row is read, so the wait holds however many extra rows come before the message.
        waitFor(() -> text(list, list.getAdapter().getCount() - 1).equals("Hello"));
    }

    /** Spouse details stored (each employment under its own key) → group chat with the couples therapist. */
    @Test
    public void couplesTherapySpouseDetailsThenGroupChat() throws Exception {
        // A couples-counsellor subscription on plan 9 with expert 7.
        SharedPreferences prefs = subscribed("COUPLES_COUNSELLOR", "9", "7");
        // as ExpertDetail leaves them for a couples therapist; SubscriptionActivity opens SpouseDetails once paid
        prefs.edit().putBoolean("isPsychologist", false).putBoolean("isCouplesTherapy", true).putLong("couplesTherapistId", 7)
                .putString("couplesTherapistName", "Sara Thomas").commit();
        SpouseDetails spouse = Robolectric.buildActivity(SpouseDetails.class).setup().get();
        ((EditText) spouse.findViewById(R.id.et_nick_name)).setText("Ravi");
        ((EditText) spouse.findViewById(R.id.et_email_id)).setText("ravi@mail.example");
        ((EditText) spouse.findViewById(R.id.married_year)).setText("2015");
        ((EditText) spouse.findViewById(R.id.dob)).setText("01-01-1990");
        ((EditText) spouse.findViewById(R.id.spouse_dob)).setText("02-02-1989");
        // Chooses employed for the user and not employed for the spouse, the two flags checked
        // below.
        spouse.findViewById(R.id.employed_yes).performClick();
        spouse.findViewById(R.id.spouse_employed_no).performClick();
        spouse.findViewById(R.id.counselling_no).performClick();
        spouse.findViewById(R.id.submit).performClick();
        // groupId appears in prefs once the couples group has been created.
        waitFor(() -> prefs.contains("groupId"));
        JSONObject group = last(server.table("couples"));
        assertEquals(prefs.getLong("groupId", -1), group.getLong("id"));
        // couples_details holds a JSON string, so it is parsed again.
        JSONObject details = new JSONObject(group.getString("couples_details"));
        assertTrue(details.getBoolean("currentlyEmployed"));
        assertFalse(details.getBoolean("spouseCurrentlyEmployed"));
        Intent next = shadowOf(spouse).getNextStartedActivity();
        assertEquals(GroupChat.class.getName(), next.getComponent().getClassName());

        ActivityController<GroupChat> c = Robolectric.buildActivity(GroupChat.class, next).setup();
        // The group chat holds two fragments, and the first is the chat used below.
        waitFor(() -> c.get().getSupportFragmentManager().getFragments().size() == 2);
        answered(); // the group chat's own history loads have landed before a message is sent
        Fragment chat = c.get().getSupportFragmentManager().getFragments().get(0);
        ((EditText) chat.getView().findViewById(R.id.send_message)).setText("We argue less");
        chat.getView().findViewById(R.id.send_button).performClick();
        ListView list = chat.getView().findViewById(R.id.chatList);
        // One extra row plus the sent message gives a count of 2.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("We argue less", text(list, 1));
        // The message is stored against the couples therapist's id.
        assertEquals(7, last(server.table("chats")).getLong("expert_id"));
    }

    /** ChatFragment: an ended couples subscription asks for feedback; the flag is kept under the key the fragment reads. */
    @Test
    public void endedCouplesSubscriptionKeepsFeedbackFlag() throws Exception {
        SharedPreferences prefs = subscribed("COUPLES_COUNSELLOR", "9", "7");
        prefs.edit().putBoolean("isPsychologist", false).putBoolean("isCouplesTherapy", true).putLong("couplesTherapistId", 7)
                .putString("couplesTherapistName", "Sara Thomas").putInt("remainingDaysForCoupleTherapist", 0).commit();
        Robolectric.buildActivity(GroupChat.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.submit_feedbacl) != null);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("Helped us");
        feedback.findViewById(R.id.submit_feedbacl).performClick();
        waitFor(() -> server.table("testimonials").length() == 1);
        // The stored flag is awaited separately because it can be written after the testimonial
        // row.
        waitFor(() -> prefs.getBoolean("isCoupleTherapyFeedback", false));
        assertEquals(7, last(server.table("testimonials")).getLong("expert_id"));
    }
}
