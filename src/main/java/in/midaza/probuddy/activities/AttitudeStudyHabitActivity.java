/*
 * Shows five tabbed pages of study-attitude content and lets the user mark the page on screen as a
 * favourite. onCreate builds the pager through setupViewPager and wires the favourites bar to
 * addToFavourites, which sends a PUT with the stored user id and a title id picked from the
 * current tab. The favourite flag and count for each page live in static fields on the five
 * fragment classes. addToFavourites writes them on success, and onPageSelected reads them to
 * redraw the heart icon and the "Added by N people" label whenever the tab changes.
 * onSelectionChanged is a second path into the same label, driven by values its caller supplies.
 */
package in.midaza.probuddy.activities;

import android.app.ProgressDialog;
import android.content.Context;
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
import in.midaza.probuddy.SelectionListener;
import in.midaza.probuddy.adapters.TabPagerAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.fragment.ChildrenTips1Fragment;
import in.midaza.probuddy.fragment.ChildrenTips2Fragment;
import in.midaza.probuddy.fragment.ChildrenTips3Fragment;
import in.midaza.probuddy.fragment.IntroductionTopic12Fragment;
import in.midaza.probuddy.fragment.ParentTipsFragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Listens to its own pager for page changes, and implements SelectionListener so code holding that
 * interface can push a selection change into the favourites label.
 */
public class AttitudeStudyHabitActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {

    private ViewPager viewPager;
    TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    /**
     * favouriteText is the favourites bar label whose left drawable shows the heart and whose text
     * shows the per-page count.
     */
    private TextView favouriteText, countText;
    /**
     * Opened in onCreate on the userDetails file; the favourite request reads userId from it.
     */
    SharedPreferences prefs;
    /**
     * Title id chosen for the tab that was current when the last favourite request was built.
     */
    int selectedTitleId;

    private ArrayList<Integer> titleIds = new ArrayList<>();
    private LinearLayout addFavouritesLayout;

    /**
     * Shows a progress dialog that a touch outside cannot cancel, sends the favourite PUT through
     * the app's shared request queue, and updates the label when the reply arrives. The fail,
     * success, parse-error and network-error paths each dismiss the dialog.
     */
    private void addToFavourites() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The tab index is captured before the request so that the reply credits the page that was
        // on screen when the user tapped, even if they swipe before it arrives.
        final int page = viewPager.getCurrentItem();
        String url = "";
        try {

            // Each tab maps to a fixed title id on the server
            if (viewPager.getCurrentItem() == 0)
                selectedTitleId = 42;
            else if (viewPager.getCurrentItem() == 1)
                selectedTitleId = 43;
            else if (viewPager.getCurrentItem() == 2)
                selectedTitleId = 44;
            else if (viewPager.getCurrentItem() == 3)
                selectedTitleId = 45;
            else if (viewPager.getCurrentItem() == 4)
                selectedTitleId = 46;

            // If no userId is stored, getLong yields -1 and that value is sent. For example, page
            // 2 with userId 7 sends user_id=7 and title_id=44.
            url = "http://api.server.example:8080/app/add/favourite/myboostup/titles?user_id=" + prefs.getLong("userId", -1) + "&title_id=" + selectedTitleId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A status of fail, in any letter case, shows the server's reason and leaves
                    // the flags untouched; any other status is treated as success.
                    if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                        MessageUtil.showToast(AttitudeStudyHabitActivity.this, jsonObject.getString("reason"));
                    } else {
                        favouriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);


