/*
 * Shows six test-anxiety pages as swipeable tabs and lets the user mark the visible page as a
 * favourite on the server. onCreate finds the views, builds the pager through setupViewPager and
 * connects the favourites bar to addToFavourites. addToFavourites maps the current page to a title
 * id and sends a PUT through the app-wide Volley queue. On success it sets the static isFavourite
 * and favouriteCount fields of that page's fragment class. onPageSelected reads those same static
 * fields to redraw the heart icon and count label, so favourite state is shared through
 * class-level fields rather than fragment instances.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SelectionListener;
import in.midaza.probuddy.adapters.TabPagerAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.fragment.AnxietyFragment;
import in.midaza.probuddy.fragment.MythsFragment;
import in.midaza.probuddy.fragment.ParentalTestAnxietyFragment;
import in.midaza.probuddy.fragment.TestAnxietyCausesFragment;
import in.midaza.probuddy.fragment.TestAnxietyFragment;
import in.midaza.probuddy.fragment.TestAnxietyFragment2;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Listens to its own pager so the favourites bar follows the visible tab. It is also a
 * SelectionListener, which receives a favourite flag, a count and a fragment position.
 */
public class IntroTestAnxietyActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {
    private LinearLayout addFavoritesLayout;
    TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * addToFavView is the single label used for every page; its heart icon and count text are
     * rewritten whenever the page or the favourite state changes.
     */
    private TextView addToFavView, countView;
    private ArrayList<Integer> itemIds = new ArrayList<>();
    SharedPreferences prefs;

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
        // The userId stored in this preference file becomes the user_id query parameter; when none
        // is saved, getLong returns -1 and that value is sent.
        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Intro-Test Anxiety");
        toolbar.setTitleTextColor(Color.WHITE);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        // Runs after setupViewPager so the tabs are built from the adapter already attached, with
        // its six titles.
        tabLayout.setupWithViewPager(viewPager);
        addFavoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavourites();
            }
        });
    }

    /**
     * Title id for the most recent favourite request; addToFavourites writes it just before
     * building the URL.
     */
    int selectedTitleId;

    /**
     * Shows a modal progress dialog and sends the favourite request for the visible page. The
     * dialog is dismissed on every outcome: fail status, success, an unparsable reply or a network
     * error.
     */
    private void addToFavourites() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Captured once so the response handler credits the page that was visible when the bar was
        // tapped, even if the user swipes while the request is in flight.
        final int page = viewPager.getCurrentItem();
        String url = "";
        try {

            // The page index maps to title id as 78 plus the index, in adapter order. For example,
            // the Signs tab at index 3 sends title_id=81.
            if (viewPager.getCurrentItem() == 0) {//anxiety
                selectedTitleId = 78;
            } else if (viewPager.getCurrentItem() == 1) {//test anxiety
                selectedTitleId = 79;

            } else if (viewPager.getCurrentItem() == 2) {// myths test anxiety
                selectedTitleId = 80;

            } else if (viewPager.getCurrentItem() == 3) { // Signs-test Anxiety
                selectedTitleId = 81;

            } else if (viewPager.getCurrentItem() == 4) {// Symptoms-test Anxiety
                selectedTitleId = 82;

            } else if (viewPager.getCurrentItem() == 5) { // Causes-Test Anxiety
                selectedTitleId = 83;

            }

            // Both ids travel as query parameters. For example, a stored user 42 on the Test
            // Anxiety tab produces user_id=42&title_id=79.
            url = "http://prod.backend.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id="
                    + prefs.getLong("userId", -1L) + "&title_id=" + selectedTitleId;
            MessageUtil.logError("url add to fav", url);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Method code 2 is Volley's PUT; no params are supplied, so all data is in the URL.
        StringRequest stringRequest = new StringRequest(2, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A status of fail, in any letter case, shows the server's reason and changes
                    // no state; any other status counts as success. A missing status or reason key
                    // throws and lands in the generic catch.
                    if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                        MessageUtil.showToast(IntroTestAnxietyActivity.this, jsonObject.getString("reason"));
                    } else {
                        addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                        // Updates the static fields of the fragment class for the captured page.
                        // For example, a count of 4 on page 2 becomes 5 and the label reads Added
                        // by 5 people.
                        if (page == 0) {
                            AnxietyFragment.isFavourite = true;
                            AnxietyFragment.favouriteCount++;
                            addToFavView.setText("Add to Favourites (Added by " + AnxietyFragment.favouriteCount + " people)");
                        } else if (page == 1) {
                            TestAnxietyFragment2.isFavourite = true;
                            TestAnxietyFragment2.favouriteCount++;
                            addToFavView.setText("Add to Favourites (Added by " + TestAnxietyFragment2.favouriteCount + " people)");
                        } else if (page == 2) {
                            MythsFragment.isFavourite = true;
                            MythsFragment.favouriteCount++;
                            addToFavView.setText("Add to Favourites (Added by " + MythsFragment.favouriteCount + " people)");
                        } else if (page == 3) {
                            TestAnxietyFragment.isFavourite = true;
                            TestAnxietyFragment.favouriteCount++;
                            addToFavView.setText("Add to Favourites (Added by " + TestAnxietyFragment.favouriteCount + " people)");
                        } else if (page == 4) {
                            ParentalTestAnxietyFragment.isFavourite = true;
                            ParentalTestAnxietyFragment.favouriteCount++;
                            addToFavView.setText("Add to Favourites (Added by " + ParentalTestAnxietyFragment.favouriteCount + " people)");
                        } else if (page == 5) {
                            TestAnxietyCausesFragment.isFavourite = true;
                            TestAnxietyCausesFragment.favouriteCount++;
                            addToFavView.setText("Add to Favourites (Added by " + TestAnxietyCausesFragment.favouriteCount + " people)");
                        }
                        // Redraws the bar from the static fields of whichever page is now current.
                        // If the user swiped away during the request, the label then matches the
                        // new page rather than the page just credited.
                        onPageSelected(viewPager.getCurrentItem());
                        MessageUtil.showToast(IntroTestAnxietyActivity.this, "Added to favorites Succcessfully");
                    }
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Toast.makeText(IntroTestAnxietyActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            // Network and HTTP errors get the same generic message; the dialog is still dismissed
            // so the screen is not left blocked.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(IntroTestAnxietyActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * The order of these fragments fixes the page indexes used by addToFavourites and
     * onPageSelected, so reordering them changes which title id and static fields each tab uses.
     * tabLayout must already be assigned before this runs.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new AnxietyFragment(), "Anxiety");
        pagerAdapter.addFragment(new TestAnxietyFragment2(), "Test Anxiety");
        pagerAdapter.addFragment(new MythsFragment(), "Myths - Test Anxiety");
        pagerAdapter.addFragment(new TestAnxietyFragment(), "Signs - Test Anxiety");
        pagerAdapter.addFragment(new ParentalTestAnxietyFragment(), "Symptoms - Test Anxiety");
        pagerAdapter.addFragment(new TestAnxietyCausesFragment(), "Causes - Test Anxiety");
        // A limit of 6 keeps all six pages created while off screen, instead of destroying and
        // recreating them.
        viewPager.setOffscreenPageLimit(6);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    /**
     * Only fragment position 0 updates the bar, using the flag and count passed in; calls for
     * other positions change nothing.
     */
    @Override
    public void onSelectionChanged(boolean isSelected, int count, int fragpos) {
        if (fragpos == 0) {
            if (isSelected) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }

            addToFavView.setText("Add to Favourites (Added by " + count + " people)");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this activity; the item is still passed on to the
        // superclass.
        if (item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    /**
     * Rebuilds the icon and count label from the static fields of the page's fragment class,
     * showing heart_added when isFavourite is set and heart_unadded otherwise. Positions beyond 5
     * leave the bar as it was.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            if (AnxietyFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + AnxietyFragment.favouriteCount + " people)");
        } else if (position == 1) {
            if (TestAnxietyFragment2.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + TestAnxietyFragment2.favouriteCount + " people)");
        } else if (position == 2) {
            if (MythsFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + MythsFragment.favouriteCount + " people)");
        } else if (position == 3) {
            if (TestAnxietyFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + TestAnxietyFragment.favouriteCount + " people)");
        } else if (position == 4) {
            if (ParentalTestAnxietyFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + ParentalTestAnxietyFragment.favouriteCount + " people)");
        } else if (position == 5) {
            if (TestAnxietyCausesFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + TestAnxietyCausesFragment.favouriteCount + " people)");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
