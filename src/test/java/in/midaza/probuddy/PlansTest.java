/*
 * These tests drive the plan screens end to end against the test backend: goals, tasks, meals and
 * events are created through their forms, shown in the plan lists and dashboards, rated or pushed,
 * edited and deleted, and the two questionnaires are filled in. Each test first seeds prefs and
 * server rows with `subscribed` or `post`. It then opens screens with `open` or `openNext` and
 * returns each child screen's result to its host with `back`. It waits for the asynchronous loads
 * with `waitFor` before reading rows rebuilt from the list adapters. `openNext` only peeks at the
 * started intent, so a later `back` can still consume the same for-result request from the host.
 */
package in.midaza.probuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import in.midaza.probuddy.activities.*;
import in.midaza.probuddy.fragment.*;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlansTest extends BackendTest {

    /** A logged-in user subscribed to the first psychologist (or nutritionist), prefs as the hub and chat leave them. */
    private SharedPreferences subscribed(boolean nutritionist) throws Exception {
        SharedPreferences prefs = loggedIn("Asha");
        long user = prefs.getLong("userId", -1), expert = nutritionist ? 3 : 1;
        post("create/usersubscription", "user_id", "" + user, "expert_type", nutritionist ? "NUTRITIONIST" : "PSYCHOLOGIST",
                "subscription_id", nutritionist ? "5" : "1", "expert_id", "" + expert);
        prefs.edit().putLong(nutritionist ? "nutritionistExpertId" : "psychologistExpertId", expert)
                .putString(nutritionist ? "nutritionName" : "psychologistName", nutritionist ? "Dr. Neha Kapoor" : "Dr. Asha Rao")
                .putBoolean("isPsychologist", !nutritionist).putBoolean("isNutritionist", nutritionist)
                .putLong("lastAppOpenTime", System.currentTimeMillis()).commit();
        return prefs;
    }

    /**
     * Builds the activity with this intent and runs it through `setup()`, so it is created,
     * started, resumed and visible before the test touches its views.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static <T extends Activity> T openNext(Activity from, Class<T> c) {
        // A screen started for a result is preferred over a plain start. Both calls only peek, so
        // the for-result request stays queued for `back` to take later.
        Intent i = shadowOf(from).peekNextStartedActivityForResult() != null
                ? shadowOf(from).peekNextStartedActivityForResult().intent : shadowOf(from).peekNextStartedActivity();
        // Fails at once if the screen that was started is not the expected class, rather than
        // opening the wrong activity.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return open(c, i);
    }

    /** Hands a finished child's result back to the screen that started it for a result, as the system does. */
    private static void back(FragmentActivity host, Activity child) throws Exception {
        // The child must have called `finish` before its result code and data are read, otherwise
        // they would still be unset.
        waitFor(child::isFinishing);
        // This consumes the host's pending for-result request, so every `openNext` that started a
        // screen for a result needs exactly one matching `back`.
        Intent req = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(req, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F frag(FragmentActivity a, Class<F> c) {
        // Returns the first fragment of the requested type that the activity's support fragment
        // manager holds. It throws an `AssertionError` naming the type when there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return (F) f;
        throw new AssertionError("no " + c.getSimpleName());
    }

    private static ListView list(Fragment f, int id) {
        return (ListView) f.getView().findViewById(id);
    }

    private static View row(ListView l, int i) {
        // Passing a null convert view makes the adapter build a fresh row with its current data. A
        // row taken before a reload therefore keeps the old values, and callers rebuild it after
        // the list changes.
        return l.getAdapter().getView(i, null, l);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly with no key events, so only the field's text changes.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * A tap on a time field, as a finger gives it (a field that takes focus on a tap does not click),
     * opens the time picker, the only way to a time the form can read; the time is picked there.
     */
    private static void pickTime(Activity a, int id, int hour, int minute) {
        View field = a.findViewById(id);
        // Both events use the same timestamp and the point (1,1) inside the field, so the view
        // sees a complete press and release.
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the work the tap posted to the main looper, which is what shows the picker, before
        // the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's own time is set, and its positive button then hands that time to the form's
        // listener.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the screen shows a snackbar with this text. */
    private static void snack(Activity a, String message) throws Exception {
        waitFor(() -> shows(a.getWindow().getDecorView(), message));
    }

    private static boolean shows(View v, String message) {
        // The match is the snackbar's text view from the design support library, and its text must
        // be exactly equal to the message.
        if (v.getId() == android.support.design.R.id.snackbar_text) return ((TextView) v).getText().toString().equals(message);
        // Searches the view tree depth first and stops at the first snackbar text that matches. A
        // view that is not a `ViewGroup` ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), message)) return true;
        return false;
    }

    private static void yes() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the most recent alert dialog, such as the delete confirmation, by clicking its
        // positive button.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private JSONObject only(String table) throws Exception {
        JSONObject t = server.table(table);
        // The table must hold exactly one entry, and its JSON is the assertion message when it
        // does not. That single entry is then returned through its only key.
        assertEquals(t.toString(), 1, t.length());
        return t.getJSONObject(t.keys().next());
    }

    @Test
    public void chatMenuOpensDashboardWithTasksGoalsAndEventsOfTheExpert() throws Exception {
        // The seeded task, goal and event all belong to expert 1, the subscribed psychologist, so
        // each should appear once.
        SharedPreferences prefs = subscribed(false);
        String user = "" + prefs.getLong("userId", -1);
        post("create/task", "user_id", user, "expert_id", "1", "heading", "Walk", "description", "30 min", "timeOfDay", "0", "monday", "true");
        post("create/goal", "user_id", user, "expert_id", "1", "heading", "Sleep 8h", "description", "nightly", "initial_value", "0",
                "current_value", "4", "target_value", "8", "target_date", "1/1/2099");
        post("create/event", "user_id", user, "expert_id", "1", "heading", "Exam", "description", "stress");
        // This goal belongs to expert 2, and the single-row counts below show that it is left out
        // of the lists.
        post("create/goal", "user_id", user, "expert_id", "2", "heading", "Other expert", "description", "x", "target_date", "1/1/2099");
        ChatActivity chat = open(ChatActivity.class, new Intent());
        shadowOf(chat).clickMenuItem(R.id.dashboard);
        DashboardPsychologiest dash = openNext(chat, DashboardPsychologiest.class);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) dash.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Goals", ((TextView) tabs.getChildAt(1)).getText().toString());
        ListView tasks = list(frag(dash, TaskDashboardFragment.class), R.id.dashboard_task_list);
        ListView goals = list(frag(dash, GoalsDashboardFragment.class), R.id.dashboard_goals_list);
        ListView events = list(frag(dash, ExpertEventsFragment.class), R.id.dashboard_event_list);
        // All three lists load asynchronously, so their counts are awaited together before any row
        // is read.
        waitFor(() -> tasks.getAdapter().getCount() == 1 && goals.getAdapter().getCount() == 1 && events.getAdapter().getCount() == 1);
        assertEquals("Walk", text(row(tasks, 0), R.id.task_name));
        // Progress is (current − initial) / (target − initial), which here is (4 − 0) / (8 − 0) =
        // 50%.
        assertEquals("50%\nProgress", text(row(goals, 0), R.id.progress_percentage));
        assertEquals("Exam", text(row(events, 0), R.id.event_name));
        shadowOf(chat).clickMenuItem(R.id.activites);
        ActivitiesPsychologiest acts = openNext(chat, ActivitiesPsychologiest.class);
        // The activities screen, reached from the same chat menu, lists the same expert-1 goal.
        ListView goalList = list(frag(acts, GoalsFragment.class), R.id.goalList);
        waitFor(() -> goalList.getAdapter().getCount() == 1);
        assertEquals("Sleep 8h", text(row(goalList, 0), R.id.goal_name));
    }

    @Test
    public void goalIsAddedListedEditedPushedArchivedAndShownInHistory() throws Exception {
        subscribed(false);
        ActivitiesPsychologiest acts = open(ActivitiesPsychologiest.class, new Intent());
        answered(); // the plan's own list loads have landed before anything is added
        GoalsFragment goals = frag(acts, GoalsFragment.class);
        // The new goal starts at a current value of 1 with a target of 5, and the form's values
        // reach the server through `done`.
        goals.getView().findViewById(R.id.addGoal).performClick();
        AddGoal add = openNext(acts, AddGoal.class);
        type(add, R.id.goal_name, "Run 5 km");
        type(add, R.id.goal_description, "three times a week");
        type(add, R.id.goal_duration, "1/1/2099");
        type(add, R.id.current_value, "1");
        type(add, R.id.target_value, "5");
        add.findViewById(R.id.done).performClick();
        back(acts, add);
        ListView goalList = list(goals, R.id.goalList);
        waitFor(() -> goalList.getAdapter().getCount() == 1);
        View row = row(goalList, 0);
        assertEquals("Run 5 km", text(row, R.id.goal_name));
        // The row's editable field carries the value that the push button sends, and pushing 3
        // should update the server's `current_value`.
        edit(row).setText("3");
        row.findViewById(R.id.push).performClick();
        // `goal` is the single server row, and the following waits keep reading that same object
        // for the updated values.
        JSONObject goal = only("goals");
        waitFor(() -> goal.getInt("current_value") == 3);
        // Reopening the screen gives a list loaded fresh from the server, rather than the one that
        // showed the push.
        acts = open(ActivitiesPsychologiest.class, new Intent()); // the user comes back to the plan later
        goals = frag(acts, GoalsFragment.class);
        ListView later = list(goals, R.id.goalList);
        waitFor(() -> later.getAdapter().getCount() == 1);
        row(later, 0).findViewById(R.id.updateGoal).performClick();
        AddGoal edit = openNext(acts, AddGoal.class);
        // The editor opened from the row must come back prefilled. The description is read through
        // the parent layout to confirm this.
        assertEquals("three times a week", text(edit.findViewById(R.id.parent), R.id.goal_description));
        type(edit, R.id.goal_name, "Run 10 km");
        edit.findViewById(R.id.done).performClick();
        back(acts, edit);
        // The row is checked through the adapter's item instead of a rebuilt view, so the wait
        // sees the renamed goal.
        waitFor(() -> later.getAdapter().getCount() == 1 && ((in.midaza.probuddy.model2.FitnessLog) later.getAdapter().getItem(0)).getName().equals("Run 10 km"));
        ListView before = list(frag(open(DashboardPsychologiest.class, new Intent()), GoalsDashboardFragment.class), R.id.dashboard_goals_list);
        waitFor(() -> before.getAdapter().getCount() == 1);
        // With initial 1, current 3 and target 5, the progress is (3 − 1) / (5 − 1) = 50%. A 0%
        // result here would mean the edit had reset the start.
        assertEquals("50%\nProgress", text(row(before, 0), R.id.progress_percentage)); // the edit kept the start, 1
        // The list reloaded after the edit, so a fresh row is built before pushing the final
        // value.
        row = row(later, 0);
        edit(row).setText("5");
        row.findViewById(R.id.push).performClick();
        waitFor(() -> goal.getInt("current_value") == 5);

        DashboardPsychologiest dash = open(DashboardPsychologiest.class, new Intent());
        ListView board = list(frag(dash, GoalsDashboardFragment.class), R.id.dashboard_goals_list);
        waitFor(() -> board.getAdapter().getCount() == 1);
        View archive = row(board, 0).findViewById(R.id.addToArchived);
        // At a current value of 5 the goal reaches its target, and the archive button must be
        // visible to be clicked.
        assertEquals(View.VISIBLE, archive.getVisibility());
        archive.performClick();
        // Archiving both sets `is_archived` on the server and removes the goal from the dashboard
        // list.
        waitFor(() -> goal.getBoolean("is_archived") && board.getAdapter().getCount() == 0);
        frag(dash, GoalsDashboardFragment.class).getView().findViewById(R.id.view_history).performClick();
        ViewHistory history = openNext(dash, ViewHistory.class);
        ListView old = (ListView) history.findViewById(R.id.goal_history);
        waitFor(() -> old.getAdapter().getCount() == 1);
        assertEquals("Run 10 km", text(row(old, 0), R.id.goal_name));
        // The archived goal is shown at (5 − 1) / (5 − 1) = 100% in the history.
        assertEquals("100%\nProgress", text(row(old, 0), R.id.progress_percentage));
    }

    @Test
    public void goalRowAsksForAValueAndDeleteShowsTheServersReason() throws Exception {
        SharedPreferences prefs = subscribed(false);
        // A target date of 1/1/2000 lies in the past, so the row shows the overdue label, and the
        // current value of 0 leaves the row's field empty.
        post("create/goal", "user_id", "" + prefs.getLong("userId", -1), "expert_id", "1", "heading", "Read", "description", "daily",
                "initial_value", "0", "current_value", "0", "target_value", "10", "target_date", "1/1/2000");
        ActivitiesPsychologiest acts = open(ActivitiesPsychologiest.class, new Intent());
        ListView goalList = list(frag(acts, GoalsFragment.class), R.id.goalList);
        waitFor(() -> goalList.getAdapter().getCount() == 1);
        View row = row(goalList, 0);
        assertEquals("Overdue Days", text(row, R.id.days_left));
        // Pushing with an empty value field sends nothing and only shows a toast.
        row.findViewById(R.id.push).performClick();
        assertEquals("Please enter current value", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.updateGoal).performClick();
        AddGoal first = openNext(acts, AddGoal.class);
        // The editor's intent is kept so that the same goal can be opened again after it has been
        // deleted.
        Intent stale = first.getIntent();
        shadowOf(first).clickMenuItem(R.id.delete);
        yes();
        back(acts, first);
        // The first delete removes the server row and the list then empties, with no wait needed
        // for the server side.
        assertEquals(0, server.table("goals").length());
        waitFor(() -> goalList.getAdapter().getCount() == 0);
        // Reopening the editor for a goal that no longer exists makes the server refuse the
        // delete. Its reason is shown as a snackbar, and the screen does not finish.
        AddGoal again = open(AddGoal.class, stale);
        shadowOf(again).clickMenuItem(R.id.delete);
        yes();
        snack(again, "Not found");
        assertFalse(again.isFinishing());
    }

    @Test
    public void formsRefuseMissingFieldsAndSendNothing() throws Exception {
        subscribed(false);
        // The `why` extra of `add` puts each form in create mode. Each form is submitted with one
        // required part missing and must show its own snackbar.
        Intent add = new Intent().putExtra("why", "add");
        AddGoal goal = open(AddGoal.class, add);
        type(goal, R.id.goal_description, "no name");
        goal.findViewById(R.id.done).performClick();
        snack(goal, "Please enter goal name.");
        AddTask task = open(AddTask.class, add);
        type(task, R.id.new_task, "Walk");
        type(task, R.id.task_description, "30 min");
        type(task, R.id.task_time, "07:00 AM");
        // Choosing the selected-days mode without ticking any day must be refused.
        task.findViewById(R.id.perform_selected_day).performClick();
        task.findViewById(R.id.done).performClick();
        snack(task, "Please select atleast one day.");
        AddMeal meal = open(AddMeal.class, add);
        type(meal, R.id.meal_name, "Breakfast");
        meal.findViewById(R.id.done).performClick();
        snack(meal, "Please add meal time.");
        AddEvent event = open(AddEvent.class, add);
        type(event, R.id.event_name, "Exam");
        event.findViewById(R.id.done).performClick();
        // An event with a name but no description is refused with a single message about both
        // fields.
        snack(event, "Add event name and description.");
        // None of the refused forms may have written a row to any of the four tables.
        for (String t : new String[]{"goals", "tasks", "meals", "events"}) assertEquals(0, server.table(t).length());
    }

    @Test
    public void taskIsAddedRatedShownOnDashboardEditedAndDeleted() throws Exception {
        subscribed(false);
        ActivitiesPsychologiest acts = open(ActivitiesPsychologiest.class, new Intent());
        answered(); // the plan's own list loads have landed before anything is added
        TaskListFragment tasks = frag(acts, TaskListFragment.class);
        tasks.getView().findViewById(R.id.addATask).performClick();
        AddTask add = openNext(acts, AddTask.class);
        type(add, R.id.new_task, "Walk");
        type(add, R.id.task_description, "30 minutes outside");
        // The default locale is swapped only around picking and saving the time, and the `finally`
        // block restores it even if an assertion fails.
        Locale english = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES")); // a phone in Spanish names the morning "a. m."
        try {
            // Under the Spanish locale the picker's morning marker differs, yet the list below
            // must still show "07:30 AM".
            pickTime(add, R.id.task_time, 7, 30);
            add.findViewById(R.id.perform_everyday).performClick();
            add.findViewById(R.id.done).performClick();
        } finally {
            Locale.setDefault(english);
        }
        back(acts, add);
        ListView taskList = list(tasks, R.id.task_list);
        waitFor(() -> taskList.getAdapter().getCount() == 1);
        View row = row(taskList, 0);
        assertEquals("07:30 AM", text(row, R.id.task_time));
        // The rating controls are visible on the new task's row, and the good rating should be
        // confirmed by a toast.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rate_progress_layout).getVisibility());
        row.findViewById(R.id.good_progress).performClick();
        waitFor(() -> "Rated Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        DashboardPsychologiest dash = open(DashboardPsychologiest.class, new Intent());
        ListView board = list(frag(dash, TaskDashboardFragment.class), R.id.dashboard_task_list);
        waitFor(() -> board.getAdapter().getCount() == 1);
        // The dashboard shows the week's rating given on the plan list, here "Good".
        assertEquals("Good", text(row(board, 0), R.id.week_performance));
        // This is the row built before the rating, and its edit button still opens the editor for
        // the same task.
        row.findViewById(R.id.updateTask).performClick();
        AddTask edit = openNext(acts, AddTask.class);
        assertEquals("07:30 AM", text(edit.findViewById(R.id.parent), R.id.task_time));
        type(edit, R.id.new_task, "Long walk");
        edit.findViewById(R.id.done).performClick();
        back(acts, edit);
        waitFor(() -> taskList.getAdapter().getCount() == 1 && text(row(taskList, 0), R.id.task_name).equals("Long walk"));
        // The edit sent only a new name, yet every day chosen with "everyday", including Saturday,
        // is kept on the server.
        assertTrue(only("tasks").getBoolean("saturday"));
        row(taskList, 0).findViewById(R.id.updateTask).performClick();
        AddTask del = openNext(acts, AddTask.class);
        shadowOf(del).clickMenuItem(R.id.delete);
        yes();
        back(acts, del);
        waitFor(() -> taskList.getAdapter().getCount() == 0);
        assertEquals(0, server.table("tasks").length());
    }

    @Test
    public void mealIsAddedWithInstructionsRatedShownOnDashboardEditedAndDeletedOnce() throws Exception {
        subscribed(true);
        ActivitiesNutritionist acts = open(ActivitiesNutritionist.class, new Intent());
        answered(); // the plan's own list loads have landed before anything is added
        DietPlanFragment plan = frag(acts, DietPlanFragment.class);
        plan.getView().findViewById(R.id.addMeal).performClick();
        AddMeal add = openNext(acts, AddMeal.class);
        type(add, R.id.meal_name, "Breakfast");
        pickTime(add, R.id.meal_time, 8, 0);
        type(add, R.id.meal_description, "Toast");
        add.findViewById(R.id.addAlternativeMeal).performClick();
        // Adding an alternative meal locks the meal field until it is edited. The alternative is
        // removed again before the description is set.
        assertFalse("an alternative is changed only after Edit", add.findViewById(R.id.meal).isEnabled());
        add.findViewById(R.id.remove_meal).performClick();
        type(add, R.id.meal_description, "Oats");
        add.findViewById(R.id.add_instruction).performClick();
        type(add, R.id.general_instruction, "No sugar");
        add.findViewById(R.id.perform_everyday_cb).performClick();
        add.findViewById(R.id.done).performClick();
        back(acts, add);
        ListView meals = list(plan, R.id.mealList);
        waitFor(() -> meals.getAdapter().getCount() == 1);
        View row = row(meals, 0);
        assertEquals("Oats", text(row, R.id.meal_description));
        row.findViewById(R.id.good_button).performClick();
        waitFor(() -> "Rated Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        plan.getView().findViewById(R.id.view_instructions).performClick();
        // The instructions dialog shows the general instruction that was saved with the meal.
        assertEquals("No sugar", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        DashboardNutritionist dash = open(DashboardNutritionist.class, new Intent());
        ListView board = list(frag(dash, DietPlanDashboardFragment.class), R.id.dashboard_meal_list);
        waitFor(() -> board.getAdapter().getCount() == 1);
        // The rating given on the plan list appears on the nutritionist dashboard as this week's
        // performance.
        assertEquals("Good", text(row(board, 0), R.id.week_performance));
        row.findViewById(R.id.update).performClick();
        AddMeal edit = openNext(acts, AddMeal.class);
        assertEquals("Oats", text(edit.findViewById(R.id.parent), R.id.meal_description));
        type(edit, R.id.meal_name, "Early breakfast");
        edit.findViewById(R.id.done).performClick();
        back(acts, edit);
        waitFor(() -> meals.getAdapter().getCount() == 1 && text(row(meals, 0), R.id.meal_name).equals("Early breakfast"));
        plan.getView().findViewById(R.id.view_instructions).performClick(); // the edit kept what it did not send
        // The edit did not send the instruction, and the server still returns it afterwards.
        assertEquals("No sugar", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        row(meals, 0).findViewById(R.id.update).performClick();
        AddMeal del = openNext(acts, AddMeal.class);
        shadowOf(del).clickMenuItem(R.id.delete);
        yes();
        back(acts, del);
        waitFor(() -> meals.getAdapter().getCount() == 0);
        assertEquals(0, server.table("meals").length());
        // A single delete must leave no "Not found" snackbar, which would show that a second
        // delete had been sent for the same meal.
        assertFalse(shows(del.getWindow().getDecorView(), "Not found"));
    }

    @Test
    public void eventIsAddedDescribedShownWithItsLogEditedAndDeleted() throws Exception {
        subscribed(false);
        ActivitiesPsychologiest acts = open(ActivitiesPsychologiest.class, new Intent());
        answered(); // the plan's own list loads have landed before anything is added
        EventsFragment events = frag(acts, EventsFragment.class);
        events.getView().findViewById(R.id.addEvent).performClick();
        AddEvent add = openNext(acts, AddEvent.class);
        type(add, R.id.event_name, "Exam");
        type(add, R.id.event_description, "Maths final");
        add.findViewById(R.id.done).performClick();
        back(acts, add);
        ListView list = list(events, R.id.events_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        // The text typed into the row is pushed as a log entry for the event, confirmed by a toast
        // and by one server row.
        edit(row).setText("Felt calm");
        row.findViewById(R.id.push_event).performClick();
        assertEquals("Your Event is Recorded", ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.table("event_descriptions").length() == 1);
        DashboardPsychologiest dash = open(DashboardPsychologiest.class, new Intent());
        ListView board = list(frag(dash, ExpertEventsFragment.class), R.id.dashboard_event_list);
        waitFor(() -> board.getAdapter().getCount() == 1);
        View boardRow = row(board, 0);
        // The dashboard's week performance for an event shows the number of logged entries, which
        // is 1 here.
        assertEquals("1", text(boardRow, R.id.week_performance));
        boardRow.findViewById(R.id.overall_performance).performClick();
        EventDescription log = openNext(dash, EventDescription.class);
        ListView entries = (ListView) log.findViewById(R.id.event_description);
        waitFor(() -> entries.getAdapter().getCount() == 1);
        long time = only("event_descriptions").getLong("creation_time");
        assertEquals("Felt calm", text(row(entries, 0), R.id.description));
        // The entry's time on screen is the server's `creation_time` formatted with the app's own
        // date-time helper.
        assertEquals(in.midaza.probuddy.utils.AppUtils.formatDateTime(time), text(row(entries, 0), R.id.time));
        // `row` is the list row built before the log was added, and its edit button still opens
        // the editor.
        row.findViewById(R.id.updateEvent).performClick();
        AddEvent edit = openNext(acts, AddEvent.class);
        type(edit, R.id.event_name, "Final exam");
        edit.findViewById(R.id.done).performClick();
        back(acts, edit);
        waitFor(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.event_name).equals("Final exam"));
        row(list, 0).findViewById(R.id.updateEvent).performClick();
        AddEvent del = openNext(acts, AddEvent.class);
        shadowOf(del).clickMenuItem(R.id.delete);
        yes();
        back(acts, del);
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void psychologistQuestionnaireFromTheHubIsStoredThenAsksHowYouFeel() throws Exception {
        SharedPreferences prefs = loggedIn("Asha");
        // The subscription is created without any prefs, so the expert id is set by the hub's own
        // sync, which is awaited below.
        post("create/usersubscription", "user_id", "" + prefs.getLong("userId", -1), "expert_type", "PSYCHOLOGIST",
                "subscription_id", "1", "expert_id", "1");
        LookingForActivity hub = open(LookingForActivity.class, new Intent());
        waitFor(() -> prefs.getLong("psychologistExpertId", -1) == 1);
        answered(); // the hub's own syncs have landed before the answers are stored
        hub.findViewById(R.id.psychologiest).performClick();
        QuestionScreenPsychologist q = openNext(hub, QuestionScreenPsychologist.class);
        // Only the self option is picked before submitting, so gender is the first missing answer
        // reported.
        q.findViewById(R.id.self).performClick();
        q.findViewById(R.id.btn_submit).performClick();
        snack(q, "Please select gender");
        for (int id : new int[]{R.id.male, R.id.single, R.id.depression_cb, R.id.addiction_cb, R.id.counselling_no, R.id.employed_yes, R.id.medication_no, R.id.suicidal_no})
            q.findViewById(id).performClick();
        type(q, R.id.dob_picker, "1/2/1990");
        for (int id : new int[]{R.id.physical_activity_et, R.id.sleeping_et, R.id.eating_et, R.id.smoking_et, R.id.alcohol_et}) type(q, id, "3/5");
        q.findViewById(R.id.btn_submit).performClick();
        // A valid submission finishes the questionnaire and starts the feeling screen. It also
        // sets the answered flag in prefs and on the server user.
        waitFor(q::isFinishing);
        assertEquals(FeelingActivity.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("isAnsweredPsychologist", false));
        JSONObject user = only("users");
        assertTrue(user.getBoolean("isAnsweredPhy"));
        // Each habit answer is stored as its label followed by the typed value, so the alcohol
        // field's "3/5" becomes "Alcohol 3/5".
        assertEquals("Alcohol 3/5", new JSONObject(user.getString("questionaire_PSYCHOLOGIST")).getString("answer5E"));
        // The checked problems are joined with ", " in the order shown, giving "Depression,
        // Addiction".
        assertEquals("Depression, Addiction", new JSONObject(user.getString("questionaire_PSYCHOLOGIST")).getString("answer7"));
    }

    @Test
    public void nutritionistQuestionnaireNamesMissingFieldsByTheirLabelsThenIsStored() throws Exception {
        subscribed(true);
        QuestionScreenNutritionist q = open(QuestionScreenNutritionist.class, new Intent());
        type(q, R.id.dob_picker, "1/2/1990");
        q.findViewById(R.id.btn_submit).performClick();
        // Missing answers are reported one per submit, in the order height, then weight, then
        // gender.
        snack(q, "Please enter your height.");
        type(q, R.id.feet, "5");
        type(q, R.id.inches, "6");
        q.findViewById(R.id.btn_submit).performClick();
        snack(q, "Please enter your weight.");
        type(q, R.id.weight, "60");
        for (int id : new int[]{R.id.physical_activity_et, R.id.sleeping_et, R.id.eating_et, R.id.smoking_et, R.id.alcohol_et}) type(q, id, "2/5");
        q.findViewById(R.id.btn_submit).performClick();
        snack(q, "Please select your gender.");
        for (int id : new int[]{R.id.female, R.id.vegan, R.id.loose_weight, R.id.medication_no}) q.findViewById(id).performClick();
        q.findViewById(R.id.btn_submit).performClick();
        waitFor(q::isFinishing);
        assertEquals(FeelingActivity.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());
        assertTrue(only("users").getString("questionaire_NUTRITIONIST").contains("FEMALE"));
        // Feet 5 and inches 6 are stored as the single answer "5 Feets 6 inches".
        assertEquals("5 Feets 6 inches", new JSONObject(only("users").getString("questionaire_NUTRITIONIST")).getString("answer3"));
    }

    /** The row's value field (the adapter gives it the row position as its id). */
    private static android.widget.EditText edit(View v) {
        // Returns the first `EditText` found depth first in the row, or null if there is none. The
        // search does not depend on the row position that the adapter uses as the field's id.
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }
}
