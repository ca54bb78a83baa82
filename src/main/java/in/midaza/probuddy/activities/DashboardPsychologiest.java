/*
 * Shows the psychologist dashboard: a toolbar with an up arrow, a feeling icon read from the
 * userDetails preferences, and three tabs for tasks, goals and expert events in a ViewPager driven
 * by SlidingTabLayout. Back and the up arrow both go to ChatActivity instead of the previous
 * screen. onCreate publishes the support FragmentManager in a static field that onDestroy clears.
 * onResume restarts at SplashScreen once the session timeout has passed since lastAppOpenTime.
 */
package in.midaza.probuddy.activities;

import android.content.Context;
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
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.fragment.ExpertEventsFragment;
import in.midaza.probuddy.fragment.GoalsDashboardFragment;
import in.midaza.probuddy.fragment.TaskDashboardFragment;
import in.midaza.probuddy.tabs.SlidingTabLayout;

public class DashboardPsychologiest extends AppCompatActivity {

	private SharedPreferences prefs;

	private ImageView feelingIcon;

	Toolbar toolbar;
	SlidingTabLayout tabLayout;
	ViewPager viewPager;

	/**
	 * Assigned in onCreate. onDestroy clears it only if it still holds this instance's manager, so
	 * a newer instance's value survives when an older one is destroyed.
	 */
	public static FragmentManager fragmentManager;

	@Override
	public void onBackPressed() {
		// CLEAR_TOP brings an existing ChatActivity to the front and drops the activities above
		// it; finish removes this screen either way.
		Intent intent = new Intent(this, ChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (fragmentManager == getSupportFragmentManager()) {
			fragmentManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dashboard_psychologist);

		fragmentManager = getSupportFragmentManager();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Dashboard");
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		feelingIcon = (ImageView) findViewById(R.id.feeling);

		prefs = getSharedPreferences("userDetails",
				Context.MODE_PRIVATE);

		// "good" and "ok" pick their icons without regard to case. Any other stored value, even an
		// empty one, picks the sad icon. Without the key, the layout's image stays.
		if (prefs.contains("feelings")) {
			String feeling = prefs.getString("feelings", "");

			if (feeling.equalsIgnoreCase("good")) {
				feelingIcon.setImageResource(R.drawable.top_smile_good);
			} else if (feeling.equalsIgnoreCase("ok")) {
				feelingIcon.setImageResource(R.drawable.top_smile_ok);
			} else {
				feelingIcon.setImageResource(R.drawable.top_smile_sad);
			}
		}

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new PsychologistPagerAdapter(
				getSupportFragmentManager()));

		tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
		tabLayout.setDistributeEvenly(true);
		tabLayout.setViewPager(viewPager);
		tabLayout.setSelectedIndicatorColors(Color.WHITE);

		// With exactly three pages, a limit of 3 keeps every fragment alive while switching tabs.
		viewPager.setOffscreenPageLimit(3);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Routing the up arrow through onBackPressed sends it to ChatActivity as well.
			onBackPressed();
			return true;

		default:
			return true;
		}
	}

	public class PsychologistPagerAdapter extends FragmentPagerAdapter {

		String[] titles = getResources().getStringArray(
				R.array.activities);

		public PsychologistPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Always three pages: 0 is tasks, 1 goals, and any higher position expert events.
			// R.array.activities needs at least three titles, or getPageTitle throws.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {

			if (position == 0) {

				TaskDashboardFragment taskDashboard = new TaskDashboardFragment();
				Bundle bundle = new Bundle();
				taskDashboard.setArguments(bundle);

				return taskDashboard;

			} else if (position == 1) {

				GoalsDashboardFragment goalsDashboard = new GoalsDashboardFragment();
				Bundle bundle = new Bundle();
				goalsDashboard.setArguments(bundle);

				return goalsDashboard;

			} else {

				ExpertEventsFragment nutritionEevnts = new ExpertEventsFragment();
				Bundle bundle = new Bundle();
				nutritionEevnts.setArguments(bundle);

				return nutritionEevnts;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Re-read from resources on every call.
			titles = getResources().getStringArray(R.array.activities);
			return titles[position];
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// -1L stands for a lastAppOpenTime that was never stored; the test below uses whatever
		// AppUtils.getTimeDifference returns for it.
		long lastAppOpenTime = prefs.getLong("lastAppOpenTime", -1L);
		long currentTime = AppUtils.getCurrentTimeMillis();

		long timeDiff = AppUtils.getTimeDifference(currentTime,
				lastAppOpenTime);

		// Restart from the splash screen once the session has timed out
		if (timeDiff >= AppConstants.SESSION_TIMEOUT) {
			Intent intent = new Intent(this,
					SplashScreen.class);
			// CLEAR_TOP removes activities above an existing SplashScreen, and finish drops this
			// dashboard.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
}
