/*
 * Hosts a two-page tab view of sessions and bookings below a toolbar whose title follows the
 * visible page. onCreate reads the launch extras before it builds the pager, because the pager
 * picks its starting page from them. The toolbar is set up first, because both setup steps change
 * the action bar title. Back navigation, including the toolbar up arrow, opens a fresh expert list
 * unless the screen was opened from that list.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.SessionsPagerAdapter;

public class MyBookingsActivity extends AppCompatActivity {

    private boolean fromSubscription;
    private boolean fromExpertList;


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.bookingToolbar);

        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Bookings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupViewPager() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.pagerTabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vcPager);
        SessionsPagerAdapter adapter = new SessionsPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // The page is selected before the listener is attached, so the listener does not fire for
        // it. The page 0 title is therefore set by hand here, and page 1 keeps the title from
        // setupToolbar.
        viewPager.setCurrentItem(fromSubscription?0:1);
        if (fromSubscription) {
            getSupportActionBar().setTitle(getString(R.string.video_sessions));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the video sessions title and page 1 the bookings title; any other
                // position leaves the title unchanged.
                switch (position) {
                    case 0:
                        getSupportActionBar().setTitle(getString(R.string.video_sessions));
                        break;

                    case 1:
                        getSupportActionBar().setTitle(getString(R.string.my_bookings));

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both flags clear the task, so the expert list becomes the only screen; when the user
        // came from that list, finishing alone returns to it.
        if(!fromExpertList) {
            startActivity(new Intent(this, ExpertListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_credit);
        setupToolbar();
        fromSubscription=getIntent().getBooleanExtra("fromSubscription",false);
        fromExpertList=getIntent().getBooleanExtra("fromExpertList",false);
        setupViewPager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, not only home.
        return true;
    }
}
