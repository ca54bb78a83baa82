/*
 * Drives the hub screen, and the screens it reaches, through Robolectric against the test backend.
 * Every test first logs a user in with loggedIn. Some tests seed backend records with post, and
 * then each test builds an activity and follows the intents it starts. The hub's profile and
 * subscription syncs land asynchronously, so tests poll with waitFor or answered before they read
 * preferences. The helpers build the hub, fire a drawer item and return the intent it started, and
 * seed a psychologist subscription. getNextStartedActivity consumes each intent it returns, so
 * each assertion sees only the intent from the click just made.
 */
package in.midaza.probuddy;

import static in.midaza.probuddy.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.firebase.messaging.RemoteMessage;

import in.midaza.probuddy.activities.*;
import in.midaza.probuddy.services.MyFirebaseMessagingService;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Hub, profile, notification settings, mood, privacy / share / rate / support. */
public class HubTest extends BackendTest {

    /**
     * setup() runs create, start and resume and makes the view visible, so the views and click
     * listeners are live when this returns.
     */
    private static LookingForActivity hub() {
        return Robolectric.buildActivity(LookingForActivity.class).setup().get();
    }

    /**
     * Fires the menu item the way a tap in the navigation drawer would, without opening the
     * drawer. Robolectric removes the returned intent from its queue, and returns null if the item
     * started nothing.
     */
    private static Intent drawer(LookingForActivity hub, int item) {
        ((NavigationView) hub.findViewById(R.id.navView)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(hub).getNextStartedActivity();
    }

    /**
     * Creates a psychologist subscription on the backend for the given user, with plan 2 and
     * expert 1, for the hub's sync to pick up.
     */
    private void subscribe(long userId) throws Exception {
        post("create/usersubscription", "user_id", "" + userId, "expert_type", "PSYCHOLOGIST", "subscription_id", "2", "expert_id", "1");
    }

    @Test
    public void hubSyncsProfileAndSubscriptionsAndEachTileOpensItsArea() throws Exception {
        // The subscription and a new nickname are stored on the backend before the hub opens, so
        // the values asserted below can only have come from the hub's own sync.
        SharedPreferences prefs = loggedIn("Asha");
        long id = prefs.getLong("userId", -1);
        subscribe(id);
        post("create/user", "user_id", "" + id, "nickname", "Ashu");
        LookingForActivity hub = hub();
        // Both keys are written by asynchronous responses; waiting for both keeps the assertions
        // from racing them.
        waitFor(() -> prefs.contains("counsellingOption") && prefs.contains("psychologistExpertId"));
        assertEquals("Ashu", prefs.getString("name", ""));
        assertEquals(29, prefs.getInt("remainingDaysForPsychologist", 0)); // whole days left of 30
        assertEquals("Asha Rao", prefs.getString("psychologistName", ""));
        // The counselling options are kept in preferences as a JSON array string, and four entries
        // are expected.
        assertEquals(4, new JSONArray(prefs.getString("counsellingOption", "")).length());
        Object[][] tiles = {{R.id.videoChatLayout, ExpertListActivity.class}, {R.id.psychologiest, QuestionScreenPsychologist.class},
                {R.id.wellnessQuotient, MyQuotientActivity.class}, {R.id.mindfulness, MindfullnessMusicList.class},
                {R.id.project_booster, ProjectBooster.class}, {R.id.assessment_test, AssessmentTestInformation.class}};
        // Each click must start exactly the paired activity. Because the intent is consumed, a
        // tile that started nothing fails on a null intent instead of matching an earlier one.
        for (Object[] t : tiles) {
            hub.findViewById((Integer) t[0]).performClick();
            assertEquals(((Class<?>) t[1]).getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void infoIconsOpenInfoPagesWithTheHubsExtras() throws Exception {
        loggedIn("Asha");
        Context c = RuntimeEnvironment.getApplication();
        Object[][] icons = {{R.id.ivVideoInfo, c.getString(R.string.online_video_counselling), R.string.videochat_info},
                {R.id.ivTextInfo, c.getString(R.string.online_text_counselling), R.string.textchat_info},
                {R.id.myquotent_info, "myWELLNESS Quotient Info", R.string.my_pursuit_info},
                {R.id.meditation_Info_icon, "myABODE Info", R.string.my_adobe_info},
                {R.id.assessment_Info_icon, "ASSESSMENTS Info", R.string.assessment_info},
                {R.id.booster_Info_icon, "myBOOST-UP Info", R.string.my_boostup_info}};
        InfoActivity info = null;
        for (Object[] i : icons) {
            // A fresh hub for each icon means each info page is built from the single intent of
            // that icon's click.
            LookingForActivity hub = hub();
            hub.findViewById((Integer) i[0]).performClick();
            info = open(InfoActivity.class, shadowOf(hub).getNextStartedActivity());
            assertEquals(i[1], ((Toolbar) info.findViewById(R.id.toolbar)).getTitle());
            assertEquals(c.getString((Integer) i[2]), ((TextView) info.findViewById(R.id.info_text)).getText().toString());
            // The expected boolean is true only for the booster row, so the video link's
            // visibility is checked both ways: shown there, hidden everywhere else.
            assertEquals(i[0].equals(R.id.booster_Info_icon), info.findViewById(R.id.info_video_link).getVisibility() == View.VISIBLE);
        }
        // After the loop, info holds the booster page, the only one whose link is visible;
        // clicking the link starts a view intent for the video.
        info.findViewById(R.id.info_video_link).performClick();
        assertEquals("https://youtu.be/IqZWJONJCuc", shadowOf(info).getNextStartedActivity().getDataString());
    }

    @Test
    public void drawerOpensItsScreensAndUnsubscribedTextTileListsTextExperts() throws Exception {
        loggedIn("Asha");
        Object[][] items = {{R.id.navigation_profile, ProfileScreen.class}, {R.id.navigation_myhub, LookingForActivity.class},
                {R.id.navigation_videoCredit, MyBookingsActivity.class}, {R.id.navigation_settings, SettingActivity.class},
                {R.id.navigation_mypursuit, CareerCounsellingActivity.class}};
        LookingForActivity hub = hub();
        // Every listed item must start its screen, including the hub's own entry, which starts a
        // new hub.
        for (Object[] t : items) assertEquals(((Class<?>) t[1]).getName(), drawer(hub, (Integer) t[0]).getComponent().getClassName());
        // couples therapy: the expert list of couples counsellors
        RecyclerView experts = open(ExpertListActivity.class, drawer(hub, R.id.navigation_couples)).findViewById(R.id.expert_list);
        // The list fills only after its request returns, and exactly one couples counsellor is
        // expected.
        waitFor(() -> experts.getAdapter() != null && experts.getAdapter().getItemCount() == 1);
        // No subscription was created in this test, so the psychologist tile's intent is expected
        // to carry isTextChat set to true.
        hub.findViewById(R.id.psychologiest).performClick();
        assertTrue(shadowOf(hub).getNextStartedActivity().getBooleanExtra("isTextChat", false));
    }

    @Test
    public void profileChangesNicknameAndPasswordForTheNextLogin() throws Exception {
        SharedPreferences prefs = loggedIn("Asha");
        LookingForActivity hub = hub();
        answered(); // the hub's own profile syncs have landed
        ProfileScreen p = open(ProfileScreen.class, drawer(hub, R.id.navigation_profile));
        // The profile form is filled from the nickname given at login.
        assertEquals("Asha", ((EditText) p.findViewById(R.id.et_nick_name)).getText().toString());
        type(p, R.id.et_nick_name, "Ashu");
        p.findViewById(R.id.btn_submit).performClick();
        // Submitting returns to the hub and writes the new nickname to preferences.
        assertEquals(LookingForActivity.class.getName(), next(p).getComponent().getClassName());
        assertEquals("Ashu", prefs.getString("name", ""));
        p.findViewById(R.id.change_password_view).performClick();
        // The password view replaces the profile layout instead of sitting beside it.
        assertEquals(View.GONE, p.findViewById(R.id.change_profile_layout).getVisibility());
        type(p, R.id.old_password, "secret1");
        type(p, R.id.new_password, "secret2");
        p.findViewById(R.id.changePassword).performClick();
        waitFor(() -> "Password Changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Logging in on the backend with the new password and getting the new nickname back proves
        // that both changes reached the server, not only the device.
        assertEquals("Ashu", post("login/user", "email", "asha@mail.example", "password", "secret2").getString("nickname"));
    }

    @Test
    public void profileRefusesEmptyNicknameWrongOldPasswordAndShowsFailedRequest() throws Exception {
        loggedIn("Asha");
        ProfileScreen p = Robolectric.buildActivity(ProfileScreen.class).setup().get();
        // A nickname of a single space is refused as if it were empty.
        type(p, R.id.et_nick_name, " ");
        p.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "Please enter a nickname.".equals(snack(p)));
        p.findViewById(R.id.change_password_view).performClick();
        type(p, R.id.old_password, "secret1");
        p.findViewById(R.id.changePassword).performClick();
        // There is no waitFor here because the empty new password is refused within the click
        // itself, so the message is already showing.
        assertEquals("Please enter password.", snack(p));
        type(p, R.id.old_password, "wrong");
        type(p, R.id.new_password, "secret2");
        p.findViewById(R.id.changePassword).performClick();
        // The server refuses the wrong current password. The next line shows the original password
        // still logs in, so nothing was changed.
        waitFor(() -> "Please check the current password entered.".equals(snack(p)));
        assertTrue(post("login/user", "email", "asha@mail.example", "password", "secret1").has("user_id"));
        // Points the app at a loopback port where nothing listens, so the next request fails to
        // connect. The property stays set for the rest of this test.
        System.setProperty("backend_url", "http://127.0.0.1:1");
        p.findViewById(R.id.change_profile_view).performClick();
        type(p, R.id.et_nick_name, "Ashu");
        p.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "No Internet connection".equals(ShadowToast.getTextOfLatestToast()));
        // A failed update leaves the user on the profile screen.
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    /**
     * Builds a push carrying the logged-in user's id. The pushes below differ only in type, so the
     * type alone decides which toggle applies.
     */
    private static RemoteMessage push(SharedPreferences prefs, String type) {
        return new RemoteMessage.Builder("app").addData("type", type).addData("user_id", "" + prefs.getLong("userId", -1))
                .addData("message", "hi").addData("user_name", "Asha Rao").addData("expert_type", "PSYCHOLOGIST").build();
    }

    @Test
    public void notificationTogglesAreWhatThePushServiceObeys() throws Exception {
        SharedPreferences prefs = loggedIn("Asha");
        SettingActivity set = open(SettingActivity.class, drawer(hub(), R.id.navigation_settings));
        answered(); // the hub's own syncs have landed before the pushes
        ToggleButton chat = set.findViewById(R.id.chat_notifications), other = set.findViewById(R.id.other_notification);
        // Both kinds of notification are on for a new user.
        assertTrue(chat.isChecked() && other.isChecked());
        // Turning chat off silences chat pushes but must leave task pushes alone.
        chat.performClick();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(push(prefs, "chat"));
        // The shadow's size() counts the notifications posted so far.
        assertEquals(0, shadowOf(nm).size());
        service.onMessageReceived(push(prefs, "task_Notification_to_client"));
        assertEquals(1, shadowOf(nm).size());
        // Clears the posted notifications so the next check starts from zero.
        nm.cancelAll();
        // Turning the other toggle off now silences task pushes too.
        other.performClick();
        service.onMessageReceived(push(prefs, "task_Notification_to_client"));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void settingsAfterTheSessionTimeoutRestartAtTheSplash() throws Exception {
        // Moves the last open three hours back (3 × 3600000 ms), so the settings screen restarts
        // at the splash as soon as it is set up.
        loggedIn("Asha").edit().putLong("lastAppOpenTime", System.currentTimeMillis() - 3 * 3600000L).commit();
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(SplashScreen.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moodIsRecordedAndTheSplashKnowsItToday() throws Exception {
        SharedPreferences prefs = loggedIn("Asha");
        long id = prefs.getLong("userId", -1);
        subscribe(id);
        // An empty questionnaire answer is enough for the hub to flag the psychologist
        // questionnaire as answered, which sends the tile to the mood screen.
        post("update/user/questionaire", "user_id", "" + id, "expert_type", "PSYCHOLOGIST", "questionaire", "[]");
        LookingForActivity hub = hub();
        waitFor(() -> prefs.getBoolean("isAnsweredPsychologist", false));
        hub.findViewById(R.id.psychologiest).performClick();
        FeelingActivity mood = open(FeelingActivity.class, shadowOf(hub).getNextStartedActivity());
        // The greeting uses the name given at login.
        assertEquals("Hi Asha", ((TextView) mood.findViewById(R.id.user_name)).getText().toString());
        mood.findViewById(R.id.feeling_good).performClick();
        assertEquals(ChatActivity.class.getName(), next(mood).getComponent().getClassName());
        // The chosen mood is stored on the user's backend record.
        assertEquals("Good", server.table("users").getJSONObject("" + id).getString("emotion"));
        // The splash then marks today's mood as recorded, so the tile skips the mood screen and
        // opens chat directly.
        AccountTest.splashDone();
        assertTrue(prefs.getBoolean("feelingStatus", false));
        hub.findViewById(R.id.psychologiest).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moodOfAnotherDayIsStaleAndAFailedUpdateShowsItsReason() throws Exception {
        SharedPreferences prefs = loggedIn("Asha");
        // A past date with the status still true stands for a mood recorded on another day.
        prefs.edit().putString("feelingsUpdatedDate", "01-Jan-2000").putBoolean("feelingStatus", true).commit();
        AccountTest.splashDone();
        // The splash clears the stale status.
        assertFalse(prefs.getBoolean("feelingStatus", true));
        // An id unknown to the backend makes the mood update fail, and the backend's reason is
        // shown as a toast.
        prefs.edit().putLong("userId", 999999).commit();
        FeelingActivity mood = Robolectric.buildActivity(FeelingActivity.class).setup().get();
        mood.findViewById(R.id.feeling_sad).performClick();
        waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(mood).getNextStartedActivity());
        // The failed update leaves the stored date as it was.
        assertEquals("01-Jan-2000", prefs.getString("feelingsUpdatedDate", ""));
    }

    @Test
    public void shareRateSupportAndPolicyFromTheHubDrawer() throws Exception {
        loggedIn("Asha");
        LookingForActivity hub = hub();
        // Share sends plain text that ends with the app's store listing id.
        Intent share = drawer(hub, R.id.navigation_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=in.midaza.probuddy"));
        // Rate opens the store listing through a market URI.
        Intent rate = drawer(hub, R.id.navigation_rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=in.midaza.probuddy", rate.getDataString());
        // Support wraps a mailto intent in a chooser, and the mail intent itself travels as the
        // chooser's EXTRA_INTENT.
        Intent support = drawer(hub, R.id.navigation_support);
        assertEquals(Intent.ACTION_CHOOSER, support.getAction());
        Intent mail = support.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"care@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        PrivacyPolicy page = open(PrivacyPolicy.class, drawer(hub, R.id.navigation_policies));
        // The policy page shows the whole privacy text resource.
        assertEquals(page.getString(R.string.privacy_policy_text), ((TextView) page.findViewById(R.id.privacy_policy_text)).getText().toString());
    }
}
