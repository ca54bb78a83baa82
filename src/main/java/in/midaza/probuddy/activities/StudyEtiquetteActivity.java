/*
 * Shows three study-etiquette fragments as swipeable tabs and lets the user mark the page on
 * screen as a favourite. setupViewPager fills the pager, and onPageSelected redraws the shared
 * heart label from the static isFavourite and favouriteCount fields of whichever fragment is
 * showing. Clicking the favourites layout calls addToFavourites, which sends a PUT request through
 * the app-wide Volley queue, updates those static fields on success and redraws the label.
 * onSelectionChanged can also set the label from its arguments, so the label shows whichever of
 * the two paths wrote last.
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

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.TabPagerAdapter;
import in.midaza.probuddy.SelectionListener;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.fragment.StudyEtiquettePart1Fragment;
import in.midaza.probuddy.fragment.StudyEtiquettePart2Fragment;
import in.midaza.probuddy.fragment.StudyEtiquettePart3Fragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class StudyEtiquetteActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {

    TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private TextView addToFavView;
    private TextView countView;
    private LinearLayout addFavoritesLayout;
    private ArrayList<Integer> titleIds = new ArrayList<Integer>();
    /**
     * Value sent as title_id in the latest favourite request. It is 0 before the first request,
     * and it keeps its previous value if the current page is not 0, 1 or 2.
     */
    int titleId;
    /**
     * Read in addToFavourites for the stored userId. It is assigned in onCreate before the click
     * listener that can trigger that read is installed.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_underacievements_subcategory);

        // tabLayout must be assigned before setupViewPager runs, because that method passes the
        // adapter to it.
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        addToFavView = (TextView) findViewById(R.id.addToFavTV);
        countView = (TextView) findViewById(R.id.countTV);

        addFavoritesLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Study Etiquette");
        toolbar.setTitleTextColor(Color.WHITE);

        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        // Links tabs and pager so a tab tap switches page and a swipe moves the tab indicator. The
        // tab titles come from the adapter.
        tabLayout.setupWithViewPager(viewPager);

        addFavoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavourites();
            }
        });

    }

    private void addToFavourites() {
        // Touching outside the dialog does not close it. Every branch of both callbacks below
        // dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Captured now so the success handler updates the fragment that was showing when the
        // request was sent, even if the user swipes before the reply arrives.
        final int page = viewPager.getCurrentItem();

        String url = "";
        try {
            // Maps the page index to the title_id query value: page 0 sends 21, page 1 sends 22,
            // page 2 sends 23. A missing userId preference is sent as -1.
            if (viewPager.getCurrentItem() == 0)
                titleId = 21;
            else if (viewPager.getCurrentItem() == 1)
                titleId = 22;
            else if (viewPager.getCurrentItem() == 2)
                titleId = 23;
            url = "http://prod.api.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id=" + prefs.getLong("userId", -1) + "&title_id=" + titleId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 2 = PUT, as every add-to-favourites request
        StringRequest request = new StringRequest(2, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject result;

                            result = new JSONObject(response);
                            // The reply must be a JSON object with a status field. "fail" in any
                            // letter case shows the server's reason and leaves the heart
                            // unchanged. A missing field or a non-JSON body throws into the catch
                            // below.
                            if (result.getString("status").equalsIgnoreCase("fail")) {
                                MessageUtil.showToast(StudyEtiquetteActivity.this, result.getString("reason"));
                                progressDialog.dismiss();
                            } else {
                                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);

                                // Increments the static counter of the page captured at request
                                // time, so the fragment sees the new state too. For example, page
                                // 1 with favouriteCount 4 becomes 5 and reads "Added by 5 people".
                                if (page == 0) {
                                    StudyEtiquettePart1Fragment.favouriteCount++;
                                    StudyEtiquettePart1Fragment.isFavourite = true;
                                    addToFavView.setText("Add to Favourites (Added by "+StudyEtiquettePart1Fragment.favouriteCount+" people)");
                                }
                                else if (page == 1) {
                                    StudyEtiquettePart2Fragment.favouriteCount++;
                                    StudyEtiquettePart2Fragment.isFavourite = true;
                                    addToFavView.setText("Add to Favourites (Added by "+StudyEtiquettePart2Fragment.favouriteCount+" people)");
                                }
                                else if (page == 2) {
                                    StudyEtiquettePart3Fragment.favouriteCount++;
                                    StudyEtiquettePart3Fragment.isFavourite = true;
                                    addToFavView.setText("Add to Favourites (Added by "+StudyEtiquettePart3Fragment.favouriteCount+" people)");
                                }
                                // Redraws the icon and text from the static fields of the page
                                // showing now. If the user swiped to another page meanwhile, this
                                // replaces the text just set.
                                onPageSelected(viewPager.getCurrentItem());
                                MessageUtil.showToast(StudyEtiquetteActivity.this, "Added to favorites Succcessfully");
                                progressDialog.dismiss();
                            }
                        } catch (Exception pe) {
                            Toast.makeText(StudyEtiquetteActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP errors land here, and the counters and heart stay as
                        // they were.
                        Toast.makeText(StudyEtiquetteActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                });
        // Queued on the shared app controller. Volley runs both callbacks later on the main
        // thread.
        AppController.getInstance().addToRequestQueue(request);
    }

    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new StudyEtiquettePart1Fragment(), "Study Etiquette (1/3)");
        pagerAdapter.addFragment(new StudyEtiquettePart2Fragment(), "Study Etiquette (2/3)");
        pagerAdapter.addFragment(new StudyEtiquettePart3Fragment(), "Study Etiquette (3/3)");
        // With three pages, a limit of 3 keeps every fragment alive while swiping, so none is
        // recreated when its tab is revisited.
        viewPager.setOffscreenPageLimit(3);
        // Makes onPageSelected run on page changes, keeping the favourites label in step with the
        // visible fragment.
        viewPager.addOnPageChangeListener(StudyEtiquetteActivity.this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each branch reads the static state of one fragment class. A position outside 0 to 2
        // leaves the label untouched.
        if (position == 0) {
            if (StudyEtiquettePart1Fragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by "+StudyEtiquettePart1Fragment.favouriteCount+" people)");
        } else if (position == 1) {
            if (StudyEtiquettePart2Fragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by "+StudyEtiquettePart2Fragment.favouriteCount+" people)");
        }
        else if (position == 2) {
            if (StudyEtiquettePart3Fragment.isFavourite) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by "+StudyEtiquettePart3Fragment.favouriteCount+" people)");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSelectionChanged(boolean isFav, int favCount, int titleCount) {
        // The label changes only when titleCount is 0; any other value is ignored. The icon and
        // count come from the arguments, not the fragments' static fields.
        if (titleCount == 0) {
            if (isFav) {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {
                addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
            }
            addToFavView.setText("Add to Favourites (Added by "+favCount+" people)");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this activity. super is still called and its result returned.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
