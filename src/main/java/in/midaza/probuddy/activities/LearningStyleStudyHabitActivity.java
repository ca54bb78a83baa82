/*
 * Presents six tabs on learning styles, with each style's page followed by its tips page and one
 * shared button that adds the visible tab to the user's favourites. addToFavourites turns the tab
 * index into a server title id, sends a PUT with the stored user id and, on success, sets the
 * favourite flag and bumps the count. These are static fields of that tab's fragment class.
 * onPageSelected redraws the heart icon and count label from the same fields, so page changes and
 * successful adds keep the label in step with that shared state. The tips pages at indexes 3 and 5
 * keep their flag in a field named favourite rather than isFavourite.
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
import in.midaza.probuddy.adapters.TabPagerAdapter;
import in.midaza.probuddy.SelectionListener;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.fragment.KinestheticLearningFragment;
import in.midaza.probuddy.fragment.AuditoryLearnersTipsFragment;
import in.midaza.probuddy.fragment.KinestheticLearnersTipsFragment;
import in.midaza.probuddy.fragment.VisualLearnersTipsFragment;
import in.midaza.probuddy.fragment.VisualLearningStyleFragment;
import in.midaza.probuddy.fragment.AuditoryLearningFragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registered on the pager as its page listener, so the favourite label tracks the visible tab.
 * Also usable as a SelectionListener through which a caller can set the label's favourite state
 * and count.
 */
public class LearningStyleStudyHabitActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener{

    TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * The single favourites label for all six tabs; its heart drawable and text are rewritten on
     * each page change and after each successful add.
     */
    private TextView addToFavTextView, countTextView;
    private LinearLayout addFavoritesLayout;
    /**
     * Preferences from the userDetails file, opened in onCreate. The stored userId long goes into
     * each favourite request, or -1 when absent.
     */
    SharedPreferences prefs;
    private ArrayList<Integer> titleIds = new ArrayList<>();
    /**
     * Title id last chosen in addToFavourites from the tab index; the field keeps its value
     * between calls.
     */
    int titleId;

