/*
 * Shows six reading-skill pages in a tabbed ViewPager and lets the user add the page on screen to
 * favourites through a PUT request to the backend. Each page's favourite flag and count live in
 * static fields of that page's fragment class, so they are shared with the fragments and outlive
 * any one fragment instance. onPageSelected reads those fields to redraw the single heart label
 * under the pager. After a successful request, addToFavourites updates them and calls
 * onPageSelected again to refresh the label. onCreate builds the adapter before
 * tabLayout.setupWithViewPager, so the tabs are built from pages that already exist.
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
import in.midaza.probuddy.fragment.ReadingGoalsFragment;
import in.midaza.probuddy.fragment.ReadingStyleFragment;
import in.midaza.probuddy.fragment.ReadingTechniquesOneFragment;
import in.midaza.probuddy.fragment.ReadingTechniquesFourFragment;
import in.midaza.probuddy.fragment.ReadingTechniques2Fragment;
import in.midaza.probuddy.fragment.ReadingTechniques3Fragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registers itself both as the pager's page-change listener and as the SelectionListener callback,
 * so the pager and the fragments drive the same favourites label.
 */
public class ReadingStudySkill extends AppCompatActivity implements ViewPager.OnPageChangeListener, SelectionListener {


    TabLayout tabLayout;
    /**
     * Opened in onCreate from the "userDetails" file and read only for the stored "userId".
     */
    SharedPreferences preferences;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private LinearLayout favouritesLayout;
    private ArrayList<Integer> titleIds;
    private TextView countText;
    private TextView addToFavText;
    /**
     * Title id sent with the favourite request, assigned from the current page index just before
     * the URL is built.
     */
    int titleId;

    public ReadingStudySkill() {
        titleIds = new ArrayList<>();
    }

    /**
     * Shows a progress dialog that touches outside it cannot close, builds the PUT URL from the
     * stored user id and the current page's title id, and queues a Volley StringRequest. The fail,
     * success, parse-error and network-error paths each dismiss the dialog.
     */
    private void addToFavourites() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Captured in a final local so the response handler updates the page that was on screen at
        // click time, even if the user swipes before the reply arrives.
        final int page = viewPager.getCurrentItem();
        String url = "";
        try {
            // server-side title id of the page currently shown
            if (viewPager.getCurrentItem() == 0) {

                titleId = 68;

            } else if (viewPager.getCurrentItem() == 1) {


                titleId = 69;


            } else if (viewPager.getCurrentItem() == 2) {

                titleId = 70;

            } else if (viewPager.getCurrentItem() == 3) {

                // For example, page 3 ("Reading Techniques (2/4)") sends title_id=71.
                titleId = 71;

            } else if (viewPager.getCurrentItem() == 4) {

                titleId = 72;

            } else if (viewPager.getCurrentItem() == 5) {

                titleId = 73;

            }

            // getLong returns -1 when no "userId" was ever stored, and the query then carries
            // user_id=-1.
            url = "http://backend.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id=" + preferences.getLong("userId", -1) + "&title_id=" + titleId;


        } catch (Exception e) {

            e.printStackTrace();

        }
        // Volley runs these listeners on the main thread, so they update views and show toasts
        // directly.
        StringRequest jsonObjectRequest =
                new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject object = new JSONObject(response);
                            // Only a "status" of "fail", in any letter case, counts as a failure
                            // and shows the server's "reason". Any other status is treated as
                            // success. A body that is not JSON, or that lacks "status", throws and
                            // goes to the catch below.
                            if (object.getString("status").equalsIgnoreCase("fail")) {
                                MessageUtil.showToast(ReadingStudySkill.this, object.getString("reason"));
                                progressDialog.dismiss();

                            } else {

                                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);

                                // Adds one to the cached count instead of fetching it again. For
                                // example, a count of 4 becomes 5 and the label reads "(Added by 5
                                // people)".
                                if (page == 0) {


                                    ReadingGoalsFragment.isFavourite = true;
                                    ReadingGoalsFragment.favouriteCount = ReadingGoalsFragment.favouriteCount + 1;
                                    addToFavText.setText("Add to Favourites (Added by " + ReadingGoalsFragment.favouriteCount + " people)");


                                } else if (page == 1) {


                                    ReadingStyleFragment.isFavourite = true;
                                    ReadingStyleFragment.favouriteCount = ReadingStyleFragment.favouriteCount + 1;
                                    addToFavText.setText("Add to Favourites (Added by " + ReadingStyleFragment.favouriteCount + " people)");

                                } else if (page == 2) {


                                    ReadingTechniquesOneFragment.isFavourite = true;
                                    ReadingTechniquesOneFragment.favouriteCount = ReadingTechniquesOneFragment.favouriteCount + 1;
                                    addToFavText.setText("Add to Favourites (Added by " + ReadingTechniquesOneFragment.favouriteCount + " people)");


                                } else if (page == 3) {


                                    ReadingTechniques2Fragment.isFavourite = true;
                                    ReadingTechniques2Fragment.favouriteCount = ReadingTechniques2Fragment.favouriteCount + 1;
                                    addToFavText.setText("Add to Favourites (Added by " + ReadingTechniques2Fragment.favouriteCount + " people)");

                                } else if (page == 4) {


                                    ReadingTechniques3Fragment.isFavourite = true;
                                    ReadingTechniques3Fragment.favouriteCount = ReadingTechniques3Fragment.favouriteCount + 1;
                                    addToFavText.setText("Add to Favourites (Added by " + ReadingTechniques3Fragment.favouriteCount + " people)");


                                } else if (page == 5) {


                                    // This fragment's flag field is named favourite, not
                                    // isFavourite like the others.
                                    ReadingTechniquesFourFragment.favourite = true;
                                    ReadingTechniquesFourFragment.favouriteCount = ReadingTechniquesFourFragment.favouriteCount + 1;
                                    addToFavText.setText("Add to Favourites (Added by " + ReadingTechniquesFourFragment.favouriteCount + " people)");

                                }
                                // Redraws the label from the static fields for whatever page is
                                // visible now. If the user swiped away during the request, this
                                // replaces the heart and text just set for the old page with the
                                // new page's own state.
                                onPageSelected(viewPager.getCurrentItem());
                                MessageUtil.showToast(ReadingStudySkill.this, "Added to favorites Succcessfully");

