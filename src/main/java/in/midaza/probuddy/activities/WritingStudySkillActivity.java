/*
 * Hosts four note-writing tip pages in a tabbed ViewPager under one shared favourites bar. Each
 * page's favourite state lives in static fields on its fragment class, and onPageSelected reads
 * them to redraw the bar's heart icon and count whenever the page changes. Tapping the bar calls
 * addToFavorites, which sends the current page's title id to the server. On success it sets that
 * fragment's flag, adds one to its count and redraws the bar. Fragments can also report state back
 * through onSelectionChanged.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SelectionListener;
import in.midaza.probuddy.adapters.TabPagerAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.fragment.GroupNotesFragment;
import in.midaza.probuddy.fragment.NotebookParentalFragment;
import in.midaza.probuddy.fragment.NoteTakingFragment;
import in.midaza.probuddy.fragment.RewriteNotesFragment;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class WritingStudySkillActivity extends AppCompatActivity
    implements ViewPager.OnPageChangeListener, SelectionListener {
  TabLayout tabLayout;
  SharedPreferences prefs;
  /**
   * Server title id of the page being added; set in addToFavorites and kept between calls.
   */
  int titleId;
  private TabPagerAdapter pagerAdapter;
  private ViewPager viewPager;
  private TextView addToFavText, countText;
  private LinearLayout favoriteLayout;
  private ArrayList<Integer> selectedIds = new ArrayList<>();

  private void addToFavorites() {
    // The progress dialog stays up until the success, failure or parse-error path dismisses it,
    // and a touch outside cannot close it.
    final ProgressDialog dialog = new ProgressDialog(this);
    dialog.setMessage("Loading ...");
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    String url = "";
    // The page is captured now so that the reply updates the tab that was tapped, even if the user
    // swipes away before it arrives.
    final int page = viewPager.getCurrentItem();
    try {
      // each tab maps to its own title id on the server
      if (viewPager.getCurrentItem() == 0) {
        titleId = 74;
      } else if (viewPager.getCurrentItem() == 1) {
        titleId = 75;
      } else if (viewPager.getCurrentItem() == 2) {
        titleId = 76;
      } else if (viewPager.getCurrentItem() == 3) {
        titleId = 77;
      }
      // If building the URL throws, url stays empty and the request is still sent.
      url = "http://prod.backend.example:8080/myprobuddy/add/favourite/myboostup/titles?user_id="
          + prefs.getLong("userId", -1)
          + "&title_id="
          + titleId;
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Volley's method code 2 is PUT.
    com.android.volley.toolbox.StringRequest request =
        new com.android.volley.toolbox.StringRequest(
            2,
            url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String s) {
                try {
                  JSONObject jObj = new JSONObject(s);
                  String msg;
                  // Only a status of fail, in any case, counts as failure; any other status takes
                  // the success path, and a missing status throws into the catch.
                  if (jObj.getString("status").equalsIgnoreCase("fail")) {
                    msg = jObj.getString("reason");
                  } else {
                    addToFavText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.heart_added, 0, 0, 0);
                    if (page == 0) {
                      NoteTakingFragment.isFavourite = true;
                      NoteTakingFragment.favouriteCount += 1;
                      addToFavText.setText(
                          "Add to Favourites (Added by "
                              + NoteTakingFragment.favouriteCount
                              + " people)");
                    } else if (page == 1) {
                      NotebookParentalFragment.favourite = true;
                      NotebookParentalFragment.favouriteCount += 1;
                      addToFavText.setText(
                          "Add to Favourites (Added by "
                              + NotebookParentalFragment.favouriteCount
                              + " people)");
                    } else if (page == 2) {
                      GroupNotesFragment.isFavourite = true;
                      GroupNotesFragment.favouriteCount += 1;
                      addToFavText.setText(
                          "Add to Favourites (Added by "
                              + GroupNotesFragment.favouriteCount
                              + " people)");
                    } else if (page == 3) {
                      RewriteNotesFragment.isFavourite = true;
                      RewriteNotesFragment.favouriteCount += 1;
                      addToFavText.setText(
                          "Add to Favourites (Added by "
                              + RewriteNotesFragment.favouriteCount
                              + " people)");
                    }
                    // Redraws the bar for the page now on screen, which replaces the text set just
                    // above when the user has moved to another page.
                    onPageSelected(viewPager.getCurrentItem());
                    msg = "Added to favorites Succcessfully";
                  }

                  MessageUtil.showToast(WritingStudySkillActivity.this, msg);
                  dialog.dismiss();
                } catch (Exception e) {
                  Toast.makeText(WritingStudySkillActivity.this, "Something went wrong", Toast.LENGTH_LONG)
                      .show();
                  dialog.dismiss();
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(WritingStudySkillActivity.this, "Something went wrong", Toast.LENGTH_LONG)
                    .show();
                dialog.dismiss();
              }
            });
    // The request goes onto the app-wide queue, and both callbacks run later.
    AppController.getInstance().addToRequestQueue(request);
  }

  private void setupPager(ViewPager viewPager) {
    // The order of adding fixes positions 0 to 3, which addToFavorites and onPageSelected rely on.
    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
    pagerAdapter.addFragment(new NoteTakingFragment(), "Note Taking Techniques");
    pagerAdapter.addFragment(
        new NotebookParentalFragment(), "Divide the Space of your Notebook");
    pagerAdapter.addFragment(new GroupNotesFragment(), "Use Group Notes");
    pagerAdapter.addFragment(new RewriteNotesFragment(), "Re-write your Notes");
    // With only four pages, a limit of 4 keeps every other page's fragment alive while one is
    // shown.
    viewPager.setOffscreenPageLimit(4);
    viewPager.addOnPageChangeListener(this);
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setTabsFromPagerAdapter(pagerAdapter);
  }

  @Override
  public void onSelectionChanged(boolean isFavorite, int count, int currenttab) {
    if (currenttab == 0) {
      addToFavText.setCompoundDrawablesWithIntrinsicBounds(
          isFavorite ? R.drawable.heart_added : R.drawable.heart_unadded, 0, 0, 0);
      countText.setText("Added by " + count + " people");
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
    favoriteLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("Promoting Academic Writing Skills");
    toolbar.setTitleTextColor(Color.WHITE);
    // setupPager runs before setupWithViewPager, so the tabs are built from an adapter that
    // already holds all four pages.
    if (viewPager != null) {
      setupPager(viewPager);
    }

    tabLayout.setupWithViewPager(viewPager);
    favoriteLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            addToFavorites();
          }
        });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Home closes the screen, and the super call still runs for every item.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

  @Override
  public void onPageSelected(int position) {

    if (position == 0) {
      if (NoteTakingFragment.isFavourite) {
        addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
      } else {
        addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
      }

      addToFavText.setText(
          "Add to Favourites (Added by " + NoteTakingFragment.favouriteCount + " people)");
    } else if (position == 1) {
      if (NotebookParentalFragment.favourite) {
        addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
      } else {
        addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
      }

      addToFavText.setText(
          "Add to Favourites (Added by " + NotebookParentalFragment.favouriteCount + " people)");
    } else if (position == 2) {
      if (GroupNotesFragment.isFavourite) {
        addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
      } else {
        addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
      }

      addToFavText.setText(
          "Add to Favourites (Added by " + GroupNotesFragment.favouriteCount + " people)");
    } else if (position == 3) {
      if (RewriteNotesFragment.isFavourite) {
        addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
      } else {
        addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
      }

      addToFavText.setText(
          "Add to Favourites (Added by " + RewriteNotesFragment.favouriteCount + " people)");
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {}
}
