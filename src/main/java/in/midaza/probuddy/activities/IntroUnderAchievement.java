/*
 * Shows two underachievement pages as tabs and lets the user mark the visible one as a favourite
 * on the server. onCreate finds the views and connects the pager and the favourites bar.
 * addToFavourites sends a PUT through the shared Volley queue and, on success, sets the static
 * isFavourite and favouriteCount of that page's fragment class. onPageSelected reads those static
 * fields back to redraw the single heart icon and count label.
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
import in.midaza.probuddy.fragment.UnderachievementFragment;
import in.midaza.probuddy.fragment.WhatsInItFragment;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Listens to its own pager and acts as a SelectionListener, so the favourites label is driven both
 * by page changes and by a reported selection for position 0.
 */
public class IntroUnderAchievement extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {
    private LinearLayout addFavoritesLayout;
    TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private TextView addToFavView, countView;
    private ArrayList<Integer> itemIds = new ArrayList<>();
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underacievements_subcategory);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        addFavoritesLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);
        addToFavView = (TextView) findViewById(R.id.addToFavTV);
        countView = (TextView) findViewById(R.id.countTV);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The stored userId fills user_id in the request; -1 is sent when none is saved.
        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Intro-Underachievement");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        tabLayout.setupWithViewPager(viewPager);
        addFavoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavourites();
            }
        });
    }

    /**
     * Holds the title id for the latest favourite request; addToFavourites sets it before building
     * the URL.
     */
    int selectedTitleId;

    private void addToFavourites() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Kept for the response handler so the count goes to the page visible at tap time, even if
        // the user swipes before the reply arrives.
        final int page = viewPager.getCurrentItem();

        try {
            // Two-way mapping: page 0 sends title_id=1, and any other page sends 2.
            if (viewPager.getCurrentItem() == 0) {
                selectedTitleId = 1;
            } else {
                selectedTitleId = 2;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://prod.backend.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id="
                + prefs.getLong("userId", -1L) + "&title_id=" + selectedTitleId;

        // Method code 2 is Volley's PUT; the user and title ids are sent only as URL query
        // parameters.
        StringRequest stringRequest = new StringRequest(2, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // A status of fail, ignoring case, shows the server's reason and changes no
                    // state; any other status is a success. A reply that is not JSON or lacks the
                    // status key ends in the generic catch.
                    if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                        MessageUtil.showToast(IntroUnderAchievement.this, jsonObject.getString("reason"));
                    } else {
                        addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                        // Any page other than 0 credits WhatsInItFragment, matching the else
                        // branch of the title mapping. For example, a count of 9 there becomes 10
                        // and the label reads Added by 10 people.
                        if (page == 0) {
                            UnderachievementFragment.favouriteCount++;
                            UnderachievementFragment.isFavourite = true;
                            addToFavView.setText("Add to Favourites (Added by " + UnderachievementFragment.favouriteCount + " people)");
                        } else {
                            WhatsInItFragment.favouriteCount++;
                            WhatsInItFragment.isFavourite = true;
                            addToFavView.setText("Add to Favourites (Added by " + WhatsInItFragment.favouriteCount + " people)");
                        }
                        // Re-renders the bar for the page now showing, so a swipe during the
                        // request does not leave the other page's count on screen.
                        onPageSelected(viewPager.getCurrentItem());

                        MessageUtil.showToast(IntroUnderAchievement.this, "Added to favorites Succcessfully");
                    }
                    // Reached on both status branches; the catch and the error listener also
                    // dismiss the dialog, so it closes on every outcome.
                    progressDialog.dismiss();


                } catch (Exception e) {
                    Toast.makeText(IntroUnderAchievement.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            // Network and HTTP failures show a generic message and leave the favourite fields
            // untouched.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(IntroUnderAchievement.this, "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Adapter order sets the indexes: 0 is UnderachievementFragment and 1 is WhatsInItFragment,
     * which both the title mapping and onPageSelected assume. tabLayout must already be assigned
     * before this runs.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new UnderachievementFragment(), "The Need");
        pagerAdapter.addFragment(new WhatsInItFragment(), "What's in it?");
        // A limit of 2 keeps both pages alive while off screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    /**
     * Only position 0 is handled: the flag picks the heart icon and the count fills the label.
     * Other positions are ignored.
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
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is read as the WhatsInIt page, consistent with the two-page
        // adapter.
        if (position == 0) {
            if (UnderachievementFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + UnderachievementFragment.favouriteCount + " people)");
        } else {
            if (WhatsInItFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + WhatsInItFragment.favouriteCount + " people)");

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; the item is still passed on to the superclass.
        if (item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
