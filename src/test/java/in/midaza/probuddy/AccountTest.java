/*
 * Robolectric tests that drive the sign-up and sign-in screens through their views. They check
 * results in the userDetails preferences and in the users table of the inherited server. Helpers
 * start each activity from the intent the previous screen produced, type into fields and press
 * buttons. They then read back snackbars, toasts, dialogs and the next started activity. Many
 * tests begin at splashDone, so the splash's routing decides which screen they reach; the logout
 * tests end by passing through the splash again to confirm that login is shown.
 */
package in.midaza.probuddy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.iid.FirebaseInstanceId;

import in.midaza.probuddy.activities.*;
import in.midaza.probuddy.fragment.FragmentNavigation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, register, log in, recover a password, log out. */
public class AccountTest extends BackendTest {

    /**
     * The preferences file the tests read account state from, under keys such as gcm, userId, name
     * and isLoggedIn.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
    }

    /** Starts SplashScreen, reports its video done as the host does, and returns the screen it opens. */
    static Intent splashDone() {
        // setup takes the activity through create, start and resume, so its views exist before the
        // video listener is fetched.
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        VideoView video = splash.findViewById(R.id.videoView1);
        shadowOf(video).getOnCompletionListener().onCompletion(new android.media.MediaPlayer());
        // Null if the splash started no other screen.
        return shadowOf(splash).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early if the intent targets another screen, so a wrong route shows up as an
        // assertion rather than as a differently built activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of the newest snackbar on the screen. */
    static String snack(Activity a) throws Exception {
        waitFor(() -> true);
        // A one-element array lets the recursive walk hand back its result.
        String[] text = {null};
        find(a.getWindow().getDecorView(), text);
        return text[0];
    }

    private static void find(View v, String[] out) {
        // Depth-first walk that overwrites out at each snackbar text view. The last one reached in
        // child order wins, and null means none was found.
        if (v.getId() == android.support.design.R.id.snackbar_text) out[0] = ((TextView) v).getText().toString();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), out);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static Intent next(Activity a) throws Exception {
        Intent[] next = {null};
        // Polls until the activity reports a started intent and keeps that intent, because reading
        // it also removes it from the queue.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void startKeepsThePushTokenAndOpensLogin() {
        // On a first start, the token stored under gcm must equal the one Firebase reports, and
        // the splash must lead to login.
        Intent next = splashDone();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString("gcm", ""));
        open(LoginActivityy.class, next);
    }

    @Test
    public void startOfLoggedInUserKeepsOldTokenAndOpensVideoExperts() {
        // Seeds a logged-in nutritionist with a stale token. The splash must keep that token,
        // route to the video expert list and switch the stored role flags to psychologist.
        prefs().edit().putString("gcm", "old-token").putBoolean("isLoggedIn", true).putBoolean("isNutritionist", true).commit();
        Intent next = splashDone();
        assertEquals("old-token", prefs().getString("gcm", ""));
        assertEquals(ExpertListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isVideo", false));
        assertTrue(prefs().getBoolean("isPsychologist", false));
        assertFalse(prefs().getBoolean("isNutritionist", true));
    }

    @Test
    public void registerLogsInAndOpensExperts() throws Exception {
        LoginActivityy login = open(LoginActivityy.class, splashDone());
        // The register link is the only way this test reaches RegisterActivity, so its route is
        // checked by open.
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity reg = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        type(reg, R.id.et_nick_name, "Asha");
        type(reg, R.id.et_email_id, "asha@mail.example");
        type(reg, R.id.et_confirm_email_id, "asha@mail.example");
        type(reg, R.id.et_password, "secret1");
        // After a valid sign-up, the user must exist on the server under the id stored in prefs
        // and carry the same push token the device saved.
        reg.findViewById(R.id.btn_submit).performClick();
        assertEquals(ExpertListActivity.class.getName(), next(reg).getComponent().getClassName());
        JSONObject user = server.table("users").getJSONObject("" + prefs().getLong("userId", -1));
        assertEquals("Asha", user.getString("nickname"));
        assertEquals(prefs().getString("gcm", ""), user.getString("gcm"));
        assertTrue(prefs().getBoolean("isLoggedIn", false));
    }

    @Test
    public void registerRefusesEmptyBadMismatchedAndTakenFields() throws Exception {
        // One user is registered first so that the last case hits an email that is already taken.
        post("create/user", "nickname", "Old", "email", "taken@mail.example", "password", "x");
        // Each row holds nickname, email, confirmation, password and the snackbar text expected.
        String[][] cases = {
                {"", "a@mail.example", "a@mail.example", "p", "Please enter nick name."},
                {"A", "a@mail.example", "", "p", "Please confirm email id"},
                {"A", "a@mail.example", "a@mail.example", "", "Please enter password."},
                {"A", "not-an-email", "not-an-email", "p", "Please enter valid email id."},
                {"A", "a@mail.example", "b@mail.example", "p", "Email Ids do not match."},
                {"A", "taken@mail.example", "taken@mail.example", "p", "This email is already registered."}};
        for (String[] c : cases) {
            // A fresh activity per case keeps text typed for one row from leaking into the next.
            RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            type(reg, R.id.et_nick_name, c[0]);
            type(reg, R.id.et_email_id, c[1]);
            type(reg, R.id.et_confirm_email_id, c[2]);
            type(reg, R.id.et_password, c[3]);
            reg.findViewById(R.id.btn_submit).performClick();
            waitFor(() -> c[4].equals(snack(reg)));
        }
        // Only the seeded user remains, so none of the rejected forms created an account.
        assertEquals(1, server.table("users").length());
    }

    @Test
    public void loginStoresUserAndOpensExperts() throws Exception {
        long id = post("create/user", "nickname", "Ravi", "email", "ravi@mail.example", "password", "secret1").getLong("user_id");
        LoginActivityy login = open(LoginActivityy.class, splashDone());
        type(login, R.id.et_email_id, "ravi@mail.example");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_submit).performClick();
        Intent next = next(login);
        assertEquals(ExpertListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isVideo", false));
        assertEquals(id, prefs().getLong("userId", -1));
        assertEquals("Ravi", prefs().getString("name", ""));
        // Login must send the device token to the server record as well as store it locally. The
        // "-" default keeps a missing pref from matching by accident.
        assertEquals(prefs().getString("gcm", "-"), server.table("users").getJSONObject("" + id).getString("gcm"));
    }

    @Test
    public void loginRefusesEmptyBadAndWrongInput() throws Exception {
        post("create/user", "nickname", "Ravi", "email", "ravi@mail.example", "password", "secret1");
        // Rows hold email, password and expected snackbar. A password of a single space must count
        // as empty, and wrong credentials must give the generic message.
        String[][] cases = {{"", "p", "Please enter your email."}, {"ravi@mail.example", " ", "Please enter your password."},
                {"ravi@", "p", "Please enter a valid email."}, {"ravi@mail.example", "wrong", "Invalid email or password."}};
        for (String[] c : cases) {
            LoginActivityy login = Robolectric.buildActivity(LoginActivityy.class).setup().get();
            type(login, R.id.et_email_id, c[0]);
            type(login, R.id.et_password, c[1]);
            login.findViewById(R.id.btn_submit).performClick();
            waitFor(() -> c[2].equals(snack(login)));
            // No rejected attempt may open another screen.
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        // A failed login must never write userId.
        assertFalse(prefs().contains("userId"));
    }

    @Test
    public void loginAfterChatLogoutReturnsToThatChat() throws Exception {
        long id = post("create/user", "nickname", "Ravi", "email", "ravi@mail.example", "password", "secret1").getLong("user_id");
        // Extras as the chat screen passes them when it sends the user to log in again. After
        // login, the flow must return to ChatActivity for the same expert.
        Intent fromChat = new Intent().putExtra("user_id", id).putExtra("expertId", 1L).putExtra("expertType", "PSYCHOLOGIST");
        LoginActivityy login = Robolectric.buildActivity(LoginActivityy.class, fromChat).setup().get();
        type(login, R.id.et_email_id, "ravi@mail.example");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_submit).performClick();
        Intent next = next(login);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1L, next.getLongExtra("expertId", 0));
    }

    private Dialog forgot(LoginActivityy login, String email) {
        login.findViewById(R.id.tv_forgot_password).performClick();
        // The latest dialog is the one just opened by the forgot-password click.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.email_box)).setText(email);
        d.findViewById(R.id.send).performClick();
        return d;
    }

    @Test
    public void recoverPasswordSendsMail() throws Exception {
        post("create/user", "nickname", "Ravi", "email", "ravi@mail.example", "password", "secret1");
        Dialog d = forgot(open(LoginActivityy.class, splashDone()), "ravi@mail.example");
        waitFor(() -> "Password is sent to your email Id.".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send must also close the dialog.
        assertFalse(d.isShowing());
    }

    @Test
    public void recoverPasswordRefusesUnknownBadAndEmptyEmail() throws Exception {
        LoginActivityy login = Robolectric.buildActivity(LoginActivityy.class).setup().get();
        Dialog d = forgot(login, "nobody@mail.example");
        waitFor(() -> "This email is not registered with us.Kindly try again.".equals(snack(login)));
        // An unknown email leaves the dialog open for another try.
        assertTrue(d.isShowing());
        // Each forgot call opens a new dialog, so the error is read from that new dialog's box.
        // Malformed and empty emails show a field error here rather than a snackbar.
        EditText box = forgot(login, "nobody@").findViewById(R.id.email_box);
        assertEquals("Please enter a valid email", box.getError().toString());
        box = forgot(login, "").findViewById(R.id.email_box);
        assertEquals("Please enter your email.", box.getError().toString());
    }

    private void loggedOutToLogin(Activity from) throws Exception {
        // Confirms the logout prompt. The app must then restart at the splash, drop userId and
        // empty the question preferences, and the splash must route back to login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SplashScreen.class.getName(), next(from).getComponent().getClassName());
        assertFalse(prefs().contains("userId"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("psychologistQuestionDetails", 0).getAll().isEmpty());
        open(LoginActivityy.class, splashDone());
    }

    @Test
    public void logoutFromHubDrawerClearsPrefsAndShowsLogin() throws Exception {
        loggedIn("Asha");
        // A stored answer is seeded so the test can show that the question preferences get
        // cleared.
        RuntimeEnvironment.getApplication().getSharedPreferences("psychologistQuestionDetails", 0).edit().putString("q1", "a").commit();
        LookingForActivity hub = Robolectric.buildActivity(LookingForActivity.class).setup().get();
        answered(); // the hub's own profile syncs have landed
        ((NavigationView) hub.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.navigation_logout, 0);
        loggedOutToLogin(hub);
    }

    @Test
    public void navigationFragmentOpensItsItemsAndLogsOut() throws Exception {
        loggedIn("Asha");
        // A bare activity hosts the fragment, so only the fragment's own list produces the intents
        // checked.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentNavigation()).commitNow();
        ListView menu = host.findViewById(R.id.menu_list);
        // Expected target per menu row: a class name, a market URI or an intent action.
        String[] expected = {ProfileScreen.class.getName(), LookingForActivity.class.getName(), "market://details?id=in.midaza.probuddy",
                Intent.ACTION_SEND, Intent.ACTION_CHOOSER, PrivacyPolicy.class.getName(), SettingActivity.class.getName()};
        for (int i = 0; i < expected.length; i++) {
            menu.performItemClick(null, i, i);
            Intent in = shadowOf(host).getNextStartedActivity();
            // Identifies each intent by its component if it has one, otherwise by its data URI,
            // otherwise by its action.
            assertEquals(expected[i], in.getComponent() != null ? in.getComponent().getClassName() : in.getData() != null ? in.getDataString() : in.getAction());
        }
        // Row 7 is logout and leads into the same checks as the drawer test.
        menu.performItemClick(null, 7, 7);
        loggedOutToLogin(host);
    }
}
