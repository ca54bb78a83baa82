/*
 * Robolectric scenarios for the wellness screens: the habit tracker, the weekly report, health
 * values with the blood-pressure graph, motivation images and the assessment. Each test logs a
 * user in through the inherited helpers and drives the screens by clicking views and the latest
 * dialog. It follows each newly started screen through its recorded intent with next(). Results
 * are checked both on screen and in the rows that server.table returns, and work that finishes
 * asynchronously is awaited with waitFor instead of asserted at once. RecyclerViews are measured
 * and laid out by list() before any row is read.
 */
package in.midaza.probuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import in.midaza.probuddy.activities.AddNewActivity;
import in.midaza.probuddy.activities.AllPersonalInfoGrid;
import in.midaza.probuddy.activities.AssessmentTest;
import in.midaza.probuddy.activities.AssessmentTestInformation;
import in.midaza.probuddy.activities.AssessmentTestResult;
import in.midaza.probuddy.activities.DailyMotivationActivity;
import in.midaza.probuddy.activities.LookingForActivity;
import in.midaza.probuddy.activities.MyQuotientActivity;
import in.midaza.probuddy.activities.PersonalInfoGraphDetails;
import in.midaza.probuddy.activities.WeeklyReportActivity;
import in.midaza.probuddy.customview.PieChart;
import in.midaza.probuddy.services.UpdateActivitiesService;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WellnessTest extends BackendTest {

    /**
     * This is one day in milliseconds. For a positive time t, t / DAY * DAY floors it to 00:00 UTC
     * of that day.
     */
    private static final long DAY = 86400000L;

    /**
     * RecyclerView binds rows only during layout, so the list is measured at exactly 1000×5000 px
     * and laid out again on every call. The tall size lets the first rows get view holders;
     * waitFor conditions call this repeatedly so they see freshly bound rows.
     */
    private static RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        return rv;
    }

    private static <T extends View> T row(RecyclerView rv, int position, int id) {
        // This throws NullPointerException when the row at position has no bound holder, because
        // findViewHolderForAdapterPosition then gives null. Pass it a list just laid out by
        // list().
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static JSONObject only(JSONObject table) throws Exception {
        // The assertion message shows the whole table when the count is not 1. The single row is
        // returned whatever its key is.
        assertEquals(table.toString(), 1, table.length());
        return table.getJSONObject(table.keys().next());
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once. If nothing was started, the getComponent call fails with
        // NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private void waitForToast(String text) throws Exception {
        // This passes as soon as the latest toast has this text, including when an earlier toast
        // with the same text is still the latest one.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private MyQuotientActivity quotient(int rows) throws Exception {
        MyQuotientActivity screen = Robolectric.buildActivity(MyQuotientActivity.class).setup().get();
        // The list is laid out again on each check, and the wait ends only when the adapter holds
        // exactly rows items, not at least that many.
        waitFor(() -> list(screen, R.id.myquotient_activity_rv).getAdapter() != null
                && list(screen, R.id.myquotient_activity_rv).getAdapter().getItemCount() == rows);
        return screen;
    }

    /** From the hub, add a predefined activity, rate it today, page the days; the service stores it and the report opens. */
    @Test
    public void habitTrackerAddsRatesAndSyncsAnActivity() throws Exception {
        loggedIn("Asha");
        LookingForActivity hub = Robolectric.buildActivity(LookingForActivity.class).setup().get();
        hub.findViewById(R.id.wellnessQuotient).performClick();
        MyQuotientActivity empty = next(hub, MyQuotientActivity.class);
        // The adapter is set asynchronously, so the test waits for it before counting; a new user
        // starts with no activities.
        waitFor(() -> list(empty, R.id.myquotient_activity_rv).getAdapter() != null);
        assertEquals(0, list(empty, R.id.myquotient_activity_rv).getAdapter().getItemCount());
        empty.findViewById(R.id.fab).performClick();
        AddNewActivity add = next(empty, AddNewActivity.class);
        waitFor(() -> list(add, R.id.rv_activity_list).getAdapter() != null);
        ((TextView) row(list(add, R.id.rv_activity_list), 1, R.id.activity_title)).performClick();
        // Saving in the dialog opened by the row at position 1 adds that predefined activity; the
        // check below pins that row's activity as Exercise.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_newactivity_save).performClick();
        waitForToast("Activity added successfully");
        assertEquals("Exercise", only(server.table("user_activities")).getString("activity"));
        // Going back from AddNewActivity starts a new MyQuotientActivity rather than returning to
        // the earlier one, so the fresh screen is picked up with next().
        add.onBackPressed();
        MyQuotientActivity screen = next(add, MyQuotientActivity.class);
        waitFor(() -> list(screen, R.id.myquotient_activity_rv).getAdapter().getItemCount() == 1);
        RecyclerView rv = list(screen, R.id.myquotient_activity_rv);
        assertEquals("Exercise", ((TextView) row(rv, 0, R.id.activity_title)).getText().toString());
        assertEquals("Not Rated", ((TextView) row(rv, 0, R.id.seekbar_value_tv)).getText().toString());
        SeekBar bar = row(rv, 0, R.id.quotient_row_seekbar);
        // The progress is set, then the listener is called as a user drag would call it:
        // onProgressChanged with fromUser true, then onStopTrackingTouch.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        bar.setProgress(3);
        l.onProgressChanged(bar, 3, true);
        l.onStopTrackingTouch(bar);
        assertEquals("20 to 40 minutes", ((TextView) row(rv, 0, R.id.seekbar_value_tv)).getText().toString());
        // One activity rated 3 shows 75%. That is 25% per rating point, the same scale the weekly
        // chart shows (2 gives 50, 4 gives 100).
        assertEquals("75%", text(screen, R.id.tv_progress_percent));

        // Today's label is kept so that the return trip to today can be compared against it.
        String today = text(screen, R.id.tv_progress_date);
        screen.findViewById(R.id.pager_swipe_right).performClick();
        // Paging right from today is refused with this toast.
        assertEquals("Please come back tomorrow for further progress", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.pager_swipe_left).performClick();
        // Yesterday is computed as now floored to 00:00 UTC minus one DAY, that is 00:00 UTC of
        // the previous day, and formatted as dd MMM yyyy in the default time zone.
        assertEquals(new java.text.SimpleDateFormat("dd MMM yyyy").format(new java.util.Date(System.currentTimeMillis() / DAY * DAY - DAY)),
                text(screen, R.id.tv_progress_date));
        screen.findViewById(R.id.pager_swipe_right).performClick();
        assertEquals(today, text(screen, R.id.tv_progress_date));

        // Services started earlier are cleared so that getNextStartedService returns the one
        // started by the report click.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        screen.findViewById(R.id.tv_weekly_report).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records started services, so the service is built from the captured
        // intent and its start command is invoked with flags 0 and startId 1.
        Robolectric.buildService(UpdateActivitiesService.class, service).create().startCommand(0, 1);
        // The rating reaches the server asynchronously: one row with rating 3 is expected.
        waitFor(() -> server.table("activity_ratings").length() == 1);
        assertEquals(3, only(server.table("activity_ratings")).getInt("rating"));
        // The started intents are polled until WeeklyReportActivity appears; intents for any other
        // screen are taken and skipped along the way.
        waitFor(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(WeeklyReportActivity.class.getName());
        });
    }

    /** My own activity: an empty title is refused, a rename shows after the refetch, remove deletes it. */
    @Test
    public void ownActivityIsRenamedAndRemoved() throws Exception {
        loggedIn("Asha");
        AddNewActivity add = Robolectric.buildActivity(AddNewActivity.class).setup().get();
        // The create-your-own icon opens the title dialog, and saving it with an empty title is
        // refused with a toast.
        add.findViewById(R.id.iv_create_ownactivity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_newactivity_save).performClick();
        assertEquals("Title cannot be empty", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.iv_create_ownactivity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_newactivity_title)).setText("Walk");
        dialog.findViewById(R.id.add_newactivity_save).performClick();
        waitFor(() -> server.table("user_activities").length() == 1);
        // The reminder time is written straight into the server row so the rename below can be
        // checked to keep it.
        only(server.table("user_activities")).put("timeOfDay", 30600000L); // its reminder at 08:30

        MyQuotientActivity screen = quotient(1);
        // On an existing activity, the more button on row 0 opens the same dialog, filled in for
        // editing.
        row(list(screen, R.id.myquotient_activity_rv), 0, R.id.activity_row_more).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_newactivity_title)).setText("Evening walk");
        dialog.findViewById(R.id.add_newactivity_save).performClick();
        // The test waits for the refetched list to show the new title, and the count check below
        // confirms that the rename did not add a second row.
        waitFor(() -> "Evening walk".equals(((TextView) row(list(screen, R.id.myquotient_activity_rv), 0, R.id.activity_title)).getText().toString()));
        assertEquals(1, list(screen, R.id.myquotient_activity_rv).getAdapter().getItemCount());
        assertEquals(30600000L, only(server.table("user_activities")).getLong("timeOfDay")); // the time was not picked again

        row(list(screen, R.id.myquotient_activity_rv), 0, R.id.activity_row_more).performClick();
        // In the edit dialog the cancel button is labelled REMOVE, and clicking it deletes the
        // activity.
        TextView remove = ShadowDialog.getLatestDialog().findViewById(R.id.add_newactivity_cancle);
        assertEquals("REMOVE", remove.getText().toString());
        remove.performClick();
        waitForToast("Activity removed");
        assertEquals(0, server.table("user_activities").length());
        assertEquals(0, list(screen, R.id.myquotient_activity_rv).getAdapter().getItemCount());
        assertFalse("the wait dialog closes", ShadowDialog.getLatestDialog().isShowing());
    }

    /** A failed request shows the error toast. */
    @Test
    public void failedRequestShowsError() throws Exception {
        loggedIn("Asha");
        // backend_url is pointed at an extra path under the test server, so the screen's load
        // fails and the generic error toast appears.
        System.setProperty("backend_url", server.url() + "/gone");
        Robolectric.buildActivity(MyQuotientActivity.class).setup();
        waitForToast("Something went wrong, please try again");
    }

    /** The chosen activity's ratings of a week on the chart; weeks page back and forth. */
    @Test
    public void weeklyReportChartsTheChosenActivityByWeek() throws Exception {
        long user = loggedIn("Asha").getLong("userId", -1);
        // The activity and its first rating are made through the API, then adjusted in the tables
        // directly. The activity is dated 20 days back, and a second rating of 2 is added for 8
        // days ago, so two weeks hold data.
        long sleep = post("add/update/user/activity", "user_id", "" + user, "activity", "Sleep").getJSONObject("data").getLong("id");
        post("update/activity/rating", "user_id", "" + user, "" + sleep, "4");
        long today = System.currentTimeMillis() / DAY * DAY;
        server.table("user_activities").getJSONObject("" + sleep).put("creation_time", today - 20 * DAY);
        server.table("activity_ratings").put("1", new JSONObject().put("activity_id", sleep).put("day", today - 8 * DAY).put("rating", 2));

        WeeklyReportActivity report = Robolectric.buildActivity(WeeklyReportActivity.class).setup().get();
        CombinedChart chart = report.findViewById(R.id.weekly_chart);
        waitFor(() -> chart.getData() != null);
        assertEquals("Sleep", ((Spinner) report.findViewById(R.id.weeklyreport_activity_spinner)).getSelectedItem());
        assertEquals(1, chart.getData().getBarData().getDataSetByIndex(0).getEntryCount());
        // Today's rating of 4 gives a single bar in the current week, at x 6 with height 100.
        assertEquals(6f, chart.getData().getBarData().getDataSetByIndex(0).getEntryForIndex(0).getX(), 0);
        assertEquals(100f, chart.getData().getBarData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0);

        // One week back, the rating of 2 from eight days ago shows as a bar of height 50 at x 4.
        report.findViewById(R.id.pager_swipe_left).performClick();
        waitFor(() -> chart.getData().getBarData().getDataSetByIndex(0).getEntryForIndex(0).getY() == 50f);
        assertEquals(4f, chart.getData().getBarData().getDataSetByIndex(0).getEntryForIndex(0).getX(), 0);
        report.findViewById(R.id.pager_swipe_right).performClick();
        waitFor(() -> chart.getData().getBarData().getDataSetByIndex(0).getEntryForIndex(0).getY() == 100f);
        // Paging right past the current week is refused with a toast.
        report.findViewById(R.id.pager_swipe_right).performClick();
        assertEquals("Next week graph not available", ShadowToast.getTextOfLatestToast());
    }

    /**
     * This fills the four fields and clicks male only when male is true, so passing false leaves
     * no gender chosen. The values dialog is returned, but a valid save also opens a confirm
     * dialog, which callers reach through getLatestDialog.
     */
    private Dialog valuesDialog(AllPersonalInfoGrid grid, String weight, String height, String sys, String dias, boolean male) {
        grid.findViewById(R.id.enter_current_value_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.weight_et)).setText(weight);
        ((EditText) d.findViewById(R.id.height_et)).setText(height);
        ((EditText) d.findViewById(R.id.top_blood_et)).setText(sys);
        ((EditText) d.findViewById(R.id.bottom_blood_et)).setText(dias);
        if (male) {
            d.findViewById(R.id.radioMale).performClick();
        }
        d.findViewById(R.id.save_tv).performClick();
        return d;
    }

    private static int swatch(View legendItem) {
        // The cast fails unless the swatch view's background is a plain ColorDrawable.
        return ((ColorDrawable) legendItem.findViewById(R.id.view).getBackground()).getColor();
    }

    /** Enter health values, see them and the BP graph with its normal bands and a legend in the lines' colours. */
    @Test
    public void healthInfoIsStoredShownAndGraphed() throws Exception {
        loggedIn("Asha");
        AllPersonalInfoGrid grid = Robolectric.buildActivity(AllPersonalInfoGrid.class).setup().get();
        // A new user has no stored values, and the screen announces this with a toast.
        waitForToast("No personal info saved yet.");
        // All fields empty are refused first. With weight and height filled but no gender chosen,
        // gender is asked for next.
        valuesDialog(grid, "", "", "", "", true);
        assertEquals("Please Enter value", ShadowToast.getTextOfLatestToast());
        valuesDialog(grid, "70", "175", "", "", false);
        assertEquals("Please select gender", ShadowToast.getTextOfLatestToast());
        // A negative weight passes the dialog and is refused only after the confirm dialog's
        // positive button, with a toast that is awaited.
        valuesDialog(grid, "-70", "175", "118", "78", true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Values can't be negative.");
        valuesDialog(grid, "70", "175", "118", "78", true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(grid, R.id.weight_tv).equals("70.0 Kg"));
        // BMI is weight divided by the square of the height in metres: 70 / 1.75² = 70 / 3.0625 =
        // 22.857, shown to two decimals as 22.86. Pulse was never entered, so it reads NA.
        assertEquals("22.86 Kg/m2", text(grid, R.id.bmi_tv));
        assertEquals("118 Top No.", text(grid, R.id.blood_top_no_tv));
        assertEquals("78 Bottom No.", text(grid, R.id.blood_presure_bot_tv));
        assertEquals("NA", text(grid, R.id.pulse_tv));

        grid.findViewById(R.id.blood_viewprogress).performClick();
        PersonalInfoGraphDetails details = next(grid, PersonalInfoGraphDetails.class);
        ViewPager pager = details.findViewById(R.id.viewpager);
        // All three pages are checked the same way; each page's chart must reach four data sets.
        for (int page = 0; page < 3; page++) {
            View fragment = ((android.support.v4.app.Fragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page)).getView();
            LineChart chart = fragment.findViewById(R.id.linechart);
            waitFor(() -> chart.getData() != null && chart.getData().getDataSetCount() == 4);
            LineDataSet normalSys = (LineDataSet) chart.getData().getDataSetByIndex(0);
            LineDataSet top = (LineDataSet) chart.getData().getDataSetByIndex(2);
            assertEquals(120f, normalSys.getEntryForIndex(0).getY(), 0);
            // The normal systolic band is a line at 120 filled down to 90, and the diastolic band
            // (set 1) fills down to 60.
            assertEquals(90f, normalSys.getFillFormatter().getFillLinePosition(normalSys, null), 0);
            assertEquals(60f, ((LineDataSet) chart.getData().getDataSetByIndex(1)).getFillFormatter().getFillLinePosition(null, null), 0);
            assertEquals(118f, top.getEntryForIndex(0).getY(), 0);
            assertEquals(78f, chart.getData().getDataSetByIndex(3).getEntryForIndex(0).getY(), 0);
            ViewGroup legend = fragment.findViewById(R.id.flow_layout);
            // Legend item i matches data set (i + 2) % 4: items 0 and 1 are the entered top and
            // bottom lines (sets 2 and 3), and items 2 and 3 are the normal bands (sets 0 and 1).
            for (int i = 0; i < 4; i++) {
                assertEquals(chart.getData().getDataSetByIndex((i + 2) % 4).getColor(), swatch(legend.getChildAt(i)));
            }
        }
    }

    /** Motivation images page in by five; sharing downloads the shown image and hands it to the host. */
    @Test
    public void motivationImagesPageAndShare() throws Exception {
        loggedIn("Asha");
        DailyMotivationActivity screen = Robolectric.buildActivity(DailyMotivationActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.picsVP);
        // The first batch of five images arrives asynchronously.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        // The pager is given a size and laid out so that paging creates pages. Moving to the last
        // of the five (index 4) loads the next batch, which brings the count to 7.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 1000);
        pager.setCurrentItem(4, false);
        waitFor(() -> pager.getAdapter().getCount() == 7);

        shadowOf(screen).clickMenuItem(R.id.action_motivation_share);
        // The one-element array lets the lambda store the intent it found, since values captured
        // by a lambda must be effectively final.
        Intent[] shared = new Intent[1];
        waitFor(() -> (shared[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // Sharing goes through a chooser. Its wrapped intent carries the downloaded image as
        // EXTRA_STREAM, and a non-empty file at that path shows the download finished.
        assertEquals(Intent.ACTION_CHOOSER, shared[0].getAction());
        Uri image = ((Intent) shared[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString(), new File(image.getPath()).length() > 0);
    }

    /** Share with no pictures (their load failed) shares nothing. */
    @Test
    public void shareWithoutPicturesSharesNothing() throws Exception {
        loggedIn("Asha");
        System.setProperty("backend_url", server.url() + "/gone");
        DailyMotivationActivity screen = Robolectric.buildActivity(DailyMotivationActivity.class).setup().get();
        answered();
        shadowOf(screen).clickMenuItem(R.id.action_motivation_share);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** From the hub, answer all questions (one missing is refused) and see the scored result. */
    @Test
    public void assessmentIsScoredAndShown() throws Exception {
        // The preferences are kept so the test can check at the end that retaking clears the
        // stored result.
        android.content.SharedPreferences prefs = loggedIn("Asha");
        LookingForActivity hub = Robolectric.buildActivity(LookingForActivity.class).setup().get();
        hub.findViewById(R.id.assessment_test).performClick();
        AssessmentTestInformation info = next(hub, AssessmentTestInformation.class);
        info.findViewById(R.id.start_test).performClick();
        AssessmentTest test = next(info, AssessmentTest.class);
        ListView questions = test.findViewById(R.id.assessment_question_list);
        for (int i = 0; i < 21; i++) {
            // Rows are built straight from the adapter with getView, so the ListView needs no
            // layout; each call makes a new row view.
            View row = questions.getAdapter().getView(i, null, questions);
            if (i == 0) {
                assertEquals("I found it hard to wind down", ((TextView) row.findViewById(R.id.question)).getText().toString());
            }
            // The answer button opens a dialog, and its number list is clicked at position 2 with
            // id 2 for every question.
            row.findViewById(R.id.answer).performClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.numberList)).performItemClick(null, 2, 2);
            // After the 20th answer one question is still open, so submit is refused with a toast;
            // the loop then answers the 21st.
            if (i == 19) {
                test.findViewById(R.id.submit_info).performClick();
                assertEquals("Please Answer to all questions", ShadowToast.getTextOfLatestToast());
            }
        }
        test.findViewById(R.id.submit_info).performClick();
        // Submitting stores the assessment and starts the next screen asynchronously; only the
        // stored depressionLevel is checked here.
        waitFor(() -> shadowOf(test).getNextStartedActivity() != null);
        assertEquals(28, only(server.table("assessments")).getInt("depressionLevel"));
        // With a result stored, the hub's assessment button opens the result screen instead of the
        // information screen.
        hub = Robolectric.buildActivity(LookingForActivity.class).setup().get();
        hub.findViewById(R.id.assessment_test).performClick();
        AssessmentTestResult result = next(hub, AssessmentTestResult.class);
        assertEquals("Very Severe\nYour Score : 28/42", text(result, R.id.depression_level));
        assertEquals("Severe\nYour Score : 28/42", text(result, R.id.stress_level));
        // The same score of 28 selects segment 4 of the depression pie and segment 3 of the stress
        // pie, which matches the two different severity labels above.
        assertEquals(4, ((PieChart) result.findViewById(R.id.depression_pie_chart)).getCurrentItem());
        assertEquals(3, ((PieChart) result.findViewById(R.id.stress_pie_chart)).getCurrentItem());
        result.findViewById(R.id.retake).performClick();
        next(result, AssessmentTestInformation.class);
        // Retaking removes the stored result from preferences and reopens the information screen.
        assertTrue(!prefs.contains("assessmentResult"));
    }
}
