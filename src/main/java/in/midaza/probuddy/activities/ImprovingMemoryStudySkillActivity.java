/*
 * Shows an eight-page tabbed pager of memory study-skill content and lets the user mark the
 * visible page as a favourite on a server. onCreate builds the toolbar and pager, and a tap on the
 * favourites bar calls addToFavourites. That method sends a Volley request with the user id from
 * shared preferences and a title id chosen by tab index. On success it updates a flag and count
 * held in static fields of the matching fragment class. onPageSelected rereads those same static
 * fields to redraw the shared heart icon and count label whenever the visible tab changes.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.TabPagerAdapter;
import in.midaza.probuddy.SelectionListener;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.fragment.ParentalIntroFragment;
import in.midaza.probuddy.fragment.MemoryTechniquesPart1Fragment;
import in.midaza.probuddy.fragment.MemoryTechniquesPart2Fragment;
import in.midaza.probuddy.fragment.MemoryTechniquesPart3Fragment;
import in.midaza.probuddy.fragment.MnemonicsPart1Fragment;
import in.midaza.probuddy.fragment.ParentalMnemonicsFourFragment;
import in.midaza.probuddy.fragment.ParentalMnemonicsTwoFragment;
import in.midaza.probuddy.fragment.ParentalMnemonicsThreeFragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serves as its own page-change listener and SelectionListener, so pager events and selection
 * callbacks both land here and write to the single shared label addToFavView.
 */
public class ImprovingMemoryStudySkillActivity extends AppCompatActivity implements  ViewPager.OnPageChangeListener,SelectionListener {

        /**
         * Built in setupViewPager; its page order fixes the index that addToFavourites and
         * onPageSelected use for each fragment class.
         */
        private TabPagerAdapter pagerAdapter;
        TabLayout tabLayout;
        private ViewPager viewPager;
        /**
         * One label shared by all pages; its icon and text are rewritten whenever the tab changes
         * or a favourite is added, so it only ever shows the current page's state.
         */
        private TextView addToFavView;
        /**
         * Opened in onCreate from the userDetails file in mode 0 (private); it must be set before
         * addToFavourites reads userId from it.
         */
        SharedPreferences preferences;
        private LinearLayout addFavouritesLayout;
        private TextView countView;
        /**
         * A field rather than a local, so it keeps its last value between taps; each tap on a tab
         * from 0 to 7 overwrites it.
         */
        int selectedTitleId;
        private ArrayList<Integer> titleIds = new ArrayList<>();

