/*
 * Walks each purchase flow with Robolectric and the test backend, from the screen that starts it
 * through payment and back. Plan and price texts are read once their requests land, and promo
 * codes are applied. Most flows first try paying while unpaid, and some then set Session.paid so
 * payment goes through. Outcomes are checked on screen, in preferences, and in the backend's user
 * record and subscriptions table. Session.paid is static, so it is reset after every test.
 * CCAvenue payments go through gateway, which drives the web view activity and hands its result
 * back to the caller.
 */
package in.midaza.probuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.payUMoney.sdk.Session;

import in.midaza.probuddy.activities.CareerCounsellingActivity;
import in.midaza.probuddy.activities.CareerCounsellingOptions;
import in.midaza.probuddy.activities.CareerCounsellorList;
import in.midaza.probuddy.activities.ExpertDetail;
import in.midaza.probuddy.activities.MyBookingsActivity;
import in.midaza.probuddy.activities.MyPursuitSubscriptionActivity;
import in.midaza.probuddy.activities.ProjectBooster;
import in.midaza.probuddy.activities.QuestionScreenPsychologist;
import in.midaza.probuddy.activities.StudyEtiquetteActivity;
import in.midaza.probuddy.activities.StudyHabits;
import in.midaza.probuddy.activities.SubscriptionActivity;
import in.midaza.probuddy.activities.VCSubscriptionActivity;
import in.midaza.probuddy.ccavenue.CcaWebViewActivity;
import in.midaza.probuddy.model2.Contact;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class PaymentsTest extends BackendTest {

    @After
    public void unpaid() {
        Session.paid = false;
    }

    private static String text(Activity a, int id) {
        TextView t = a.findViewById(id);
        // Returns null when the view is absent, so waitFor can poll for a snackbar that has not
        // appeared yet without throwing.
        return t == null ? null : t.getText().toString();
    }

    /** Waits until the activity starts another, checks it is of the type and returns its intent. */
    private static Intent opens(Activity from, Class<?> type) throws Exception {
        // Peeking leaves the intent queued, so waiting does not consume it before it is checked
        // and returned.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Builds the started activity from that intent and runs it through setup.
        return Robolectric.buildActivity(type, opens(from, type)).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private JSONObject user(SharedPreferences prefs) throws Exception {
        // Reads the user's record from the backend, so the checks see server state and not the
        // app's preferences.
        return post("get/by/id", "user_id", "" + prefs.getLong("userId", -1));
    }

    /** ExpertDetail's hire → plans; the PayU stand-in answers unpaid: nothing recorded, the user told; paid (set here) subscribes. */
    @Test
    public void hireAnExpert() throws Exception {
        SharedPreferences prefs = loggedIn("Ravi");
        Contact expert = new Contact();
        expert.setId(1);
        expert.setTitle("Asha Rao");
        expert.setEmail("Ten years of helping people cope with stress.");
        // The detail screen is opened directly with a hand-built expert whose id, 1, the
        // subscription later records.
        ExpertDetail detail = Robolectric.buildActivity(ExpertDetail.class, new Intent().putExtra("expert", expert)).setup().get();
        click(detail, R.id.hireMe);
        SubscriptionActivity sub = next(detail, SubscriptionActivity.class);
        // With no plan clicked, the weekly plan at 499 is the one shown and priced.
        waitFor(() -> "Rs. 499/-".equals(text(sub, R.id.total_price)));
        assertEquals("Weekly 499", text(sub, R.id.weekly_card) + " " + text(sub, R.id.weekly_pack));
        click(sub, R.id.payButton);
        waitFor(() -> "Payment cancelled.".equals(text(sub, android.support.design.R.id.snackbar_text)));
        // An unpaid attempt writes no subscription at all.
        assertEquals(0, server.table("subscriptions").length());

        Session.paid = true;
        click(sub, R.id.payButton);
        // A paid attempt moves on to the psychologist questionnaire.
        opens(sub, QuestionScreenPsychologist.class);
        assertTrue(user(prefs).getBoolean("isSubscribedPhy"));
        // The recorded expert is the one hired from the detail screen.
        assertEquals(1, user(prefs).getJSONArray("subscriptions").getJSONObject(0).getJSONObject("expert").getLong("expert_id"));
    }

    /**
     * Plays the WebView and the gateway: the gateway returns to the app's response page, whose html the page's script hands
     * over. The stand-in's page answers unpaid even when asked for Success; paidPage, when given, is this test's own page text.
     */
    private void gateway(VCSubscriptionActivity vc, String paidPage) throws Exception {
        // The subscription screen started the web view for a result. Its intent carries the
        // redirect URL that the gateway returns to.
        Intent request = shadowOf(vc).getNextStartedActivityForResult().intent;
        CcaWebViewActivity cca = Robolectric.buildActivity(CcaWebViewActivity.class, request).setup().get();
        WebView web = cca.findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getWebViewClient() != null);
        // The response page the gateway would land on, with a successful status requested.
        String page = request.getStringExtra("redirect_url") + "?order_status=Success";
        String html = paidPage;
        // Without a given page, the app's response page is fetched through the application's own
        // URL rewrite, so the same host the app talks to answers.
        if (html == null) try (Scanner s = new Scanner(new URL(((in.midaza.probuddy.controller.AppController) RuntimeEnvironment.getApplication())
                .rewriteUrl(page)).openStream(), "UTF-8").useDelimiter("\\A")) {
            html = s.next();
        }
        // Finishing the page makes the activity load a javascript URL that passes the page's html
        // to HTMLOUT.processHTML.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML"));
        Object out = shadowOf(web).getJavascriptInterface("HTMLOUT");
        // The script's call back into the bridge is played by invoking processHTML reflectively;
        // setAccessible lets the call through even when the bridge class is not public.
        Method process = out.getClass().getMethod("processHTML", String.class);
        process.setAccessible(true);
        process.invoke(out, html);
        // Processing the html finishes the web activity with a result.
        assertTrue(cca.isFinishing());
        // Hands that result to the subscription screen the way onActivityResult would receive it.
        shadowOf(vc).receiveResult(request, shadowOf(cca).getResultCode(), shadowOf(cca).getResultIntent());
    }

    /** My bookings' credits → a credit plan → CCAvenue page; unpaid leaves the credits; paid (set here) adds the plan's. */
    @Test
    public void buyVideoCredits() throws Exception {
        SharedPreferences prefs = loggedIn("Meera");
        // The credits before buying; both outcomes below are measured against this number.
        long credits = prefs.getLong("userVideoCredits", 0);
        MyBookingsActivity bookings = Robolectric.buildActivity(MyBookingsActivity.class,
                new Intent().putExtra("fromSubscription", true)).setup().get();
        click(bookings, R.id.btnAddMoreCredit);
        VCSubscriptionActivity vc = next(bookings, VCSubscriptionActivity.class);
        RecyclerView plans = vc.findViewById(R.id.rvPlanList);
        waitFor(() -> plans.getAdapter().getItemCount() == 3);
        // Lays the list out so its rows exist as children that can be clicked.
        plans.layout(0, 0, 480, 800);
        // The second plan costs 1299 and, as the paid check shows, adds three credits.
        plans.getChildAt(1).performClick();
        assertEquals("Rs. 1299/-", text(vc, R.id.tvTotalPayPrice));
        click(vc, R.id.tvProceedPay);
        gateway(vc, null);
        waitFor(() -> "Transaction Declined!".equals(text(vc, android.support.design.R.id.snackbar_text)));
        // A declined payment leaves the credits unchanged both on screen and on the backend.
        assertEquals(credits + "", text(vc, R.id.totalCreditTV));
        assertEquals(credits, user(prefs).getLong("video_credit"));

        click(vc, R.id.tvProceedPay);
        // Given a page that reads Success, the credit total on screen and on the backend rises by
        // three.
        gateway(vc, "<html><body>Success</body></html>");
        waitFor(() -> (credits + 3 + "").equals(text(vc, R.id.totalCreditTV)));
        assertEquals(credits + 3, user(prefs).getLong("video_credit"));
    }

    /** myPURSUIT options → package; a bad promo code is refused, a good one lowers the price; unpaid records nothing; paid subscribes. */
    @Test
    public void buyMyPursuitWithPromoCode() throws Exception {
        SharedPreferences prefs = loggedIn("Kiran");
        CareerCounsellingOptions options = Robolectric.buildActivity(CareerCounsellingOptions.class).setup().get();
        ListView list = options.findViewById(R.id.counselling_options_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The first option, the package, asks for confirmation before it moves on.
        shadowOf(list).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MyPursuitSubscriptionActivity pursuit = next(options, MyPursuitSubscriptionActivity.class);
        // The package screen writes its list price without the point that total_price uses.
        assertEquals("Rs 2999/-", text(pursuit, R.id.subscriptionPriceTV));
        EditText code = pursuit.findViewById(R.id.promo_code_ET);
        code.setText("NOSUCHCODE");
        click(pursuit, R.id.apply);
        waitFor(() -> "Invalid promo code.".equals(text(pursuit, android.support.design.R.id.snackbar_text)));
        // The refused code leaves the total untouched.
        assertEquals("Rs. 2999/-", text(pursuit, R.id.total_price));
        code.setText("PURSUIT500");
        click(pursuit, R.id.apply);
        // PURSUIT500 takes 500 off the price, so 2999 becomes 2499.
        waitFor(() -> "Rs. 2499/-".equals(text(pursuit, R.id.total_price)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        click(pursuit, R.id.payButton);
        // An unpaid payment is seen only as a failure entry under this log tag, so the test polls
        // the log until it appears.
        waitFor(() -> ShadowLog.getLogsForTag("app_activity").stream().anyMatch(l -> l.msg.equals("failure")));
        assertEquals(0, server.table("subscriptions").length());

        Session.paid = true;
        click(pursuit, R.id.payButton);
        opens(pursuit, CareerCounsellingActivity.class);
        assertTrue(prefs.getBoolean("isSubscribedCareerCounselling", false));
        // The paid yearly package reports 364 whole days left.
        assertEquals(364, user(prefs).getInt("days_left_for_counsellingPackage"));
    }

    /** myPURSUIT options → Career Counsellors → a counsellor → Hire: the seeded price stands, a promo code leaves it unpaid. */
    @Test
    public void hiringACareerCounsellorIsNeverFree() throws Exception {
        loggedIn("Dev");
        CareerCounsellingOptions options = Robolectric.buildActivity(CareerCounsellingOptions.class).setup().get();
        ListView list = options.findViewById(R.id.counselling_options_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The second option lists the career counsellors, and two are expected.
        shadowOf(list).performItemClick(1);
        CareerCounsellorList counsellors = next(options, CareerCounsellorList.class);
        ListView lv = counsellors.findViewById(R.id.counsellorList);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        shadowOf(lv).performItemClick(0);
        ExpertDetail detail = next(counsellors, ExpertDetail.class);
        click(detail, R.id.hireMe);
        AlertDialog hire = ShadowAlertDialog.getLatestAlertDialog();
        // The hire dialog states the counsellor's yearly price before anything is charged.
        assertEquals("Interact with your mentor for 1 Year for 3999/-", shadowOf(hire).getMessage().toString());
        hire.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MyPursuitSubscriptionActivity pursuit = next(detail, MyPursuitSubscriptionActivity.class);
        ((EditText) pursuit.findViewById(R.id.promo_code_ET)).setText("WELCOME10");
        click(pursuit, R.id.apply);
        // WELCOME10 brings 3999 down to 3600.
        waitFor(() -> "Rs. 3600/-".equals(text(pursuit, R.id.total_price)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // Session.paid is still false here because it is reset after every test, so the payment
        // fails and no subscription is written.
        click(pursuit, R.id.payButton);
        waitFor(() -> ShadowLog.getLogsForTag("app_activity").stream().anyMatch(l -> l.msg.equals("failure")));
        assertEquals(0, server.table("subscriptions").length());
    }

    /** From a myBOOST-UP menu: a locked topic's subscribe, paid (set here), records the programme; the topic then opens. */
    @Test
    public void subscribeToProgrammeOpensLockedTopic() throws Exception {
        loggedIn("Nila");
        StudyHabits habits = Robolectric.buildActivity(StudyHabits.class).setup().get();
        // The dialog showing right after setup is the loading dialog.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing()); // the topics have loaded
        // The etiquette topic is locked for a new user, so its button asks the user to subscribe.
        click(habits, R.id.etiquetteBTN);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SubscriptionActivity sub = next(habits, SubscriptionActivity.class);
        waitFor(() -> "Rs. 299/-".equals(text(sub, R.id.total_price)));
        Session.paid = true;
        click(sub, R.id.payButton);
        // A paid programme subscription returns to the myBOOST-UP screen.
        opens(sub, ProjectBooster.class);

        // A fresh menu picks up the subscription and hides the topic's lock icon, after which the
        // topic opens.
        StudyHabits again = Robolectric.buildActivity(StudyHabits.class).setup().get();
        waitFor(() -> again.findViewById(R.id.etiquetteLockIV).getVisibility() == View.GONE);
        click(again, R.id.etiquetteBTN);
        opens(again, StudyEtiquetteActivity.class);
    }

    /** A promo code is checked against the plan: one for another plan type is refused, a valid one lowers the price until the plan changes. */
    @Test
    public void promoCodeFitsThePlan() throws Exception {
        loggedIn("Tara");
        // Opened with no extras, the subscription screen totals the weekly plan at 499.
        SubscriptionActivity sub = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        waitFor(() -> "Rs. 499/-".equals(text(sub, R.id.total_price)));
        EditText code = sub.findViewById(R.id.promo_code_ET);
        code.setText("PURSUIT500");
        click(sub, R.id.apply);
        // PURSUIT500 is refused on this plan, and the price stays at 499.
        waitFor(() -> "This promo code is not valid for this plan.".equals(text(sub, android.support.design.R.id.snackbar_text)));
        assertEquals("Rs. 499/-", text(sub, R.id.total_price));
        code.setText("WELCOME10");
        click(sub, R.id.apply);
        // WELCOME10 fits this plan and brings 499 down to 450.
        waitFor(() -> "Rs. 450/-".equals(text(sub, R.id.total_price)));
        click(sub, R.id.monthly_plan);
        // Switching plans drops the discount, so the monthly total is the full 1499.
        assertEquals("Rs. 1499/-", text(sub, R.id.total_price));
    }
}
