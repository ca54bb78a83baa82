/*
 * Shows a line chart of one health measure over a 30-day range for the user whose id is in
 * preferences, and lets the user step backward or forward one 30-day range at a time. onCreateView
 * reads the measure type from the fragment arguments, sets the range to end now and calls
 * loadGraph. The arrow buttons shift startTime and endTime and call loadGraph again. loadGraph
 * sends one Volley GET for the range end and measure type, and its listener clears the shared
 * labels and dataSets lists before passing the JSON array to the show method matching graphType.
 * Each show method turns rows into entries keyed by row index, adds a shaded reference band where
 * it has one, rebuilds the legend views and installs an x-axis formatter that reads labels.
 */
package in.midaza.probuddy.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the range and chart state between reloads; startTime and endTime are epoch milliseconds,
 * and the setup in onCreateView and both button paths keep them exactly 30 days apart.
 */
public class HealthGraphFragment extends Fragment implements View.OnClickListener {


  /**
   * Used by every show method for color lookups; assigned from the root view in onCreateView, and
   * may also be set through setContext.
   */
  private Context context;
  LineChart chart;
  SharedPreferences prefs;
  /**
   * One x-axis label per response row, so label index equals entry x; cleared on each response and
   * read live by every installed formatter.
   */
  ArrayList<String> labels = new ArrayList<String>();
  /**
   * Holds -1 when no "userId" preference has been saved, and that value is still sent to the
   * server.
   */
  private long userId;
  /**
   * Reused for every draw and cleared in onResponse; each show method except the weight one
   * appends its reference set(s) first, then measured sets only when they have entries.
   */
  List<ILineDataSet> dataSets = new ArrayList<>();
  LineData lineData;
  ImageView leftButton, rightButton;
  TextView dateText;
  long endTime = 0, startTime = 0;
  private View rootView;
  /**
   * Selects the show method in onResponse and is sent as the "attribute" query parameter.
   */
  String graphType;

  /**
   * Holds the hand-built legend, needed because every show method disables the chart's own legend.
   */
  private FlowLayout legendLayout;



  /**
   * Formats both ends of the range shown in dateText: two-digit day, short month name and
   * four-digit year.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");




  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Keeps the soft keyboard hidden while this screen is shown.
    this.getActivity().getWindow().
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    rootView = inflater.inflate(R.layout.weekly_fragment, null);
    leftButton = (ImageView) rootView.findViewById(R.id.left_btn);
    rightButton = (ImageView) rootView.findViewById(R.id.right_btn);
    legendLayout = (FlowLayout) rootView.findViewById(R.id.flow_layout);

    leftButton.setOnClickListener(this);
    rightButton.setOnClickListener(this);

    dateText = (TextView) rootView.findViewById(R.id.date_tv);
    chart = (LineChart) rootView.findViewById(R.id.linechart);
    // userId is read once here, so a later change to the stored id is not seen until the view is
    // recreated.
    prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
    userId = prefs.getLong("userId", -1);
    context = rootView.getContext();

    // The arguments must carry a non-null "iden" string, because onResponse calls equalsIgnoreCase
    // on graphType.
    graphType = getArguments().getString("iden");
    Log.e("iden", graphType);


    endTime = System.currentTimeMillis(); // end time is of the graph which is being displayed
    startTime = endTime - 2592000000L; // start time is of the currently selected graph, 30 days (in millis) before the end
    // Both ends are formatted from the same fields that loadGraph sends, so the text always names
    // the range being requested.
    String daySelected = dateFormat.format(new Date(startTime)) + " To " + dateFormat.format(new Date(endTime));


    dateText.setText(daySelected);


    // The first fetch starts while the view is being created; the response arrives later on the
    // main thread through Volley.
    loadGraph(graphType);






    return rootView;

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Moves the 30-day window and reloads; each branch updates dateText before calling loadGraph, so
   * the text changes even if the request later fails.
   */
  @Override
  public void onClick(View v) {

    int selectedId = v.getId();
    switch (selectedId) {

      case R.id.left_btn:
        // The new end is the old start, so consecutive ranges meet without gap or overlap;
        // 2592000000 ms is 30 × 86,400,000 ms per day.
        endTime = startTime;
        startTime -= 2592000000L;

          String daySelected = dateFormat.format(new Date(startTime)) + " To " + dateFormat.format(new Date(endTime));
          dateText.setText(daySelected);
          loadGraph(graphType);

        break;


      // Example: if startTime is 45 days before the value from getTodayAtTime, the test is false
      // and both ends move forward 30 days; if it is 20 days before, the toast is shown and
      // nothing changes.
      case R.id.right_btn:
        // checks whether next graph exists
        final long today = AppUtils.getTodayAtTime(0L);

        if (startTime > today - 2592000000L) { // no later range once the start time is within the last 30 days; an alert is shown
          MessageUtil.showToast(getActivity(), "next month graph not available");

          // Returns before touching the range, so startTime, endTime and the chart stay as they
          // were.
          return;
        } else {
          // shows next month's graph
            endTime = endTime + 2592000000L;
            // Moving both ends by the same amount undoes one left press exactly, keeping the range
            // 30 days wide.
            startTime = startTime + 2592000000L;
            daySelected = dateFormat.format(new Date(startTime)) + " To " + dateFormat.format(new Date(endTime));
            dateText.setText(daySelected);
            loadGraph(graphType);

        }


    }
  }