                        // Marks the captured page as a favourite and raises its shared static
                        // count by one locally. For example, a count of 3 becomes 4 and the label
                        // reads "Added by 4 people".
                        if (page == 0) {
                            IntroductionTopic12Fragment.isFavourite = true;
                            IntroductionTopic12Fragment.favouriteCount++;
                            favouriteText.setText("Add to Favourites (Added by " + IntroductionTopic12Fragment.favouriteCount + " people)");
                        } else if (page == 1) {
                            ParentTipsFragment.isFavourite = true;
                            ParentTipsFragment.favouriteCount++;
                            favouriteText.setText("Add to Favourites (Added by " + ParentTipsFragment.favouriteCount + " people)");
                        } else if (page == 2) {
                            ChildrenTips1Fragment.isFavourite = true;
                            ChildrenTips1Fragment.favouriteCount++;
                            favouriteText.setText("Add to Favourites (Added by " + ChildrenTips1Fragment.favouriteCount + " people)");
                        } else if (page == 3) {
                            ChildrenTips2Fragment.isFavourite = true;
                            ChildrenTips2Fragment.favouriteCount++;
                            favouriteText.setText("Add to Favourites (Added by " + ChildrenTips2Fragment.favouriteCount + " people)");
                        } else if (page == 4) {
                            ChildrenTips3Fragment.isFavourite = true;
                            ChildrenTips3Fragment.favouriteCount++;
                            favouriteText.setText("Add to Favourites (Added by " + ChildrenTips3Fragment.favouriteCount + " people)");
                        }
                        // Redraws the label for the tab now showing. If the user swiped away
                        // during the request, this replaces the text just written with the new
                        // tab's own state.
                        onPageSelected(viewPager.getCurrentItem());

                        MessageUtil.showToast(AttitudeStudyHabitActivity.this, "Added to favorites Succcessfully");
                    }
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Toast.makeText(AttitudeStudyHabitActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AttitudeStudyHabitActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The page order here must match the index checks in addToFavourites and onPageSelected: index
     * 0 is Introduction and index 4 is the third children's tips page.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new IntroductionTopic12Fragment(), "Introduction");
        pagerAdapter.addFragment(new ParentTipsFragment(), "Tips for Parents to Develop Child's Attitude Towards Learning");
        pagerAdapter.addFragment(new ChildrenTips1Fragment(), "Tips for Children (1/3)");
        pagerAdapter.addFragment(new ChildrenTips2Fragment(), "Tips for Children (2/3)");
        pagerAdapter.addFragment(new ChildrenTips3Fragment(), "Tips for Children (3/3)");
        // With five pages, a limit of 5 keeps every fragment alive, so none are recreated when
        // switching tabs.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    /**
     * Finds the views and opens the preferences before wiring the pager and the click handler,
     * because both later read favouriteText and prefs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underacievements_subcategory);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        favouriteText = (TextView) findViewById(R.id.addToFavTV);
        countText = (TextView) findViewById(R.id.countTV);
        addFavouritesLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Attitude");
        toolbar.setTitleTextColor(Color.WHITE);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        // Runs even when the pager was not found. It binds the tab strip to the pager so that
        // tapping a tab switches the page and swiping moves the tab indicator.
        tabLayout.setupWithViewPager(viewPager);


        addFavouritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavourites();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow closes this screen; the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Sets the heart icon from the page's static isFavourite flag and rewrites the label with that
     * page's static count. For example, selecting page 1 with ParentTipsFragment.favouriteCount at
     * 2 shows "Added by 2 people".
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            if (IntroductionTopic12Fragment.isFavourite) {
                favouriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                favouriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            favouriteText.setText("Add to Favourites (Added by " + IntroductionTopic12Fragment.favouriteCount + " people)");
        } else if (position == 1) {
            if (ParentTipsFragment.isFavourite) {
                favouriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                favouriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            favouriteText.setText("Add to Favourites (Added by " + ParentTipsFragment.favouriteCount + " people)");
        } else if (position == 2) {
            if (ChildrenTips1Fragment.isFavourite) {
                favouriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                favouriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            favouriteText.setText("Add to Favourites (Added by " + ChildrenTips1Fragment.favouriteCount + " people)");
        } else if (position == 3) {
            if (ChildrenTips2Fragment.isFavourite) {
                favouriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                favouriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            favouriteText.setText("Add to Favourites (Added by " + ChildrenTips2Fragment.favouriteCount + " people)");
        } else if (position == 4) {
            if (ChildrenTips3Fragment.isFavourite) {
                favouriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                favouriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            favouriteText.setText("Add to Favourites (Added by " + ChildrenTips3Fragment.favouriteCount + " people)");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Uses the flag and count passed in rather than the fragment statics. It changes the label
     * only when index is 0 and ignores every other index.
     */
    @Override
    public void onSelectionChanged(boolean isSelected, int count, int index) {
        if (index == 0) {
            if (isSelected) {
                favouriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                favouriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            favouriteText.setText("Add to Favourites (Added by " + count + " people)");
        }
    }
}
