/*
 * Hosts three tabbed pages for the nutritionist side (diet plan, goals and events) under a toolbar
 * showing the user's stored mood icon. Through the static fragmentManager and isActive fields,
 * other code can reach this screen's fragment manager and see whether it is in the foreground.
 * onCreate and onResume set isActive, onPause clears it, and onDestroy drops the manager. Each
 * resume checks the session age stored in the "userDetails" preferences and restarts at
 * SplashScreen once it reaches AppConstants.SESSION_TIMEOUT. Back and the toolbar home button
 * return to ChatActivity.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SplashScreen;
import in.midaza.probuddy.controller.AppConstants;
import in.midaza.probuddy.fragment.DietPlanFragment;
import in.midaza.probuddy.fragment.EventsFragment;
import in.midaza.probuddy.fragment.GoalsFragment;
import in.midaza.probuddy.tabs.SlidingTabLayout;
import in.midaza.probuddy.utils.AppUtils;

public class ActivitiesNutritionist extends AppCompatActivity {

    /**
     * Static, so it outlives this instance; it is set in onCreate and cleared in onDestroy only
     * while it still refers to this instance's manager.
     */
    public static FragmentManager fragmentManager;
    /**
     * True from onCreate or onResume until onPause, so it reports whether this screen is in the
     * foreground.
     */
    public static boolean isActive = false;

    Toolbar toolbar;
    ViewPager viewPager;
    SlidingTabLayout tabLayout;
    private ImageView feelingImage;
    private SharedPreferences preferences;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ActivitiesNutritionist.this, ChatActivity.class);
        // NEW_TASK with CLEAR_TOP brings ChatActivity forward and clears anything above an
        // existing instance of it; finish then removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance, destroyed after a newer one took over the
        // field, from clearing the newer instance's manager.
        if (fragmentManager == getSupportFragmentManager()) {
            fragmentManager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_nutritionist);
        isActive = true;

        fragmentManager = getSupportFragmentManager();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Activities");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        feelingImage = (ImageView) findViewById(R.id.feeling);

        preferences = getSharedPreferences("userDetails", MODE_PRIVATE);
        // No icon is set when the key is absent. Any stored value other than "good" or "ok"
        // (ignoring case) shows the sad icon.
        if (preferences.contains("feelings")) {
            String feeling = preferences.getString("feelings", "");
            if (feeling.equalsIgnoreCase("good")) {
                feelingImage.setImageResource(R.drawable.top_smile_good);
            } else if (feeling.equalsIgnoreCase("ok")) {
                feelingImage.setImageResource(R.drawable.top_smile_ok);
            } else {
                feelingImage.setImageResource(R.drawable.top_smile_sad);
            }
        }

        viewPager = (ViewPager)findViewById(R.id.pager);
        viewPager.setAdapter(new NutritionistPagerAdapter(getSupportFragmentManager()));
        tabLayout = (SlidingTabLayout)findViewById(R.id.tabs);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);
        tabLayout.setSelectedIndicatorColors(Color.WHITE);
        // A limit of 3 covers the other two pages of the three-page adapter, so no page is torn
        // down while swiping.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;

        // A missing lastAppOpenTime is read as -1 and handed to AppUtils.getTimeDifference like
        // any stored time. preferences is assigned in onCreate, which runs before every onResume.
        if (AppUtils.getTimeDifference(AppUtils.getCurrentTimeMillis(), preferences.getLong("lastAppOpenTime", -1)) >= AppConstants.SESSION_TIMEOUT) {
            Intent intent = new Intent(ActivitiesNutritionist.this, SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * An inner, non-static class because its title field reads the enclosing activity's resources.
     */
    public class NutritionistPagerAdapter extends FragmentPagerAdapter {

        String[] tabTitles = getResources().getStringArray(R.array.activities_nutrition);

        public NutritionistPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at three, so positions run 0 to 2 and must also be valid indexes into the
            // activities_nutrition array.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the diet plan, 1 the goals, and any other position the events page;
            // each fragment gets an empty arguments bundle. FragmentPagerAdapter calls this only
            // when it holds no fragment for the position yet.
            if(position == 0){
                DietPlanFragment dietPlanFragment = new DietPlanFragment();
                Bundle bundle = new Bundle();
                dietPlanFragment.setArguments(bundle);
                return dietPlanFragment;
            }else if(position == 1){
                GoalsFragment goalsFragment = new GoalsFragment();
                Bundle bundle = new Bundle();
                goalsFragment.setArguments(bundle);
                return goalsFragment;
            } else {
                EventsFragment eventsFragment = new EventsFragment();
                Bundle bundle = new Bundle();
                eventsFragment.setArguments(bundle);
                return eventsFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reloads the titles on every call; position 2, for example, returns the array's third
            // entry.
            tabTitles = getResources().getStringArray(R.array.activities_nutrition);
            return tabTitles[position];
        }
    }
}
