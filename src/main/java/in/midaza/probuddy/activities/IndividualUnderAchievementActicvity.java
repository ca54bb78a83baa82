/*
 * Shows eight tabbed pages in a ViewPager with one shared "Add to Favourites" bar under them, and
 * posts the visible tab's title to a favourites endpoint when the bar is tapped. Favourite state
 * lives in static isFavourite and favouriteCount fields on each page's fragment class. A
 * successful response from addToFavourites updates those fields, and onPageSelected redraws the
 * bar from them whenever a tab is chosen. onSelectionChanged instead sets the bar straight from
 * its arguments, and only for position 0. The fragment order added in setupViewPager fixes the
 * positions 0–7, which the title-id mapping and each position branch depend on.
 */
package in.midaza.probuddy.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import in.midaza.probuddy.SelectionListener;
import in.midaza.probuddy.adapters.TabPagerAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.fragment.BehaviourFragment;
import in.midaza.probuddy.fragment.BehaviourTipsFragment;
import in.midaza.probuddy.fragment.HandwritingFragment;
import in.midaza.probuddy.fragment.HandwritingTipsFragment;
import in.midaza.probuddy.fragment.IdentifyingProblemsFragment;
import in.midaza.probuddy.fragment.LearningDisabilitiesTipsFragment;
import in.midaza.probuddy.fragment.TemperamentsFragment;
import in.midaza.probuddy.fragment.TemperamentsTipsFragment;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registered as its own page-change listener in setupViewPager. The SelectionListener callback
 * lets state for the first tab be pushed in directly rather than read from static fields.
 */
public class IndividualUnderAchievementActicvity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {
    TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView favouriteView;
    private LinearLayout favouriteLayout;
    /**
     * Opened in onCreate from the "userDetails" file. It must be set before the first tap, because
     * addToFavourites reads userId from it.
     */
    SharedPreferences preferences;
    private TextView countView;
    /**
     * Written only in addToFavourites. A position outside 0–7 leaves the previous value, which is
     * 0 before the first tap.
     */
    int titleId;
    private ArrayList<Integer> idList = new ArrayList<>();

    /**
     * Puts up a progress dialog that can't be dismissed by touching outside it, then sends an
     * asynchronous POST. The dialog is dismissed on each outcome: a "fail" status, success, a
     * parse error or a network error.
     */
    private void addToFavourites() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Position p maps to title id 11 + p. For example, tab 2 (Temperament) gives 13 and tab 7
        // (Tips - Handwriting) gives 18.
        if (viewPager.getCurrentItem() == 0)
            titleId = 11;
        else if (viewPager.getCurrentItem() == 1)
            titleId = 12;
        else if (viewPager.getCurrentItem() == 2)
            titleId = 13;
        else if (viewPager.getCurrentItem() == 3)
            titleId = 14;
        else if (viewPager.getCurrentItem() == 4)
            titleId = 15;
        else if (viewPager.getCurrentItem() == 5)
            titleId = 16;
        else if (viewPager.getCurrentItem() == 6)
            titleId = 17;
        else if (viewPager.getCurrentItem() == 7)
            titleId = 18;

        String url = "";

        try {
            // The query carries the stored user id, with -1 if none is saved, and the title id.
            // For example, user 42 on tab 0 sends user_id=42&title_id=11.
            url = "http://prod.wellness.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id=" + preferences.getLong("userId", -1) + "&title_id=" + titleId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Captured before the request is queued, so the reply updates the tab that was showing
        // when the user tapped, even if they swipe before it arrives.
        final int page = viewPager.getCurrentItem();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // "fail" is matched ignoring case, and any other status counts as success.
                        // A missing "status" or "reason" key throws and ends in the generic error
                        // toast.
                        if (jsonObject.getString("status").equalsIgnoreCase("fail"))
                            MessageUtil.showToast(IndividualUnderAchievementActicvity.this, jsonObject.getString("reason"));
                        else {
                            // Set unconditionally here. The onPageSelected call below then
                            // replaces it with the heart state of whichever tab is visible.
                            favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);

                            // The flag and count go to the tab captured when the request was sent.
                            // The bar is then redrawn for whatever tab is showing at that moment.
                            if (page == 0) {
                                LearningDisabilitiesTipsFragment.isFavourite = true;
                                // The count is incremented locally rather than read from the
                                // response. A count of 4 becomes 5 and the label reads "Added by 5
                                // people". Each further successful add on the same tab increments
                                // it again.
                                LearningDisabilitiesTipsFragment.favouriteCount++;
                                favouriteView.setText("Add to Favourites (Added by " + LearningDisabilitiesTipsFragment.favouriteCount + " people)");
                            } else if (page == 1) {
                                IdentifyingProblemsFragment.isFavourite = true;
                                IdentifyingProblemsFragment.favouriteCount++;
                                favouriteView.setText("Add to Favourites (Added by " + IdentifyingProblemsFragment.favouriteCount + " people)");
                            } else if (page == 2) {
                                TemperamentsFragment.isFavourite = true;
                                TemperamentsFragment.favouriteCount++;
                                favouriteView.setText("Add to Favourites (Added by " + TemperamentsFragment.favouriteCount + " people)");
                            } else if (page == 3) {
                                TemperamentsTipsFragment.isFavourite = true;
                                TemperamentsTipsFragment.favouriteCount++;
                                favouriteView.setText("Add to Favourites (Added by " + TemperamentsTipsFragment.favouriteCount + " people)");
                            } else if (page == 4) {
                                BehaviourFragment.isFavourite = true;
                                BehaviourFragment.favouriteCount++;
                                favouriteView.setText("Add to Favourites (Added by " + BehaviourFragment.favouriteCount + " people)");
                            } else if (page == 5) {
                                BehaviourTipsFragment.isFavourite = true;
                                BehaviourTipsFragment.favouriteCount++;
                                favouriteView.setText("Add to Favourites (Added by " + BehaviourTipsFragment.favouriteCount + " people)");
                            } else if (page == 6) {
                                HandwritingFragment.isFavourite = true;
                                HandwritingFragment.favouriteCount++;
                                favouriteView.setText("Add to Favourites (Added by " + HandwritingFragment.favouriteCount + " people)");
                            } else if (page == 7) {
                                HandwritingTipsFragment.isFavourite = true;
                                HandwritingTipsFragment.favouriteCount++;
                                favouriteView.setText("Add to Favourites (Added by " + HandwritingTipsFragment.favouriteCount + " people)");
                            }
                            // Without this redraw, the bar would keep the text and heart just
                            // written for the captured page, even when a different tab is showing.
                            onPageSelected(viewPager.getCurrentItem());

                            MessageUtil.showToast(IndividualUnderAchievementActicvity.this, "Added to favorites Succcessfully");
                        }
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        Toast.makeText(IndividualUnderAchievementActicvity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(IndividualUnderAchievementActicvity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });

