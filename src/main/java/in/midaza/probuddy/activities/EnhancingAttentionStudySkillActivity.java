/*
 * Shows two pages of attention tips in a tabbed pager and keeps one "Add to Favourites" bar in
 * step with whichever page is showing. The favourite state lives in static fields of the two tip
 * fragments, isFavourite and favouriteCount, which this activity both reads and updates. Swiping
 * to a page calls onPageSelected, which redraws the bar from that page's fragment. Tapping the bar
 * sends a PUT through the shared Volley queue. On success it bumps the count for the page that was
 * current at tap time and redraws the bar. A fragment can also push its state through
 * onSelectionChanged, but only id 0 is acted on.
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
import in.midaza.probuddy.adapters.TabPagerAdapter;
import in.midaza.probuddy.SelectionListener;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.fragment.AttentionTipsPart1Fragment;
import in.midaza.probuddy.fragment.AttentionTipsPart2Fragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class EnhancingAttentionStudySkillActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {

    TabLayout tabLayout;
    SharedPreferences preferences;
    /**
     * Set by addToFavourites just before the request is built: 49 when page 0 is current, 50 for
     * any other page.
     */
    int selectedTitleId;
    private TabPagerAdapter tabAdapter;
    private ViewPager viewPager;
    private TextView favouriteView, countView;
    private LinearLayout favouritesLayout;
    private ArrayList<Integer> favouriteIds = new ArrayList<>();

    /**
     * Marks the current page's tips as a favourite on the backend and updates the bar when the
     * reply arrives. The progress dialog blocks outside touches and is dismissed on every exit
     * path: a "fail" status, success, a parse exception and a network error. Without that the
     * screen would stay covered.
     */
    private void addToFavourites() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Captured now, so the success handler credits the page that was tapped even if the user
        // swipes before the reply arrives.
        final int page = viewPager.getCurrentItem();

        String url = "";
        try {
            if (viewPager.getCurrentItem() == 0) {
                selectedTitleId = 49;
            } else {
                selectedTitleId = 50;
            }

            // The user id comes from the "userDetails" preferences, falling back to -1 if none was
            // stored. For example, user 7 on page 1 gives the query user_id=7&title_id=50.
            url = "http://prod.backend.example:8080/myprobuddy/add/favourite/myboostup/titles?"
                    + "user_id=" + preferences.getLong("userId", -1) + "&title_id=" + selectedTitleId;

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringRequest request = new StringRequest
                (StringRequest.Method.PUT, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    // A reply whose "status" is "fail", in any letter case, shows
                                    // its "reason" text. Any other status counts as success. A
                                    // reply that is not JSON, or has no "status" key, throws and
                                    // ends in the generic "Something went wrong" toast.
                                    if (obj.getString("status").equalsIgnoreCase("fail")) {
                                        MessageUtil.showToast(EnhancingAttentionStudySkillActivity.this,
                                                obj.getString("reason"));
                                    } else {
                                        favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                                        // Updates the static state of the fragment for the
                                        // captured page. For example, a count of 12 becomes 13 and
                                        // the bar reads "(Added by 13 people)".
                                        if (page == 0) {
                                            AttentionTipsPart1Fragment.favouriteCount += 1;
                                            AttentionTipsPart1Fragment.isFavourite = true;
                                            favouriteView.setText("Add to Favourites (Added by "
                                                    + AttentionTipsPart1Fragment.favouriteCount + " people)");
                                        } else {
                                            AttentionTipsPart2Fragment.favouriteCount += 1;
                                            AttentionTipsPart2Fragment.isFavourite = true;
                                            favouriteView.setText("Add to Favourites (Added by "
                                                    + AttentionTipsPart2Fragment.favouriteCount + " people)");
                                        }
                                        // Redraws the bar from whatever page is current now. If
                                        // the user swiped away during the request, the bar ends up
                                        // showing the other page's state rather than the text set
                                        // just above.
                                        onPageSelected(viewPager.getCurrentItem());
                                        MessageUtil.showToast(EnhancingAttentionStudySkillActivity.this, "Added to favorites Succcessfully");
                                    }
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    Toast.makeText(EnhancingAttentionStudySkillActivity.this,
                                            "Something went wrong", Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(EnhancingAttentionStudySkillActivity.this,
                                        "Something went wrong", Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        }
                );
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Registers the two tip fragments in order: page 0 is part 1 and page 1 is part 2. All
     * page-index checks in this class depend on that order.
     */
    private void setupViewPager(ViewPager viewPager) {
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        tabAdapter.addFragment(new AttentionTipsPart1Fragment(), "Tips to Enhance Attention (1/2)");
        tabAdapter.addFragment(new AttentionTipsPart2Fragment(), "Tips to Enhance Attention (2/2)");
        // A limit of 2 keeps both fragments alive, so their static favourite fields stay filled
        // while the user swipes between pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setTabsFromPagerAdapter(tabAdapter);
    }

    @Override
    public void onSelectionChanged(boolean isSelected, int count, int id) {
        if (id == 0) {
            if (isSelected) {
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            favouriteView.setText("Add to Favourites (Added by " + count + " people)");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underacievements_subcategory);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        favouriteView = (TextView) findViewById(R.id.addToFavTV);
        countView = (TextView) findViewById(R.id.countTV);
        favouritesLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The same preferences file supplies the user id that addToFavourites sends.
        preferences = this.getSharedPreferences("userDetails", MODE_PRIVATE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Enhancing Attention");
        toolbar.setTitleTextColor(Color.WHITE);

        // The pager is filled only when the layout has one; the tabs are then bound to it.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        tabLayout.setupWithViewPager(viewPager);

        favouritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavourites();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Up navigation closes this screen. The item is still passed on to the superclass,
                // whose return value is used.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            if (AttentionTipsPart1Fragment.isFavourite) {
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            favouriteView.setText("Add to Favourites (Added by " + AttentionTipsPart1Fragment.favouriteCount + " people)");
        } else {
            if (AttentionTipsPart2Fragment.isFavourite) {
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                favouriteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            favouriteView.setText("Add to Favourites (Added by " + AttentionTipsPart2Fragment.favouriteCount + " people)");
        }


    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
