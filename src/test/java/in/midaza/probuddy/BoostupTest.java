/*
 * Exercises the myBOOST-UP section: topics locked and then unlocked in its menus, the tab rows of
 * a topic screen, adding favourites, the favourites list, and a failed load. Subscriptions and
 * favourites are set up by posting straight to the backend replacement, and screens are built from
 * the intents their predecessors started through next(), so navigation is checked along with
 * content. The user field holds the logged-in user's id that subscribe() and the favourite posts
 * send; each test sets it first.
 */
package in.midaza.probuddy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.midaza.probuddy.activities.FavDescriptionActivity;
import in.midaza.probuddy.activities.FavoritesActivity;
import in.midaza.probuddy.activities.IndividualUnderAchievementActicvity;
import in.midaza.probuddy.activities.LookingForActivity;
import in.midaza.probuddy.activities.ProjectBooster;
import in.midaza.probuddy.activities.SchoolUnderAchievementActicvity;
import in.midaza.probuddy.activities.StudyEtiquetteActivity;
import in.midaza.probuddy.activities.StudyHabits;
import in.midaza.probuddy.activities.SubscriptionActivity;
import in.midaza.probuddy.activities.UnderAchievementsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BoostupTest extends BackendTest {

    private long user;

    /**
     * Stores a monthly subscription for the given topic; the menu test uses 6, the same value the
     * etiquette lock sends as the topic extra.
     */
    private void subscribe(String topicId) throws Exception {
        post("create/usersubscription", "user_id", "" + user, "expertType", "MYBOOSTUP", "subscription_id", "11",
                "planType", "MONTHLY", "payment_id", "test", "topic_id", topicId);
    }

    /** Builds the activity that the given one started last, and waits until its first load is over. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Reading the intent also removes it, so each call consumes the last start of from.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, intent).setup().get();
        // The latest dialog is taken to be the screen's loading dialog; with no dialog shown, the
        // wait is skipped.
        Dialog loading = ShadowDialog.getLatestDialog();
        if (loading != null) waitFor(() -> !loading.isShowing());
        return a;
    }

    /** Waits until every tab of a topic screen has shown its rows. */
    private static void loaded(FragmentActivity a) throws Exception {
        // A tab counts as loaded only when its view exists and its list has an adapter with at
        // least one row; one unloaded tab keeps the wait going.
        waitFor(() -> {
            for (Fragment tab : a.getSupportFragmentManager().getFragments()) {
                RecyclerView rv = tab.getView() == null ? null : tab.getView().findViewById(R.id.recycler_view);
                if (rv == null || rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) return false;
            }
            return true;
        });
    }

    private static TextView row(Fragment tab, int position) {
        RecyclerView rv = tab.getView().findViewById(R.id.recycler_view);
        // Measuring and laying out at a fixed 1000 by 2000 size makes the list create view
        // holders, without which findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_quote);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Hub → myBOOST-UP → Study Habits: a topic is locked (subscribe dialog), then open once a subscription is stored. */
    @Test
    public void menuShowsTopicLockedThenOpenAfterSubscription() throws Exception {
        user = loggedIn("Asha").getLong("userId", -1);
        LookingForActivity hub = Robolectric.buildActivity(LookingForActivity.class).setup().get();
        // From the hub, the myBOOST-UP entry opens ProjectBooster.
        hub.findViewById(R.id.project_booster).performClick();
        ProjectBooster booster = next(hub, ProjectBooster.class);
        booster.findViewById(R.id.studyHabitsBTN).performClick();
        StudyHabits menu = next(booster, StudyHabits.class);
        // Without a subscription the etiquette topic shows its lock.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.etiquetteLockIV).getVisibility());
        // A locked topic shows a subscribe dialog; its positive button opens the subscription
        // screen.
        menu.findViewById(R.id.etiquetteBTN).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the start requested by the dialog's button is processed before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent subscribe = shadowOf(menu).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), subscribe.getComponent().getClassName());
        // The subscription screen is told which topic to unlock and that it came from myBOOST-UP.
        assertEquals(6, subscribe.getIntExtra("topic", 0));
        assertEquals(true, subscribe.getBooleanExtra("booster", false));

        answered(); // the hub's own syncs have landed before the subscription is stored
        subscribe("6");
        // A new menu instance is built from the new start, so it reads the subscriptions again
        // with topic 6 stored.
        booster.findViewById(R.id.studyHabitsBTN).performClick();
        menu = next(booster, StudyHabits.class);
        // Subscribed, the lock is hidden and the topic opens its screen directly.
        assertEquals(View.GONE, menu.findViewById(R.id.etiquetteLockIV).getVisibility());
        menu.findViewById(R.id.etiquetteBTN).performClick();
        assertEquals(StudyEtiquetteActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /** An open topic's tabs each show the rows of their own title. */
    @Test
    public void topicTabsShowTheirTitlesRows() throws Exception {
        user = loggedIn("Asha").getLong("userId", -1);
        // The subscription is stored before the menu loads, so its first load already includes
        // topic 3.
        subscribe("3");
        UnderAchievementsActivity menu = Robolectric.buildActivity(UnderAchievementsActivity.class).setup().get();
        // The menu shows a loading dialog during its first load; the button is clicked only after
        // it closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        menu.findViewById(R.id.btn_school_subscription).performClick();
        SchoolUnderAchievementActicvity topic = next(menu, SchoolUnderAchievementActicvity.class);
        loaded(topic);
        // Fragments 0 and 2 are the first and third tabs; the row text is trimmed as it may carry
        // surrounding whitespace.
        assertEquals("School System: A school that fits the child matters.", row(topic.getSupportFragmentManager().getFragments().get(0), 0).getText().toString().trim());
        assertEquals("Peer Pressure: Friends shape how a child sees study.", row(topic.getSupportFragmentManager().getFragments().get(2), 0).getText().toString().trim());
        // No favourites are stored, so the first tab's count is 0.
        assertEquals("Add to Favourites (Added by 0 people)", text(topic, R.id.addToFavTV));
    }

    /** The one host that POSTs: adding a tab raises its count and sets the heart; adding it again is refused. */
    @Test
    public void addToFavouritesRaisesCountAndHeart() throws Exception {
        // Ravi adds title 14 first so its count starts at 1; logging in as Asha then rewrites the
        // prefs, so the screen acts as Asha.
        user = loggedIn("Ravi").getLong("userId", -1);
        post("add/favourite/myboostup/titles", "user_id", "" + user, "title_id", "14");
        user = loggedIn("Asha").getLong("userId", -1);
        IndividualUnderAchievementActicvity topic = Robolectric.buildActivity(IndividualUnderAchievementActicvity.class).setup().get();
        loaded(topic);
        ((ViewPager) topic.findViewById(R.id.viewpager)).setCurrentItem(3);
        assertEquals("Add to Favourites (Added by 1 people)", text(topic, R.id.addToFavTV));
        // Asha has not added this title, so the heart is the unadded one.
        assertEquals(R.drawable.heart_unadded, heart(topic));

        topic.findViewById(R.id.layout_add_favorites).performClick();
        // The count rises once the server accepts Asha's favourite.
        waitFor(() -> text(topic, R.id.addToFavTV).contains("by 2"));
        assertEquals(R.drawable.heart_added, heart(topic));
        // The table now holds Ravi's and Asha's entries.
        assertEquals(2, server.table("favourites").length());

        // A second add of the same title is refused: a toast, and neither the count nor the table
        // changes.
        topic.findViewById(R.id.layout_add_favorites).performClick();
        waitFor(() -> "Already added to your favourites.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Add to Favourites (Added by 2 people)", text(topic, R.id.addToFavTV));
        assertEquals(2, server.table("favourites").length());
    }

    /**
     * The shadow records the resource each drawable was created from, so the left compound
     * drawable's id tells which heart is shown.
     */
    private static int heart(Activity a) {
        return shadowOf(((TextView) a.findViewById(R.id.addToFavTV)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** The favourites list shows a title, opens its rows, and loses it when removed; a refused removal keeps the row. */
    @Test
    public void favouritesListShowsOpensAndRemovesATitle() throws Exception {
        user = loggedIn("Asha").getLong("userId", -1);
        // Two favourite titles for Asha, so the list starts with two rows.
        post("add/favourite/myboostup/titles", "user_id", "" + user, "title_id", "14");
        post("add/favourite/myboostup/titles", "user_id", "" + user, "title_id", "88");
        ProjectBooster booster = Robolectric.buildActivity(ProjectBooster.class).setup().get();
        booster.findViewById(R.id.favouritesBTN).performClick();
        FavoritesActivity list = next(booster, FavoritesActivity.class);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(2, rv.getAdapter().getItemCount());
        View item = rv.findViewHolderForAdapterPosition(0).itemView;
        // The first row shows the title's name and the topic it belongs to.
        assertEquals("Tips - Temperaments", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Individual", ((TextView) item.findViewById(R.id.tv_topic)).getText().toString());
        // Opening the card starts the screen listing that title's rows.
        item.findViewById(R.id.cardView).performClick();
        FavDescriptionActivity rows = next(list, FavDescriptionActivity.class);
        RecyclerView content = rows.findViewById(R.id.recycler_view);
        content.measure(0, 0);
        content.layout(0, 0, 1000, 2000);
        assertEquals("Tips - Temperaments: Work with the child's style, not against it.",
                ((TextView) content.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_quote)).getText().toString().trim());

        // The remove button on the same row deletes the favourite on the server and drops the row
        // from the list.
        item.findViewById(R.id.removeIV).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(1, server.table("favourites").length());

        // The remaining favourite is deleted straight from the server's table so the next removal
        // is refused; the list is laid out again to get the holder at position 0.
        server.table("favourites").remove(server.table("favourites").keys().next());
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.removeIV).performClick();
        waitFor(() -> "Not in your favourites.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused removal shows a toast and keeps the row.
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    /** A failed request shows its message on the menu, and no topic opens. */
    @Test
    public void failedTopicsRequestShowsAMessage() throws Exception {
        user = loggedIn("Asha").getLong("userId", -1);
        // With the server stopped before the screen is built, its topics request fails.
        server.stop();
        StudyHabits menu = Robolectric.buildActivity(StudyHabits.class).setup().get();
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed load, clicking a topic starts no activity.
        menu.findViewById(R.id.introBTN).performClick();
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }
}