    /**
     * Blocks input with a progress dialog, sends a favourite request for the visible tab through
     * the shared request queue, and updates the tab's stored state from the reply. Every path,
     * whether refusal, success, parse error or network error, dismisses the dialog.
     */
    private void addToFavourites() {
        final ProgressDialog pd = new ProgressDialog(LearningStyleStudyHabitActivity.this);
        pd.setMessage("Loading ...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // Fixed at tap time so the reply is applied to the tab that was tapped, even if another
        // tab is showing by the time it arrives.
        final int page = viewPager.getCurrentItem();
        String url = "";
        try {
            // Each tab maps to a fixed title id on the server
            if (viewPager.getCurrentItem() == 0) {
                titleId = 30;
            } else if (viewPager.getCurrentItem() == 1) {
                titleId = 31;
            } else if (viewPager.getCurrentItem() == 2) {
                titleId = 32;
            } else if (viewPager.getCurrentItem() == 3) {
                titleId = 33;
            }else if (viewPager.getCurrentItem() == 4) {
                titleId = 34;
            }else if (viewPager.getCurrentItem() == 5) {
                titleId = 35;
            }
            // Example: with the last tab open (index 5) and user id 7 stored, the query ends in
            // user_id=7&title_id=35.
            url = "http://prod.backend.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id=" + prefs.getLong("userId", -1) + "&title_id=" + titleId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both listeners run on the main thread as Volley delivers them there, so they can update
        // views and show toasts directly.
        StringRequest request = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // Only a status of "fail", in any letter case, is a refusal; any other
                            // value is handled as success. A missing "status" or "reason" key
                            // throws and is caught below, which shows a toast and closes the dialog.
                            if (object.getString("status").equalsIgnoreCase("fail")) {
                                MessageUtil.showToast(LearningStyleStudyHabitActivity.this, object.getString("reason"));
                            }else {
                                // The heart is set to added at once, and the captured page chooses
                                // which fragment's flag and count to update. For example, a count
                                // of 0 becomes 1 and the label reads Added by 1 people.
                                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                                if (page == 0){
                                    VisualLearningStyleFragment.isFavourite = true;
                                    VisualLearningStyleFragment.favouriteCount++;
                                    addToFavTextView.setText("Add to Favourites (Added by "+VisualLearningStyleFragment.favouriteCount+" people)");
                                }else if (page == 1){
                                    VisualLearnersTipsFragment.isFavourite = true;
                                    VisualLearnersTipsFragment.favouriteCount++;
                                    addToFavTextView.setText("Add to Favourites (Added by "+VisualLearnersTipsFragment.favouriteCount+" people)");
                                }else if (page == 2){
                                    AuditoryLearningFragment.isFavourite = true;
                                    AuditoryLearningFragment.favouriteCount++;
                                    addToFavTextView.setText("Add to Favourites (Added by "+AuditoryLearningFragment.favouriteCount+" people)");
                                }else if (page == 3){
                                    // Tabs 3 and 5 set a field named favourite, and onPageSelected
                                    // reads that same field for these two tabs, so a rename must
                                    // change both places together.
                                    AuditoryLearnersTipsFragment.favourite = true;
                                    AuditoryLearnersTipsFragment.favouriteCount++;
                                    addToFavTextView.setText("Add to Favourites (Added by "+AuditoryLearnersTipsFragment.favouriteCount+" people)");
                                }
                                else if (page == 4){
                                    KinestheticLearningFragment.isFavourite = true;
                                    KinestheticLearningFragment.favouriteCount++;
                                    addToFavTextView.setText("Add to Favourites (Added by "+KinestheticLearningFragment.favouriteCount+" people)");
                                }
                                else if (page == 5){
                                    KinestheticLearnersTipsFragment.favourite = true;
                                    KinestheticLearnersTipsFragment.favouriteCount++;
                                    addToFavTextView.setText("Add to Favourites (Added by "+KinestheticLearnersTipsFragment.favouriteCount+" people)");
                                }
                                // Re-renders the label for whatever tab is visible now, which may
                                // differ from page after a swipe during the request. The fields
                                // updated above keep the result consistent with each tab's state.
                                onPageSelected(viewPager.getCurrentItem());
                                MessageUtil.showToast(LearningStyleStudyHabitActivity.this, "Added to favorites Succcessfully");
                            }
                            pd.dismiss();
                        }catch (Exception e){
                            Toast.makeText(LearningStyleStudyHabitActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(LearningStyleStudyHabitActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The order of these six fragments defines the tab indexes that addToFavourites maps to title
     * ids and that onPageSelected branches on. Adding, removing or reordering a tab means updating
     * both of those methods to match.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new VisualLearningStyleFragment(), "Visual Learning Style");
        pagerAdapter.addFragment(new VisualLearnersTipsFragment(), "Tips - Visual Learners");
        pagerAdapter.addFragment(new AuditoryLearningFragment(), "Auditory Learning Style");
        pagerAdapter.addFragment(new AuditoryLearnersTipsFragment(), "Tips - Auditory Learners");
        pagerAdapter.addFragment(new KinestheticLearningFragment(), "Kinesthetic Learning Style");
        pagerAdapter.addFragment(new KinestheticLearnersTipsFragment(), "Tips - Kinesthetic Learners");
        viewPager.addOnPageChangeListener(this);
        // A limit of 6 exceeds the five neighbours any page can have, so all six fragments stay
        // alive while swiping.
        viewPager.setOffscreenPageLimit(6);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    /**
     * Shows the given favourite state and count on the label only when position is 0; calls for
     * positions 1 to 5 have no effect.
     */
    @Override
    public void onSelectionChanged(boolean isAddedByUser, int count, int position) {
        if(position==0) {
            if (isAddedByUser) {
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavTextView.setText("Add to Favourites (Added by " + count + " people)");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underacievements_subcategory);
        tabLayout = (TabLayout)findViewById(R.id.tabs);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        addToFavTextView = (TextView)findViewById(R.id.addToFavTV);
        countTextView = (TextView)findViewById(R.id.countTV);
        addFavoritesLayout = (LinearLayout)findViewById(R.id.layout_add_favorites);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Learning Styles");
        toolbar.setTitleTextColor(Color.WHITE);
        // The adapter must be in place before setupWithViewPager below, because the tabs are built
        // from it.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        tabLayout.setupWithViewPager(viewPager);
        // A tap anywhere in the favourites row, not only on its label, starts the add.
        addFavoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavourites();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes this activity, and the event is still passed on to
        // super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if(position == 0) {
            if (VisualLearningStyleFragment.isFavourite){
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }else {
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavTextView.setText("Add to Favourites (Added by "+VisualLearningStyleFragment.favouriteCount+" people)");
        }else if(position == 1) {
            if (VisualLearnersTipsFragment.isFavourite){
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }else {
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavTextView.setText("Add to Favourites (Added by "+VisualLearnersTipsFragment.favouriteCount+" people)");
        }else if(position == 2) {
            if (AuditoryLearningFragment.isFavourite){
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }else {
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavTextView.setText("Add to Favourites (Added by "+AuditoryLearningFragment.favouriteCount+" people)");
        }else if(position == 3) {
            // Index 3 and, below, index 5 read the favourite field, the same one that
            // addToFavourites sets for these tabs.
            if (AuditoryLearnersTipsFragment.favourite){
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }else {
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavTextView.setText("Add to Favourites (Added by "+AuditoryLearnersTipsFragment.favouriteCount+" people)");
        }
        else if(position == 4) {
            if (KinestheticLearningFragment.isFavourite){
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }else {
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavTextView.setText("Add to Favourites (Added by "+KinestheticLearningFragment.favouriteCount+" people)");
        }
        else if(position == 5) {
            if (KinestheticLearnersTipsFragment.favourite){
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }else {
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavTextView.setText("Add to Favourites (Added by "+KinestheticLearnersTipsFragment.favouriteCount+" people)");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
