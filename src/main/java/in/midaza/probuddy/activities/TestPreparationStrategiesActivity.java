/*
 * Shows eight study-strategy pages as swipeable tabs under a toolbar, with a bar below that lets
 * the user mark the current page as a favourite. onCreate binds the views and the "userDetails"
 * preferences, then setupViewPager fills the pager. A tap on the bar runs addToFavourites, which
 * sends a PUT carrying the stored user id and a title id chosen from the page index. On success
 * the response handler writes the favourite flag and count into static fields of that page's
 * fragment class, and onPageSelected reads the same fields to redraw the bar. Page index is the
 * shared key: the adapter order, the title ids and both branch chains must stay aligned.
 */
package in.midaza.probuddy.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.TabPagerAdapter;
import in.midaza.probuddy.SelectionListener;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.fragment.MemorizationStrategiesFragment;
import in.midaza.probuddy.fragment.ParentalMotivationFragment;
import in.midaza.probuddy.fragment.OrganizeInfoFragment;
import in.midaza.probuddy.fragment.RestructureNotesFragment;
import in.midaza.probuddy.fragment.ParentalStudyGroupsFragment;
import in.midaza.probuddy.fragment.ParentalStudyGuidesFragment;
import in.midaza.probuddy.fragment.PracticeTestsFragment;
import in.midaza.probuddy.fragment.ParentalConfidenceFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class TestPreparationStrategiesActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {

    TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private TextView addToFavView, countView;
    private LinearLayout addFavoritesLayout;
    /**
     * Title id sent with the last favourite request. Because it is a field, a page index outside 0
     * to 7 reuses the previous value, or 0 before any request.
     */
    int selectedTitleId;
    /**
     * Opened as "userDetails" in onCreate; the favourite request reads its "userId" entry.
     */
    SharedPreferences preferences;

    private ArrayList<Integer> favouriteIds = new ArrayList<>();

    /**
     * Sends one favourite request for the page showing now. The progress dialog opens first, and
     * every outcome below dismisses it: a fail status, an unreadable body or a network error.
     */
    private void addToFavourites() {
        final ProgressDialog progressDialog;

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        // Touches outside the dialog do not close it, so the bar stays covered while the request
        // is in flight.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Starts empty so that url still holds a value if building it below throws.
        String url = "";
        try {

            // Page index n maps to title id 90 + n for the eight pages, in adapter order. For
            // example, the fourth tab, index 3, sends 93.
            if (viewPager.getCurrentItem() == 0) {
                selectedTitleId = 90;
            }
            else if (viewPager.getCurrentItem() == 1) {
                selectedTitleId = 91;
            }
            else if (viewPager.getCurrentItem() == 2) {
                selectedTitleId = 92;
            }
            else if (viewPager.getCurrentItem() == 3) {
                selectedTitleId = 93;
            }
            else if (viewPager.getCurrentItem() == 4) {
                selectedTitleId = 94;
            }
            else if (viewPager.getCurrentItem() == 5) {
                selectedTitleId = 95;
            }
            else if (viewPager.getCurrentItem() == 6) {
                selectedTitleId = 96;
            }
            else if (viewPager.getCurrentItem() == 7) {
                selectedTitleId = 97;
            }

        /*Add to favourite Url*/

            url = "http://api.server.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id=" + preferences.getLong("userId", -1L)
                    + "&title_id=" + selectedTitleId;
            // The user id falls back to -1 when no "userId" is stored. With user 42 on index 2,
            // the query ends user_id=42&title_id=92.
            MessageUtil.logError("url add to fav", url);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Captured before the request is queued because the user may swipe to another tab before
        // the response arrives.
        final int page = viewPager.getCurrentItem();
        // The PUT has no body, so all data travels in the query string. Volley delivers both
        // listeners on the main thread, which lets them touch views directly.
        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Any status other than "fail" (ignoring case) counts as success. A body that
                    // is not JSON, or that lacks status or reason, throws into the catch below,
                    // which shows a toast and dismisses the dialog.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                        MessageUtil.showToast(TestPreparationStrategiesActivity.this, jsonObject.getString("reason"));
                    }
                    else {
                        addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);

                        // The update goes to the page that was showing when the request was sent,
                        // and the bar is then redrawn for the page showing now. The count is raised by one locally
                        // rather than reread from the server. Each further successful tap raises
                        // it again.
                        if (page == 0) {
                            // Page 0 keeps its flag in a field named favourite, while the other
                            // seven pages use isFavourite.
                            ParentalMotivationFragment.favourite = true;
                            ParentalMotivationFragment.favouriteCount = ParentalMotivationFragment.favouriteCount + 1;
                            addToFavView.setText("Add to Favourites (Added by " + ParentalMotivationFragment.favouriteCount + " people)");
                        }
                        else if (page == 1) {
                            ParentalConfidenceFragment.isFavourite = true;
                            ParentalConfidenceFragment.favouriteCount = ParentalConfidenceFragment.favouriteCount + 1;
                            addToFavView.setText("Add to Favourites (Added by " + ParentalConfidenceFragment.favouriteCount + " people)");
                        }
                        else if (page == 2) {
                            RestructureNotesFragment.isFavourite = true;
                            RestructureNotesFragment.favouriteCount = RestructureNotesFragment.favouriteCount + 1;
                            addToFavView.setText("Add to Favourites (Added by " + RestructureNotesFragment.favouriteCount + " people)");
                        }
                        else if (page == 3) {
                            ParentalStudyGroupsFragment.isFavourite = true;
                            ParentalStudyGroupsFragment.favouriteCount = ParentalStudyGroupsFragment.favouriteCount + 1;
                            addToFavView.setText("Add to Favourites (Added by " + ParentalStudyGroupsFragment.favouriteCount + " people)");
                        }
                        else if (page == 4) {
                            ParentalStudyGuidesFragment.isFavourite = true;
                            ParentalStudyGuidesFragment.favouriteCount = ParentalStudyGuidesFragment.favouriteCount + 1;
                            addToFavView.setText("Add to Favourites (Added by " + ParentalStudyGuidesFragment.favouriteCount + " people)");
                        }
                        else if (page == 5) {
                            OrganizeInfoFragment.isFavourite = true;
                            OrganizeInfoFragment.favouriteCount = OrganizeInfoFragment.favouriteCount + 1;
                            addToFavView.setText("Add to Favourites (Added by " + OrganizeInfoFragment.favouriteCount + " people)");
                        }
                        else if (page == 6) {
                            MemorizationStrategiesFragment.isFavourite = true;
                            MemorizationStrategiesFragment.favouriteCount = MemorizationStrategiesFragment.favouriteCount + 1;
                            addToFavView.setText("Add to Favourites (Added by " + MemorizationStrategiesFragment.favouriteCount + " people)");
                        }
                        else if (page == 7) {
                            PracticeTestsFragment.isFavourite = true;
                            PracticeTestsFragment.favouriteCount = PracticeTestsFragment.favouriteCount + 1;
                            addToFavView.setText("Add to Favourites (Added by " + PracticeTestsFragment.favouriteCount + " people)");
                        }
                        // Redraws the heart and text from the page showing now. If the user swiped
                        // away in the meantime, this replaces what was just set above with that
                        // other page's state.
                        onPageSelected(viewPager.getCurrentItem());
                        MessageUtil.showToast(TestPreparationStrategiesActivity.this, "Added to favorites Succcessfully");
                    }
                    // Reached only when the body parsed and had a status; the catch dismisses the
                    // dialog on the other path.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Toast.makeText(TestPreparationStrategiesActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error codes end here. No local flag or count changes,
                // so the bar keeps its previous state.
                Toast.makeText(TestPreparationStrategiesActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
        // Queued on the app-wide Volley queue. The call returns at once, and the dialog stays up
        // until one of the listeners runs.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Registers the pages in a fixed order, and that order defines the indices 0 to 7 used by
     * addToFavourites and onPageSelected. Adding, removing or reordering a fragment means editing
     * both chains and the title ids together.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new ParentalMotivationFragment(), "Motivation");
        pagerAdapter.addFragment(new ParentalConfidenceFragment(), "Confidence");
        pagerAdapter.addFragment(new RestructureNotesFragment(), "Restructure your Notes");
        pagerAdapter.addFragment(new ParentalStudyGroupsFragment(), "Study Groups");
        pagerAdapter.addFragment(new ParentalStudyGuidesFragment(), "Study Guides");
        pagerAdapter.addFragment(new OrganizeInfoFragment(), "Organize Information");
        pagerAdapter.addFragment(new MemorizationStrategiesFragment(), "Memorization Strategies");
        pagerAdapter.addFragment(new PracticeTestsFragment(), "Practice Tests and Workbooks");

        // The activity itself receives page changes, which is how the favourite bar follows the
        // visible tab.
        viewPager.addOnPageChangeListener(this);
        // A limit of 8 covers the seven neighbours any page can have. All eight fragments
        // therefore stay alive once created instead of being destroyed when swiped away.
        viewPager.setOffscreenPageLimit(8);
        viewPager.setAdapter(pagerAdapter);
        // Builds tab labels from the adapter titles; onCreate later also links the tabs to the
        // pager.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    /**
     * Callback through SelectionListener, handled only for pagePos 0. The heart follows isSelected
     * and the position argument is shown as the number of people, so (true, 12, 0) gives a filled
     * heart and "Added by 12 people". Other pagePos values leave the bar unchanged.
     */
    @Override
    public void onSelectionChanged(boolean isSelected, int position, int pagePos) {
        if (pagePos == 0) {
            if (isSelected) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }

            addToFavView.setText("Add to Favourites (Added by " + position + " people)");
        }
    }

    /**
     * Views and preferences are bound before setupViewPager because it uses tabLayout, and the
     * bar's request later reads preferences. Pager setup is skipped when the layout has no
     * viewpager, but setupWithViewPager runs either way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underacievements_subcategory);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        addToFavView = (TextView) findViewById(R.id.addToFavTV);
        countView = (TextView) findViewById(R.id.countTV);
        addFavoritesLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = getSharedPreferences("userDetails", 0);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Test Praparation Strategy");
        toolbar.setTitleTextColor(Color.WHITE);

        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        tabLayout.setupWithViewPager(viewPager);

        // Each tap on the bar sends a new request.
        addFavoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToFavourites();
            }
        });
    }

    /**
     * The toolbar's up arrow closes this screen, and the event is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Required by OnPageChangeListener; scrolling needs no handling here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Redraws the favourite bar from the static state of the page at position: a filled or empty
     * heart from its flag, plus its stored count. A count of 5 shows "Add to Favourites (Added by
     * 5 people)". Also called directly after a successful request. Positions outside 0 to 7 leave
     * the bar as it was.
     */
    @Override
    public void onPageSelected(int position) {

        if (position == 0) {
            if (ParentalMotivationFragment.favourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }

            addToFavView.setText("Add to Favourites (Added by " + ParentalMotivationFragment.favouriteCount + " people)");
        }
        else if (position == 1) {
            if (ParentalConfidenceFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }

            addToFavView.setText("Add to Favourites (Added by " + ParentalConfidenceFragment.favouriteCount + " people)");
        }
        else if (position == 2) {
            if (RestructureNotesFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }

            addToFavView.setText("Add to Favourites (Added by " + RestructureNotesFragment.favouriteCount + " people)");
        }
        else if (position == 3) {
            if (ParentalStudyGroupsFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }

            addToFavView.setText("Add to Favourites (Added by " + ParentalStudyGroupsFragment.favouriteCount + " people)");
        }
        else if (position == 4) {
            if (ParentalStudyGuidesFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }

            addToFavView.setText("Add to Favourites (Added by " + ParentalStudyGuidesFragment.favouriteCount + " people)");
        }
        else if (position == 5) {
            if (OrganizeInfoFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }

            addToFavView.setText("Add to Favourites (Added by " + OrganizeInfoFragment.favouriteCount + " people)");
        }
        else if (position == 6) {
            if (MemorizationStrategiesFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }

            addToFavView.setText("Add to Favourites (Added by " + MemorizationStrategiesFragment.favouriteCount + " people)");
        }
        else if (position == 7) {
            if (PracticeTestsFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }

            addToFavView.setText("Add to Favourites (Added by " + PracticeTestsFragment.favouriteCount + " people)");
        }
    }

    /**
     * Required by OnPageChangeListener; scroll state is not used.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
