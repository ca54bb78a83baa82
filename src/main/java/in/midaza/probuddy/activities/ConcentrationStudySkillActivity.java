/*
 * Shows five concentration-tip fragments in tabs, with a shared "Add to Favourites" bar whose
 * heart icon and count follow the selected tab. Each fragment's favourite state lives in static
 * fields on its class. onPageSelected reads those fields to redraw the bar, and a fragment can
 * also push state in through onSelectionChanged. Tapping the bar sends a PUT carrying the user id
 * from the userDetails preferences and the current tab's title id. On success it sets that
 * fragment's static flag, increments its count and redraws the bar.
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
import in.midaza.probuddy.fragment.ConcentrationTipsFragment;
import in.midaza.probuddy.fragment.EnergyParentalFragment;
import in.midaza.probuddy.fragment.ParentalMonitorSelfFragment;
import in.midaza.probuddy.fragment.VisualizeFragment;
import in.midaza.probuddy.fragment.WorryPeriodFragment;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConcentrationStudySkillActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {
    TabLayout tabLayout;
    SharedPreferences prefs;
    /**
     * Set only for pages 0 to 4. Otherwise it keeps its previous value, which starts at 0.
     */
    int selectedTitleId;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private TextView addToFavView, countView;
    private LinearLayout addFavouritesLayout;
    private ArrayList<Integer> titleIds = new ArrayList<>();



    private void addToFavourites() {


        final ProgressDialog progressDialog = new ProgressDialog(ConcentrationStudySkillActivity.this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Captured at tap time so that the response updates the fragment that was current when the
        // user tapped, even if they have swiped since.
        final int page = viewPager.getCurrentItem();

        // This stored value is used as the URL only if something inside the try block throws
        // before baseUrl is reassigned.
        String baseUrl = prefs.getString("titleId", "");

        try {
            // each tab maps to a fixed title id on the server
            if (viewPager.getCurrentItem() == 0) {
                selectedTitleId = 51;
            } else if (viewPager.getCurrentItem() == 1) {
                selectedTitleId = 52;
            } else if (viewPager.getCurrentItem() == 2) {
                selectedTitleId = 53;
            } else if (viewPager.getCurrentItem() == 3) {
                selectedTitleId = 54;
            } else if (viewPager.getCurrentItem() == 4) {
                selectedTitleId = 55;
            }
            // The user id falls back to -1 when it is not stored. For example, tab 2 with user 7
            // sends user_id=7&title_id=53.
            baseUrl = "http://server.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id="
                    + prefs.getLong("userId", -1) + "&title_id=" + selectedTitleId;

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringRequest request = new StringRequest(Request.Method.PUT, baseUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String reason, status;

                    // The status is compared with "fail" ignoring case, and the server's reason is
                    // shown. Any other status counts as success. A missing key throws and lands in
                    // the catch below.
                    if (jsonObj.getString("status").equalsIgnoreCase("fail")) {
                        reason = jsonObj.getString("reason");
                        MessageUtil.showToast(ConcentrationStudySkillActivity.this, reason);
                    } else {
                        addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                        // Page order here must match the order of addFragment in setupViewPager,
                        // because each branch updates the static fields of the class at that
                        // position.
                        if (page == 0) {
                            ConcentrationTipsFragment.isFavourite = true;
                            ConcentrationTipsFragment.favouriteCount++;
                            addToFavView.setText("Add to Favourites (Added by " + ConcentrationTipsFragment.favouriteCount + " people)");
                        } else if (page == 1) {
                            EnergyParentalFragment.favourite = true;
                            EnergyParentalFragment.favouriteCount++;
                            addToFavView.setText("Add to Favourites (Added by " + EnergyParentalFragment.favouriteCount + " people)");
                        } else if (page == 2) {
                            WorryPeriodFragment.isFavourite = true;
                            WorryPeriodFragment.favouriteCount++;
                            addToFavView.setText("Add to Favourites (Added by " + WorryPeriodFragment.favouriteCount + " people)");
                        } else if (page == 3) {
                            VisualizeFragment.isFavourite = true;
                            VisualizeFragment.favouriteCount++;
                            addToFavView.setText("Add to Favourites (Added by " + VisualizeFragment.favouriteCount + " people)");
                        } else if (page == 4) {
                            ParentalMonitorSelfFragment.favourite = true;
                            ParentalMonitorSelfFragment.favouriteCount++;
                            addToFavView.setText("Add to Favourites (Added by " + ParentalMonitorSelfFragment.favouriteCount + " people)");
                        }
                        // This redraws the bar for the tab shown now. If the user changed tabs
                        // during the request, it replaces the text set just above with that tab's
                        // state.
                        onPageSelected(viewPager.getCurrentItem());
                        status = "Added to favorites Succcessfully";
                        MessageUtil.showToast(ConcentrationStudySkillActivity.this, status);
                    }
                    // Dismissed on both branches; the catch below dismisses it on a parse failure.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ConcentrationStudySkillActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ConcentrationStudySkillActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });

        AppController.getInstance().addToRequestQueue(request);
    }

    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new ConcentrationTipsFragment(), "Tips to Improve Concentration");
        pagerAdapter.addFragment(new EnergyParentalFragment(), "Make best use of Energy Levels");
        pagerAdapter.addFragment(new WorryPeriodFragment(), "Keep a Worry Period");
        pagerAdapter.addFragment(new VisualizeFragment(), "Visualize");
        pagerAdapter.addFragment(new ParentalMonitorSelfFragment(), "Monitor Self");

        // With five pages and a limit of 5, every page stays retained once it has been created.
        viewPager.setOffscreenPageLimit(5);
        // Registered so that each tab change calls onPageSelected, which redraws the favourites
        // bar.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        // The tabs are filled here, and tabLayout.setupWithViewPager in onCreate links tab clicks
        // to pages.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    @Override
    public void onSelectionChanged(boolean liked, int count, int position) {
        if (position == 0) {
            if (liked)
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            else
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            addToFavView.setText("Add to Favourites (Added by " + count + " people)");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underacievements_subcategory);
        // tabLayout must be found before setupViewPager, which calls setTabsFromPagerAdapter on
        // it.
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        addToFavView = (TextView) findViewById(R.id.addToFavTV);
        countView = (TextView) findViewById(R.id.countTV);
        addFavouritesLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        prefs = getSharedPreferences("userDetails",
                MODE_PRIVATE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Nurturing Concentration");
        toolbar.setTitleTextColor(Color.WHITE);

        // If the layout has no viewpager, no fragments or tabs are created.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        tabLayout.setupWithViewPager(viewPager);


        // The whole layout is clickable, not just the text view.
        addFavouritesLayout.setOnClickListener(new View.OnClickListener() {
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
            // Unlike Back, home only finishes this screen. The item still goes on to the
            // superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each branch reads the static flag and count of the fragment at that position, in
        // addFragment order. Reordering the tabs also means updating this method, addToFavourites
        // and the title id mapping.
        if (position == 0) {
            if (ConcentrationTipsFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + ConcentrationTipsFragment.favouriteCount + " people)");
        } else if (position == 1) {
            if (EnergyParentalFragment.favourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + EnergyParentalFragment.favouriteCount + " people)");
        } else if (position == 2) {
            if (WorryPeriodFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + WorryPeriodFragment.favouriteCount + " people)");
        } else if (position == 3) {
            if (VisualizeFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + VisualizeFragment.favouriteCount + " people)");
        } else if (position == 4) {
            if (ParentalMonitorSelfFragment.favourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by " + ParentalMonitorSelfFragment.favouriteCount + " people)");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
