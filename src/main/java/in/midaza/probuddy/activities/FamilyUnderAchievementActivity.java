/*
 * Shows four tabbed pages on family topics and a bar that adds the shown page to the user's
 * favourites. The favourite flag and count of each page live in static fields of the four fragment
 * classes. onPageSelected reads them to draw the heart icon and count text, and addToFavourites
 * writes them after the server accepts a PUT. onSelectionChanged lets a caller set the bar
 * directly from given values, but only for the first page. Page indices 0 to 3 follow the order in
 * which setupViewPager adds the fragments, and addToFavourites maps the same indices to title ids.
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
import in.midaza.probuddy.fragment.ParentalExpectationsFragment;
import in.midaza.probuddy.fragment.ParentalExpectationsTipsFragment;
import in.midaza.probuddy.fragment.SiblingCompetitionFragment;
import in.midaza.probuddy.fragment.SiblingTipsFragment;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class FamilyUnderAchievementActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {

    TabLayout tabLayout;
    private LinearLayout addFavoritesLayout;
    private TextView addToFavText, countText;
    Toolbar toolbar;
    SharedPreferences prefs;
    /**
     * Holds the title id of the last add request and stays 0 until addToFavourites first runs.
     */
    int selectedTitleId;
    private ViewPager viewPager;
    private ArrayList<Integer> titleIds = new ArrayList<>();

    /**
     * The progress dialog is dismissed on every path: fail status, success, parse error and
     * network error.
     */
    private void addToFavourites()
    {
        final ProgressDialog pDialog = new ProgressDialog(FamilyUnderAchievementActivity.this);
        pDialog.setMessage("Loading ...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        // Captured when the request is sent, so the response updates the page the user asked for
        // even if they swipe before it returns.
        final int page = viewPager.getCurrentItem();

        // Title id sent for the currently shown tab
        if (viewPager.getCurrentItem() == 0)
        {
            selectedTitleId = 3;
        }
        else if (viewPager.getCurrentItem() == 1)
        {
            selectedTitleId = 4;
        }
        else if (viewPager.getCurrentItem() == 2)
        {
            selectedTitleId = 5;
        }
        else if (viewPager.getCurrentItem() == 3)
        {
            selectedTitleId = 6;
        }

        String url = null;
        try
        {
            // A missing userId is sent as -1.
            url = "http://api.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id=" + prefs.getLong("userId", -1) + "&title_id=" + selectedTitleId;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        StringRequest request;
        request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a status of "fail", in any case, counts as refused and shows the
                    // server's reason; any other status value is treated as success. A missing
                    // status key throws and lands in the catch below.
                    if (object.getString("status").equalsIgnoreCase("fail")) {
                        MessageUtil.showToast(FamilyUnderAchievementActivity.this, object.getString("reason"));
                    } else {
                        // The heart is set here, and the shown count is the static count raised by
                        // one locally rather than re-read from the server.
                        addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                        if (page == 0)
                        {
                            ParentalExpectationsFragment.isFavourite = true;
                            ParentalExpectationsFragment.favouriteCount += 1;
                            addToFavText.setText("Add to Favourites (Added by " + ParentalExpectationsFragment.favouriteCount + " people)");
                        }
                        else if (page == 1)
                        {
                            // This fragment class names its flag favourite, unlike isFavourite in
                            // the other three.
                            ParentalExpectationsTipsFragment.favourite = true;
                            ParentalExpectationsTipsFragment.favouriteCount += 1;
                            addToFavText.setText("Add to Favourites (Added by " + ParentalExpectationsTipsFragment.favouriteCount + " people)");
                        }
                        else if (page == 2)
                        {
                            SiblingCompetitionFragment.isFavourite = true;
                            SiblingCompetitionFragment.favouriteCount += 1;
                            addToFavText.setText("Add to Favourites (Added by " + SiblingCompetitionFragment.favouriteCount + " people)");
                        }
                        else if (page == 3)
                        {
                            SiblingTipsFragment.isFavourite = true;
                            SiblingTipsFragment.favouriteCount += 1;
                            addToFavText.setText("Add to Favourites (Added by " + SiblingTipsFragment.favouriteCount + " people)");
                        }
                        // Redraws the bar from the static fields of the page now on screen. If the
                        // user swiped away while waiting, the bar shows the new page, not the one
                        // just updated.
                        onPageSelected(viewPager.getCurrentItem());
                        MessageUtil.showToast(FamilyUnderAchievementActivity.this, "Added to favorites Succcessfully");
                    }
                    pDialog.dismiss();
                } catch (Exception e) {
                    Toast.makeText(FamilyUnderAchievementActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(FamilyUnderAchievementActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ParentalExpectationsFragment(), "Parental Expectations");
        adapter.addFragment(new ParentalExpectationsTipsFragment(), "Tips - Parental Expectations");
        adapter.addFragment(new SiblingCompetitionFragment(), "Sibling Competition");
        adapter.addFragment(new SiblingTipsFragment(), "Tips - Sibling Competition");
        // With four pages, a limit of 4 keeps every page's fragment in memory as the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // setupWithViewPager in onCreate then links tab selection to the pager as well.
        tabLayout.setTabsFromPagerAdapter(adapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each branch draws the filled or empty heart from that page's static flag and shows its
        // static count. Positions outside 0 to 3 leave the bar unchanged.
        if (position == 0)
        {
            if (ParentalExpectationsFragment.isFavourite)
            {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else
            {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavText.setText("Add to Favourites (Added by " + ParentalExpectationsFragment.favouriteCount + " people)");
        }
        else if (position == 1)
        {
            if (ParentalExpectationsTipsFragment.favourite)
            {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else
            {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavText.setText("Add to Favourites (Added by " + ParentalExpectationsTipsFragment.favouriteCount + " people)");
        }
        else if (position == 2)
        {
            if (SiblingCompetitionFragment.isFavourite)
            {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else
            {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavText.setText("Add to Favourites (Added by " + SiblingCompetitionFragment.favouriteCount + " people)");
        }
        else if (position == 3)
        {
            if (SiblingTipsFragment.isFavourite)
            {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }
            else
            {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavText.setText("Add to Favourites (Added by " + SiblingTipsFragment.favouriteCount + " people)");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSelectionChanged(boolean isFavourite, int count, int position) {

        if (position == 0)
        {
            if (isFavourite) {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavText.setText("Add to Favourites (Added by " + count + " people)");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underacievements_subcategory);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        addToFavText = (TextView) findViewById(R.id.addToFavTV);
        countText = (TextView) findViewById(R.id.countTV);
        addFavoritesLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Family");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);

        // Setup is skipped if the layout has no pager view.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the activity, and the item is still passed on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
