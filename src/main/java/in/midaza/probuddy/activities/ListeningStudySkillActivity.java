/*
 * Shows two listening-skill pages as tabs and, below them, one shared bar that shows and sets the
 * favourite status of whichever page is on screen. The bar's heart icon and "Added by N people"
 * text come from static favourite and favouriteCount fields on ActiveListeningFragment and
 * ActiveListeningTipsFragment, so the activity and both fragments share that state. onPageSelected
 * redraws the bar from those fields whenever the page changes. addToFavourites sends a PUT for the
 * current page, raises the matching fragment's fields on success and then redraws through
 * onPageSelected. onSelectionChanged lets the first fragment push its own status and count into
 * the bar.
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
import in.midaza.probuddy.fragment.ActiveListeningFragment;
import in.midaza.probuddy.fragment.ActiveListeningTipsFragment;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ListeningStudySkillActivity extends AppCompatActivity implements
        ViewPager.OnPageChangeListener, SelectionListener {

    TabLayout tabLayout;
    private ViewPager viewPager;
    SharedPreferences prefs;
    /**
     * Title id sent with the favourite request. addToFavourites sets it from the current page, so
     * it keeps the last value between calls and starts at 0.
     */
    int titleId;


    private TextView addToFavView;
    private TextView countView;
    private TabPagerAdapter adapter;
    private LinearLayout favouriteLayout;
    private ArrayList<Integer> titleIds = new ArrayList<>();

    //method for sending request for adding to favourites list
    private void addToFavourites() {
        // Outside touches do not cancel the dialog. The success, exception and error branches
        // below each dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Captured once so the reply updates the fragment that was showing when the request was
        // sent, even if the user has swiped since.
        final int page = viewPager.getCurrentItem();
        String LIK_USER_URL = prefs.getString("titleId", "");
        try {
            // title id of the page currently shown
            if (viewPager.getCurrentItem() == 0) {
                // Page 0 sends title 66 and page 1 sends 67. Any other page keeps the previous
                // titleId.
                titleId = 66;
            } else if (viewPager.getCurrentItem() == 1) {
                titleId = 67;
            }
            // userId defaults to -1 when it is missing from preferences, so the request then
            // carries user_id=-1.
            LIK_USER_URL = "http://api.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id=" + prefs.getLong("userId", -1) + "&title_id=" + titleId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.PUT,
                LIK_USER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A status of "fail" in any letter case shows the server's reason. Any
                            // other status counts as success.
                            if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                                MessageUtil.showToast(ListeningStudySkillActivity.this, jsonObject.getString("reason"));
                            } else {
                                addToFavView.setCompoundDrawablesWithIntrinsicBounds
                                        (R.drawable.heart_added, 0, 0, 0);
                                // The count rises locally rather than from the reply. Example: if
                                // page 0 had favouriteCount 4, the bar reads "Added by 5 people"
                                // and the first fragment is marked favourite. Any page other than
                                // 0 updates the tips fragment instead.
                                if (page == 0) {
                                    ActiveListeningFragment.favouriteCount++;
                                    ActiveListeningFragment.favourite = true;
                                    addToFavView.setText("Add to Favourites " +
                                            "(Added by " + ActiveListeningFragment.favouriteCount + " people)");
                                } else {
                                    ActiveListeningTipsFragment.favouriteCount++;
                                    ActiveListeningTipsFragment.favourite = true;
                                    addToFavView.setText("Add to Favourites " +
                                            "(Added by " + ActiveListeningTipsFragment.favouriteCount + " people)");
                                }
                                // Redraws from the static fields for the page showing now, which
                                // may differ from page if the user swiped while the request ran.
                                onPageSelected(viewPager.getCurrentItem());
                                MessageUtil.showToast(ListeningStudySkillActivity.this, "Added to favorites Succcessfully");
                            }
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            Toast.makeText(ListeningStudySkillActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ListeningStudySkillActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                // hide the progress dialog
                progressDialog.dismiss();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Fragments are added in tab order, so position 0 is ActiveListeningFragment and position
        // 1 is ActiveListeningTipsFragment. addToFavourites and onPageSelected rely on that order.
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ActiveListeningFragment(), "Active Listening");
        adapter.addFragment(new ActiveListeningTipsFragment(), "Tips for Active Listening");
        // A limit of 2 keeps both pages alive, so neither fragment is destroyed while swiping
        // between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        tabLayout.setTabsFromPagerAdapter(adapter);
    }

    @Override
    public void onSelectionChanged(boolean status, int users, int fragmentId) {
        if (fragmentId == 0) {
            if (status) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites " +
                    "(Added by " + users + " people)");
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
        favouriteLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        /*adding toolbar to the activity*/
        setSupportActionBar(toolbar);
        /*setting back navigation in actionbar*/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Refining Listening");
        toolbar.setTitleTextColor(Color.WHITE);
        if (viewPager != null)
            setupViewPager(viewPager);
        // Runs after the adapter is filled, so the tabs take their titles from the two registered
        // fragments.
        tabLayout.setupWithViewPager(viewPager);
        favouriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends one favourite request for the page currently shown.
                addToFavourites();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this activity. The event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Required by OnPageChangeListener; scrolling needs no work here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is treated as the tips page.
        if (position == 0) {
            if (ActiveListeningFragment.favourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites " +
                    "(Added by " + ActiveListeningFragment.favouriteCount + " people)");
        } else {
            if (ActiveListeningTipsFragment.favourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds
                        (R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites " +
                    "(Added by " + ActiveListeningTipsFragment.favouriteCount + " people)");
        }
    }

    /**
     * Required by OnPageChangeListener; scroll state changes need no work here.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