        /**
         * Runs on each tap of the favourites bar. It shows a progress dialog and sends one request
         * for the current tab. The dialog is dismissed on a server success or fail status, on an
         * unparsable response, and on a network error.
         */
        private void addToFavourites() {
            final ProgressDialog progressDialog = new ProgressDialog(ImprovingMemoryStudySkillActivity.this);
            progressDialog.setMessage("Loading ...");
            // Outside touches don't close the dialog, so it stays up until one of the listeners
            // dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Captured now because the response arrives later, so the fragment whose static state
            // is updated is the one visible at the tap, even if the user swipes while waiting.
            final int page = viewPager.getCurrentItem();
            // Starts as the stored titleId string, or empty if absent; the try block replaces it,
            // so this value only survives if that block throws before the assignment.
            String url = preferences.getString("titleId", "");
            try {
                // Each tab maps to its own title id on the server
                if (viewPager.getCurrentItem() == 0) {
                    // Tab index i gives title id 56 + i; for example, tab 3 (Mnemonics 3/4) gives
                    // 59. This order must match setupViewPager.
                    selectedTitleId = 56;
                } else if (viewPager.getCurrentItem() == 1) {
                    selectedTitleId = 57;
                } else if (viewPager.getCurrentItem() == 2) {
                    selectedTitleId = 58;
                } else if (viewPager.getCurrentItem() == 3) {
                    selectedTitleId = 59;
                } else if (viewPager.getCurrentItem() == 4) {
                    selectedTitleId = 60;
                } else if (viewPager.getCurrentItem() == 5) {
                    selectedTitleId = 61;
                } else if (viewPager.getCurrentItem() == 6) {
                    selectedTitleId = 62;
                } else if (viewPager.getCurrentItem() == 7) {
                    selectedTitleId = 63;
                }
                // userId falls back to -1 when not stored, so a request is still sent, with
                // user_id=-1.
                url = "http://api.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id=" + preferences.getLong("userId", -1) + "&title_id=" + selectedTitleId;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 2 is Volley's Request.Method.PUT code. Volley delivers both listeners on the main
            // thread, so they can touch views directly.
            StringRequest request = new StringRequest(2, url,
                    new  Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // A fail status shows the server's reason and leaves the icon and
                                // count untouched; any other status counts as success. A missing
                                // status or reason key throws and falls to the catch below.
                                if (obj.getString("status").equalsIgnoreCase("fail")) {
                                    MessageUtil.showToast(ImprovingMemoryStudySkillActivity.this, obj.getString("reason"));
                                } else {
                                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                                    // Success sets the page's static flag and adds one to its
                                    // static count locally instead of reading a count from the
                                    // response. A shown count of 4 becomes 5.
                                    if (page == 0) {
                                        ParentalIntroFragment.isFavourite = true;
                                        ParentalIntroFragment.favouriteCount++;
                                        addToFavView.setText("Add to Favourites (Added by " + ParentalIntroFragment.favouriteCount + " people)");
                                    } else if (page == 1) {
                                        MnemonicsPart1Fragment.favourite = true;
                                        MnemonicsPart1Fragment.favouriteCount++;
                                        addToFavView.setText("Add to Favourites (Added by " + MnemonicsPart1Fragment.favouriteCount + " people)");
                                    } else if (page == 2) {
                                        ParentalMnemonicsTwoFragment.favourite = true;
                                        ParentalMnemonicsTwoFragment.favouriteCount++;
                                        addToFavView.setText("Add to Favourites (Added by " + ParentalMnemonicsTwoFragment.favouriteCount + " people)");
                                    } else if (page == 3) {
                                        ParentalMnemonicsThreeFragment.favourite = true;
                                        ParentalMnemonicsThreeFragment.favouriteCount++;
                                        addToFavView.setText("Add to Favourites (Added by " + ParentalMnemonicsThreeFragment.favouriteCount + " people)");
                                    } else if (page == 4) {
                                        ParentalMnemonicsFourFragment.favourite = true;
                                        ParentalMnemonicsFourFragment.favouriteCount++;
                                        addToFavView.setText("Add to Favourites (Added by " + ParentalMnemonicsFourFragment.favouriteCount + " people)");
                                    } else if (page == 5) {
                                        MemoryTechniquesPart1Fragment.favourite = true;
                                        MemoryTechniquesPart1Fragment.favouriteCount++;
                                        addToFavView.setText("Add to Favourites (Added by " + MemoryTechniquesPart1Fragment.favouriteCount + " people)");
                                    } else if (page == 6) {
                                        MemoryTechniquesPart2Fragment.favourite = true;
                                        MemoryTechniquesPart2Fragment.favouriteCount++;
                                        addToFavView.setText("Add to Favourites (Added by " + MemoryTechniquesPart2Fragment.favouriteCount + " people)");
                                    } else if (page == 7) {
                                        MemoryTechniquesPart3Fragment.favourite = true;
                                        MemoryTechniquesPart3Fragment.favouriteCount++;
                                        addToFavView.setText("Add to Favourites (Added by " + MemoryTechniquesPart3Fragment.favouriteCount + " people)");
                                    }
                                    // Redraws from the tab now visible, which can differ from page
                                    // if the user swiped while waiting; this also overwrites the
                                    // text set just above.
                                    onPageSelected(viewPager.getCurrentItem());
                                    MessageUtil.showToast(ImprovingMemoryStudySkillActivity.this, "Added to favorites Succcessfully");
                                }
                                // Reached for both fail and success; the catch dismisses
                                // separately, so a parse error also closes the dialog.
                                progressDialog.dismiss();

                            } catch (Exception e) {
                                Toast.makeText(ImprovingMemoryStudySkillActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();

                            }

                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures and error status codes arrive here instead of
                            // onResponse, and only a generic message is shown.
                            Toast.makeText(ImprovingMemoryStudySkillActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }

            );
            // Queues the request on the app-wide queue from AppController; the call returns at
            // once and the listeners run later.
            AppController.getInstance().addToRequestQueue(request);
        }




        /**
         * The page order here defines the indices 0 to 7 used by the branch chains in
         * addToFavourites and onPageSelected. Inserting or reordering a page needs the same change
         * in both chains.
         */
        private void setupViewPager(ViewPager viewPager) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            pagerAdapter.addFragment(new ParentalIntroFragment(), "Introduction");
            pagerAdapter.addFragment(new MnemonicsPart1Fragment(), "Mnemonics (1/4)");
            pagerAdapter.addFragment(new ParentalMnemonicsTwoFragment(), "Mnemonics (2/4)");
            pagerAdapter.addFragment(new ParentalMnemonicsThreeFragment(), "Mnemonics (3/4)");
            pagerAdapter.addFragment(new ParentalMnemonicsFourFragment(), "Mnemonics (4/4)");
            pagerAdapter.addFragment(new MemoryTechniquesPart1Fragment(), "Other Techniques to Improve Memory (1/3)");
            pagerAdapter.addFragment(new MemoryTechniquesPart2Fragment(), "Other Techniques to Improve Memory (2/3)");
            pagerAdapter.addFragment(new MemoryTechniquesPart3Fragment(), "Other Techniques to Improve Memory (3/3)");

            // Registers this activity so that onPageSelected redraws the favourites label on each
            // tab change.
            viewPager.addOnPageChangeListener(this);
            // A limit of 8 exceeds the 7 neighbours any page can have, so once created, none of
            // the eight fragments is destroyed while swiping.
            viewPager.setOffscreenPageLimit(8);
            viewPager.setAdapter(pagerAdapter);
            // Fills the tabs from the adapter's titles; onCreate later calls setupWithViewPager,
            // which also links tab clicks and swipes in both directions.
            tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        }


