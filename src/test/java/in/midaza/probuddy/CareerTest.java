/*
 * Runs the career-counselling screens in Robolectric against the backend from the shared base
 * test, and checks what reaches the server's test_results table and what the hub shows. In the hub
 * list, position 0 opens interests, 1 the abilities list, 2 personality, 3 the academic form and 4
 * the result. Helpers start each screen from the intent the previous one launched, and build list
 * rows from adapters instead of laying the lists out. Some results are posted straight to the
 * backend to skip the screens. A hub only reflects server state when it is built again, so tests
 * call hub() anew after each submission.
 */
package in.midaza.probuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.midaza.probuddy.activities.AbilitiesImageInstructions;
import in.midaza.probuddy.activities.AbilitiesTextInstructions;
import in.midaza.probuddy.activities.CareerCounsellingAbilities;
import in.midaza.probuddy.activities.CareerCounsellingActivity;
import in.midaza.probuddy.activities.ImageQuestionsAbility;
import in.midaza.probuddy.activities.InputInformation;
import in.midaza.probuddy.activities.InterestActivity;
import in.midaza.probuddy.activities.PersonalityActivity;
import in.midaza.probuddy.activities.ResultScreen;
import in.midaza.probuddy.activities.TextQuestionsAbility;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CareerTest extends BackendTest {

    /**
     * Preferences of the logged-in user. The first hub() call sets them unless a test has already
     * called loggedIn itself, and later calls reuse them, so one user carries through a test.
     */
    private SharedPreferences prefs;

    /**
     * Removes "Abilities" before building the hub, so the wait below can only end once this new
     * hub has written the key itself. Without the removal, a value left by an earlier hub would
     * end the wait before the fresh status had arrived.
     */
    private CareerCounsellingActivity hub() throws Exception {
        if (prefs == null) prefs = loggedIn("Asha");
        prefs.edit().remove("Abilities").commit();
        CareerCounsellingActivity hub = Robolectric.buildActivity(CareerCounsellingActivity.class).setup().get();
        waitFor(() -> prefs.contains("Abilities")); // the test status has come
        return hub;
    }

    /**
     * Robolectric's getNextStartedActivity takes the intent off the started queue, so each call
     * checks a different start. The new activity is built from that exact intent so its extras
     * carry over.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * The one-element array lets the polling lambda keep the intent it pulls. Since the shadow
     * hands each started intent out only once, it could not be fetched again for the assertion.
     */
    private static void waitForStart(Activity a, Class<?> type) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
    }

    /**
     * Builds a detached row from the adapter, so clicks and reads work without a layout pass over
     * the list.
     */
    private static View row(Activity a, int list, int position) {
        ListView l = a.findViewById(list);
        return l.getAdapter().getView(position, null, l);
    }

    /**
     * Passes the position as the item id as well.
     */
    private static void pick(Activity a, int list, int position) {
        ((ListView) a.findViewById(list)).performItemClick(row(a, list, position), position, position);
    }

    /**
     * The list holds one row ahead of the questions, so n questions give n + 1 rows and answers
     * use positions 1 to n.
     */
    private static void waitForQuestions(Activity a, int n) throws Exception {
        waitFor(() -> ((ListView) a.findViewById(R.id.questions_list)).getAdapter().getCount() == n + 1);
    }

    private static void answer(Activity a, int question, int option) {
        row(a, R.id.questions_list, question).findViewById(option).performClick();
    }

    /**
     * An entry counts as finished when its title is drawn in the green colour resource, compared
     * as int colour values.
     */
    private static boolean done(CareerCounsellingActivity hub, int position) {
        return ((TextView) row(hub, R.id.career_counselling_test_list, position).findViewById(R.id.option_titles)).getCurrentTextColor()
                == hub.getResources().getColor(R.color.green);
    }

    /**
     * Idles the main looper first so a snackbar posted by a click is shown. Returns null when none
     * is shown, which the assertNull checks depend on.
     */
    private static String snackbar(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView t = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /**
     * Presses the positive button of the newest alert dialog, then idles so the work it posts runs
     * before the next assertion.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans test_results and returns the first row whose test_type matches, or null when there is
     * none, so it can be polled until a submission lands.
     */
    private JSONObject result(String type) throws Exception {
        for (java.util.Iterator<String> it = server.table("test_results").keys(); it.hasNext(); ) {
            JSONObject r = server.table("test_results").getJSONObject(it.next());
            if (r.getString("test_type").equals(type)) return r;
        }
        return null;
    }

    /**
     * Sends a three-answer result without the screens, putting the test id into each answer. For
     * example, testId 3 with {"answer":"a"} gives [{"test_id":3,"answer":"a"}, …] repeated three
     * times. The user id is -1 when prefs hold none.
     */
    private void submit(int testId, String item) throws Exception {
        post("submit/test/result", "user_id", "" + prefs.getLong("userId", -1), "result", ("[" + item + "," + item + "," + item + "]")
                .replace("{", "{\"test_id\":" + testId + ","));
    }

    @Test
    public void hubKeepsAcademicInfo() throws Exception {
        CareerCounsellingActivity hub = hub();
        // Entry 3 is the academic form, unfinished for a new user.
        assertFalse(done(hub, 3));
        pick(hub, R.id.career_counselling_test_list, 3);
        assertNull(snackbar(hub)); // the misplaced else told of submitted tests here
        InputInformation info = open(hub, InputInformation.class);
        answered(); // the form's own load has landed before it is filled and sent
        ((EditText) info.findViewById(R.id.childNameET)).setText("Ravi");
        info.findViewById(R.id.childGenderET).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.femaleTV).performClick();
        ((EditText) info.findViewById(R.id.childAgeET)).setText("15");
        ((EditText) info.findViewById(R.id.subject_one)).setText("Maths");
        ((EditText) info.findViewById(R.id.marks_one)).setText("120");
        // Fills the four parent fields with the same text.
        for (int id : new int[]{R.id.father_profession, R.id.father_qualification, R.id.mothers_profession, R.id.mothers_qualification})
            ((EditText) info.findViewById(id)).setText("Teacher");
        info.findViewById(R.id.submit_info).performClick();
        // Marks of 120 are refused with this snackbar, and the form stays open until they are
        // changed to 90.
        assertEquals("Please enter valid marks", snackbar(info));
        ((EditText) info.findViewById(R.id.marks_one)).setText("90");
        info.findViewById(R.id.submit_info).performClick();
        waitForStart(info, CareerCounsellingActivity.class);

        // A new hub is built so it reads the saved form and shows it as done.
        assertTrue(done(hub(), 3));
        InputInformation again = Robolectric.buildActivity(InputInformation.class).setup().get();
        // The saved gender arrives asynchronously, so the wait on it also covers the fields read
        // straight after.
        waitFor(() -> ((TextView) again.findViewById(R.id.childGenderET)).getText().toString().equals("Female"));
        assertEquals("Maths", ((TextView) again.findViewById(R.id.subject_one)).getText().toString());
        assertEquals("90", ((TextView) again.findViewById(R.id.marks_one)).getText().toString());
    }

    @Test
    public void interestsAndPersonalityTestsShowDone() throws Exception {
        CareerCounsellingActivity hub = hub();
        pick(hub, R.id.career_counselling_test_list, 0);
        InterestActivity interests = open(hub, InterestActivity.class);
        // The interests screen reports unanswered questions with a toast, while the personality
        // and verbal screens below use a snackbar.
        waitForQuestions(interests, 3);
        interests.findViewById(R.id.submit_info).performClick();
        confirm();
        assertEquals("Please answer all the questions before submitting the test. Thank you.", ShadowToast.getTextOfLatestToast());
        for (int q = 1; q <= 3; q++) answer(interests, q, R.id.option_a);
        interests.findViewById(R.id.submit_info).performClick();
        confirm();
        waitForStart(interests, CareerCounsellingActivity.class);
        // Option a chosen for all three questions gives a tally of 3 under "a".
        assertEquals(3, result("Interests").getJSONObject("tally").getInt("a"));

        // Rebuilt so entry 0 shows the interests result.
        hub = hub();
        assertTrue(done(hub, 0));
        pick(hub, R.id.career_counselling_test_list, 2);
        PersonalityActivity personality = open(hub, PersonalityActivity.class);
        waitForQuestions(personality, 3);
        personality.findViewById(R.id.submit_info).performClick();
        confirm();
        assertEquals("Please answer all the questions before submitting the test. Thank you.", snackbar(personality));
        for (int q = 1; q <= 3; q++) {
            View r = row(personality, R.id.questions_list, q);
            // Each answer opens a rank dialog, and row 0 there is the lowest free rank. Clicking
            // a, b, c, d in order therefore ranks a first in every question.
            for (int id : new int[]{R.id.answer_a, R.id.answer_b, R.id.answer_c, R.id.answer_d}) {
                r.findViewById(id).performClick();
                ListView ranks = ShadowDialog.getLatestDialog().findViewById(R.id.numberList);
                ranks.performItemClick(ranks.getAdapter().getView(0, null, ranks), 0, 0); // the lowest rank still free
            }
        }
        personality.findViewById(R.id.submit_info).performClick();
        confirm();
        waitForStart(personality, CareerCounsellingActivity.class);
        assertEquals(3, result("Personality").getJSONObject("tally").getInt("a")); // ranked first three times
        assertTrue(done(hub(), 2));
    }

    @Test
    public void abilityTestsAreSubmittedAndShowDone() throws Exception {
        CareerCounsellingActivity hub = hub();
        pick(hub, R.id.career_counselling_test_list, 1);
        CareerCounsellingAbilities abilities = open(hub, CareerCounsellingAbilities.class);
        // In the abilities list, position 1 opens the text-question instructions and position 2
        // the image ones.
        pick(abilities, R.id.ablilitesTest, 1);
        AbilitiesTextInstructions textInstructions = open(abilities, AbilitiesTextInstructions.class);
        textInstructions.findViewById(R.id.start_test).performClick();
        TextQuestionsAbility verbal = open(textInstructions, TextQuestionsAbility.class);
        waitForQuestions(verbal, 3);
        verbal.findViewById(R.id.submit_info).performClick();
        // Unlike the spatial test, the verbal screen shows no confirmation dialog and does not
        // return to the hub on submit.
        assertEquals("Please answer all the questions before submitting the test. Thank you.", snackbar(verbal));
        answer(verbal, 1, R.id.option_a);
        answer(verbal, 2, R.id.option_b);
        answer(verbal, 3, R.id.option_a);
        verbal.findViewById(R.id.submit_info).performClick();
        waitFor(() -> result("Verbal_Ability") != null);
        // Answers a, b, a score 2.
        assertEquals(2, result("Verbal_Ability").getInt("score"));

        // Going back from the verbal screen starts the abilities list again.
        verbal.onBackPressed();
        abilities = open(verbal, CareerCounsellingAbilities.class);
        pick(abilities, R.id.ablilitesTest, 2);
        AbilitiesImageInstructions imageInstructions = open(abilities, AbilitiesImageInstructions.class);
        imageInstructions.findViewById(R.id.start_test).performClick();
        ImageQuestionsAbility spatial = open(imageInstructions, ImageQuestionsAbility.class);
        waitForQuestions(spatial, 2);
        answer(spatial, 1, R.id.option_a);
        answer(spatial, 2, R.id.option_b);
        spatial.findViewById(R.id.submit_info).performClick();
        confirm();
        waitForStart(spatial, CareerCounsellingActivity.class);
        assertEquals("“Your answers are submitted successfully. Thank you.”", ShadowToast.getTextOfLatestToast());
        // Answers a and b on the two image questions score 1.
        assertEquals(1, result("Spatial_Ability").getInt("score"));

        // Two ability results are not enough to mark entry 1 done. Results for the five other test
        // ids complete the set.
        assertFalse(done(hub(), 1));
        for (int id : new int[]{3, 6, 7, 8, 9}) submit(id, "{\"answer\":\"a\"}");
        assertTrue(done(hub(), 1)); // all seven abilities
    }

    @Test
    public void imageTestIsSubmittedWhenTimeRunsOut() throws Exception {
        // Builds the image-question screen directly with the test type as an extra, without going
        // through the hub.
        prefs = loggedIn("Asha");
        ImageQuestionsAbility mechanical = Robolectric.buildActivity(ImageQuestionsAbility.class,
                new Intent().putExtra("testType", "Mechanical_Ability")).setup().get();
        waitForQuestions(mechanical, 2);
        // Advancing the main looper ten minutes lets the screen's countdown run out, which submits
        // the unanswered test with score 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitFor(() -> result("Mechanical_Ability") != null);
        assertEquals(0, result("Mechanical_Ability").getInt("score"));
    }

    @Test
    public void submittedTestAsksBeforeRetake() throws Exception {
        prefs = loggedIn("Asha");
        // A result for test id 1 marks the interests entry as submitted, and one for id 4 the
        // ability at list position 1.
        submit(1, "{\"answer\":\"b\"}");
        submit(4, "{\"answer\":\"a\"}");
        CareerCounsellingActivity hub = hub();
        pick(hub, R.id.career_counselling_test_list, 0);
        // Nothing starts, because the tap only shows the retake dialog.
        assertNull(shadowOf(hub).getNextStartedActivity());
        confirm(); // "Re-take"
        assertEquals(InterestActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        CareerCounsellingAbilities abilities = Robolectric.buildActivity(CareerCounsellingAbilities.class).setup().get();
        pick(abilities, R.id.ablilitesTest, 1);
        assertNull(shadowOf(abilities).getNextStartedActivity());
        confirm();
        open(abilities, AbilitiesTextInstructions.class);
    }

    @Test
    public void resultIsComputedFromTheSubmittedTests() throws Exception {
        prefs = loggedIn("Asha");
        // With only the interests result stored, the result entry refuses with a snackbar.
        submit(1, "{\"answer\":\"c\"}");
        CareerCounsellingActivity hub = hub();
        pick(hub, R.id.career_counselling_test_list, 4);
        assertEquals("Please finish the remaining tests as well as input information before being able to view your Result", snackbar(hub));

        // Test 2 takes one rank per answer letter rather than a single answer.
        submit(2, "{\"answer_l\":\"4\",\"answer_o\":\"1\",\"answer_g\":\"2\",\"answer_b\":\"3\"}");
        // Ids 3 to 9 complete the nine tests, and the academic info posted next completes the
        // inputs the result needs.
        for (int id = 3; id <= 9; id++) submit(id, "{\"answer\":\"a\"}");
        post("create/user/academic/info", "user_id", "" + prefs.getLong("userId", -1), "name", "Ravi", "mGenderString", "Male");
        prefs.edit().putBoolean("isSubscribedCareerCounselling", true).commit(); // paid (test only)
        hub = hub();
        pick(hub, R.id.career_counselling_test_list, 4);
        ResultScreen result = open(hub, ResultScreen.class);
        TextView text = result.findViewById(R.id.result);
        waitFor(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("Interests: Business and Commerce. Personality: Entertainer."));

        // After the result has been viewed, tapping a test no longer offers a retake but shows
        // this snackbar.
        hub = Robolectric.buildActivity(CareerCounsellingActivity.class).setup().get();
        pick(hub, R.id.career_counselling_test_list, 0);
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertEquals("The tests have already been submitted and you shall be receiving your myPURSUIT report shortly.", snackbar(hub));
    }
}