  /**
   * Builds the request from userId, endTime and type, shows a progress dialog, and leaves all
   * drawing to the response listener. Only the range end is sent; the server is given plan_type
   * MONTHLY to choose the span.
   */
  public void loadGraph(String type) {
    MessageUtil.showProgressDialog(getActivity(), "Loading...");


    String url = "";
    try {
      // Every parameter is URL-encoded with UTF-8; type goes through String.valueOf, so a null
      // type is sent as the text "null".
      url = "http://api.host.example:8080/service/get/weekly/monthly/quarterly/personalInfo/graph" +
              "?user_id=" + URLEncoder.encode(String.valueOf(userId), "UTF-8") +

              "&unixTime=" + URLEncoder.encode(String.valueOf(endTime), "UTF-8") +
              "&plan_type=" + URLEncoder.encode("MONTHLY", "UTF-8") +
              "&attribute=" + URLEncoder.encode(String.valueOf(type), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support UTF-8, so this catch does not run in practice; if it did,
      // url would stay empty.
      e.printStackTrace();
    }
    MessageUtil.logError("url", url);
    // The dialog shown above is dismissed on every path: success, empty result, JSON error,
    // detached fragment and network error.
    StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(final String response) {
                // A null activity means the fragment is no longer attached; drawing would need
                // getActivity() for LayoutInflater, so only the dialog is closed.
                if (getActivity() == null) {
                  MessageUtil.dismissProgressDialog();
                  return;
                }
                try {
                  // The show methods only append to labels and dataSets, so both must be emptied
                  // first or the previous range's labels and sets would be drawn again.
                  labels.clear();
                  dataSets.clear();
                  // Each show method replaces this with a LineData built from dataSets, so this
                  // instance is only used while no show method runs.
                  lineData = new LineData();

                  MessageUtil.logError("MonthlyFragment", "get graph response: " + response);

                  JSONArray arr = new JSONArray(response);
                  // A type matching none of the branches draws nothing new, leaving the previous
                  // data on the chart while labels and dataSets are already empty.
                  if (arr.length() > 0) {
                    if (graphType.equalsIgnoreCase("BMI")) {
                      showBmiGraph(arr);
                    } else if (graphType.equalsIgnoreCase("weight")) {
                      showWeightGraph(arr);
                    } else if (graphType.equalsIgnoreCase("BP")) {
                      showBloodPressureGraph(arr);
                    } else if (graphType.equalsIgnoreCase("SUGAR_LEVEL")) {
                      showSugarGraph(arr);
                    } else if (graphType.equalsIgnoreCase("WAIST_HIP")) {
                      showWaistHipGraph(arr);
                    } else if (graphType.equalsIgnoreCase("PULSE")) {
                      showPulseGraph(arr);
                    }

                  } else {
                    // An empty array clears the chart, but the legend views from the last draw
                    // stay in legendLayout.
                    chart.clear();
                  }


                } catch (JSONException e) {
                  // A response that is not a JSON array ends up here; the chart keeps its old data
                  // and the dialog below is still dismissed.
                  e.printStackTrace();

                }
                MessageUtil.dismissProgressDialog();

              }
            }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // hide the progress dialog
        MessageUtil.dismissProgressDialog();
        // The chart is cleared and the toast shown only while attached, since both need the
        // activity.
        if (getActivity() != null) {
          chart.clear();
          MessageUtil.showToast(getActivity(), "Unable to load graph");
        }

      }

    });
    // Volley reading: 10,000 ms timeout, one retry, and a backoff multiplier of 1.0 so the retry
    // uses the same timeout.
    DefaultRetryPolicy policy = new DefaultRetryPolicy(10000,
            1, 1.0f);
    stringRequest.setRetryPolicy(policy);
    AppController.getInstance().addToRequestQueue(stringRequest);
  }


  /**
   * Replaces the context used for color lookups; onCreateView overwrites it when the view is
   * created, so a value set earlier does not last.
   */
  public void setContext(Context context) {
    this.context = context;
  }


  /**
   * Draws BMI readings over a shaded normal band from 18.5 to 24.9; arr must be non-empty, as
   * loadGraph ensures.
   */
  public void showBmiGraph(JSONArray arr) {
    ArrayList<Entry> values = new ArrayList<Entry>();
    ArrayList<Entry> lowerValue = new ArrayList<>();
    for (int i = 0; i < arr.length(); i++) {
      try {
        JSONObject obj = arr.getJSONObject(i);
        // Label is the first three characters of "day" plus the first five of "date"; a shorter
        // string makes substring throw StringIndexOutOfBoundsException, which is not caught here.
        labels.add(obj.getString("day").substring(0, 3) + " " + obj.getString("date").substring(0, 5));
        float bmiIndex = (float) arr.getJSONObject(i).getDouble("bmi_index");

        // Zero readings are left out, leaving a gap, but x stays i so the remaining points still
        // line up with their labels.
        if (bmiIndex != 0) {
          values.add(new Entry(i, bmiIndex));
        }

        // A reference entry is added for every row that parses, so the band spans the whole range
        // even on days with no reading.
        Entry val = new Entry(i, 24.9f);
        lowerValue.add(val);


      } catch (JSONException e) {
      }

    }

    // Circles and value text are turned off so the band draws as a flat shaded area rather than a
    // series of points.
    LineDataSet set = new LineDataSet(lowerValue, "Normal BMI");
    set.setAxisDependency(YAxis.AxisDependency.LEFT);
    set.setFillAlpha(100);
    set.setDrawFilled(true);
    set.setDrawCircleHole(false);
    set.setDrawCircles(false);
    set.setValueTextSize(0f);
    set.setFillColor(context.getResources().getColor(R.color.green));
    set.setColor(context.getResources().getColor(R.color.green));
    // The area is filled from the 24.9 line down to y = 18.5, so the shading covers 18.5–24.9.
    set.setFillFormatter(new IFillFormatter() {
      @Override
      public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        return 18.5f;

      }

    });
    set.setCircleColor(context.getResources().getColor(R.color.green));

    dataSets.add(set);
    // With no nonzero readings only the band is drawn, but the legend below still lists both
    // items.
    if (values.size() > 0) {
      LineDataSet set2 = new LineDataSet(values, "BMI");
      set2.setAxisDependency(YAxis.AxisDependency.LEFT);
      set2.setColor(context.getResources().getColor(R.color.blue));
      set2.setCircleColor(context.getResources().getColor(R.color.blue));
      set2.setLineWidth(3f);
      dataSets.add(set2);
    }


    lineData = new LineData(dataSets);

    chart.setData(lineData);
    chart.getLegend().setEnabled(false);
    chart.getAxisRight().setEnabled(false);
    chart.getDescription().setText("");
    chart.invalidate();

    legendLayout.removeAllViews();
    // Legend order matches the colors set above: item 0 is the blue BMI line, item 1 the green
    // band.
    for (int i = 0; i < 2; i++) {
      View v = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
      TextView view = (TextView) v.findViewById(R.id.view);
      TextView textView = (TextView) v.findViewById(R.id.text);


      if (i == 0) {
        view.setBackgroundColor(context.getResources().getColor(R.color.blue));
        textView.setText("BMI", TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) textView.getText();
        // Covers characters 0 to 3, all of "BMI", at relative size 1.0.
        spannable.setSpan(new RelativeSizeSpan(1.0F), 0, 3, 33);
      }
      if (i == 1) {

        // the "2" of "m2" is drawn as a superscript
        view.setBackgroundColor(context.getResources().getColor(R.color.green));
        textView.setText("Normal BMI" + " (Kg/m2)", TextView.BufferType.SPANNABLE);
        Spannable sphasize = (Spannable) textView.getText();
        // "Normal BMI" is 10 characters and " (Kg/m2)" is 8, so phasize is 18; the span runs from
        // 16 to 17, which covers only the "2" before ")".
        int phasize = "Normal BMI".length() + " (Kg/m2)".length();
        sphasize.setSpan(new SuperscriptSpan(), phasize - 2, phasize - 1, 33);
        sphasize.setSpan(new RelativeSizeSpan(0.5f), phasize - 2, phasize - 1, 33);
      }


      legendLayout.addView(v);
    }


    // The chart asks for labels at float x positions; the cast truncates, and positions past the
    // last row fall back to the last label, e.g. with 30 labels, position 30 returns label 29.
    IAxisValueFormatter formatter = new IAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        // "value" represents the position of the label on the axis (x or y)
        int pos = (int) value;

        if (pos >= labels.size()) {
          return labels.get(labels.size() - 1);
        } else {
          return labels.get(pos);
        }
      }
    };

    XAxis xAxis = chart.getXAxis();
    xAxis.setTextSize(8f);
    // 0.2 of extra axis space on each side keeps the first and last points off the chart edges;
    // that is why positions past the last index can reach the formatter.
    xAxis.setSpaceMax(0.2f);
    xAxis.setSpaceMin(0.2f);
    // Granularity 1 puts axis labels only at whole-number x values, one per row index.
    xAxis.setGranularity(1f);
    xAxis.setValueFormatter(formatter);
    // Closes the dialog here as well as in onResponse, so the chart is visible as soon as it is
    // configured.
    MessageUtil.dismissProgressDialog();
  }


  /**
   * Draws weight readings alone, with no reference band, so dataSets holds at most this one set.
   */
  private void showWeightGraph(JSONArray arr) {
    ArrayList<Entry> weightValues = new ArrayList<Entry>();

    MessageUtil.logError("Monthly Fragment", "weight response: " + arr.toString());

    for (int i = 0; i < arr.length(); i++) {
      try {
        JSONObject obj = arr.getJSONObject(i);

        labels.add(obj.getString("day").substring(0, 3) + " " + obj.getString("date").substring(0, 5));

        float weight = (float) arr.getJSONObject(i).getDouble("weight");

        // Zero weights are skipped like the other measures, keeping index alignment with labels.
        if (weight != 0) {
          weightValues.add(new Entry(i, weight));
        }


      } catch (JSONException e) {
      }

    }


    // If no weight is nonzero, dataSets stays empty and the chart gets a LineData with no sets.
    if (weightValues.size() > 0) {
      LineDataSet set2 = new LineDataSet(weightValues, "Weight");
      set2.setAxisDependency(YAxis.AxisDependency.LEFT);
      set2.setColor(context.getResources().getColor(R.color.colorPrimary));
      set2.setCircleColor(context.getResources().getColor(R.color.colorPrimary));
      set2.setLineWidth(3f);
      dataSets.add(set2);
    }

    lineData = new LineData(dataSets);

    chart.setData(lineData);
    chart.getLegend().setEnabled(false);
    chart.getAxisRight().setEnabled(false);
    chart.getDescription().setText("");


    // The left axis minimum is set to 20 on the shared chart object and stays set for every later
    // draw on this chart.
    chart.getAxisLeft().setAxisMinimum(20f);

    chart.invalidate();

    legendLayout.removeAllViews();
    for (int i = 0; i < 1; i++) {
      View v = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
      TextView view = (TextView) v.findViewById(R.id.view);
      TextView textView = (TextView) v.findViewById(R.id.text);


      if (i == 0) {
        view.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        textView.setText("Weight (Kg)");
      }


      legendLayout.addView(v);
    }

    IAxisValueFormatter formatter = new IAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        // "value" represents the position of the label on the axis (x or y)
        int pos = (int) value;
        if (pos >= labels.size()) {
          return labels.get(labels.size() - 1);
        } else {
          return labels.get(pos);
        }
      }
    };
    XAxis xAxis = chart.getXAxis();
    xAxis.setTextSize(8f);
    xAxis.setSpaceMax(0.2f);
    xAxis.setSpaceMin(0.2f);
    xAxis.setGranularity(1f);
    xAxis.setValueFormatter(formatter);
    MessageUtil.dismissProgressDialog();


  }


  /**
   * Draws systolic and diastolic readings with two shaded reference bands, systolic 90–120 and
   * diastolic 60–80.
   */
  public void showBloodPressureGraph(JSONArray arr) {
    ArrayList<Entry> bpTopValues = new ArrayList<Entry>();
    ArrayList<Entry> bpBottomValues = new ArrayList<Entry>();
    ArrayList<Entry> normSys = new ArrayList<>();
    ArrayList<Entry> normDias = new ArrayList<>();


    for (int i = 0; i < arr.length(); i++) {
      try {

        JSONObject obj = arr.getJSONObject(i);

        labels.add(obj.getString("day").substring(0, 3) + " " + obj.getString("date").substring(0, 5));

        // "blood_pressure" arrives as a string containing JSON, so it is parsed a second time; its
        // keys are the capitalized "Systolic" and "Diastolic".
        JSONObject bpObj = new JSONObject(obj.getString("blood_pressure"));


        float bpSystolic = (float) bpObj.getDouble("Systolic");
        float bpDiastolic = (float) bpObj.getDouble("Diastolic");
        // Each reading is checked on its own, so a row may add a systolic point without a
        // diastolic one, or the reverse.
        if (bpSystolic != 0) {
          bpTopValues.add(new Entry(i, bpSystolic));
        }
        if (bpDiastolic != 0) {
          bpBottomValues.add(new Entry(i, bpDiastolic));
        }

        // Reference entries are added only after both readings parse, so a row missing either key
        // adds no band point for that index.
        Entry valLower = new Entry(i, 120);
        normSys.add(valLower);

        Entry val = new Entry(i, 80);
        normDias.add(val);


      } catch (JSONException e) {
      }

    }

    LineDataSet set = new LineDataSet(normSys, "Normal Sys");
    set.setAxisDependency(YAxis.AxisDependency.LEFT);
    set.setColor(context.getResources().getColor(R.color.blue));
    set.setCircleColor(context.getResources().getColor(R.color.blue));
    set.setFillAlpha(100);

    set.setDrawCircles(false);
    set.setDrawCircleHole(false);
    set.setValueTextSize(0f);
    set.setDrawFilled(true);
    set.setFillColor(context.getResources().getColor(R.color.blue));
    // Fills from the 120 line down to y = 90.
    set.setFillFormatter(new IFillFormatter() {
      @Override
      public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        return 90f;

      }

    });

    dataSets.add(set);


    LineDataSet set1 = new LineDataSet(normDias, "Normal Dias");
    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
    set1.setColor(context.getResources().getColor(R.color.colorPrimary));
    set1.setCircleColor(context.getResources().getColor(R.color.colorPrimary));
    set1.setFillAlpha(100);

    set1.setDrawCircles(false);
    set1.setDrawCircleHole(false);
    set1.setValueTextSize(0f);
    set1.setDrawFilled(true);
    set1.setFillColor(context.getResources().getColor(R.color.colorPrimary));
    // Fills from the 80 line down to y = 60.
    set1.setFillFormatter(new IFillFormatter() {
      @Override
      public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        return 60f;

      }

    });

    dataSets.add(set1);


    // Both measured lines reuse the band colors, blue for systolic and colorPrimary for diastolic,
    // and the legend below matches them.
    if (bpTopValues.size() > 0) {
      LineDataSet set2 = new LineDataSet(bpTopValues, "Top No.");
      set2.setAxisDependency(YAxis.AxisDependency.LEFT);
      set2.setColor(context.getResources().getColor(R.color.blue));
      set2.setCircleColor(context.getResources().getColor(R.color.blue));
      set2.setLineWidth(3f);
      dataSets.add(set2);
    }
    if (bpBottomValues.size() > 0) {
      LineDataSet set2 = new LineDataSet(bpBottomValues, "Bottom No.");
      set2.setAxisDependency(YAxis.AxisDependency.LEFT);
      set2.setColor(context.getResources().getColor(R.color.colorPrimary));
      set2.setCircleColor(context.getResources().getColor(R.color.colorPrimary));
      set2.setLineWidth(3f);
      dataSets.add(set2);
    }

    lineData = new LineData(dataSets);

    chart.setData(lineData);
    chart.getAxisRight().setEnabled(false);
    chart.getLegend().setEnabled(false);
    chart.getDescription().setText("");


    chart.invalidate();

    legendLayout.removeAllViews();
    // Four legend entries in a fixed order: the two measured lines, then the two bands, with the
    // unit on the last one only.
    for (int i = 0; i < 4; i++) {

      View v = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
      TextView view = (TextView) v.findViewById(R.id.view);
      TextView textView = (TextView) v.findViewById(R.id.text);

      if (i == 0) {
        view.setBackgroundColor(context.getResources().getColor(R.color.blue));
        textView.setText("Top No.");
      }
      if (i == 1) {
        view.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        textView.setText("Bottom No.");
      }

      if (i == 2) {
        view.setBackgroundColor(context.getResources().getColor(R.color.blue));
        textView.setText("Normal Sys");
      }
      if (i == 3) {
        view.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        textView.setText("Normal Dias (mm Hg)");
      }
      legendLayout.addView(v);
    }



    IAxisValueFormatter formatter = new IAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        // "value" represents the position of the label on the axis (x or y)
        int pos = (int) value;
        if (pos >= labels.size()) {
          return labels.get(labels.size() - 1);
        } else {
          return labels.get(pos);
        }
      }
    };
    XAxis xAxis = chart.getXAxis();
    xAxis.setTextSize(8f);
    xAxis.setSpaceMax(0.2f);
    xAxis.setSpaceMin(0.2f);
    xAxis.setGranularity(1f);
    xAxis.setValueFormatter(formatter);
    MessageUtil.dismissProgressDialog();

  }


  /**
   * Draws random sugar readings over a dark-green band from 70 to 100.
   */
  public void showSugarGraph(JSONArray arr) {

    ArrayList<Entry> sugarLevelValues = new ArrayList<Entry>();
    ArrayList<Entry> lowerValue = new ArrayList<>();


    for (int i = 0; i < arr.length(); i++) {
      try {
        JSONObject obj = arr.getJSONObject(i);

        labels.add(obj.getString("day").substring(0, 3) + " " + obj.getString("date").substring(0, 5));

        // Reads "random_sugar_level"; a row without it throws, so that row adds a label but no
        // entries.
        float randomSugarLevel = (float) arr.getJSONObject(i).getDouble("random_sugar_level");

        if (randomSugarLevel != 0) {
          sugarLevelValues.add(new Entry(i, randomSugarLevel));
        }

        Entry valLower = new Entry(i, 100f);
        lowerValue.add(valLower);


      } catch (JSONException e) {
      }

    }

    LineDataSet set = new LineDataSet(lowerValue, "Normal Range");
    set.setAxisDependency(YAxis.AxisDependency.LEFT);
    set.setColor(context.getResources().getColor(R.color.darkgreen));
    set.setDrawCircleHole(false);
    set.setDrawCircles(false);
    set.setCircleColor(context.getResources().getColor(R.color.darkgreen));
    set.setFillAlpha(100);
    set.setValueTextSize(0f);
    set.setDrawFilled(true);
    set.setFillColor(context.getResources().getColor(R.color.darkgreen));
    // Fills from the 100 line down to y = 70.
    set.setFillFormatter(new IFillFormatter() {
      @Override
      public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        return 70f;

      }

    });

    dataSets.add(set);

    if (sugarLevelValues.size() > 0) {
      LineDataSet set1 = new LineDataSet(sugarLevelValues, "Sugar Level");
      set1.setAxisDependency(YAxis.AxisDependency.LEFT);
      set1.setColor(context.getResources().getColor(R.color.blue));
      set1.setCircleColor(context.getResources().getColor(R.color.blue));
      set1.setLineWidth(3f);
      dataSets.add(set1);
    }


    lineData = new LineData(dataSets);

    chart.setData(lineData);
    chart.getLegend().setEnabled(false);
    chart.getAxisRight().setEnabled(false);


    XAxis x = chart.getXAxis();
    // Sets the x maximum to the last row index plus 0.05; like the weight axis minimum, this stays
    // on the chart for later draws.
    x.setAxisMaximum(lineData.getXMax() + 0.05f);

    chart.getDescription().setText("");
    chart.invalidate();


    legendLayout.removeAllViews();
    for (int i = 0; i < 2; i++) {

      View v = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
      TextView view = (TextView) v.findViewById(R.id.view);
      TextView textView = (TextView) v.findViewById(R.id.text);


      if (i == 0) {
        view.setBackgroundColor(context.getResources().getColor(R.color.blue));
        textView.setText("Sugar Level");
      }
      if (i == 1) {
        view.setBackgroundColor(context.getResources().getColor(R.color.darkgreen));
        textView.setText("Normal Range" + " (mg/dL)");
      }


      legendLayout.addView(v);
    }


    IAxisValueFormatter formatter = new IAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        // "value" represents the position of the label on the axis (x or y)
        int pos = (int) value;
        if (pos >= labels.size()) {
          return labels.get(labels.size() - 1);
        } else {
          return labels.get(pos);
        }
      }
    };
    XAxis xAxis = chart.getXAxis();
    xAxis.setTextSize(8f);
    xAxis.setSpaceMax(0.2f);
    xAxis.setSpaceMin(0.2f);
    xAxis.setGranularity(1f);
    xAxis.setValueFormatter(formatter);
    MessageUtil.dismissProgressDialog();

  }


  /**
   * Draws the waist-hip ratio over a band whose upper limit depends on each row's "gender" field.
   */
  public void showWaistHipGraph(JSONArray arr) {
    ArrayList<Entry> waistHipValues = new ArrayList<Entry>();
    ArrayList<Entry> lowerValue = new ArrayList<>();


    for (int i = 0; i < arr.length(); i++) {
      try {
        JSONObject obj = arr.getJSONObject(i);

        labels.add(obj.getString("day").substring(0, 3) + " " + obj.getString("date").substring(0, 5));

        float waistHipRatio = (float) arr.getJSONObject(i).getDouble("waist_hip_ratio");

        if (waistHipRatio != 0) {
          waistHipValues.add(new Entry(i, waistHipRatio));
        }


        // "male" gives a 0.9 limit and "female" 0.8, compared without regard to case; any other
        // value adds no band point for that row.
        if (arr.getJSONObject(i).getString("gender").equalsIgnoreCase("male")) {
          Entry valLower = new Entry(i, 0.9f);
          lowerValue.add(valLower);
        } else if (arr.getJSONObject(i).getString("gender").equalsIgnoreCase("female")) {
          Entry valLower = new Entry(i, 0.8f);
          lowerValue.add(valLower);
        }

      } catch (JSONException e) {
      }

    }

    // No line color is set for this band, so the line uses the data set's default color while the
    // fill is green.
    LineDataSet set = new LineDataSet(lowerValue, "Limit");
    set.setAxisDependency(YAxis.AxisDependency.LEFT);
    set.setDrawCircleHole(false);
    set.setDrawCircles(false);
    set.setFillAlpha(100);
    set.setValueTextSize(0f);
    set.setDrawFilled(true);
    set.setFillColor(context.getResources().getColor(R.color.green));
    // Fills from each limit point down to y = 0.5, e.g. 0.5–0.9 for a male row.
    set.setFillFormatter(new IFillFormatter() {
      @Override
      public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        return 0.5f;

      }

    });

    dataSets.add(set);


    if (waistHipValues.size() > 0) {
      LineDataSet set1 = new LineDataSet(waistHipValues, "Waist-Hip Ratio");
      set1.setAxisDependency(YAxis.AxisDependency.LEFT);
      set1.setColor(context.getResources().getColor(R.color.blue));
      set1.setCircleColor(context.getResources().getColor(R.color.blue));
      set1.setLineWidth(3f);
      dataSets.add(set1);
    }

    lineData = new LineData(dataSets);

    chart.setData(lineData);
    chart.getAxisRight().setEnabled(false);



    chart.getLegend().setEnabled(false);
    chart.getDescription().setText("");


    chart.invalidate();

    legendLayout.removeAllViews();
    for (int i = 0; i < 2; i++) {
      View v = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
      TextView view = (TextView) v.findViewById(R.id.view);
      TextView textView = (TextView) v.findViewById(R.id.text);


      if (i == 0) {
        view.setBackgroundColor(context.getResources().getColor(R.color.blue));
        textView.setText("Waist-Hip Ratio");
      }

      // The band is labeled "Normal Range" here, while the data set itself is named "Limit".
      if (i == 1) {
        view.setBackgroundColor(context.getResources().getColor(R.color.green));
        textView.setText("Normal Range");
      }


      legendLayout.addView(v);
    }



    IAxisValueFormatter formatter = new IAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        // "value" represents the position of the label on the axis (x or y)
        int pos = (int) value;
        if (pos >= labels.size()) {
          return labels.get(labels.size() - 1);
        } else {
          return labels.get(pos);
        }
      }
    };

    XAxis xAxis = chart.getXAxis();
    xAxis.setTextSize(8f);
    xAxis.setSpaceMax(0.2f);
    xAxis.setSpaceMin(0.2f);
    xAxis.setGranularity(1f);
    xAxis.setValueFormatter(formatter);
    MessageUtil.dismissProgressDialog();
  }


  /**
   * Draws pulse readings over a dark-green band from 60 to 100.
   */
  public void showPulseGraph(JSONArray arr) {

    ArrayList<Entry> pulseValues = new ArrayList<>();
    ArrayList<Entry> lowerValue = new ArrayList<Entry>();

    for (int i = 0; i < arr.length(); i++) {
      try {
        JSONObject obj = arr.getJSONObject(i);

        labels.add(obj.getString("day").substring(0, 3) + " " + obj.getString("date").substring(0, 5));

        float pulseValue = (float) arr.getJSONObject(i).getDouble("pulse");
        // Zero pulse values are skipped, leaving a gap at that index.
        if (pulseValue != 0) {
          pulseValues.add(new Entry(i, pulseValue));
        }


        Entry valLower = new Entry(i, 100f);
        lowerValue.add(valLower);


      } catch (JSONException e) {
      }

    }

    LineDataSet set = new LineDataSet(lowerValue, "Normal Range");
    set.setAxisDependency(YAxis.AxisDependency.LEFT);
    set.setColor(context.getResources().getColor(R.color.darkgreen));
    set.setCircleColor(context.getResources().getColor(R.color.darkgreen));
    set.setFillAlpha(100);

    set.setDrawCircleHole(false);
    set.setDrawCircles(false);
    set.setValueTextSize(0f);
    set.setDrawFilled(true);
    set.setFillColor(context.getResources().getColor(R.color.darkgreen));
    // Fills from the 100 line down to y = 60.
    set.setFillFormatter(new IFillFormatter() {
      @Override
      public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        return 60f;

      }

    });

    dataSets.add(set);

    if (pulseValues.size() > 0) {
      LineDataSet set1 = new LineDataSet(pulseValues, "Pulse");
      set1.setAxisDependency(YAxis.AxisDependency.LEFT);
      set1.setColor(context.getResources().getColor(R.color.blue));
      set1.setCircleColor(context.getResources().getColor(R.color.blue));
      set1.setLineWidth(3f);
      dataSets.add(set1);
    }


    lineData = new LineData(dataSets);

    chart.setData(lineData);
    chart.getAxisRight().setEnabled(false);
    chart.getLegend().setEnabled(false);
    chart.getDescription().setText("");

    chart.invalidate();


    legendLayout.removeAllViews();
    for (int i = 0; i < 2; i++) {
      View v = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
      TextView view = (TextView) v.findViewById(R.id.view);
      TextView textView = (TextView) v.findViewById(R.id.text);


      if (i == 0) {
        view.setBackgroundColor(context.getResources().getColor(R.color.blue));
        textView.setText("Pulse");
      }

      if (i == 1) {
        view.setBackgroundColor(context.getResources().getColor(R.color.darkgreen));
        // The unit is shown only on the band's legend entry.
        textView.setText("Normal Range" + " (bpm)");
      }


      legendLayout.addView(v);
    }


    IAxisValueFormatter formatter = new IAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        // "value" represents the position of the label on the axis (x or y)
        int pos = (int) value;
        if (pos >= labels.size()) {
          return labels.get(labels.size() - 1);
        } else {
          return labels.get(pos);
        }
      }
    };

    XAxis xAxis = chart.getXAxis();
    xAxis.setTextSize(8f);
    xAxis.setSpaceMax(0.2f);
    xAxis.setSpaceMin(0.2f);
    xAxis.setGranularity(1f);
    xAxis.setValueFormatter(formatter);

    // Same early dismissal as the other show methods; onResponse dismisses it again afterward.
    MessageUtil.dismissProgressDialog();
  }


}
