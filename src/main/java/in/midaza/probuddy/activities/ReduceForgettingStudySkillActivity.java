/*
 * Shows two "reduce forgetting" tip pages in a tabbed ViewPager and lets the user add the page on
 * screen to favourites with a PUT request. Each page's favourite flag and count are static fields
 * on its fragment class. onPageSelected reads them to redraw the shared heart label, and a
 * successful request increments them and calls onPageSelected again. The flow is the same as
 * ReadingStudySkill, but page 0 maps to part 1 and every other index to part 2.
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
import in.midaza.probuddy.fragment.ReduceForgettingPart1Fragment;
import in.midaza.probuddy.fragment.ReduceForgettingPart2Fragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as both the pager's page-change listener and the fragments' SelectionListener, so both
 * update the same favourites label.
 */
public class ReduceForgettingStudySkillActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {


    TabLayout tabLayout;
    /**
     * Read only for the stored "userId" when building the request URL.
     */
    SharedPreferences preferences;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private LinearLayout favouritesLayout;
    private ArrayList<Integer> titleIds;
    private TextView countText;
    private TextView addToFavText;
    /**
     * Title id for the current page, set in addToFavourites: 64 for page 0 and 65 for page 1.
     */
    int titleId;

    public ReduceForgettingStudySkillActivity() {
        titleIds = new ArrayList<>();
    }

    /**
     * Shows a progress dialog, sends a PUT with the stored user id and the current page's title
     * id, and dismisses the dialog on the fail, success, exception and error paths alike.
     */
    private void addToFavourites() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Kept final so the response updates the page that was visible when the row was tapped,
        // even if the user swipes meanwhile.
        final int page = viewPager.getCurrentItem();
        String url = "";
        try {
            // server-side title id of the page currently shown
            if (viewPager.getCurrentItem() == 0) {

                titleId = 64;

            } else if (viewPager.getCurrentItem() == 1) {


                titleId = 65;


            }

            // With no stored "userId", getLong returns -1 and the URL carries user_id=-1.
            url = "http://backend.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id=" + preferences.getLong("userId", -1) + "&title_id=" + titleId;


        } catch (Exception e) {

            e.printStackTrace();

        }
        StringRequest jsonObjectRequest =
                new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject object = new JSONObject(response);
                            // A status of "fail" in any case shows the server's "reason". Any
                            // other status is treated as success. A non-JSON body or a missing key
                            // throws and is handled in the catch.
                            if (object.getString("status").equalsIgnoreCase("fail")) {
                                MessageUtil.showToast(ReduceForgettingStudySkillActivity.this, object.getString("reason"));
                                progressDialog.dismiss();

                            } else {

                                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);

                                // Any index other than 0 falls to part 2, which with two pages
                                // means page 1.
                                if (page == 0) {

                                    // Increments the cached count locally, for example from 2 to
                                    // 3, giving "(Added by 3 people)".
                                    ReduceForgettingPart1Fragment.favouriteCount = ReduceForgettingPart1Fragment.favouriteCount + 1;
                                    ReduceForgettingPart1Fragment.favourite = true;
                                    addToFavText.setText("Add to Favourites (Added by " + ReduceForgettingPart1Fragment.favouriteCount + " people)");


                                } else {


                                    ReduceForgettingPart2Fragment.favouriteCount = ReduceForgettingPart2Fragment.favouriteCount + 1;
                                    ReduceForgettingPart2Fragment.favourite = true;
                                    addToFavText.setText("Add to Favourites (Added by " + ReduceForgettingPart2Fragment.favouriteCount + " people)");


                                }
                                // Redraws the label from the static fields for the page now
                                // visible, so a swipe during the request shows that page's own
                                // state, not the one just set.
                                onPageSelected(viewPager.getCurrentItem());
                                MessageUtil.showToast(ReduceForgettingStudySkillActivity.this, "Added to favorites Succcessfully");

                                progressDialog.dismiss();
                            }


                        } catch (Exception e) {

                            // A JSON or view-update exception shows a generic toast, with no stack
                            // trace printed.
                            Toast.makeText(ReduceForgettingStudySkillActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network or HTTP failure. The static favourite state is left as it was.
                        Toast.makeText(ReduceForgettingStudySkillActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();

                        progressDialog.dismiss();

                    }
                });

        // Add the request to the RequestQueue.

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Adding part 1 and then part 2 fixes indices 0 and 1, which addToFavourites and
     * onPageSelected rely on.
     */
    private void setupViewPager(ViewPager viewPager) {

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new ReduceForgettingPart1Fragment(), "Tips to Reduce Forgetting (1/2)");
        pagerAdapter.addFragment(new ReduceForgettingPart2Fragment(), "Tips to Reduce Forgetting (2/2)");
        // With only two pages, both fragments stay alive once created.
        viewPager.setOffscreenPageLimit(8);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    /**
     * Only pos 0 updates the label, using the fragment's own selected flag and count. Other
     * positions are left to onPageSelected.
     */
    @Override
    public void onSelectionChanged(boolean isSelected, int count, int pos) {


        if (pos == 0) {
            addToFavText.setCompoundDrawablesWithIntrinsicBounds(isSelected ? R.drawable.heart_added : R.drawable.heart_unadded, 0, 0, 0);
            addToFavText.setText("Add to Favourites (Added by " + count + " people)");

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares its layout with ReadingStudySkill, which supplies the tabs, pager, toolbar and
        // favourites row.
        setContentView(R.layout.activity_underacievements_subcategory);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        addToFavText = (TextView) findViewById(R.id.addToFavTV);
        countText = (TextView) findViewById(R.id.countTV);
        favouritesLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        preferences = getSharedPreferences("userDetails", 0);
        setSupportActionBar(toolbar);


        // Non-null because the toolbar was installed as the action bar just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Reduce Forgetting");
        toolbar.setTitleTextColor(Color.WHITE);


        if (viewPager != null) {
            setupViewPager(viewPager);
        }


        // Called after the adapter is set so the tabs match the two pages.
        tabLayout.setupWithViewPager(viewPager);

        favouritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                addToFavourites();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this activity.
        if (item.getItemId() == android.R.id.home) {

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Position 0 reads part 1's flag and count. Every other position reads part 2's. The heart
     * icon and the "Added by N people" text are both refreshed.
     */
    @Override
    public void onPageSelected(int position) {

        if (position == 0) {

            if (ReduceForgettingPart1Fragment.favourite) {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            }
            addToFavText.setText("Add to Favourites (Added by " + ReduceForgettingPart1Fragment.favouriteCount + " people)");


        } else {


            if (ReduceForgettingPart2Fragment.favourite) {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            }
            addToFavText.setText("Add to Favourites (Added by " + ReduceForgettingPart2Fragment.favouriteCount + " people)");

        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

}
