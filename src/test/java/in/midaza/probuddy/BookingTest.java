/*
 * Drives the app's booking flow against the backend replacement: choosing slots, filling the
 * intake form, listing bookings, opening a booking's detail, joining its video call from the
 * screen or from a push, and leaving feedback. Helpers prepare state on the server, either through
 * its HTTP endpoints (user, book) or by writing straight into its tables (bookingNow), so each
 * test starts at the screen it checks. user() fills prefs and userId, and book and bookingNow read
 * userId, so user() must run first. The dialog and view helpers read the latest shown dialog and
 * search view trees by id.
 */
package in.midaza.probuddy;

import static in.midaza.probuddy.ExpertsTest.layout;
import static in.midaza.probuddy.ExpertsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import in.com.midaza.probuddy.activities.IntakeFormActivity;
import in.midaza.probuddy.activities.BookingDetailActivity;
import in.midaza.probuddy.activities.ExpertDetail;
import in.midaza.probuddy.activities.MyBookingsActivity;
import in.midaza.probuddy.activities.SlotBookingActivity;
import in.midaza.probuddy.activities.VideoCallActivity;
import in.midaza.probuddy.model2.Contact;
import in.midaza.probuddy.services.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingTest extends BackendTest {

    SharedPreferences prefs;
    /**
     * Kept as a string because every form value posted to the backend and every push data value is
     * a string.
     */
    String userId;

    /** A logged-in user holding the given video credits (bought through the backend as setup). */
    void user(int creditPlan) throws Exception {
        // Registers Nina through create/user and writes her details into the userDetails prefs the
        // app reads, marking her logged in.
        prefs = loggedIn("Nina");
        userId = "" + prefs.getLong("userId", -1);
        // Plan 0 skips the purchase and leaves zero credits; any other plan id is bought through
        // add/video/credit, and the count the server returns is copied into prefs, where the app
        // reads credits from.
        long credits = creditPlan == 0 ? 0 : post("add/video/credit", "user_id", userId, "credit_plan_id", "" + creditPlan)
                .getJSONObject("data").getLong("video_credit");
        prefs.edit().putLong("userVideoCredits", credits).commit();
    }

    /** Books expert 1 at the given time through the backend as setup; returns the booking id. */
    long book(long time) throws Exception {
        // The default zone is sent with the time, the same zone tomorrowAt10 computes its clock
        // time in.
        JSONObject r = post("confirm-book-slot-of-expert", "expertId", "1", "userId", userId, "appointmentTime", "" + time,
                "timeZoneId", TimeZone.getDefault().getID());
        // The id of the first entry in the answer's bookings array is the booking just made.
        return r.getJSONObject("data").getJSONArray("bookings").getJSONObject(0).getLong("id");
    }

    /**
     * Adds one calendar day and pins the clock to 10:00:00.000 local time; called at 15:30 it
     * gives 10:00 the next day, so the booking lies ahead and outside its call window.
     */
    static long tomorrowAt10() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 10); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A booking of expert 1 that started ten minutes ago (inside its call window), held by the server. */
    long bookingNow() throws Exception {
        // Appointment time 600000 ms (ten minutes) in the past puts the booking inside its call
        // window; writing it into the table under key "5000" needs no endpoint or credit, and the
        // room token is what the call screen must report.
        JSONObject b = new JSONObject().put("id", 5000).put("user_id", Long.parseLong(userId)).put("expert_id", 1)
                .put("appointment_time", System.currentTimeMillis() - 600000).put("booking_status", "BOOKED")
                .put("creation_time", System.currentTimeMillis()).put("room_token", "room-5000");
        server.table("bookings").put("5000", b);
        return 5000;
    }

    /**
     * Depth-first search that adds v itself when its id matches, then every matching descendant,
     * so out ends up in tree order.
     */
    static void views(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** The slot buttons of the first two days, once loaded and laid out. */
    static List<View> slots(Activity a) throws Exception {
        // The pager's adapter is set only when the slot answer arrives, so the wait comes before
        // any layout.
        View pager = a.findViewById(R.id.slotPager);
        waitFor(() -> ((android.support.v4.view.ViewPager) pager).getAdapter() != null);
        List<View> out = new ArrayList<>();
        // Three rounds of layout, each followed by one looper idle (the always-true condition
        // returns after one idle), let the pager create its pages and inflate their slot views
        // before they are collected.
        for (int i = 0; i < 3; i++) { layout(a.getWindow().getDecorView()); waitFor(() -> true); }
        views(pager, R.id.time_text, out);
        return out;
    }

    /**
     * Skipping selected slots means a second call after a click returns the next open slot rather
     * than the one just chosen; throws when every slot is disabled or selected.
     */
    static View firstEnabled(List<View> slots) {
        for (View v : slots) if (v.isEnabled() && !v.isSelected()) return v;
        throw new AssertionError("no open slot");
    }

    /**
     * Assumes the latest dialog is a support AlertDialog; the cast fails otherwise.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * android.R.id.message is the TextView in which an AlertDialog shows its message.
     */
    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicking the radio button at the given child index checks it in its group; indices follow
     * the layout order.
     */
    static void check(Activity a, int group, int index) {
        RadioGroup g = a.findViewById(group);
        g.getChildAt(index).performClick();
    }

    @Test
    public void bookTwoSlotsWithTheIntakeForm() throws Exception {
        // Plan 2 gives 3 credits, enough for the two slots booked here with one left.
        user(2); // 3 credits
        SlotBookingActivity slots = Robolectric.buildActivity(SlotBookingActivity.class, new Intent().putExtra("id", 1L)).setup().get();
        List<View> open = slots(slots);
        assertEquals("Asha Rao", text(slots, R.id.tvExpertName));
        firstEnabled(open).performClick();
        // The slot views are collected again after the first click since the pages may have been
        // rebuilt; firstEnabled now skips the selected one.
        firstEnabled(slots(slots)).performClick();
        // The two spaces match the text the screen formats.
        assertEquals("2  slot selected", text(slots, R.id.tvSlotCount));
        slots.findViewById(R.id.btnProceed).performClick();
        // getNextStartedActivity removes the intent it returns, so a later call sees only newer
        // starts.
        Intent next = shadowOf(slots).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("total_slot", 0));

        IntakeFormActivity form = Robolectric.buildActivity(IntakeFormActivity.class, next).setup().get();
        ((EditText) form.findViewById(R.id.etIntakeCountryCode)).setText("+91");
        ((EditText) form.findViewById(R.id.etIntakeMobileNumber)).setText("9800000000");
        ((EditText) form.findViewById(R.id.etIntakeDoB)).setText("01-01-1990");
        // Per the assertions below, index 1 of gender stores Female, of taking-medication stores
        // true, and of is-suicidal stores false.
        check(form, R.id.rgCounsellingSubject, 0);
        check(form, R.id.rgGender, 1);
        check(form, R.id.rgTakingMedication, 1);
        ((EditText) form.findViewById(R.id.etTakingMedication)).setText("Sertraline");
        check(form, R.id.rgIsSuicidal, 1);
        form.findViewById(R.id.btnConfirmSlotBook).performClick();
        assertEquals("Continue with booking of 2 slot.", message(dialog()));
        // Confirming the dialog sends the booking requests; the form then starts
        // MyBookingsActivity once they succeed.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peek leaves the intent in place so the get below can still read it.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(MyBookingsActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        JSONObject bookings = server.table("bookings");
        assertEquals(2, bookings.length());
        // Only the intake of whichever booking the table lists first is checked.
        JSONObject intake = bookings.getJSONObject(bookings.keys().next()).getJSONObject("intake");
        assertEquals("true", intake.getString("takingMedication"));
        assertEquals("Sertraline", intake.getString("medication"));
        assertEquals("false", intake.getString("isSuicidal"));
        assertEquals("Female", intake.getString("gender"));
        // Three credits minus one per booked slot leaves 1, and both the server's record and the
        // prefs must show it.
        assertEquals(1, server.table("users").getJSONObject(userId).getLong("video_credit"));
        assertEquals(1, prefs.getLong("userVideoCredits", -1));
    }

    @Test
    public void slotAndIntakeChecks() throws Exception {
        // Zero credits, so choosing any slot must be refused.
        user(0);
        SlotBookingActivity slots = Robolectric.buildActivity(SlotBookingActivity.class, new Intent().putExtra("id", 1L)).setup().get();
        View slot = firstEnabled(slots(slots));
        // Proceed with nothing selected only shows a toast and starts nothing.
        slots.findViewById(R.id.btnProceed).performClick(); // no slot chosen
        assertEquals("Select slot to proceed", ShadowToast.getTextOfLatestToast());
        // With no credits the click shows a dialog instead of selecting the slot, so the count
        // stays at 0.
        slot.performClick(); // no credits
        assertEquals("You have no video credits left. Buy a session to book this slot.", message(dialog()));
        assertEquals("0  slot selected", text(slots, R.id.tvSlotCount));

        // The intent is built by hand with the extras the slot screen passes, so the intake form's
        // checks run without selecting a slot; the appointment time goes as a string.
        Intent intake = new Intent(slots, IntakeFormActivity.class).putExtra("expertId", 1L).putExtra("total_slot", 1)
                .putExtra("appointmentTime", "" + tomorrowAt10());
        IntakeFormActivity form = Robolectric.buildActivity(IntakeFormActivity.class, intake).setup().get();
        ((EditText) form.findViewById(R.id.etIntakeCountryCode)).setText("+91");
        // Country code is filled but the mobile number is empty, so validation stops the booking.
        form.findViewById(R.id.btnConfirmSlotBook).performClick(); // empty mobile number
        assertEquals("This field cannot be empty", ((EditText) form.findViewById(R.id.etIntakeMobileNumber)).getError().toString());
        // The failed validation sends no booking to the server.
        assertEquals(0, server.table("bookings").length());
    }

    @Test
    public void myBookingsAndABookingsDetail() throws Exception {
        // Buys plan 1 before the booking is made straight through the endpoint.
        user(1);
        long id = book(tomorrowAt10());
        MyBookingsActivity my = Robolectric.buildActivity(MyBookingsActivity.class).setup().get();
        RecyclerView rv = my.findViewById(R.id.rvBookingsList);
        // The list's adapter is set when the bookings answer arrives.
        waitFor(() -> rv.getAdapter() != null);
        // Laying out the list makes the RecyclerView create its row views so getChildAt(0) is not
        // null.
        layout(rv);
        View row = rv.getChildAt(0);
        assertEquals("Asha Rao", ((TextView) row.findViewById(R.id.tv_bh_name)).getText().toString());
        assertEquals("BOOKED", ((TextView) row.findViewById(R.id.tv_bh_status)).getText().toString());
        assertEquals("Video call", ((TextView) row.findViewById(R.id.tv_bh_call)).getText().toString());
        // The row click starts the detail screen with the booking id as the "id" extra.
        row.findViewById(R.id.rowLayout).performClick();
        Intent next = shadowOf(my).getNextStartedActivity();
        assertEquals(id, next.getLongExtra("id", -1));

        BookingDetailActivity detail = Robolectric.buildActivity(BookingDetailActivity.class, next).setup().get();
        // The start-call button becomes enabled once the detail answer has loaded.
        waitFor(() -> detail.findViewById(R.id.startCallButton).isEnabled());
        assertEquals("Asha Rao", text(detail, R.id.expertNameText));
        assertEquals("Booking Id: #" + id, text(detail, R.id.bookingIdText));
        // The booking is tomorrow, so the click shows a refusal dialog and starts no activity.
        detail.findViewById(R.id.startCallButton).performClick(); // tomorrow: outside the call window
        assertTrue(message(dialog()).startsWith("You cannot start video call before"));
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    /**
     * Camera and microphone permissions are granted before the screen is built, then the wait
     * lasts until its status text reports a connection.
     */
    VideoCallActivity call(Intent intent) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoCallActivity call = Robolectric.buildActivity(VideoCallActivity.class, intent).setup().get();
        waitFor(() -> text(call, R.id.video_status_textview).startsWith("Connected"));
        return call;
    }

    @Test
    public void joinTheCallOfABookingInItsWindow() throws Exception {
        user(0);
        // A booking ten minutes old is inside its call window, so the start-call click offers to
        // start the call.
        long id = bookingNow();
        BookingDetailActivity detail = Robolectric.buildActivity(BookingDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        waitFor(() -> detail.findViewById(R.id.startCallButton).isEnabled());
        detail.findViewById(R.id.startCallButton).performClick();
        assertEquals("Do you want to start video call?", message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // Builds the call screen from the intent the detail screen started.
        VideoCallActivity call = call(shadowOf(detail).getNextStartedActivity());
        assertEquals("Connected to room-5000", text(call, R.id.video_status_textview));
        // The same button ends a connected call; the screen finishes and starts the booking detail
        // again with is_back set.
        call.findViewById(R.id.connect_action_fab).performClick(); // end the call
        waitFor(() -> call.isFinishing());
        Intent back = shadowOf(call).getNextStartedActivity();
        assertEquals(BookingDetailActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("is_back", false));
    }

    @Test
    public void joinTheCallFromAnIncomingCallPush() throws Exception {
        user(0);
        long id = bookingNow();
        // setupService creates the service, and onMessageReceived is called directly with a
        // data-only message.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The type value is passed exactly as the service matches it, and the room token, booking
        // id and user id are what the notification's intent carries on.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "video_chat_intiation").addData("user_id", userId)
                .addData("room_token", "room-5000").addData("booking_id", "" + id).addData("message", "Expert Call").build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent saved in the notification's PendingIntent is what tapping it would start, so
        // it is fed straight to call().
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("Connected to room-5000", text(call(open), R.id.video_status_textview));
    }

    /** A call screen recreated during the call (a rotation) keeps the call: the old screen does not go back to the booking. */
    @Test
    public void callGoesOnAfterARotation() throws Exception {
        user(0);
        long id = bookingNow();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The room name and booking id are given as extras directly, without going through the
        // detail screen.
        ActivityController<VideoCallActivity> c = Robolectric.buildActivity(VideoCallActivity.class,
                new Intent().putExtra("room_name", "room-5000").putExtra("id", id)).setup();
        VideoCallActivity before = c.get();
        waitFor(() -> text(before, R.id.video_status_textview).startsWith("Connected"));
        // recreate destroys the first instance and builds a new one from the same intent, as a
        // rotation does; the new one must connect again.
        c.recreate();
        waitFor(() -> text(c.get(), R.id.video_status_textview).startsWith("Connected"));
        // The destroyed screen must not have sent the user back to the booking.
        assertNull(shadowOf(before).getNextStartedActivity());
        // The remaining lifecycle steps run so the call is closed before the backend is stopped
        // after the test.
        c.pause().stop().destroy();
    }

    @Test
    public void feedbackAfterTheSessionIsListedAmongTheTestimonials() throws Exception {
        user(0);
        long id = bookingNow();
        // is_back set to true, as the ended call sends it, makes the detail screen open the
        // feedback dialog.
        BookingDetailActivity detail = Robolectric.buildActivity(BookingDetailActivity.class,
                new Intent().putExtra("id", id).putExtra("is_back", true)).setup().get();
        // Waits for the feedback dialog itself, not just any dialog, by requiring its
        // feedback_text view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.feedback_text) != null);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("Helped me a lot.");
        feedback.findViewById(R.id.submit_feedbacl).performClick();
        waitFor(() -> "Thank you for your feedback.".equals(ShadowToast.getTextOfLatestToast()));
        // The app records in prefs that the feedback was given.
        assertTrue(prefs.getBoolean("isPsychoFeedback", false));

        // A Contact with expert 1's id and name is passed as the "expert" extra the detail screen
        // opens with.
        Contact asha = new Contact();
        asha.setId(1);
        asha.setTitle("Asha Rao");
        ExpertDetail expert = Robolectric.buildActivity(ExpertDetail.class, new Intent().putExtra("expert", asha)).setup().get();
        // The first testimonial shown for the expert must be Nina's new feedback under her name.
        View t = ExpertsTest.testimonial(expert, 0);
        assertEquals("Helped me a lot.", ((TextView) t.findViewById(R.id.testimonial_text)).getText().toString());
        assertEquals("Nina", ((TextView) t.findViewById(R.id.testimonial_user)).getText().toString());
    }
}
