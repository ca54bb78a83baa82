/*
 * Shows three test-tip pages (before, during and after the test) as tabs under a toolbar, with a
 * bar for marking the current page as a favourite. It follows the same flow as
 * TestPreparationStrategiesActivity. onCreate binds views and preferences and fills the pager, and
 * a tap sends a PUT with the user id and a title id chosen from the page index. A successful reply
 * sets the static flag and count on that page's fragment class, and onPageSelected reads those
 * fields back to redraw the bar. Page order, title ids and both branch chains must therefore
 * agree.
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
import in.midaza.probuddy.fragment.AfterTheTestFragment;
import in.midaza.probuddy.fragment.BeforeTestFragment;
import in.midaza.probuddy.fragment.DuringTestParentalFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class TestSpecificTipsActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {

    TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView addToFavView, countView;
    private LinearLayout addFavoritesLayout;
    /**
     * Last title id sent. An index outside 0 to 2 reuses the previous value, or 0 before any
     * request.
     */
    int selectedTitleId;
    SharedPreferences preferences;

    private ArrayList<Integer> favouriteIds = new ArrayList<>();

    /**
     * Opens a progress dialog that ignores outside touches and queues one PUT for the page showing
     * now. Every outcome below dismisses the dialog.
     */
    private void addToFavourites() {
        final ProgressDialog progressDialog;

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Taken before the request is built, so the reply updates the page that was tapped even if
        // the user swipes in the meantime.
        final int page = viewPager.getCurrentItem();
        // Starts empty so that url still holds a value if building it below throws.
        String url = "";
        try {

            // Index n maps to title id 87 + n: 0 gives 87, 1 gives 88 and 2 gives 89.
            if (viewPager.getCurrentItem() == 0) {
                selectedTitleId = 87;
            }
            else if (viewPager.getCurrentItem() == 1) {
                selectedTitleId = 88;
            }
            else if (viewPager.getCurrentItem() == 2) {
                selectedTitleId = 89;
            }


        /*Add to favourite Url*/

            url = "http://api.server.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id=" + preferences.getLong("userId", -1L)
                    + "&title_id=" + selectedTitleId;

            // A missing "userId" sends -1. User 42 on index 1 produces user_id=42&title_id=88.
            MessageUtil.logError("url add to fav", url);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request has no body. Volley runs both listeners on the main thread, so they update
        // views directly.
        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // A status other than "fail" counts as success. Malformed JSON or a missing
                    // key shows an error message and dismisses the dialog.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                        MessageUtil.showToast(TestSpecificTipsActivity.this, jsonObject.getString("reason"));
                    }
                    else {
                        addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);

                        // Updates the page that was showing when the request was sent, then redraws
                        // the bar for the page showing now. Each success adds one to the local count.
                        // Page 0 uses isFavourite, while pages 1 and 2 use favourite.
                        if (page == 0) {
                            BeforeTestFragment.isFavourite = true;
                            BeforeTestFragment.favouriteCount = BeforeTestFragment.favouriteCount + 1;
                            addToFavView.setText("Add to Favourites (Added by " + BeforeTestFragment.favouriteCount + " people)");
                        }
                        else if (page == 1) {
                            DuringTestParentalFragment.favourite = true;
                            DuringTestParentalFragment.favouriteCount = DuringTestParentalFragment.favouriteCount + 1;
                            addToFavView.setText("Add to Favourites (Added by " + DuringTestParentalFragment.favouriteCount + " people)");
                        }
                        else if (page == 2) {
                            AfterTheTestFragment.favourite = true;
                            AfterTheTestFragment.favouriteCount = AfterTheTestFragment.favouriteCount + 1;
                            addToFavView.setText("Add to Favourites (Added by " + AfterTheTestFragment.favouriteCount + " people)");
                        }
                        // Redraws from the page showing now, replacing the text set just above
                        // when the user has moved to another tab.
                        onPageSelected(viewPager.getCurrentItem());
                        MessageUtil.showToast(TestSpecificTipsActivity.this, "Added to favorites Succcessfully");
                    }
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TestSpecificTipsActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure or HTTP error status; no flag or count changes, so the bar keeps
                // its previous state.
                Toast.makeText(TestSpecificTipsActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
        // Queued on the app-wide Volley queue, and the method returns at once.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Fragment order sets the indices 0 to 2 used for the title ids and by onPageSelected. An
     * offscreen limit of 3 keeps all three pages alive once created.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new BeforeTestFragment(), "Before the Test");
        pagerAdapter.addFragment(new DuringTestParentalFragment(), "During the Test");
        pagerAdapter.addFragment(new AfterTheTestFragment(), "After the Test");

        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    /**
     * Only pagePos 0 updates the bar, and position is shown as the count. So (false, 3, 0) gives
     * an empty heart and "Added by 3 people".
     */
    @Override
    public void onSelectionChanged(boolean isSelected, int position, int pagePos) {
        if (pagePos == 0) {
            if (isSelected) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }

            addToFavView.setText("Add to Favourites (Added by " + position + " people)");
        }
    }

    /**
     * Binds views and the "userDetails" preferences before building the pager, which needs
     * tabLayout. Each later tap on the bar sends a new favourite request.
     */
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
        preferences = getSharedPreferences("userDetails", 0);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Coping with Test Anxiety");
        toolbar.setTitleTextColor(Color.WHITE);

        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        tabLayout.setupWithViewPager(viewPager);

        addFavoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToFavourites();
            }
        });
    }

    /**
     * The up arrow finishes the screen, and the event still reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Sets the heart and count text from the static fields of the fragment at position. Positions
     * 0 to 2 are handled, and any other position leaves the bar unchanged. Also called after each
     * successful request.
     */
    @Override
    public void onPageSelected(int position) {

        if (position == 0) {
            if (BeforeTestFragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }

            addToFavView.setText("Add to Favourites (Added by " + BeforeTestFragment.favouriteCount + " people)");
        }
        else if (position == 1) {
            if (DuringTestParentalFragment.favourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }

            addToFavView.setText("Add to Favourites (Added by " + DuringTestParentalFragment.favouriteCount + " people)");
        }
        else if (position == 2) {
            if (AfterTheTestFragment.favourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }

            addToFavView.setText("Add to Favourites (Added by " + AfterTheTestFragment.favouriteCount + " people)");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
