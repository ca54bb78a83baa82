/*
 * Shows one day at a time of the user's rated activities, with a date header and an animated
 * percentage bar, and pages between days with left and right buttons. Days come from the server
 * through ApiRequest under request code 102. They are parsed into ratingList, where currentIndex
 * picks the shown day and higher indexes hold older days. Paging left past the loaded days fetches
 * more using the shown day's timestamp; paging right stops at index 0. Today's ratings go to
 * UpdateActivitiesService before each page move, on stop and from the weekly-report button, and a
 * rating-updated broadcast received while started opens the weekly report.
 */
package in.midaza.probuddy.activities;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.QuotientActivityAdapter;
import in.midaza.probuddy.controller.ApiRequest;
import in.midaza.probuddy.controller.ResponseListener;
import in.midaza.probuddy.model2.ActivityResponse;
import in.midaza.probuddy.model2.ActivityItem;
import in.midaza.probuddy.customview.DividerItemDecoration2;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.services.UpdateActivitiesService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuotientActivity extends AppCompatActivity implements View.OnClickListener, QuotientActivityAdapter.ScoreListener, ResponseListener {

    private final static String LOG_TAG = MyQuotientActivity.class.getSimpleName();
    ArrayList<String> stringList = new ArrayList<>();
    /**
     * Opens WeeklyReportActivity when the rating-updated broadcast arrives; it only receives while
     * registered, between onStart and onStop.
     */
    BroadcastReceiver ratingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.broadcast.RATING_UPDATED")) {
                Intent weeklyIntent = new Intent(MyQuotientActivity.this, WeeklyReportActivity.class);
                startActivity(weeklyIntent);
            }
        }
    };
    /**
     * Written only by updateProgress, which shows the value followed by a percent sign.
     */
    public TextView progressPercent;
    /**
     * Formats day timestamps as two-digit day, short month name and four-digit year in the
     * device's default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private TextView dateText;
    private ImageView swipeRightButton, swipeLeftButton;
    private ProgressBar progressBar;
    private QuotientActivityAdapter adapter;
    /**
     * Read by updateDateHeader to choose index 0 over currentIndex; fetchActivityList clears it
     * and a successful add (code 105) sets it again just before refetching.
     */
    private boolean firstLoad = true;
    /**
     * Position of the shown day in ratingList; 0 is the newest loaded day, and larger values move
     * back in time.
     */
    private int currentIndex = 0;
    private FloatingActionButton fab;
    /**
     * All days loaded so far; older pages are appended at the end, and the list is cleared only
     * after a successful add so it can be reloaded from today.
     */
    private List<ActivityResponse> ratingList = new ArrayList<>();
    private TextView weeklyReportButton;
    private SharedPreferences userPrefs;
    private View dummyFocusView;
    private RelativeLayout progressLayout;

    /**
     * Must run after setContentView, since every lookup depends on the inflated layout; the two
     * paging buttons and the weekly-report text are routed to onClick, which tells them apart by
     * view id.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.habit_tracker));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressBar = (ProgressBar) findViewById(R.id.myquotient_pager_progress);
        progressPercent = (TextView) findViewById(R.id.tv_progress_percent);
        dateText = (TextView) findViewById(R.id.tv_progress_date);
        recyclerView = (RecyclerView) findViewById(R.id.myquotient_activity_rv);
        swipeRightButton = (ImageView) findViewById(R.id.pager_swipe_right);
        swipeLeftButton = (ImageView) findViewById(R.id.pager_swipe_left);
        weeklyReportButton = (TextView) findViewById(R.id.tv_weekly_report);
        dummyFocusView = findViewById(R.id.dummy_view_for_focus);

        // add click listeners
        swipeRightButton.setOnClickListener(this);
        swipeLeftButton.setOnClickListener(this);
        weeklyReportButton.setOnClickListener(this);
    }

    private void shareImage(String imagePath) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "myQUOTIENT daily activities");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
        share.setType("image/*");
        startActivity(Intent.createChooser(share, "Share Using"));
    }

    /**
     * Sends the ratings of the shown day to the update service when that day is today,
     * otherwise opens the weekly report if requested.
     *
     * @param b true when triggered by the weekly report button
     */
    private void syncActivities(boolean b) {

        // Timestamp of the shown day, or 0 when nothing is loaded, so the equality test below
        // cannot match.
        long todayTimestamp = (ratingList.size() > 0 ? ratingList.get(currentIndex).getTimestamp() : 0);

        // Exact long equality, so the server's day timestamp must match AppUtils.getTodayAtTime(0)
        // to the millisecond for the ratings to be sent.
        if (ratingList.size() > 0 && AppUtils.getTodayAtTime(0) == todayTimestamp) {
            int size;
            HashMap<String, String> params = new HashMap<>();
            // The stored user id, or -1 when none is saved, turned into a string by concatenation.
            params.put("user_id", userPrefs.getLong("userId", -1) + "");
            size = ratingList.get(currentIndex).getActivities().size();
            List<ActivityItem> activitiesList = ratingList.get(currentIndex).getActivities();

            // One entry per activity, keyed by its id with its rating as value; for an activity
            // with id 7 rated 4 the map gets "7" -> "4", and a repeated id keeps only its last
            // rating.
            for (int i = 0; i < size; i++) {
                params.put(activitiesList.get(i).getId() + "", activitiesList.get(i).getRating() + "");
            }

            Intent intent = new Intent(MyQuotientActivity.this, UpdateActivitiesService.class);
            // HashMap is Serializable, so the whole map travels as a single extra.
            intent.putExtra("params", params);
            // Passes the button flag on to the service, because on this branch the weekly report
            // is not opened here.
            intent.putExtra("isOnClick", b);
            startService(intent);

        } else {
            // A past day has nothing to send, so only a button press opens the report, and does so
            // directly.
            if (b) {
                Intent intent = new Intent(this, WeeklyReportActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Callers only run this once ratingList is non-empty, because the adapter is built from the
     * day at currentIndex.
     */
    private void setupRecyclerView() {
        if (ratingList != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            if (adapter == null) {
                // The divider is added only while no adapter exists yet, so calling this again
                // after later fetches does not stack extra dividers.
                recyclerView.addItemDecoration(new DividerItemDecoration2(this, LinearLayoutManager.VERTICAL));
            }
            // A new adapter replaces the old one on every call instead of being refreshed with
            // updateData.
            adapter = new QuotientActivityAdapter(this, ratingList.get(currentIndex));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Appends each day in the JSON array to ratingList, reading the array from its last element to
     * its first; for an array [A, B, C] and a list [X] the result is [X, C, B, A].
     */
    private void parseActivities(String response) {
        JSONArray activityWrapperArray;
        try {
            activityWrapperArray = new JSONArray(response);
            // store the days in reverse order so that index 0 is the latest
            for (int i = activityWrapperArray.length() - 1; i >= 0; i--) {
                ActivityResponse activityResponse = new ActivityResponse();
                JSONObject respObject = activityWrapperArray.getJSONObject(i);
                String message = respObject.optString("weekDay");
                // Missing keys read through opt give 0 or an empty string instead of throwing.
                long timestamp = respObject.optLong("currnetTime");
                // The day's average rating is stored as the status code and later shown as the
                // percentage.
                int statusCode = respObject.optInt("avg_rating");
                // A day without this array throws, which ends parsing at that day and keeps the
                // days already appended.
                JSONArray activityArray = respObject.getJSONArray("userActivity");
                int length = activityArray.length();
                List<ActivityItem> activityList = new ArrayList<>();
                // Called once per day, so the value for the last day processed, element 0 of the
                // array, is what remains.
                recyclerView.setItemViewCacheSize(length + 1);

                for (int j = 0; j < length; j++) {
                    JSONObject activityObject = activityArray.getJSONObject(j);
                    // Each activity object is turned back into text and mapped onto ActivityItem
                    // fields by Gson.
                    ActivityItem activity = new GsonBuilder().create().fromJson(activityObject.toString(), ActivityItem.class);
                    activityList.add(activity);
                }

                activityResponse.setStatusCode(statusCode);
                activityResponse.setTimestamp(timestamp);
                activityResponse.setWeekDay(message);
                activityResponse.setActivities(activityList);
                ratingList.add(activityResponse);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the chosen day's date and feeds its average rating to updateProgress; an average of 75
     * shows "75%" and animates the bar to 75.
     */
    private void updateDateHeader() {

        int statusCode;
        long timestamp;

        if (firstLoad) {
            statusCode = ratingList.get(0).getStatusCode();
            timestamp = ratingList.get(0).getTimestamp();
        } else {
            statusCode = ratingList.get(currentIndex).getStatusCode();
            timestamp = ratingList.get(currentIndex).getTimestamp();
        }

        String dateString = dateFormat.format(new Date(timestamp));
        dateText.setText(dateString);
        updateProgress(statusCode);

    }

    /**
     * Builds the rating request for the stored user: current time on a first or empty load,
     * otherwise the timestamp of the shown day. The response arrives in onResponse or onError
     * under code 102.
     */
    private void fetchActivityList() {

        String url;
        long tsInMillis;

        if (firstLoad || ratingList.isEmpty()) {

            // Cleared before the request completes, so any later call takes the timestamp branch
            // once days are loaded.
            firstLoad = false;
            tsInMillis = AppUtils.getCurrentTimeMillis();
            url = "http://prod.vitality-tracker.example:8080/myprobuddy/get/user/activity/rating?user_id=" + userPrefs.getLong("userId", -1) +
                    "&unixTime=" + tsInMillis;

        } else {
            //get the timestamp of current date to fetch next list
            tsInMillis = ratingList.get(currentIndex).getTimestamp();
            url = "http://prod.vitality-tracker.example:8080/myprobuddy/get/user/activity/rating?user_id=" + userPrefs.getLong("userId", -1) +
                    "&unixTime=" + tsInMillis;

        }

        MessageUtil.showProgressDialog(this, "Please wait...");
        MessageUtil.logError(LOG_TAG, "get ActivityList Url: " + url);
        // The list stays hidden until the response for code 102 is handled in onResponse.
        recyclerView.setVisibility(View.GONE);
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.sendRequest(url, 102, this);

    }

    /**
     * Called by the adapter when a rating changes, so the bar follows edits without a reload.
     */
    @Override
    public void onQuotientChanged(int quotient) {
        updateProgress(quotient);
    }

    /**
     * Sets the text at once and, from Honeycomb on, animates the bar's progress property to the
     * new value over 750 ms with a slowing curve; older versions jump straight to it. The long is
     * cast to int for the bar.
     */
    public void updateProgress(long value) {

        progressPercent.setText(value + "%");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", (int) value);
            animation.setDuration(750);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else {
            progressBar.setProgress((int) value);
        }

    }

    /**
     * Dismisses the progress dialog opened for the request, then turns the error type into a short
     * toast; errors other than no-connection and timeout share one generic message.
     */
    @Override
    public void onError(VolleyError error, int requestCode) {

        MessageUtil.dismissProgressDialog();
        error.printStackTrace();
        String errorMessage;

        if (error != null) {
            if (error instanceof NoConnectionError) {
                errorMessage = "Unable to connect to internet";
            } else if (error instanceof TimeoutError) {
                errorMessage = "Internet might be slow, please try again";
            } else {
                errorMessage = "Something went wrong, please try again";
            }
        } else {
            errorMessage = "Something went wrong, please try again";
        }

        MessageUtil.showToast(this, errorMessage);
    }

    /**
     * Routes each result by request code: 102 loads days, 105 follows adding an activity and 106
     * follows removing one.
     */
    @Override
    public void onResponse(Object response, int requestCode) {

        switch (requestCode) {

            case 102:
                MessageUtil.dismissProgressDialog();
                MessageUtil.logError(LOG_TAG, "ActivityList Response: " + response);
                recyclerView.setVisibility(View.VISIBLE);

                if (response != null) {
                    parseActivities(response.toString());
                    // An empty result leaves the current adapter and header in place, since both
                    // read ratingList at currentIndex.
                    if (!ratingList.isEmpty()) {
                        setupRecyclerView();
                        updateDateHeader();
                    }
                }
                break;

            case 105:
                MessageUtil.dismissProgressDialog();

                try {
                    MessageUtil.logError(LOG_TAG, "add activity Response:" + response);
                    JSONObject respObject = new JSONObject(response.toString());
                    String toastMessage;
                    String status = respObject.optString("status");
                    if (status.equalsIgnoreCase("success")) {
                        // After a successful add every loaded day is dropped and reloading starts
                        // again from today at index 0.
                        ratingList.clear();
                        currentIndex = 0;
                        firstLoad = true;
                        fetchActivityList();
                        toastMessage = "Activity updated successfully";
                    } else {
                        toastMessage = respObject.optString("reason");
                    }
                    MessageUtil.showToast(this, toastMessage);
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                break;

            case 106:
                MessageUtil.dismissProgressDialog();

                try {
                    MessageUtil.logError(LOG_TAG, "remove activity Response:" + response);
                    JSONObject respObject = new JSONObject(response.toString());
                    String toastMessage;
                    String status = respObject.optString("status");
                    if (status.equalsIgnoreCase("success")) {
                        // A successful removal updates the adapter in place without fetching
                        // again.
                        adapter.removeSelectedActivity();
                        toastMessage = "Activity removed";
                    } else {
                        toastMessage = respObject.optString("reason");
                    }
                    MessageUtil.showToast(this, toastMessage);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                break;

        }

    }

    /**
     * Sends today's ratings before any page change, so edits to the shown day are not lost. Left
     * moves to an older day and right to a newer one. With three loaded days and currentIndex 2,
     * left finds index 3 out of range and fetches with day 2's timestamp; the new days are
     * appended and currentIndex stays 2 until the next press.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.pager_swipe_left:
                syncActivities(false);
                int temp = currentIndex + 1;
                if (temp < ratingList.size()) {
                    currentIndex = temp;
                    adapter.updateData(ratingList.get(currentIndex));
                    updateDateHeader();
                } else {
                    fetchActivityList();
                }
                break;

            case R.id.pager_swipe_right:
                syncActivities(false);
                //check if tomorrows list is available
                temp = currentIndex - 1;
                if (temp >= 0) {
                    currentIndex = temp;
                    adapter.updateData(ratingList.get(currentIndex));
                    updateDateHeader();
                } else {
                    // Index 0 is the newest loaded day, so there is nothing to move to.
                    MessageUtil.showToast(this, "Please come back tomorrow for further progress");
                }
                break;

            case R.id.tv_weekly_report:
                syncActivities(true);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_quotient);

        // Mode 0 is MODE_PRIVATE; these preferences supply the user id for every request and sync.
        userPrefs = getSharedPreferences("userDetails", 0);
        // Views and preferences must be ready before fetchActivityList, which uses both.
        initViews();

        fetchActivityList();
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyQuotientActivity.this, AddNewActivity.class);
                overridePendingTransition(R.anim.slide_in_left, 0);
                startActivity(intent);
                // This screen is closed when the add screen opens.
                finish();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Downward scrolling hides the button and upward scrolling shows it; a zero dy
                // leaves it as it is.
                if (dy > 0) //check for scroll down
                {
                    fab.hide();
                } else if (dy < 0) {
                    fab.show();
                }

                super.onScrolled(rv, dx, dy);

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_quotient_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every item, including unknown ones, reports the event as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

             /*
             When home icon is selected
             */
            case android.R.id.home:
                finish();
                break;

           /*
           When share icon is selected
           */

            case R.id.action_quotient_share:
                MessageUtil.showToast(this, "Preparing screenshot");
                // The weekly-report text and the add button are hidden only while the capture
                // runs, so they stay out of the image, and are shown again right after.
                weeklyReportButton.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                File file = AppUtils.captureListScreenshot(this, toolbar, progressLayout, recyclerView, adapter);
                weeklyReportButton.setVisibility(View.VISIBLE);
                fab.setVisibility(View.VISIBLE);
                // A failed capture returns null and ends here without a message; a failed
                // MediaStore insert gives a null URI and a toast.
                if (file != null) {
                    Bitmap b = BitmapFactory.decodeFile(file.getPath());
                    String image = MediaStore.Images.Media.insertImage(getContentResolver(), b, "", "");
                    if (image != null) {
                        shareImage(image);
                    } else {
                        MessageUtil.showToast(this, "Unable to share screenshot");
                    }
                }
                return true;

         /*
          * When Personal info icon is selected
         */
            case R.id.action_quotient_personalinfo:
                Intent quotientIntent = new Intent(MyQuotientActivity.this, AllPersonalInfoGrid.class);
                startActivity(quotientIntent);
                break;

         /*
          * When Daily Motivation icon is selected
         */
            case R.id.action_quotient_motivation:
                Intent motivationIntent = new Intent(MyQuotientActivity.this, DailyMotivationActivity.class);
                startActivity(motivationIntent);
                break;

            default:
        }



        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter ratingIntentFilter = new IntentFilter("com.broadcast.RATING_UPDATED");
        // Registered on every start and unregistered in onStop.
        registerReceiver(ratingReceiver, ratingIntentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends today's ratings whenever the screen leaves the foreground, then unregisters the
        // receiver registered in onStart.
        syncActivities(false);
        unregisterReceiver(ratingReceiver);
    }

}
