/*
 * Hosts two tabbed pages, an introduction and an attributes page, above one shared "Add to
 * Favourites" bar. The bar shows, and can change, the favourite state of whichever page is
 * visible. Each page's favourite flag and count live in static fields of its fragment class. This
 * activity reads those fields in onPageSelected and raises them after a successful PUT in
 * addToFavourites. onSelectionChanged redraws the bar from values passed in, but only for position
 * 0.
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
import in.midaza.probuddy.SelectionListener;
import in.midaza.probuddy.adapters.TabPagerAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.fragment.AttentionAttributesFragment;
import in.midaza.probuddy.fragment.IntroductionTopic7Fragment;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class AttentionActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {
    /**
     * Set from the visible page on each tap, and keeps its last value between calls.
     */
    int titleId;

    private TabPagerAdapter pagerAdapter;
    private LinearLayout favoritesLayout;
    private TextView countView;
    private TextView addToFavView;
    private ViewPager viewPager;
    TabLayout tabLayout;
    SharedPreferences prefs;
    private ArrayList<Integer> titleIds = new ArrayList<>();


    private void addToFavourites() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The page is captured before the request, so the reply updates the fragment that was
        // tapped even if the user has since swiped to the other page.
        final int page = viewPager.getCurrentItem();
        String url = "";
        try {
            // title id of the page currently shown
            if (viewPager.getCurrentItem() == 0) {
                // Page 0 maps to title 24 and page 1 to title 25. Any other index leaves titleId
                // at its previous value, which is initially 0.
                titleId = 24;
            } else if (viewPager.getCurrentItem() == 1) {
                titleId = 25;
            }
            url = "http://service.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id=" + prefs.getLong("userId", -1) + "&title_id=" + titleId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // PUT request; the user and title ids travel in the query string, not in a body.
        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response1) {
                try {
                    JSONObject response = new JSONObject(response1);
                    String msg;
                    // Only the status "fail" counts as a failure and shows the server's reason.
                    // Any other status is treated as success. A missing "status" key throws and
                    // falls through to the generic toast below.
                    if (response.getString("status").equalsIgnoreCase("fail")) {
                        msg = response.getString("reason");
                    } else {
                        addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                        if (page == 0) {
                            // The count is raised by one locally and not read from the reply; for
                            // example, 12 becomes 13.
                            IntroductionTopic7Fragment.favouriteCount++;
                            IntroductionTopic7Fragment.isFavourite = true;
                            addToFavView.setText("Add to Favourites (Added by " + IntroductionTopic7Fragment.favouriteCount + " people)");
                        } else {
                            AttentionAttributesFragment.favouriteCount++;
                            AttentionAttributesFragment.isFavourite = true;
                            addToFavView.setText("Add to Favourites (Added by " + AttentionAttributesFragment.favouriteCount + " people)");
                        }
                        // Redraws the bar for the page shown now, which may differ from the
                        // captured page, so the heart and count match the visible tab.
                        onPageSelected(viewPager.getCurrentItem());
                        msg = "Added to favorites Succcessfully";
                    }
                    MessageUtil.showToast(AttentionActivity.this, msg);
                    // The progress dialog is dismissed on every outcome: success, server "fail",
                    // parse error and network error.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Toast.makeText(AttentionActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AttentionActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Both fragments are added before the adapter is attached. A limit of 2 keeps both pages alive
     * while the user swipes.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        pagerAdapter.addFragment(new IntroductionTopic7Fragment(), "Introduction");
        pagerAdapter.addFragment(new AttentionAttributesFragment(), "Attention - Attributes");

        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pageId) {
        // Index 0 reads the introduction fragment's statics; every other index reads the
        // attributes fragment's statics.
        if (pageId == 0) {
            if (IntroductionTopic7Fragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + IntroductionTopic7Fragment.favouriteCount + " people)");
        } else {
            if (AttentionAttributesFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + AttentionAttributesFragment.favouriteCount + " people)");
        }
    }

    @Override
    public void onSelectionChanged(boolean isSelected, int count, int position) {
        // Calls for any position other than 0 change nothing.
        if (position == 0) {
            if (isSelected) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + count + " people)");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underacievements_subcategory);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        addToFavView = (TextView) findViewById(R.id.addToFavTV);
        countView = (TextView) findViewById(R.id.countTV);
        favoritesLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Attention");
        toolbar.setTitleTextColor(Color.WHITE);
        // Without a ViewPager in the layout, no pages or page listener are set up.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        tabLayout.setupWithViewPager(viewPager);
        // A tap anywhere on the favourites bar sends the request for the page shown at that
        // moment.
        favoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavourites();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up simply closes this screen, with no confirmation.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