                                progressDialog.dismiss();
                            }


                        } catch (Exception e) {

                            // A parse error, or an exception while updating the label, ends here
                            // with a generic message and the dialog closed.
                            e.printStackTrace();
                            Toast.makeText(ReadingStudySkill.this, "Something went wrong", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Called for network failures and non-success HTTP responses. The cached
                        // favourite state is left unchanged.
                        Toast.makeText(ReadingStudySkill.this, "Something went wrong", Toast.LENGTH_LONG).show();

                        progressDialog.dismiss();

                    }
                });

        // Add the request to the RequestQueue.

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The order of addFragment calls fixes the page indices 0 to 5. addToFavourites and
     * onPageSelected both use those indices to pick the title id and the fragment's static fields,
     * so reordering here changes both mappings.
     */
    private void setupViewPager(ViewPager viewPager) {

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new ReadingGoalsFragment(), "Reading Goals");
        pagerAdapter.addFragment(new ReadingStyleFragment(), "Reading Style");
        pagerAdapter.addFragment(new ReadingTechniquesOneFragment(), "Reading Techniques (1/4)");
        pagerAdapter.addFragment(new ReadingTechniques2Fragment(), "Reading Techniques (2/4)");
        pagerAdapter.addFragment(new ReadingTechniques3Fragment(), "Reading Techniques (3/4)");
        pagerAdapter.addFragment(new ReadingTechniquesFourFragment(), "Reading Techniques (4/4)");

        // With six pages, a limit of 6 keeps every fragment alive after it is first created, so
        // swiping does not recreate them.
        viewPager.setOffscreenPageLimit(6);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        // Tab titles come from the titles passed to addFragment.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    /**
     * Callback from a fragment. Only pos 0 updates the label, using the given selected flag and
     * count directly. Other positions are ignored here, and their label comes from onPageSelected.
     */
    @Override
    public void onSelectionChanged(boolean isSelected, int count, int pos) {


        if (pos == 0) {
            addToFavText.setCompoundDrawablesWithIntrinsicBounds(isSelected ? R.drawable.heart_added : R.drawable.heart_unadded, 0, 0, 0);
            addToFavText.setText("Add to Favourites (Added by " + count + " people)");

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout resource as ReduceForgettingStudySkillActivity. It supplies the tabs, the
        // pager, the toolbar and the favourites row looked up below.
        setContentView(R.layout.activity_underacievements_subcategory);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        addToFavText = (TextView) findViewById(R.id.addToFavTV);
        countText = (TextView) findViewById(R.id.countTV);
        favouritesLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = getSharedPreferences("userDetails", 0);
        setSupportActionBar(toolbar);


        // The action bar is non-null here only because setSupportActionBar was called with the
        // toolbar just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cultivating Reading skills");
        toolbar.setTitleTextColor(Color.WHITE);


        if (viewPager != null) {
            setupViewPager(viewPager);
        }


        // Runs after setupViewPager so the tab layout reads an adapter that is already attached.
        tabLayout.setupWithViewPager(viewPager);

        // The whole favourites row is the click target, not only the text view.
        favouritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                addToFavourites();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity, returning to whatever screen is below it on the
        // back stack.
        if (item.getItemId() == android.R.id.home) {

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Required by OnPageChangeListener. Nothing happens during scrolling.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Picks the fragment class by position and sets the heart icon from its flag and the count
     * text from its count. A position outside 0 to 5 leaves the label unchanged. addToFavourites
     * also calls this after a successful add.
     */
    @Override
    public void onPageSelected(int position) {

        if (position == 0) {

            if (ReadingGoalsFragment.isFavourite) {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            }
            addToFavText.setText("Add to Favourites (Added by " + ReadingGoalsFragment.favouriteCount + " people)");


        } else if (position == 1) {


            if (ReadingStyleFragment.isFavourite) {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            }
            addToFavText.setText("Add to Favourites (Added by " + ReadingStyleFragment.favouriteCount + " people)");

        } else if (position == 2) {

            if (ReadingTechniquesOneFragment.isFavourite) {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            }

            addToFavText.setText("Add to Favourites (Added by " + ReadingTechniquesOneFragment.favouriteCount + " people)");


        } else if (position == 3) {

            if (ReadingTechniques2Fragment.isFavourite) {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            }

            addToFavText.setText("Add to Favourites (Added by " + ReadingTechniques2Fragment.favouriteCount + " people)");

        } else if (position == 4) {

            if (ReadingTechniques3Fragment.isFavourite) {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            }

            addToFavText.setText("Add to Favourites (Added by " + ReadingTechniques3Fragment.favouriteCount + " people)");

        } else if (position == 5) {

            if (ReadingTechniquesFourFragment.favourite) {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
            } else {

                addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);

            }

            addToFavText.setText("Add to Favourites (Added by " + ReadingTechniquesFourFragment.favouriteCount + " people)");

        }
    }

    /**
     * Required by OnPageChangeListener. Scroll-state changes are ignored.
     */
    @Override
    public void onPageScrollStateChanged(int i) {

    }

}
