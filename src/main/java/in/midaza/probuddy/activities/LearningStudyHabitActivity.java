/*
 * Shows four learning topics as swipeable tabs, with one favourites button under the pager that
 * acts on whichever tab is visible. Tapping the button runs addToFavourites, which maps the tab
 * index to a server title id and sends a PUT with the stored user id. On success it marks that
 * tab's fragment as a favourite and raises its count. The flag and count are static fields on each
 * fragment class, so they are shared with those fragments and outlive page changes. onPageSelected
 * reads them back to redraw the heart icon and count label whenever the tab changes or an add
 * succeeds.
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
import in.midaza.probuddy.fragment.LawsOfLearningFragment;
import in.midaza.probuddy.fragment.ReinforcementFragment;
import in.midaza.probuddy.fragment.TransferOfLearningFragment;
import in.midaza.probuddy.fragment.LearningTypesFragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Listens to the pager's page changes so the favourite label follows the visible tab. It also acts
 * as a SelectionListener, through which a caller can push a favourite state and count.
 */
public class LearningStudyHabitActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {

    TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * One label serves all tabs: its left heart drawable and its text are rewritten on each page
     * change and after each successful add.
     */
    private TextView addToFavTextView, countTextView;
    private LinearLayout addFavoritesLayout;
    /**
     * Opened on the userDetails preferences in onCreate; addToFavourites reads the userId long
     * from it and sends -1 when none is stored.
     */
    SharedPreferences prefs;
    private ArrayList<Integer> titleIds = new ArrayList<>();
    /**
     * Server title id for the tab being added, set from the tab index in addToFavourites and kept
     * between calls.
     */
    int titleId;

    /**
     * Shows a progress dialog that a touch outside cannot dismiss, then builds the request for the
     * current tab and queues it on the app-wide queue. The dialog is dismissed on each outcome: a
     * refusal, a success, a parse error or a network error.
     */
    private void addToFavourites() {
        final ProgressDialog pd = new ProgressDialog(LearningStudyHabitActivity.this);
        pd.setMessage("Loading ...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // Captures the tab index at tap time so that the reply updates the tab that was tapped,
        // even if the user swipes before it arrives.
        final int page = viewPager.getCurrentItem();
        String url = "";
        try {
            // Each tab maps to a fixed title id on the server
            if (viewPager.getCurrentItem() == 0) {
                titleId = 26;
            } else if (viewPager.getCurrentItem() == 1) {
                titleId = 27;
            } else if (viewPager.getCurrentItem() == 2) {
                titleId = 28;
            } else if (viewPager.getCurrentItem() == 3) {
                titleId = 29;
            }
            // Example: with user id 42 stored and the third tab open (index 2), the query ends in
            // user_id=42&title_id=28.
            url = "http://prod.backend.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id=" + prefs.getLong("userId", -1) + "&title_id=" + titleId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Volley delivers both listeners on the main thread, which is why they can update views
        // and show toasts directly.
        StringRequest request = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // Only a status of "fail", in any letter case, counts as a refusal;
                            // any other value is treated as success. A missing key throws and
                            // lands in the catch, which shows a toast and closes the dialog.
                            if (object.getString("status").equalsIgnoreCase("fail")) {
                                MessageUtil.showToast(LearningStudyHabitActivity.this, object.getString("reason"));
                            }else {
                                // The heart switches to the added state first; then the captured
                                // page picks which fragment's flag and count change. For example,
                                // a count of 5 becomes 6 and the label reads Added by 6 people.
                                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                                if (page == 0){
                                    LearningTypesFragment.isFavourite = true;
                                    LearningTypesFragment.favouriteCount++;
                                    addToFavTextView.setText("Add to Favourites (Added by "+LearningTypesFragment.favouriteCount+" people)");
                                }else if (page == 1){
                                    LawsOfLearningFragment.isFavourite = true;
                                    LawsOfLearningFragment.favouriteCount++;
                                    addToFavTextView.setText("Add to Favourites (Added by "+LawsOfLearningFragment.favouriteCount+" people)");
                                }else if (page == 2){
                                    TransferOfLearningFragment.isFavourite = true;
                                    TransferOfLearningFragment.favouriteCount++;
                                    addToFavTextView.setText("Add to Favourites (Added by "+TransferOfLearningFragment.favouriteCount+" people)");
                                }else if (page == 3){
                                    ReinforcementFragment.isFavourite = true;
                                    ReinforcementFragment.favouriteCount++;
                                    addToFavTextView.setText("Add to Favourites (Added by "+ReinforcementFragment.favouriteCount+" people)");
                                }
                                // Redraws the label for the tab shown now, which can differ from
                                // page if the user swiped while waiting. It reads the static
                                // fields just set, so the label matches that tab's stored state.
                                onPageSelected(viewPager.getCurrentItem());
                                MessageUtil.showToast(LearningStudyHabitActivity.this, "Added to favorites Succcessfully");
                            }
                            pd.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(LearningStudyHabitActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(LearningStudyHabitActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Fragments are added in tab order, and that order fixes the index used both for title ids in
     * addToFavourites and for the branches of onPageSelected. A change of order here has to be
     * mirrored in both places.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new LearningTypesFragment(), "Types of Learning");
        pagerAdapter.addFragment(new LawsOfLearningFragment(), "Laws of Learning");
        pagerAdapter.addFragment(new TransferOfLearningFragment(), "Transfer of Learning");
        pagerAdapter.addFragment(new ReinforcementFragment(), "Reinforcement");
        // With four pages, a limit of 4 keeps every page alive, so swiping does not rebuild the
        // fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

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
        getSupportActionBar().setTitle("Learning");
        toolbar.setTitleTextColor(Color.WHITE);
        // The adapter has to be set before setupWithViewPager below, which builds the tabs from
        // it.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        tabLayout.setupWithViewPager(viewPager);
        // The whole favourites row is the click target, not only the label inside it.
        addFavoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavourites();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this activity; super is still called afterwards.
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
            if (LearningTypesFragment.isFavourite){
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }else {
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavTextView.setText("Add to Favourites (Added by "+LearningTypesFragment.favouriteCount+" people)");
        }else if(position == 1) {
            if (LawsOfLearningFragment.isFavourite){
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }else {
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavTextView.setText("Add to Favourites (Added by "+LawsOfLearningFragment.favouriteCount+" people)");
        }else if(position == 2) {
            if (TransferOfLearningFragment.isFavourite){
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }else {
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavTextView.setText("Add to Favourites (Added by "+TransferOfLearningFragment.favouriteCount+" people)");
        }else if(position == 3) {
            if (ReinforcementFragment.isFavourite){
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            }else {
                addToFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavTextView.setText("Add to Favourites (Added by "+ReinforcementFragment.favouriteCount+" people)");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
