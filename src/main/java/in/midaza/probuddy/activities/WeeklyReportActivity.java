package in.midaza.probuddy.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.b.k;
import com.android.b.t;
import com.android.b.u;
import com.github.mikephil.charting.c.a_2;
import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.c.i;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.d.b_2;
import com.github.mikephil.charting.d.m;
import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.d.p;
import com.github.mikephil.charting.d.q;
import com.google.a.g;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.ApiRequest;
import in.midaza.probuddy.controller.ResponseListener;
import in.midaza.probuddy.model2.ActivityItem;
import in.midaza.probuddy.model2.ActivityResponse;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To show weekly rating chart for a selected activity
 */

public class WeeklyReportActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

  private static final String TAG = WeeklyReportActivity.class.getSimpleName();
  private Toolbar toolbar;
  private SharedPreferences prefs;
  private ImageView swipeLeftView, swipeRightView;
  private Spinner activitySpinner;
  private CombinedChart chart;
  private TextView dateRangeText;
  private String[] dayLabels = new String[7];
  private List<String> activityNames = new ArrayList<String>();
  private int selectedWeek = 0;
  private SimpleDateFormat dayFormat = new SimpleDateFormat("EEE, dd");
  private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
  private List<ActivityResponse> weeks = new ArrayList<ActivityResponse>();
  private List<Integer> percentages = new ArrayList<Integer>();
  private String latestDate = "";
  private String earliestDate = "";
  private boolean initialized = true;
  private long weekTimestamp = 0;
  private int swipeCount = 0;

  /**
   * Method to convert rating values into percentage
   * @param rating Integer value fetched from json report
   * @return Integer value in percentage
   */

  private int toPercent(int rating) {
    int percent = 0;
    switch (rating) {
      case 1:
        percent = 25;
        break;
      case 2:
        percent = 50;
        break;
      case 3:
        percent = 75;
        break;
      case 4:
        percent = 100;
        break;
    }

    return percent;
  }

  /**
   * Identifies the view from xml file and initializes it which allows further interactions with the
   * item
   */

  private void initViews() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle("Weekly Report");
    toolbar.setTitleTextColor(Color.WHITE);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    swipeLeftView = (ImageView) findViewById(R.id.pager_swipe_left);
    swipeRightView = (ImageView) findViewById(R.id.pager_swipe_right);
    activitySpinner = (Spinner) findViewById(R.id.weeklyreport_activity_spinner);
    dateRangeText = (TextView) findViewById(R.id.tv_header_date);

    chart = (CombinedChart) findViewById(R.id.weekly_chart);
    chart.getDescription().d(false);
    chart.setBackgroundColor(Color.WHITE);
    chart.setDrawGridBackground(false);
    chart.setDrawBarShadow(false);
    chart.setHighlightFullBarEnabled(false);

    swipeLeftView.setOnClickListener(this);
    swipeRightView.setOnClickListener(this);
  }

  /**
   * Shares the image with external apps
   * @param image Uri string of the stored image
   */

  private void shareImage(String image) {
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_TEXT, "myQUOTIENT Weekly Report Graph");
    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
    shareIntent.setType("image/*");
    startActivity(Intent.createChooser(shareIntent, "Share Using"));
  }

  /**
   * Computes the percentage of the selected activity for each day and redraws the chart
   */

  private void computeWeekValues() {
    String activity = activitySpinner.getSelectedItem().toString();
    MessageUtil.logError(TAG, "activity:" + activity);
    percentages.clear();
    dayLabels = new String[7];
    // keeps the last found rating when a day has no entry for the activity
    int mood = 0;
    for (int i = 0, k = weeks.size() - 1; k >= 0; i++, k--) {
      List<ActivityItem> activityData = weeks.get(k).getUserActivity();
      dayLabels[i] = dayFormat.format(new Date(weeks.get(k).getCurrentTime()));
      if (k == 0) {
        earliestDate = dateFormat.format(new Date(weeks.get(k).getCurrentTime()));
      } else if (k == weeks.size() - 1) {
        latestDate = dateFormat.format(new Date(weeks.get(k).getCurrentTime()));
      }

      for (int j = 0; j < activityData.size(); j++) {
        if (activity.equals(activityData.get(j).getActivityName())) {
          mood = (int) activityData.get(j).getRating();
        }
      }
      percentages.add(toPercent(mood));
      dateRangeText.setText(latestDate + " To " + earliestDate);
    }
    setupChart();
  }

  /**
   * Parse Json array and store it in ActivityResponse list
   * @param weeksData Json array string fetched from server
   */

  private void parseWeeks(String weeksData) {
    try {
      weeks.clear();
      JSONArray weeksJsonArray = new JSONArray(weeksData);
      for (int i = weeksJsonArray.length() - 1; i >= 0; i--) {
        ActivityResponse week = new ActivityResponse();
        JSONObject daysObject = weeksJsonArray.getJSONObject(i);
        String day = daysObject.optString("weekDay");
        long currentTime = daysObject.optLong("currnetTime");
        int avgRating = daysObject.optInt("avg_rating");

        JSONArray weekArray = daysObject.getJSONArray("userActivity");
        int weekArraySize = weekArray.length();
        List<ActivityItem> weeklyDataList = new ArrayList<ActivityItem>();

        for (int j = 0; j < weekArraySize; j++) {
          JSONObject weekObj = weekArray.getJSONObject(j);
          g gsonBuilder = new g();
          ActivityItem activityItem =
              gsonBuilder.a().a(weekObj.toString(), ActivityItem.class);
          weeklyDataList.add(activityItem);
        }
        week.setAvgRating(avgRating);
        week.setCurrentTime(currentTime);
        week.setWeekDay(day);
        week.setUserActivity(weeklyDataList);
        weeks.add(week);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Method extracts activity name from list and assign it to adapter to show it in spinner
   */

  private void populateSpinner() {
    if (weeks != null) {
      activityNames.clear();
      List<ActivityItem> firstWeek = weeks.get(selectedWeek).getUserActivity();
      for (int i = 0; i < firstWeek.size(); i++) {
        activityNames.add(firstWeek.get(i).getActivityName());
      }
      ArrayAdapter<String> adapter =
          new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, activityNames);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      activitySpinner.setAdapter(adapter);
    }

    computeWeekValues();
  }

  /**
   * Method to parse motivation urls if response is success otherwise display error message to app
   * user
   * @param motivationResponse Json response fetched from server
   */

  private void openMotivation(String motivationResponse) {
    ArrayList<String> list = new ArrayList<>();
    try {
      JSONObject jObj = new JSONObject(motivationResponse);
      if (jObj.optString("status").equalsIgnoreCase("success") && jObj.has("data")) {
        JSONObject quoteObj = jObj.getJSONObject("data");
        if (quoteObj.has("pic_url")) {
          JSONArray urlArray = new JSONArray(quoteObj.getString("pic_url"));
          for (int i = 0, len = urlArray.length(); i < len; i++) {
            list.add(urlArray.getJSONObject(i).getString("pic"));
          }
          MessageUtil.logError(TAG, "pic url:" + list.toString());
        }
        Intent i = new Intent(WeeklyReportActivity.this, DailyMotivationActivity.class);
        i.putExtra("list", list);
        startActivity(i);
      } else {
        Toast.makeText(WeeklyReportActivity.this, jObj.getString("reason"),
            Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Method assign values to axis created through graph and populate the graph
   */

  private void setupChart() {
    // get the left YAxis: its used as the primary axis
    i leftAxis = chart.getAxisLeft();
    leftAxis.a(true);
    leftAxis.c(-0.2f);
    leftAxis.d(105.0f);
    leftAxis.a(1.5f);
    leftAxis.b(getResources().getColor(R.color.colorPrimary));
    leftAxis.a(Color.YELLOW);

    h xAxis = chart.getXAxis();
    xAxis.a(h.a_2.BOTTOM);
    xAxis.c(-0.4f);
    xAxis.a(Color.YELLOW);
    xAxis.b(Color.CYAN);
    xAxis.a(1.5f);
    xAxis.a(new com.github.mikephil.charting.e.d() {
      @Override
      public String a(float v, a_2 axis) {
        return dayLabels[(int) v % 7];
      }
    });

    i rightAxis = chart.getAxisRight();
    rightAxis.c(0.0f);
    rightAxis.c(false);
    rightAxis.b(false);
    rightAxis.a(false);

    m combinedData = new m();
    combinedData.a(createBarData());
    combinedData.a(createLineData());
    xAxis.d(combinedData.h() + 0.4f);

    chart.setDrawGridBackground(false);
    chart.setDrawBorders(false);
    chart.a(0, 300);
    chart.setClickable(false);
    chart.setDragEnabled(false);
    chart.setPinchZoom(false);
    chart.setData(combinedData);
    chart.invalidate();
  }

  private p createLineData() {
    p lineData = new p();
    ArrayList<o> entries = new ArrayList<>();
    entries.clear();

    for (int index = 0; index < percentages.size(); index++) {
      if (percentages.get(index) != 0)
        entries.add(new o(index, percentages.get(index) - 1));
    }

    q ds = new q(entries, "Percentage");
    ds.b(getResources().getColor(R.color.colorPrimary));
    ds.d(2.5f);
    ds.g(getResources().getColor(R.color.colorPrimary));
    ds.c(5f);
    ds.h(Color.WHITE);
    ds.a(q.a_2.HORIZONTAL_BEZIER);
    ds.a(false);

    lineData.a(ds);
    return lineData;
  }

  private com.github.mikephil.charting.d.a_2 createBarData() {
    final ArrayList<com.github.mikephil.charting.d.c> entries1 = new ArrayList<>();
    entries1.clear();

    for (int index = 0; index < percentages.size(); index++) {
      if (percentages.get(index) != 0)
        entries1.add(new com.github.mikephil.charting.d.c(index, percentages.get(index)));
    }

    b_2 ds1 = new b_2(entries1, "Days");
    ds1.b(Color.CYAN);
    ds1.c(Color.BLACK);
    ds1.a(10.0f);
    ds1.a(true);

    com.github.mikephil.charting.d.a_2 cd = new com.github.mikephil.charting.d.a_2(ds1);
    cd.a(0.45f);

    return cd;
  }

  /**
   * Method to fetch weekly report through server by using api url
   */

  private void fetchWeeklyReport() {
    String url =
        "http://prod.backend.example:8080/myprobuddy/get/user/activity/rating?user_id="
            + prefs.getLong("userId", -1) + "&unixTime=" + weekTimestamp;
    MessageUtil.showProgressDialog(this, "Please wait...");
    MessageUtil.logError(TAG, "get weekly report Url: " + url);
    new ApiRequest().sendRequest(url, 201, this);
  }

  /**
   * Method to fetch daily motivation pictures through server by using api url
   */

  private void fetchMotivation() {
    MessageUtil.showProgressDialog(this, "Please wait....");
    new ApiRequest().sendRequest("http://prod.backend.example:8080/myprobuddy/get/daily/motivation", 202,
        this);
  }

  @Override
  public void onError(u error, int reqTag) {
    MessageUtil.dismissProgressDialog();
    String errorMsg = "Something went wrong, please try again";
    error.printStackTrace();
    if (error != null) {
      if (error instanceof k) {
        errorMsg = "Unable to connect to internet";
      } else if (error instanceof t) {
        errorMsg = "Internet might be slow, please try again";
      } else {
        errorMsg = "Something went wrong, please try again";
      }
    } else {
      errorMsg = "Something went wrong, please try again";
    }
    MessageUtil.showToast(this, errorMsg);
  }

  @Override
  public void onResponse(Object response, int reqTag) {
    MessageUtil.dismissProgressDialog();
    switch (reqTag) {
      case 201:
        MessageUtil.logError(TAG, "weekly data Response: " + response);
        if (response != null) {
          try {
            parseWeeks(response.toString());
            populateSpinner();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
      case 202:
        MessageUtil.logError(TAG, "daily motivation response:" + response);
        if (response != null) {
          openMotivation(response.toString());
        }
        break;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.pager_swipe_left:
        swipeCount++;
        MessageUtil.logError(TAG, "swipe count: " + swipeCount);
        // shift the report by six days
        weekTimestamp = weekTimestamp - 518400000L;
        MessageUtil.logError(TAG, "back date: " + weekTimestamp);
        fetchWeeklyReport();
        break;

      case R.id.pager_swipe_right:
        MessageUtil.logError(TAG, "swipe count before: " + swipeCount);
        if (swipeCount > 0) {
          swipeCount--;
          MessageUtil.logError(TAG, "swipe count after: " + swipeCount);
          weekTimestamp = weekTimestamp + 518400000L;

          fetchWeeklyReport();
        } else {
          MessageUtil.showToast(this, "Next week graph not available");
        }

        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_weekly_report);
    prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
    weekTimestamp = AppUtils.getCurrentTimeMillis();
    initViews();
    fetchWeeklyReport();

    activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (activityNames.size() > 0 && weeks.size() > 0)
          computeWeekValues();
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.my_quotient_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.action_quotient_personalinfo:
        startActivity(new Intent(WeeklyReportActivity.this, AllPersonalInfoGrid.class));
        break;
      case R.id.action_quotient_share:
        MessageUtil.showToast(this, "Preparing screenshot");
        File path = AppUtils.saveScreenshot(WeeklyReportActivity.this);
        if (path != null) {
          Bitmap bitmap = BitmapFactory.decodeFile(path.getPath());
          shareImage(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", ""));
        }

        break;
      case R.id.action_quotient_motivation:
        fetchMotivation();
        break;
    }
    return true;
  }
}
