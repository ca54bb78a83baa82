/*
 * Shows four school topic fragments in swipeable tabs with a shared favourites bar below them. The
 * bar reflects the current tab by reading static isFavourite and favouriteCount fields on the
 * matching fragment class, and onPageSelected refreshes it on each page change. Tapping the bar
 * sends a PUT that adds the current tab's title to the user's favourites; on success those static
 * fields are updated and the bar is redrawn, otherwise the server's reason is shown in a toast.
 * onSelectionChanged lets a fragment push its own state to the bar, but it acts only for position
 * 0.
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
import in.midaza.probuddy.fragment.PeerPressureFragment;
import in.midaza.probuddy.fragment.PeerPressureTipsFragment;
import in.midaza.probuddy.fragment.SchoolSystemFragment;
import in.midaza.probuddy.fragment.TeachersFragment;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Activity showing the school under-achievement topics in tabs
 */
public class SchoolUnderAchievementActicvity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {

    TabLayout tabLayout;
    SharedPreferences prefs;
    /**
     * Backend title id last chosen by toggleFavourite; it keeps its previous value if the current
     * page is outside 0 to 3.
     */
    int selectedTitleId;
    private ViewPager viewPager;
    private TextView favoriteText;
    private TextView countText;
    private LinearLayout favoriteLayout;
    private ArrayList<Integer> favoriteIds = new ArrayList<>();

    /**
     * Sends an add-favourite PUT for the current tab's title and updates the bar on success; the
     * dialog is dismissed on every outcome, including a parse error.
     */
    private void toggleFavourite() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The page is captured now so the response updates the fragment the user tapped on, even
        // if they swipe before it arrives.
        final int page = viewPager.getCurrentItem();

        // Tabs map to backend title ids in order: page 0 to 7, 1 to 8, 2 to 9 and 3 to 10.
        if (viewPager.getCurrentItem() == 0) {
            selectedTitleId = 7;
        } else if (viewPager.getCurrentItem() == 1) {
            selectedTitleId = 8;
        } else if (viewPager.getCurrentItem() == 2) {
            selectedTitleId = 9;
        } else if (viewPager.getCurrentItem() == 3) {
            selectedTitleId = 10;
        }

        String url = "";
        try {
            // Both values go in the query string; with no stored user the id is -1.
            url = "http://prod.backend.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id=" + prefs.getLong("userId", -1) + "&title_id=" + selectedTitleId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = "";
                    // A response without "status" throws here and ends in the generic error toast.
                    if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                        message = jsonObject.getString("reason");
                    } else {
                        message = "Added to favorites Succcessfully";
                        favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                        if (page == 0) {
                            SchoolSystemFragment.isFavourite = true;
                            // The count is raised by one locally rather than re-read from the
                            // server, for example 12 becomes 13 after a successful tap.
                            ++SchoolSystemFragment.favouriteCount;
                            favoriteText.setText("Add to Favourites (Added by " + SchoolSystemFragment.favouriteCount + " people)");
                        } else if (page == 1) {
                            TeachersFragment.isFavourite = true;
                            ++TeachersFragment.favouriteCount;
                            favoriteText.setText("Add to Favourites (Added by " + TeachersFragment.favouriteCount + " people)");
                        } else if (page == 2) {
                            PeerPressureFragment.isFavourite = true;
                            ++PeerPressureFragment.favouriteCount;
                            favoriteText.setText("Add to Favourites (Added by " + PeerPressureFragment.favouriteCount + " people)");
                        } else if (page == 3) {
                            PeerPressureTipsFragment.isFavourite = true;
                            ++PeerPressureTipsFragment.favouriteCount;
                            favoriteText.setText("Add to Favourites (Added by " + PeerPressureTipsFragment.favouriteCount + " people)");
                        }
                        // Redraws the bar from the static fields of the page shown now, which
                        // replaces the text set above if the user has swiped to another tab.
                        onPageSelected(viewPager.getCurrentItem());
                    }
                    // Shows the server's reason on failure or the success text otherwise.
                    MessageUtil.showToast(SchoolUnderAchievementActicvity.this, message);
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Toast.makeText(SchoolUnderAchievementActicvity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SchoolUnderAchievementActicvity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
        // No retry policy is set, so Volley's default timeout and retry count apply.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Prepare viewpager for fragments
     *
     * @param viewPager viewpager instance
     */
    private void setupViewPager(ViewPager viewPager) {
        // Fragment order fixes the page indices that toggleFavourite and onPageSelected use;
        // reordering these calls means changing both mappings.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SchoolSystemFragment(), "School System");
        adapter.addFragment(new TeachersFragment(), "Teachers");
        adapter.addFragment(new PeerPressureFragment(), "Peer Pressure");
        adapter.addFragment(new PeerPressureTipsFragment(), "Tips - Peer Pressure");
        //set the page limit to number of fragments and listen to page changes
        //to update the favourites bar for the selected fragment
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        //setting the tabs with view pager
        tabLayout.setTabsFromPagerAdapter(adapter);
    }

    @Override
    public void onSelectionChanged(boolean isSelected, int count, int pos) {
        if (pos == 0) {
            if (isSelected) {
                favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            favoriteText.setText("Add to Favourites (Added by " + count + " people)");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underacievements_subcategory);


        //initialize the views
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        favoriteText = (TextView) findViewById(R.id.addToFavTV);
        countText = (TextView) findViewById(R.id.countTV);
        favoriteLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("School");
        // setupViewPager runs only if the layout contains the pager.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        // Links the tabs to the pager so tapping a tab switches pages and swiping moves the tab
        // indicator.
        tabLayout.setupWithViewPager(viewPager);
        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavourite();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // finish() closes the screen on home; the item is still passed to the superclass
            // afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        if (i == 0) {
            if (SchoolSystemFragment.isFavourite) {
                favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            favoriteText.setText("Add to Favourites (Added by " + SchoolSystemFragment.favouriteCount + " people)");
        } else if (i == 1) {
            if (TeachersFragment.isFavourite) {
                favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            favoriteText.setText("Add to Favourites (Added by " + TeachersFragment.favouriteCount + " people)");
        } else if (i == 2) {
            if (PeerPressureFragment.isFavourite) {
                favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            favoriteText.setText("Add to Favourites (Added by " + PeerPressureFragment.favouriteCount + " people)");
        } else if (i == 3) {
            if (PeerPressureTipsFragment.isFavourite) {
                favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            favoriteText.setText("Add to Favourites (Added by " + PeerPressureTipsFragment.favouriteCount + " people)");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
