/*
 * Shows a chart of one activity's daily ratings for a week fetched from the server, with arrow
 * buttons that move the requested week backward and forward. onCreate stores the current time in
 * weekTimestamp and calls fetchWeeklyReport. The reply, tagged 201, fills the shared weeks list
 * through parseWeeks. populateSpinner then fills the activity spinner from one day's entries, and
 * computeWeekValues turns ratings into percentages and day labels that setupChart draws as bars
 * plus a line. The menu can share a screenshot or fetch motivation pictures (tag 202), which
 * openMotivation hands to another screen.
 */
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

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.GsonBuilder;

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
  /**
   * Label for each chart x position, filled by computeWeekValues and read by the x-axis formatter
   * through an index taken modulo 7.
   */
  private String[] dayLabels = new String[7];
  private List<String> activityNames = new ArrayList<String>();
  /**
   * Index into weeks whose activity list fills the spinner; nothing here changes it from 0.
   */
  private int selectedWeek = 0;
  private SimpleDateFormat dayFormat = new SimpleDateFormat("EEE, dd");
  private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
  /**
   * One entry per day parsed from the latest reply, stored in reverse of the JSON order and
   * cleared on each parse.
   */
  private List<ActivityResponse> weeks = new ArrayList<ActivityResponse>();
  /**
   * Per-day percentages for the selected activity, in chart order; a 0 means no rating has been
   * found yet, and it is not plotted.
   */
  private List<Integer> percentages = new ArrayList<Integer>();
  private String latestDate = "";
  private String earliestDate = "";
  private boolean initialized = true;
  /**
   * Unix time in milliseconds sent as unixTime; it starts at the current time and is moved only by
   * the arrow buttons.
   */
  private long weekTimestamp = 0;
  /**
   * Count of backward steps not yet undone; forward steps are refused at 0, so the report never
   * moves past the starting time.
   */
  private int swipeCount = 0;

  /**
   * Method to convert rating values into percentage
   * @param rating Integer value fetched from json report
   * @return Integer value in percentage
   */

  private int toPercent(int rating) {
    // Maps the 1 to 4 rating scale to quarters of 100, so 3 gives 75; any other value, including 0
    // for no rating, leaves percent at 0 and the day is left off the chart.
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
    // Must run before any reply is handled, since computeWeekValues and setupChart use the
    // spinner, header text and chart bound here.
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
    chart.getDescription().setEnabled(false);
    chart.setBackgroundColor(Color.WHITE);
    chart.setDrawGridBackground(false);
    chart.setDrawBarShadow(false);
    chart.setHighlightFullBarEnabled(false);

    // Both arrows share this activity as their listener, and onClick tells them apart by view id.
    swipeLeftView.setOnClickListener(this);
    swipeRightView.setOnClickListener(this);
  }

  /**
   * Shares the image with external apps
   * @param image Uri string of the stored image
   */

  private void shareImage(String image) {
    // Sends the image content URI as a stream with a caption, and the chooser makes the user pick
    // the target app each time.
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
    // Reads the spinner's current item, so the spinner must already hold an adapter with items;
    // otherwise getSelectedItem returns null and toString throws.
    String activity = activitySpinner.getSelectedItem().toString();
    MessageUtil.logError(TAG, "activity:" + activity);
    // Both per-day outputs are rebuilt from scratch, so a new activity choice or a new week leaves
    // nothing from the previous one.
    percentages.clear();
    dayLabels = new String[7];
    // keeps the last found rating when a day has no entry for the activity
    int mood = 0;
    // i counts up while k counts down, so the chart follows the JSON order that parseWeeks
    // reversed; with three days, i=0 reads weeks[2], which is the first JSON object.
    for (int i = 0, k = weeks.size() - 1; k >= 0; i++, k--) {
      List<ActivityItem> activityData = weeks.get(k).getActivities();
      dayLabels[i] = dayFormat.format(new Date(weeks.get(k).getTimestamp()));
      // weeks[0] came from the last JSON object and gives earliestDate, and the last slot came
      // from the first object and gives latestDate; with a single day only this branch runs, so
      // latestDate keeps its earlier value.
      if (k == 0) {
        earliestDate = dateFormat.format(new Date(weeks.get(k).getTimestamp()));
      } else if (k == weeks.size() - 1) {
        latestDate = dateFormat.format(new Date(weeks.get(k).getTimestamp()));
      }

      // If the name appears more than once in a day, the last match wins.
      for (int j = 0; j < activityData.size(); j++) {
        if (activity.equals(activityData.get(j).getActivityName())) {
          mood = (int) activityData.get(j).getRating();
        }
      }
      // Ratings 3, none and 1 over three days give 75, 75 and 25, because mood carries over the
      // day with no entry.
      percentages.add(toPercent(mood));
      // The header is rewritten on every pass, and the text from the last pass is what stays.
      dateRangeText.setText(latestDate + " To " + earliestDate);
    }
    setupChart();
  }

  /**
   * Parse Json array and store it in ActivityResponse list
   * @param weeksData Json array string fetched from server
   */

  private void parseWeeks(String weeksData) {
    // The array is walked from its last index down, so weeks ends up in reverse JSON order, and
    // computeWeekValues reverses it back.
    try {
      weeks.clear();
      JSONArray weeksJsonArray = new JSONArray(weeksData);
      for (int i = weeksJsonArray.length() - 1; i >= 0; i--) {
        ActivityResponse week = new ActivityResponse();
        JSONObject daysObject = weeksJsonArray.getJSONObject(i);
        // optString, optLong and optInt fall back to empty, 0 and 0 when a key is absent, while
        // getJSONArray below throws JSONException when userActivity is missing.
        String day = daysObject.optString("weekDay");
        long currentTime = daysObject.optLong("currnetTime");
        int avgRating = daysObject.optInt("avg_rating");

        JSONArray weekArray = daysObject.getJSONArray("userActivity");
        int weekArraySize = weekArray.length();
        List<ActivityItem> weeklyDataList = new ArrayList<ActivityItem>();

        for (int j = 0; j < weekArraySize; j++) {
          JSONObject weekObj = weekArray.getJSONObject(j);
          GsonBuilder gsonBuilder = new GsonBuilder();
          // Each activity object is mapped onto ActivityItem by Gson field names.
          ActivityItem activityItem =
              gsonBuilder.create().fromJson(weekObj.toString(), ActivityItem.class);
          weeklyDataList.add(activityItem);
        }
        // The day's average rating is kept in the status code slot of ActivityResponse.
        week.setStatusCode(avgRating);
        week.setTimestamp(currentTime);
        week.setWeekDay(day);
        week.setActivities(weeklyDataList);
        weeks.add(week);
      }
    } catch (JSONException e) {
      // A parse error stops the loop and keeps the days added so far; the list was cleared first,
      // so it holds only this reply.
      e.printStackTrace();
    }
  }

  /**
   * Method extracts activity name from list and assign it to adapter to show it in spinner
   */

  private void populateSpinner() {
    if (weeks != null) {
      activityNames.clear();
      // Names come from weeks[selectedWeek], so an activity absent from that day cannot be picked;
      // when weeks is empty this get throws, and onResponse catches it and shows an error toast.
      List<ActivityItem> firstWeek = weeks.get(selectedWeek).getActivities();
      for (int i = 0; i < firstWeek.size(); i++) {
        activityNames.add(firstWeek.get(i).getActivityName());
      }
      ArrayAdapter<String> adapter =
          new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, activityNames);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      // Setting the adapter can fire onItemSelected, whose guard lets it recompute once names and
      // weeks are present.
      activitySpinner.setAdapter(adapter);
    }

    // Called directly so that the chart is drawn even if no selection callback arrives.
    computeWeekValues();
  }

  /**
   * Method to parse motivation urls if response is success otherwise display error message to app
   * user
   * @param motivationResponse Json response fetched from server
   */

  private void openMotivation(String motivationResponse) {
    // The list reaches DailyMotivationActivity even when it is empty, as long as status is success
    // and data exists.
    ArrayList<String> list = new ArrayList<>();
    try {
      JSONObject jObj = new JSONObject(motivationResponse);
      if (jObj.optString("status").equalsIgnoreCase("success") && jObj.has("data")) {
        JSONObject quoteObj = jObj.getJSONObject("data");
        if (quoteObj.has("pic_url")) {
          // pic_url holds a JSON array encoded as a string, so it is parsed a second time, and
          // each element's pic value is collected.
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
        // If a failed reply has no reason key, getString throws, and the catch shows the generic
        // toast instead.
        Toast.makeText(WeeklyReportActivity.this, jObj.getString("reason"),
            Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      e.printStackTrace();
      MessageUtil.showToast(this, "Something went wrong, please try again");
    }
  }

  /**
   * Method assign values to axis created through graph and populate the graph
   */

  private void setupChart() {
    // get the left YAxis: its used as the primary axis
    YAxis leftAxis = chart.getAxisLeft();
    // The left axis runs from just below 0 to 105, so both empty and full 100 percent bars fit
    // with a small margin.
    leftAxis.setDrawGridLines(true);
    leftAxis.setAxisMinimum(-0.2f);
    leftAxis.setAxisMaximum(105.0f);
    leftAxis.setAxisLineWidth(1.5f);
    leftAxis.setAxisLineColor(getResources().getColor(R.color.colorPrimary));
    leftAxis.setGridColor(Color.YELLOW);

    XAxis xAxis = chart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    // The x range is padded by 0.4 on each side so the 0.45-wide end bars are not clipped; with
    // seven days xMax is 6 and the axis runs from -0.4 to 6.4.
    xAxis.setAxisMinimum(-0.4f);
    xAxis.setGridColor(Color.YELLOW);
    xAxis.setAxisLineColor(Color.CYAN);
    xAxis.setAxisLineWidth(1.5f);
    xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
      @Override
      public String getFormattedValue(float v, AxisBase axis) {
        // The modulo keeps the index inside the seven-slot label array.
        return dayLabels[(int) v % 7];
      }
    });

    YAxis rightAxis = chart.getAxisRight();
    rightAxis.setAxisMinimum(0.0f);
    rightAxis.setDrawLabels(false);
    rightAxis.setDrawAxisLine(false);
    rightAxis.setDrawGridLines(false);

    CombinedData combinedData = new CombinedData();
    // Bars and line share the same x positions, one per day, and the x maximum is read only after
    // both are set.
    combinedData.setData(createBarData());
    combinedData.setData(createLineData());
    xAxis.setAxisMaximum(combinedData.getXMax() + 0.4f);

    chart.setDrawGridBackground(false);
    chart.setDrawBorders(false);
    chart.animateXY(0, 300);
    chart.setClickable(false);
    chart.setDragEnabled(false);
    chart.setPinchZoom(false);
    chart.setData(combinedData);
    chart.invalidate();
  }

  private LineData createLineData() {
    LineData lineData = new LineData();
    // Days at 0 percent get no point, so the line joins only rated days; each point sits 1 below
    // its bar top, so 75 percent plots at 74.
    ArrayList<Entry> entries = new ArrayList<>();
    entries.clear();

    for (int index = 0; index < percentages.size(); index++) {
      if (percentages.get(index) != 0)
        entries.add(new Entry(index, percentages.get(index) - 1));
    }

    LineDataSet ds = new LineDataSet(entries, "Percentage");
    ds.setColor(getResources().getColor(R.color.colorPrimary));
    ds.setLineWidth(2.5f);
    ds.setCircleColor(getResources().getColor(R.color.colorPrimary));
    ds.setCircleRadius(5f);
    ds.setFillColor(Color.WHITE);
    ds.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
    ds.setDrawValues(false);

    lineData.addDataSet(ds);
    return lineData;
  }

  private com.github.mikephil.charting.data.BarData createBarData() {
    final ArrayList<com.github.mikephil.charting.data.BarEntry> entries1 = new ArrayList<>();
    entries1.clear();

    // Bar x is the day index and the height is the full percentage; days at zero leave a gap.
    for (int index = 0; index < percentages.size(); index++) {
      if (percentages.get(index) != 0)
        entries1.add(new com.github.mikephil.charting.data.BarEntry(index, percentages.get(index)));
    }

    BarDataSet ds1 = new BarDataSet(entries1, "Days");
    ds1.setColor(Color.CYAN);
    ds1.setValueTextColor(Color.BLACK);
    ds1.setValueTextSize(10.0f);
    ds1.setDrawValues(true);

    com.github.mikephil.charting.data.BarData cd = new com.github.mikephil.charting.data.BarData(ds1);
    cd.setBarWidth(0.45f);

    return cd;
  }

  /**
   * Method to fetch weekly report through server by using api url
   */

  private void fetchWeeklyReport() {
    // The user id comes from stored preferences, or -1 if none was saved, and weekTimestamp picks
    // the week; tag 201 routes the reply to parseWeeks in onResponse.
    String url =
        "http://prod.backend.example:8080/myprobuddy/get/user/activity/rating?user_id="
            + prefs.getLong("userId", -1) + "&unixTime=" + weekTimestamp;
    // Both onResponse and onError dismiss this dialog.
    MessageUtil.showProgressDialog(this, "Please wait...");
    MessageUtil.logError(TAG, "get weekly report Url: " + url);
    new ApiRequest().sendRequest(url, 201, this);
  }

  /**
   * Method to fetch daily motivation pictures through server by using api url
   */

  private void fetchMotivation() {
    MessageUtil.showProgressDialog(this, "Please wait....");
    // Tag 202 routes the reply to openMotivation.
    new ApiRequest().sendRequest("http://prod.backend.example:8080/myprobuddy/get/daily/motivation", 202,
        this);
  }

  @Override
  public void onError(VolleyError error, int reqTag) {
    // Picks the message from Volley's error class: NoConnectionError and TimeoutError get their
    // own text, and every other error gets the generic one.
    MessageUtil.dismissProgressDialog();
    String errorMsg = "Something went wrong, please try again";
    error.printStackTrace();
    if (error != null) {
      if (error instanceof NoConnectionError) {
        errorMsg = "Unable to connect to internet";
      } else if (error instanceof TimeoutError) {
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
    // Dispatches on the tag passed to sendRequest: 201 for the weekly report and 202 for
    // motivation pictures.
    switch (reqTag) {
      case 201:
        MessageUtil.logError(TAG, "weekly data Response: " + response);
        if (response != null) {
          try {
            parseWeeks(response.toString());
            populateSpinner();
          } catch (Exception e) {
            e.printStackTrace();
            // The toast appears only when no days were parsed; if parsing succeeded and a later
            // step failed, no message is shown.
            if (weeks.isEmpty()) {
              MessageUtil.showToast(this, "Something went wrong, please try again");
            }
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
        // Each backward step adds one to swipeCount and requests the earlier week.
        swipeCount++;
        MessageUtil.logError(TAG, "swipe count: " + swipeCount);
        // shift the report by six days
        weekTimestamp = weekTimestamp - 518400000L;
        MessageUtil.logError(TAG, "back date: " + weekTimestamp);
        fetchWeeklyReport();
        break;

      case R.id.pager_swipe_right:
        MessageUtil.logError(TAG, "swipe count before: " + swipeCount);
        // Forward only undoes a backward step: two lefts then two rights bring weekTimestamp back
        // to its start, and a third right shows the toast.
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
    // prefs must be set before fetchWeeklyReport reads the user id from it.
    prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
    // This starting time is the newest point the arrow buttons can reach.
    weekTimestamp = AppUtils.getCurrentTimeMillis();
    initViews();
    fetchWeeklyReport();

    activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The guard skips selection events fired before any report has arrived.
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
        // The saved screenshot is decoded and inserted into the media store, which returns a
        // content URI string, or null on failure, for the share intent.
        File path = AppUtils.saveScreenshot(WeeklyReportActivity.this);
        if (path != null) {
          Bitmap bitmap = BitmapFactory.decodeFile(path.getPath());
          String image = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
          if (image != null) {
            shareImage(image);
          } else {
            MessageUtil.showToast(this, "Unable to share screenshot");
          }
        }

        break;
      case R.id.action_quotient_motivation:
        fetchMotivation();
        break;
    }
    // Every item, handled or not, is reported as consumed.
    return true;
  }
}