        /**
         * Scroll progress is not needed; only the settled selection changes the label.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Maps the position to a fragment class in the same order as setupViewPager and copies
         * that class's static favourite flag and count into the shared label. Positions outside 0
         * to 7 leave the label unchanged. addToFavourites also calls this directly after a
         * successful add.
         */
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                if (ParentalIntroFragment.isFavourite) {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                } else {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
                }
                //Setting text of add to favorite tab
                addToFavView.setText("Add to Favourites (Added by " + ParentalIntroFragment.favouriteCount + " people)");

            } else if (position == 1) {
                if (MnemonicsPart1Fragment.favourite) {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                } else {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
                }
                //Setting text of add to favorite tab
                addToFavView.setText("Add to Favourites (Added by " + MnemonicsPart1Fragment.favouriteCount + " people)");

            } else if (position == 2) {
                if (ParentalMnemonicsTwoFragment.favourite) {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                } else {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
                }
                //Setting text of add to favorite tab
                addToFavView.setText("Add to Favourites (Added by " + ParentalMnemonicsTwoFragment.favouriteCount + " people)");

            } else if (position == 3) {
                if (ParentalMnemonicsThreeFragment.favourite) {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                } else {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
                }
                //Setting text of add to favorite tab
                addToFavView.setText("Add to Favourites (Added by " + ParentalMnemonicsThreeFragment.favouriteCount + " people)");

            } else if (position == 4) {
                if (ParentalMnemonicsFourFragment.favourite) {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                } else {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
                }
                //Setting text of add to favorite tab
                addToFavView.setText("Add to Favourites (Added by " + ParentalMnemonicsFourFragment.favouriteCount + " people)");

            } else if (position == 5) {
                if (MemoryTechniquesPart1Fragment.favourite) {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                } else {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
                }
                //Setting text of add to favorite tab
                addToFavView.setText("Add to Favourites (Added by " + MemoryTechniquesPart1Fragment.favouriteCount + " people)");

            } else if (position == 6) {
                if (MemoryTechniquesPart2Fragment.favourite) {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                } else {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
                }
                //Setting text of add to favorite tab
                addToFavView.setText("Add to Favourites (Added by " + MemoryTechniquesPart2Fragment.favouriteCount + " people)");

            } else if (position == 7) {
                if (MemoryTechniquesPart3Fragment.favourite) {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                } else {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
                }
                //Setting text of add to favorite tab
                addToFavView.setText("Add to Favourites (Added by " + MemoryTechniquesPart3Fragment.favouriteCount + " people)");

            }
        }

        /**
         * Drag and settle states are ignored; the label is only redrawn on selection.
         */
        @Override
        public void onPageScrollStateChanged(int state) {

        }


        /**
         * SelectionListener callback. Only parentId 0 changes the label, with the icon taken from
         * isFavourite and the text from favouriteCount; for example, (true, 4, 0) shows the filled
         * heart and "Added by 4 people". Other parentIds are ignored. The static fields that
         * onPageSelected reads are not updated here.
         */
        @Override
        public void onSelectionChanged(boolean isFavourite, int favouriteCount, int parentId) {
            if (parentId == 0) {
                if (isFavourite) {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
                } else {
                    addToFavView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
                }
                addToFavView.setText("Add to Favourites (Added by " + favouriteCount + " people)");
            }

        }


        /**
         * Views must be found and preferences opened before setupViewPager and the click listener
         * run, since both use these fields.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_underacievements_subcategory);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            addToFavView = (TextView) findViewById(R.id.addToFavTV);
            countView = (TextView) findViewById(R.id.countTV);
            addFavouritesLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            preferences = getSharedPreferences("userDetails", 0);

            setSupportActionBar(toolbar);
            // getSupportActionBar returns the toolbar set just above, so setSupportActionBar has
            // to come first.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Improving Memory");
            toolbar.setTitleTextColor(Color.WHITE);
            if (viewPager != null) {
                setupViewPager(viewPager);
            }
            // Called after the adapter is set, so the tabs are rebuilt from its page titles and
            // kept in step with the pager.
            tabLayout.setupWithViewPager(viewPager);

            // A tap anywhere on the favourites bar sends a new request each time; only the modal
            // dialog stands between repeated taps.
            addFavouritesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToFavourites();
                }
            });

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The toolbar's up arrow closes this activity; the event is still passed to super, and
            // its result is returned.
            if (item.getItemId() == android.R.id.home) {
                finish();
            }
            return super.onOptionsItemSelected(item);
        }


    }