        // The request goes on the app-wide queue, and Volley delivers both callbacks on the main
        // thread, so the view updates inside them run on the UI thread.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * The order of addFragment calls defines the positions 0–7. Reordering pages requires changing
     * the title-id mapping and every position branch in this class to match.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new LearningDisabilitiesTipsFragment(), "Undetected Learning Disabilities");
        adapter.addFragment(new IdentifyingProblemsFragment(), "Identifying Problems");
        adapter.addFragment(new TemperamentsFragment(), "Temperament");
        adapter.addFragment(new TemperamentsTipsFragment(), "Tips - Temperament");
        adapter.addFragment(new BehaviourFragment(), "Behaviour");
        adapter.addFragment(new BehaviourTipsFragment(), "Tips - Behaviour");
        adapter.addFragment(new HandwritingFragment(), "Handwriting");
        adapter.addFragment(new HandwritingTipsFragment(), "Tips - Handwriting");
        // With eight pages, a limit of 8 keeps every other page alive, so no fragment is destroyed
        // and recreated while swiping.
        viewPager.setOffscreenPageLimit(8);
        // Registers this activity so onPageSelected refreshes the favourites bar on each tab
        // change.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        tabLayout.setTabsFromPagerAdapter(adapter);
    }

    @Override
    public void onSelectionChanged(boolean hasAdded, int friendCount, int position) {
        // Only position 0 is handled, and other positions are ignored. The heart and count come
        // from the arguments rather than from LearningDisabilitiesTipsFragment's static fields.
        if (position == 0) {
            if (hasAdded)
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            else
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            favouriteView.setText("Add to Favourites (Added by " + friendCount + " people)");
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underacievements_subcategory);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        favouriteView = (TextView) findViewById(R.id.addToFavTV);
        countView = (TextView) findViewById(R.id.countTV);
        favouriteLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Private preferences shared by name with whatever code stores userId.
        preferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Individual");

        // The adapter and page listener are installed only when the layout provides a pager.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        // Links tab taps to pager pages, so choosing a tab also triggers onPageSelected.
        tabLayout.setupWithViewPager(viewPager);

        // Every tap on the bar sends a new request. The progress dialog blocks further taps until
        // a response or error arrives.
        favouriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToFavourites();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow closes the activity, and the item is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Required by ViewPager.OnPageChangeListener. Scroll progress doesn't affect the bar.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            if (LearningDisabilitiesTipsFragment.isFavourite)
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            else
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            favouriteView.setText("Add to Favourites (Added by " + LearningDisabilitiesTipsFragment.favouriteCount + " people)");
        } else if (position == 1) {
            if (IdentifyingProblemsFragment.isFavourite)
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            else
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            favouriteView.setText("Add to Favourites (Added by " + IdentifyingProblemsFragment.favouriteCount + " people)");
        } else if (position == 2) {
            if (TemperamentsFragment.isFavourite)
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            else
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            favouriteView.setText("Add to Favourites (Added by " + TemperamentsFragment.favouriteCount + " people)");
        } else if (position == 3) {
            if (TemperamentsTipsFragment.isFavourite)
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            else
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            favouriteView.setText("Add to Favourites (Added by " + TemperamentsTipsFragment.favouriteCount + " people)");
        } else if (position == 4) {
            if (BehaviourFragment.isFavourite)
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            else
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            favouriteView.setText("Add to Favourites (Added by " + BehaviourFragment.favouriteCount + " people)");
        } else if (position == 5) {
            if (BehaviourTipsFragment.isFavourite)
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            else
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            favouriteView.setText("Add to Favourites (Added by " + BehaviourTipsFragment.favouriteCount + " people)");
        } else if (position == 6) {
            if (HandwritingFragment.isFavourite)
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            else
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            favouriteView.setText("Add to Favourites (Added by " + HandwritingFragment.favouriteCount + " people)");
        } else if (position == 7) {
            if (HandwritingTipsFragment.isFavourite)
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            else
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            favouriteView.setText("Add to Favourites (Added by " + HandwritingTipsFragment.favouriteCount + " people)");
        }
    }

    /**
     * Required by the listener interface. Scroll state changes don't affect the bar.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
