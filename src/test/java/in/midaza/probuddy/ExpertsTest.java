/*
 * Runs the expert list and profile screens against the backend from the shared base test. A video
 * expert is picked from a RecyclerView, which only has child views after a manual measure and
 * layout. The profile's title, description and testimonials are checked, then its booking and buy
 * buttons. A career counsellor picked from a ListView is passed on as a serialized Contact, and
 * the profile stores that counsellor's name and id in prefs.
 */
package in.midaza.probuddy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.midaza.probuddy.activities.CareerCounsellorList;
import in.midaza.probuddy.activities.ExpertDetail;
import in.midaza.probuddy.activities.ExpertListActivity;
import in.midaza.probuddy.activities.SlotBookingActivity;
import in.midaza.probuddy.activities.VCSubscriptionActivity;
import in.midaza.probuddy.model2.Contact;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ExpertsTest extends BackendTest {

    /**
     * Measures and lays out the view at a fixed 1080×4000 pixels, so a RecyclerView creates its
     * child views. Without this, getChildAt returns null.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the testimonials ExpertTestimonialsFragment lists, once loaded. */
    static View testimonial(Activity detail, int i) throws Exception {
        ListView lv = detail.findViewById(R.id.testimonialList);
        // Waits until the list has more than i rows.
        waitFor(() -> lv.getAdapter().getCount() > i);
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void j11j12PickAVideoExpertAndSeeTheProfile() throws Exception {
        loggedIn("Ravi");
        ExpertListActivity list = Robolectric.buildActivity(ExpertListActivity.class,
                new Intent().putExtra("isVideo", true)).setup().get();
        // In video mode the list opens with an info dialog, which must be dismissed first.
        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.videochat_info), ((TextView) welcome.findViewById(android.R.id.message)).getText().toString());
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView rv = list.findViewById(R.id.expert_list);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(2, rv.getAdapter().getItemCount()); // the two seeded psychologists
        layout(rv);
        // The second child is the second expert, once layout has created the rows.
        View row = rv.getChildAt(1);
        assertEquals("Vikram Mehta", ((TextView) row.findViewById(R.id.expert_name)).getText().toString());
        assertEquals("M.A. Psychology", ((TextView) row.findViewById(R.id.expert_degree)).getText().toString());
        row.findViewById(R.id.expertRowCard).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ExpertDetail.class.getName(), next.getComponent().getClassName());

        // Posted before the profile is built so its testimonial list loads it. The user id is the
        // first key of the users table.
        post("create/testimonial", "expert_id", "2", "user_id", "" + server.table("users").keys().next(), "description", "Very kind.");
        ExpertDetail detail = Robolectric.buildActivity(ExpertDetail.class, next).setup().get();
        assertEquals("Vikram Mehta", detail.getSupportActionBar().getTitle().toString());
        assertEquals("Works with adults and teenagers.", text(detail, R.id.expert_description));
        assertEquals("Very kind.", ((TextView) testimonial(detail, 0).findViewById(R.id.testimonial_text)).getText().toString());
        detail.findViewById(R.id.expertBookSlot).performClick();
        Intent book = shadowOf(detail).getNextStartedActivity();
        assertEquals(SlotBookingActivity.class.getName(), book.getComponent().getClassName());
        // The booking screen receives the expert id 2, the same id the testimonial was posted for.
        assertEquals(2L, book.getLongExtra("id", -1));
        detail.findViewById(R.id.hireMe).performClick(); // buy video credits
        assertEquals(VCSubscriptionActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void careerCounsellorsOpenTheirProfileUnderTheirName() throws Exception {
        android.content.SharedPreferences prefs = loggedIn("Mira");
        CareerCounsellorList list = Robolectric.buildActivity(CareerCounsellorList.class).setup().get();
        ListView lv = list.findViewById(R.id.counsellorList);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Meera Iyer", ((TextView) row.findViewById(R.id.expert_name)).getText().toString());
        lv.performItemClick(row, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        // The started intent carries the picked counsellor as a serialized Contact.
        assertEquals("Meera Iyer", ((Contact) next.getSerializableExtra("expert")).getTitle());
        ExpertDetail detail = Robolectric.buildActivity(ExpertDetail.class, next).setup().get();
        assertEquals("Meera Iyer", detail.getSupportActionBar().getTitle().toString());
        // Opening a counsellor's profile stores that counsellor's name and id, 5 here, in prefs.
        assertEquals("Meera Iyer", prefs.getString("counsellorName", ""));
        assertEquals(5L, prefs.getLong("counsellorId", -1));
    }
}
