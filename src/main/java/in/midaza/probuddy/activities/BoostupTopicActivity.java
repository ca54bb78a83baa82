/*
 * Builds a tabbed topic page. onCreate asks the subclass for its tabs, attaches them to the pager
 * and wires a favourites bar. The bar's heart icon and count follow the selected page through
 * onPageSelected, and through onSelectionChanged for page 0 only. Tapping the bar sends a PUT with
 * the current page's title id; on success the subclass records the change and the bar is redrawn
 * from the subclass's count. The pages addTabs adds, titleIds and the subclass's page-indexed
 * methods must all agree on page order and count.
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

import org.json.JSONObject;

/**
 * A myBOOST-UP topic screen, as its sibling topic screens: one tab per title under one
 * "Add to Favourites" bar; tab i adds title id titleIds[i]. Subclasses give the tabs and read or
 * bump the static favourite state of their fragments.
 */
public abstract class BoostupTopicActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {

    /**
     * Used as the toolbar title.
     */
    private final String topic;
    /**
     * Indexed by pager position, so it needs one entry per tab added in addTabs, in the same
     * order.
     */
    private final int[] titleIds;
    private ViewPager viewPager;
    private TextView addToFavView;
    /**
     * Supplies userId for the favourite request; if none is stored, -1 is sent.
     */
    private SharedPreferences preferences;

    /**
     * Package-private; each subclass calls it from the public no-argument constructor that the
     * framework needs in order to create the activity.
     */
    BoostupTopicActivity(String topic, int... titleIds) {
        this.topic = topic;
        this.titleIds = titleIds;
    }

    /**
     * Called once in onCreate, before the adapter is attached to the pager.
     */
    abstract void addTabs(TabPagerAdapter pagerAdapter);

    abstract boolean isFavourite(int page);

    abstract int favouriteCount(int page);

    abstract void addedToFavourites(int page);

    /**
     * For example, a favourite with count 12 shows the heart_added icon and the text "Add to
     * Favourites (Added by 12 people)".
     */
    private void showFavourite(boolean favourite, int count) {
        addToFavView.setCompoundDrawablesWithIntrinsicBounds(favourite ? R.drawable.heart_added : R.drawable.heart_unadded, 0, 0, 0);
        addToFavView.setText("Add to Favourites (Added by " + count + " people)");
    }

    private void addToFavourites() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The page is captured before the request, so the response updates the tab that was
        // current when the bar was tapped, even if the user has swiped since.
        final int page = viewPager.getCurrentItem();
        String url = "http://api.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id=" + preferences.getLong("userId", -1L)
                + "&title_id=" + titleIds[page];
        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a "fail" status counts as a rejection and shows the server's reason. A
                    // reply without "status" throws here and ends in the generic error toast.
                    if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                        MessageUtil.showToast(BoostupTopicActivity.this, jsonObject.getString("reason"));
                    } else {
                        // The subclass is updated before the redraw, so the shown count already
                        // includes the increment: 12 becomes 13.
                        addedToFavourites(page);
                        showFavourite(true, favouriteCount(page));
                        MessageUtil.showToast(BoostupTopicActivity.this, "Added to favourites successfully");
                    }
                } catch (Exception e) {
                    MessageUtil.logError("error", e.toString());
                    Toast.makeText(BoostupTopicActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
                // The dialog is dismissed after success, rejection and parse failure alike.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(BoostupTopicActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Only page 0's reports change the bar; reports from other pages are ignored, and those pages
     * refresh the bar only through onPageSelected.
     */
    @Override
    public void onSelectionChanged(boolean favourite, int count, int page) {
        if (page == 0) {
            showFavourite(favourite, count);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underacievements_subcategory);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        addToFavView = (TextView) findViewById(R.id.addToFavTV);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        preferences = getSharedPreferences("userDetails", 0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(topic);
        toolbar.setTitleTextColor(Color.WHITE);

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        addTabs(pagerAdapter);
        // A limit equal to the number of tabs keeps every tab's fragment alive while paging
        // between them.
        viewPager.setOffscreenPageLimit(titleIds.length);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.layout_add_favorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToFavourites();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen, then the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Required by OnPageChangeListener; scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Redraws the bar from the subclass's stored state for the newly selected page.
        showFavourite(isFavourite(position), favouriteCount(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
