/*
 * Shows a two-tab intro screen for study habits and lets the user mark the visible tab as a
 * favourite on the server. The pager holds two fragments, and page-change callbacks keep one heart
 * icon and "Added by N people" label in step with the tab on screen. Favourite state lives in
 * static fields of the two fragment classes: onPageSelected reads them and a successful
 * addToFavourites response writes them. Each click on the favourites row sends one request through
 * the app-wide Volley queue.
 */
package in.midaza.probuddy.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import in.midaza.probuddy.SelectionListener;
import in.midaza.probuddy.adapters.TabPagerAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.fragment.BoostupWhatsInItFragment;
import in.midaza.probuddy.fragment.ParentingNeedFragment;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class IntroStudyHabit extends AppCompatActivity implements ViewPager.OnPageChangeListener , SelectionListener {

	private TabPagerAdapter pagerAdapter;
	TabLayout tabLayout;
	private ViewPager viewPager;
	private TextView addToFavText;
	private TextView countText;
	private LinearLayout addFavoritesLayout;
	private ArrayList<Integer> favouriteIds = new ArrayList<>();
	/**
	 * Server title id of the tab being favourited. It is set just before the URL is built and
	 * keeps its previous value (initially 0) if the current item is neither 0 nor 1.
	 */
	int titleId;
	SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_underacievements_subcategory);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		addToFavText = (TextView) findViewById(R.id.addToFavTV);
		countText = (TextView) findViewById(R.id.countTV);
		addFavoritesLayout = (LinearLayout) findViewById(R.id.layout_add_favorites);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		sharedPreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
		// Set Toolbar as ActionBar
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Show back button
		getSupportActionBar().setTitle("Intro-Study Habits");
		toolbar.setTitleTextColor(0xFFFFFFFF);

		if (viewPager != null) {
			setupViewPager(viewPager);
		}
		tabLayout.setupWithViewPager(viewPager);

		addFavoritesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addToFavourites();
			}
		});

	}

	private void addToFavourites() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading ...");
		progressDialog.setCanceledOnTouchOutside(false);
		// Touching outside does not close the dialog, so each outcome below (a status reply, a
		// parse failure or a network error) has to dismiss it itself.
		progressDialog.show();
		// The tab index is captured now, so the response updates the tab that was clicked even if
		// the user swipes before the reply arrives.
		final int page = viewPager.getCurrentItem();

		String url = "";
		try {
			// Server-side title ids of the two tabs
			if(viewPager.getCurrentItem() == 0)
				titleId = 19;
			else if(viewPager.getCurrentItem() == 1)
				titleId = 20;
			// A missing userId puts -1 in the query, for example user_id=-1&title_id=19 on the
			// first tab. If building the string throws, url stays empty.
			url = "http://api.example:8080/app/add/favourite/myboostup/titles?user_id=" + sharedPreferences.getLong("userId", -1) + "&title_id=" + titleId;
		}catch(Exception e) {
			e.printStackTrace();
		}

		// Method 2 is Volley's PUT. The body is parsed as JSON with a "status" field and, when
		// that is "fail", a "reason" that is shown to the user.
		StringRequest addToFavRequest = new StringRequest(2,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String status = jsonObject.getString("status");
							if (status.equalsIgnoreCase("fail")) {
								MessageUtil.showToast(IntroStudyHabit.this, jsonObject.getString("reason"));
							} else {
								addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
								// Bumps the local count instead of refetching it, so a count of 4
								// becomes 5 and the label reads "Added by 5 people".
								if (page == 0) {
									ParentingNeedFragment.favouriteCount++;
									ParentingNeedFragment.isFavourite = true;
									addToFavText.setText("Add to Favourites (Added by " + ParentingNeedFragment.favouriteCount + " people)");
								} else {
									BoostupWhatsInItFragment.favouriteCount++;
									BoostupWhatsInItFragment.isFavourite = true;
									addToFavText.setText("Add to Favourites (Added by " + BoostupWhatsInItFragment.favouriteCount + " people)");
								}
								// Redraws the label from the static fields for whichever tab is
								// showing now. If the user has swiped away, this replaces the text
								// set just above with the other tab's state.
								onPageSelected(viewPager.getCurrentItem());

								MessageUtil.showToast(IntroStudyHabit.this, "Added to favorites Succcessfully");

							}
							progressDialog.dismiss();
						} catch (Exception exception) {
							// Reached on malformed JSON or a missing "status" or "reason" key; the
							// dismiss above was skipped, so it is repeated here.
							Toast.makeText(IntroStudyHabit.this, "Something went wrong", Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(IntroStudyHabit.this, "Something went wrong", Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
					}
				});
		AppController.getInstance().addToRequestQueue(addToFavRequest);
	}

	private void setupViewPager(ViewPager viewPager) {
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		pagerAdapter.addFragment(new ParentingNeedFragment(), "The Need");
		pagerAdapter.addFragment(new BoostupWhatsInItFragment(), "What's in it?");
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setTabsFromPagerAdapter(pagerAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar back arrow closes the activity, and the item is still passed to the
		// superclass.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSelectionChanged(boolean isChecked, int count, int position) {
		if(position == 0) {
			if (isChecked) {
				addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added, 0, 0, 0);
			} else {
				addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded, 0, 0, 0);
			}
			addToFavText.setText("Add to Favourites (Added by " + count + " people)");
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		if(position == 0){
			if(ParentingNeedFragment.isFavourite){
				addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added,0,0,0);
			}else{
				addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded,0,0,0);
			}
			addToFavText.setText("Add to Favourites (Added by "+ParentingNeedFragment.favouriteCount+" people)");
		}else{
			if(BoostupWhatsInItFragment.isFavourite){
				addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_added,0,0,0);
			}else{
				addToFavText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_unadded,0,0,0);
			}
			addToFavText.setText("Add to Favourites (Added by "+BoostupWhatsInItFragment.favouriteCount+" people)");
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
