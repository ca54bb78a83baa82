/*
 * Shows a line chart of one health measure over a 90-day window that the user can step backward
 * and forward through. onCreateView reads the measure key from the fragment arguments and the user
 * id from the "userDetails" preferences, sets the window to end now, and calls loadGraph.
 * loadGraph sends a GET request through the app-wide request queue. Its response handler clears
 * the shared labels and dataSets lists, then passes the JSON array to one of six show methods
 * chosen by the key. Each show method fills both lists, sets the chart data, rebuilds a custom
 * legend in the flow layout and installs an x-axis formatter that reads labels. onClick shifts
 * startTime and endTime by one window and loads again.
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
 * Fragment for the quarterly chart; it is the click listener for both arrow buttons, so onClick
 * tells them apart by view id.
 */
public class HealthGraphFragment2 extends Fragment implements View.OnClickListener {


    /**
     * X-axis captions, one per response element in array order, so index k here matches the x
     * value k of every entry built from element k. Cleared on each response before a show method
     * refills it.
     */
    ArrayList<String> labels = new ArrayList<String>();
    /**
     * Data sets handed to the chart, cleared per response and appended in draw order: reference
     * bands first, then measured series, so the measured lines are drawn over the fills.
     */
    List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
    TextView dateText;
    /**
     * Bounds of the shown window in epoch milliseconds. endTime is sent to the server, both are
     * formatted into dateText, and onClick moves both by the same step so the window keeps its
     * length.
     */
    long endTime = 0, startTime = 0;

    /**
     * Rebuilt from dataSets in each show method; the empty instance made in onResponse is replaced
     * whenever a show method runs.
     */
    LineData lineData;
    ImageView leftButton, rightButton;
    /**
     * Set from the root view in onCreateView and used for every color lookup in the show methods;
     * setContext can also replace it.
     */
    private Context context;
    /**
     * Holds -1 when no id is stored; it is sent unchanged as user_id.
     */
    private long userId;
    private View rootView;
    SharedPreferences userPrefs;
    /**
     * Measure key from the "iden" argument. It selects the show method by case-insensitive match
     * and is also sent as the attribute query value.
     */
    String attribute;
    LineChart lineChart;
    private FlowLayout legendLayout;
    /**
     * Formats both window ends for the caption as day, short month name and four-digit year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

    /**
     * Builds the view, wires both arrows to onClick, reads the key and user id, sets the first
     * window and starts the first load. lineChart, legendLayout and context must all be assigned
     * before loadGraph, because the show methods run on its response and use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // layout root.
        rootView = inflater.inflate(R.layout.weekly_fragment, null);

        leftButton = (ImageView) rootView.findViewById(R.id.left_btn);
        rightButton = (ImageView) rootView.findViewById(R.id.right_btn);
        legendLayout = (FlowLayout) rootView.findViewById(R.id.flow_layout);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        dateText = (TextView) rootView.findViewById(R.id.date_tv);

        lineChart = (LineChart) rootView.findViewById(R.id.linechart);
        userPrefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        userId = userPrefs.getLong("userId", -1);
        context = rootView.getContext();
        // The fragment must be created with an arguments bundle holding "iden"; getArguments
        // returns null otherwise, and this line throws.
        attribute = getArguments().getString("iden");
        Log.e("iden", attribute);

        // 7776000000 ms = 90 days, one quarter
        endTime = System.currentTimeMillis();
        // The first window ends at the current time, so startTime is endTime minus one step.
        startTime = endTime - 7776000000L;
        // The caption reads "<start> To <end>", and onClick rebuilds it the same way after each
        // shift.
        String dateRange = dateFormat.format(new Date(startTime)) + " To " + dateFormat.format(new Date(endTime));
        dateText.setText(dateRange);
        // The attribute field is passed here, so a later change to the field does not alter this
        // call's argument.
        loadGraph(attribute);

        return rootView;
    }

    /**
     * Requests the window ending at endTime and renders the reply. The progress dialog shown here
     * is closed on every path: in the error listener, in the detached-activity branch, after
     * parsing, and also at the end of each show method.
     */
    public void loadGraph(String attribute) {
        // Shown before the request is built, so it covers the whole network round trip.
        MessageUtil.showProgressDialog(getActivity(), "Loading...");

        // UTF-8 is a charset every Java platform must support, so the catch below does not run in
        // practice and url is always built.
        String url = "";
        try {
            // Every query value is URL-encoded. plan_type is fixed to QUARTERLY, and unixTime
            // carries endTime, so the server receives only the end of the window, never startTime.
            url = "http://prod.healthapp.example:8080/myprobuddy/get/weekly/monthly/quarterly/personalInfo/graph" +
                    "?user_id=" + URLEncoder.encode(String.valueOf(userId), "UTF-8") +
                    "&unixTime=" + URLEncoder.encode(String.valueOf(endTime), "UTF-8") +
                    "&plan_type=" + URLEncoder.encode("QUARTERLY", "UTF-8") +
                    "&attribute=" + URLEncoder.encode(String.valueOf(attribute), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("url", url);

        // By default Volley delivers both listeners on the main thread, so they can touch the
        // views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left its activity. In that
                        // case only the dialog is closed and nothing is drawn, because the show
                        // methods need getActivity for inflating legend rows.
                        if (getActivity() == null) {
                            MessageUtil.dismissProgressDialog();
                            return;
                        }
                        try {
                            // Clearing both shared lists first keeps the previous window's data
                            // out of the new chart and keeps each label index equal to its x
                            // value.
                            labels.clear();
                            dataSets.clear();
                            // Logs the raw body under a fixed tag before parsing.
                            MessageUtil.logError("QuarterlyFragment", "get graph response: " + response);
                            lineData = new LineData();
                            // The body must be a top-level JSON array. Any other body throws a
                            // JSONException, which is caught below, so nothing new is drawn and
                            // only the dialog is closed.
                            JSONArray blooArray = new JSONArray(response);
                            if (blooArray.length() > 0) {
                                // At most one branch runs per key, and the key is compared without
                                // regard to case. A key matching none of the six draws nothing
                                // new.
                                if (HealthGraphFragment2.this.attribute.equalsIgnoreCase("BMI")) {
                                    showBmi(blooArray);
                                } else if (HealthGraphFragment2.this.attribute.equalsIgnoreCase("weight")) {
                                    showWeight(blooArray);
                                } else if (HealthGraphFragment2.this.attribute.equalsIgnoreCase("BP")) {
                                    showBloodPressure(blooArray);
                                } else if (HealthGraphFragment2.this.attribute.equalsIgnoreCase("SUGAR_LEVEL")) {
                                    showSugarLevel(blooArray);
                                } else if (HealthGraphFragment2.this.attribute.equalsIgnoreCase("WAIST_HIP")) {
                                    showWaistHip(blooArray);
                                } else if (HealthGraphFragment2.this.attribute.equalsIgnoreCase("PULSE")) {
                                    showPulse(blooArray);
                                }

                            } else {
                                // An empty array clears the chart, so a window with no records
                                // shows a blank chart rather than the previous one.
                                lineChart.clear();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after a successful draw and also after a JSONException, so the
                        // dialog never stays open on a malformed reply.
                        MessageUtil.dismissProgressDialog();
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed before the attachment check, so it is closed even when the
                // fragment has been detached. Clearing the chart and showing the toast happen only
                // while attached.
                MessageUtil.dismissProgressDialog();
                if (getActivity() != null) {
                    lineChart.clear();
                    MessageUtil.showToast(getActivity(), "Unable to load graph");
                }

            }
        });
        // Each attempt has a 10000 ms timeout, with up to 2 retries. The backoff multiplier of 1.0
        // keeps the timeout unchanged on every retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                2,
                1.0f));
        // Queued on the app-wide queue held by AppController, not on a queue owned by this
        // fragment.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Plots "bmi_index" against a green band filled between a constant line at 24.9 and the level
     * 18.5. Element k always adds a label and a band point at x = k. It adds a measured point only
     * when the value is nonzero, so a day without a reading leaves a gap at its x instead of
     * shifting later points left.
     */
    public void showBmi(JSONArray blooArray) {
        ArrayList<Entry> bmi = new ArrayList<Entry>();

        ArrayList<Entry> healthy = new ArrayList<Entry>();
        for (int k = 0; k < blooArray.length(); k++) {
            try {
                JSONObject jsonObject = blooArray.getJSONObject(k);
                // The label is the first three characters of "day" plus the first five of "date";
                // for example, a day of "Monday" contributes "Mon". Both strings must be at least
                // that long for substring to succeed.
                labels.add(jsonObject.getString("day").substring(0, 3) + " " + jsonObject.getString("date").substring(0, 5));

                JSONObject bmiobject = blooArray.getJSONObject(k);
                float value = (float) bmiobject.getDouble("bmi_index");
                // A zero reading is treated as no reading and is not plotted.
                if (value != 0) {
                    bmi.add(new Entry(k, value));

                }
                // The band gets a point for every element whose fields were read, so it spans the
                // whole window.
                healthy.add(new Entry(k, 24.9f));
            } catch (JSONException e) {

            }
        }
        // The band is added before the measured series so the blue line is drawn on top of the
        // fill.
        LineDataSet lineDataSet2 = new LineDataSet(healthy, "healthy");
        lineDataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet2.setFillAlpha(100);
        lineDataSet2.setDrawFilled(true);
        lineDataSet2.setDrawCircleHole(false);
        lineDataSet2.setDrawCircles(false);
        // A text size of zero hides the value labels the chart would otherwise print at each band
        // point.
        lineDataSet2.setValueTextSize(0f);
        lineDataSet2.setFillColor(context.getResources().getColor(R.color.green));
        lineDataSet2.setColor(context.getResources().getColor(R.color.green));
        // The fill runs from the band line down to the fixed level 18.5 rather than to the axis,
        // so the shaded area covers 18.5 to 24.9 at every x.
        lineDataSet2.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return 18.5f;
            }
        });
        lineDataSet2.setCircleColor(context.getResources().getColor(R.color.green));

        dataSets.add(lineDataSet2);

        // The measured series is added only when at least one nonzero reading exists; otherwise
        // the chart shows the band alone.
        if (bmi.size() > 0) {
            LineDataSet lineDataSet = new LineDataSet(bmi, "Bmi");
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineDataSet.setColor(context.getResources().getColor(R.color.blue));
            lineDataSet.setCircleColor(context.getResources().getColor(R.color.blue));
            lineDataSet.setLineWidth(3f);
            dataSets.add(lineDataSet);

        }

        // Built from the cleared and refilled dataSets, so it holds this response's series only.
        lineData = new LineData(dataSets);
        lineChart.setData(lineData);
        // The chart's built-in legend is turned off; the flow layout below shows a custom legend
        // instead.
        lineChart.getLegend().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getDescription().setText("");
        // Requests a redraw with the new data and settings.
        lineChart.invalidate();

        legendLayout.removeAllViews();
        if (legendLayout != null) {

            // Two legend rows: i = 0 is the measured BMI in blue, and i = 1 is the green band,
            // matching the chart colors.
            for (int i = 0; i < 2; i++) {
                View line = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
                TextView view = (TextView) line.findViewById(R.id.view);
                TextView text = (TextView) line.findViewById(R.id.text);
                if (i == 0) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.blue));
                    text.setText("BMI");
                }
                if (i == 1) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.green));
                    String nor_bmi = "Normal BMI";
                    // The SPANNABLE buffer type makes getText return a Spannable, which the cast
                    // below relies on.
                    text.setText(nor_bmi + " (Kg/m2)", TextView.BufferType.SPANNABLE);
                    // superscript the "2" of "m2"
                    Spannable str = (Spannable) text.getText();
                    // i2 is the index of the closing parenthesis. "Normal BMI (Kg/m2)" has length
                    // 18, so i2 = 17, and both spans cover index 16 only, which is the "2".
                    int i2 = (nor_bmi + " (Kg/m2)").length() - 1;
                    str.setSpan(new SuperscriptSpan(), i2 - 1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The half size is added to the raise so the "2" reads as an exponent.
                    str.setSpan(new RelativeSizeSpan(0.5f), i2 - 1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                legendLayout.addView(line);

            }
        }

        // Maps an x value to its caption by truncating it to an int index into labels. Values at
        // or past the end take the last label, so the padding after the last point still gets
        // text; for example, with 90 labels, 89.2 maps to index 89.
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int pos = (int) value;
                String positionValue;
                if (pos >= labels.size()) {
                    positionValue = labels.get(labels.size() - 1);


                } else {
                    positionValue = labels.get(pos);
                }

                return positionValue;
            }
        };
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextSize(8f);

        // Pads 0.2 x units on each side so the first and last points do not sit on the chart
        // edges.
        xAxis.setSpaceMax(0.2f);
        xAxis.setSpaceMin(0.2f);
        // A granularity of 1 keeps axis labels on whole x values, each of which maps to one day
        // label.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        // Closes the dialog here as well; onResponse closes it again after this returns.
        MessageUtil.dismissProgressDialog();

    }

    /**
     * Plots the "weight" field alone, with no reference band, and fixes the left axis minimum at
     * 10. Each element adds its label and, when the weight is nonzero, a point at x = k in the
     * list named pulse.
     */
    private void showWeight(JSONArray blooArray) {
        ArrayList<Entry> pulse = new ArrayList<Entry>();

        // Logs the whole array as text before parsing it.
        MessageUtil.logError("Monthly Fragment", "weight response: " + blooArray.toString());
        for (int k = 0; k < blooArray.length(); k++) {
            try {
                JSONObject jsonObject = blooArray.getJSONObject(k);
                labels.add(jsonObject.getString("day").substring(0, 3) + " " + jsonObject.getString("date").substring(0, 5));
                JSONObject pulseobject = blooArray.getJSONObject(k);
                float value = (float) pulseobject.getDouble("weight");
                // A zero weight is treated as no reading and leaves a gap at that x.
                if (value != 0) {
                    pulse.add(new Entry(k, value));

                }

            } catch (JSONException e) {

            }
        }

        // With no nonzero weight, dataSets stays empty, and the chart is given data without any
        // series.
        if (pulse.size() > 0) {
            LineDataSet lineDataSet = new LineDataSet(pulse, "Weight");
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineDataSet.setColor(context.getResources().getColor(R.color.colorPrimary));
            lineDataSet.setCircleColor(context.getResources().getColor(R.color.colorPrimary));
            lineDataSet.setLineWidth(3f);
            dataSets.add(lineDataSet);

        }
        lineData = new LineData(dataSets);
        lineChart.setData(lineData);

        lineChart.getLegend().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getDescription().setText("");
        // Fixes the lower bound of the left axis at 10 instead of letting the chart derive it from
        // the data.
        lineChart.getAxisLeft().setAxisMinimum(10f);
        lineChart.invalidate();

        legendLayout.removeAllViews();

        // A single legend row carrying the unit, colored like the weight line.
        for (int i = 0; i < 1; i++) {
            View line = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
            TextView view = (TextView) line.findViewById(R.id.view);
            TextView text = (TextView) line.findViewById(R.id.text);
            if (i == 0) {
                view.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                text.setText("Weight (Kg)");
            }

            legendLayout.addView(line);

        }

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int pos = (int) value;
                String positionValue;
                if (pos >= labels.size()) {
                    positionValue = labels.get(labels.size() - 1);


                } else {
                    positionValue = labels.get(pos);
                }

                return positionValue;
            }
        };
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextSize(8f);

        xAxis.setSpaceMax(0.2f);
        xAxis.setSpaceMin(0.2f);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        MessageUtil.dismissProgressDialog();

    }


    /**
     * Plots systolic and diastolic readings against two filled bands: a line at 120 filled down to
     * 90, and a line at 80 filled down to 60. The two measured series are kept separately, so a
     * day with only one nonzero reading plots only that one. Four legend rows list the measured
     * series first and then the bands.
     */
    public void showBloodPressure(JSONArray blooArray) {
        ArrayList<Entry> top = new ArrayList<Entry>();
        ArrayList<Entry> bottom = new ArrayList<Entry>();
        ArrayList<Entry> normalBpsys = new ArrayList<Entry>();
        ArrayList<Entry> normalBpdia = new ArrayList<Entry>();

        for (int k = 0; k < blooArray.length(); k++) {
            try {
                JSONObject jsonObject = blooArray.getJSONObject(k);
                labels.add(jsonObject.getString("day").substring(0, 3) + " " + jsonObject.getString("date").substring(0, 5));
                // "blood_pressure" is read as a string and parsed again as its own JSON object.
                // The keys "Systolic" and "Diastolic" inside it are case-sensitive.
                JSONObject bloodpressureobject = new JSONObject(jsonObject.getString("blood_pressure"));
                float value = (float) bloodpressureobject.getDouble("Systolic");
                float value1 = (float) bloodpressureobject.getDouble("Diastolic");

                // Zero systolic and zero diastolic values are each skipped on their own, so the
                // two lines can have different gaps.
                if (value != 0) {
                    top.add(new Entry(k, value));

                }
                if (value1 != 0) {
                    bottom.add(new Entry(k, value1));

                }

                // Band points are added for every element whose readings parsed, even when both
                // readings are zero.
                normalBpsys.add(new Entry(k, 120f));
                normalBpdia.add(new Entry(k, 80f));

            } catch (JSONException e) {

            }
        }
        LineDataSet lineDataSet1 = new LineDataSet(normalBpsys, "Normal Sys");
        lineDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet1.setColor(context.getResources().getColor(R.color.blue));
        lineDataSet1.setCircleColor(context.getResources().getColor(R.color.blue));
        lineDataSet1.setFillAlpha(100);
        lineDataSet1.setDrawCircles(false);
        lineDataSet1.setDrawCircleHole(false);
        lineDataSet1.setValueTextSize(0f);
        lineDataSet1.setDrawFilled(true);
        lineDataSet1.setFillColor(context.getResources().getColor(R.color.blue));
        // The systolic band fills from its line at 120 down to 90.
        lineDataSet1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {

                return 90f;
            }
        });

        dataSets.add(lineDataSet1);

        // The diastolic band is added second, so its fill is drawn over the systolic fill where
        // the two overlap.
        LineDataSet lineDataSet2 = new LineDataSet(normalBpdia, "Normal Dias");
        lineDataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet2.setColor(context.getResources().getColor(R.color.colorPrimary));
        lineDataSet2.setCircleColor(context.getResources().getColor(R.color.colorPrimary));
        lineDataSet2.setFillAlpha(100);
        lineDataSet2.setDrawCircles(false);
        lineDataSet2.setDrawCircleHole(false);
        lineDataSet2.setValueTextSize(0f);
        lineDataSet2.setDrawFilled(true);
        lineDataSet2.setFillColor(context.getResources().getColor(R.color.colorPrimary));
        // The diastolic band fills from its line at 80 down to 60.
        lineDataSet2.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return 60f;

            }
        });
        dataSets.add(lineDataSet2);

        // The systolic series is added only when at least one nonzero value exists, after both
        // bands, so it is drawn over them.
        if (top.size() > 0) {
            LineDataSet lineDataSet = new LineDataSet(top, "Top No.");
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineDataSet.setColor(context.getResources().getColor(R.color.blue));
            lineDataSet.setCircleColor(context.getResources().getColor(R.color.blue));
            lineDataSet.setLineWidth(3f);
            dataSets.add(lineDataSet);

        }
        if (bottom.size() > 0) {
            LineDataSet lineDataSet = new LineDataSet(bottom, "Bottom No.");
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineDataSet.setColor(context.getResources().getColor(R.color.colorPrimary));
            lineDataSet.setCircleColor(context.getResources().getColor(R.color.colorPrimary));
            lineDataSet.setLineWidth(3f);
            dataSets.add(lineDataSet);

        }

        lineData = new LineData(dataSets);

        lineChart.setData(lineData);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setText("");
        lineChart.invalidate();

        // The colors follow the chart: blue for systolic and its band, and the primary color for
        // diastolic and its band.
        if (legendLayout != null) {
            legendLayout.removeAllViews();

            for (int i = 0; i < 4; i++) {
                View line = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
                TextView view = (TextView) line.findViewById(R.id.view);
                TextView text = (TextView) line.findViewById(R.id.text);
                if (i == 0) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.blue));
                    text.setText("Top No.");
                }
                if (i == 1) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                    text.setText("Bottom No.");
                }
                if (i == 2) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.blue));
                    text.setText("Normal Sys");
                }
                if (i == 3) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                    text.setText("Normal Dias (mm Hg)");
                }
                legendLayout.addView(line);

            }
        }

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int pos = (int) value;
                String positionValue;
                if (pos >= labels.size()) {
                    positionValue = labels.get(labels.size() - 1);


                } else {
                    positionValue = labels.get(pos);
                }

                return positionValue;
            }
        };
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextSize(8f);

        xAxis.setSpaceMax(0.2f);
        xAxis.setSpaceMin(0.2f);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        // Closes the dialog at the end of drawing, as the other show methods do.
        MessageUtil.dismissProgressDialog();

    }

    /**
     * Plots "random_sugar_level" against a dark green band from its line at 100 down to 70. Zero
     * readings are skipped, and every element that parsed adds a label and a band point at its
     * index.
     */
    public void showSugarLevel(JSONArray blooArray) {
        ArrayList<Entry> sugarLevel = new ArrayList<Entry>();

        ArrayList<Entry> normalSugar = new ArrayList<Entry>();
        for (int k = 0; k < blooArray.length(); k++) {
            try {
                JSONObject jsonObject = blooArray.getJSONObject(k);
                labels.add(jsonObject.getString("day").substring(0, 3) + " " + jsonObject.getString("date").substring(0, 5));
                JSONObject sugarleveloject = blooArray.getJSONObject(k);
                float value = (float) sugarleveloject.getDouble("random_sugar_level");
                if (value != 0) {
                    sugarLevel.add(new Entry(k, value));

                }

                normalSugar.add(new Entry(k, 100f));
            } catch (JSONException e) {

            }
        }
        // Declared final, though nothing below refers to it from an inner class.
        final LineDataSet lineDataSet1 = new LineDataSet(normalSugar, "Normal Range");
        lineDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet1.setColor(context.getResources().getColor(R.color.darkgreen));
        lineDataSet1.setDrawCircleHole(false);
        lineDataSet1.setDrawCircles(false);
        lineDataSet1.setCircleColor(context.getResources().getColor(R.color.darkgreen));
        lineDataSet1.setFillAlpha(100);
        lineDataSet1.setValueTextSize(0f);
        lineDataSet1.setDrawFilled(true);
        lineDataSet1.setFillColor(context.getResources().getColor(R.color.darkgreen));
        lineDataSet1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                // The fill stops at 70, so the shaded area spans 70 to 100.
                return 70f;

            }
        });

        dataSets.add(lineDataSet1);

        if (sugarLevel.size() > 0) {
            LineDataSet lineDataSet = new LineDataSet(sugarLevel, "Sugar Level");
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineDataSet.setColor(context.getResources().getColor(R.color.blue));
            lineDataSet.setCircleColor(context.getResources().getColor(R.color.blue));
            lineDataSet.setLineWidth(3f);
            dataSets.add(lineDataSet);

        }

        lineData = new LineData(dataSets);
        lineChart.setData(lineData);
        lineChart.getLegend().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        // Caps the x axis 0.05 past the largest x over all data sets. For example, with 90
        // elements the band runs from x = 0 to 89, so the maximum becomes 89.05. Only this measure
        // sets the maximum explicitly.
        lineChart.getXAxis().setAxisMaximum(lineData.getXMax() + 0.05f);

        lineChart.getDescription().setText("");
        lineChart.invalidate();

        legendLayout.removeAllViews();
        // Two legend rows: the measured series in blue, then the band with its unit.
        for (int i = 0; i < 2; i++) {
            View line = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
            TextView view = (TextView) line.findViewById(R.id.view);
            TextView text = (TextView) line.findViewById(R.id.text);
            if (i == 0) {
                view.setBackgroundColor(context.getResources().getColor(R.color.blue));
                text.setText("Sugar Level");
            }
            if (i == 1) {
                view.setBackgroundColor(context.getResources().getColor(R.color.darkgreen));
                text.setText("Normal Range (mg/dL)");
            }
            legendLayout.addView(line);

        }

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int pos = (int) value;
                String positionValue;
                if (pos >= labels.size()) {
                    positionValue = labels.get(labels.size() - 1);


                } else {
                    positionValue = labels.get(pos);
                }

                return positionValue;
            }
        };
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextSize(8f);

        xAxis.setSpaceMax(0.2f);
        xAxis.setSpaceMin(0.2f);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        MessageUtil.dismissProgressDialog();

    }

    /**
     * Plots "waist_hip_ratio" against a limit line chosen per element from its "gender" field: 0.9
     * for "male" and 0.8 for "female", compared without regard to case. Any other gender value
     * adds no limit point at that x. The limit is filled down to 0.5, and no line color is set on
     * it, so it keeps the library default.
     */
    public void showWaistHip(JSONArray blooArray) {
        ArrayList<Entry> waistHip = new ArrayList<Entry>();
        ArrayList<Entry> limit = new ArrayList<Entry>();
        for (int k = 0; k < blooArray.length(); k++) {
            try {
                JSONObject jsonObject = blooArray.getJSONObject(k);
                labels.add(jsonObject.getString("day").substring(0, 3) + " " + jsonObject.getString("date").substring(0, 5));
                JSONObject waisthipobject = blooArray.getJSONObject(k);
                float value = (float) waisthipobject.getDouble("waist_hip_ratio");
                // A zero ratio is treated as no reading.
                if (value != 0) {
                    waistHip.add(new Entry(k, value));

                }
                // Gender is read after the ratio point has been added. If "gender" is missing, the
                // exception skips only the limit point for that element.
                if (blooArray.getJSONObject(k).getString("gender").equalsIgnoreCase("male")) {
                    Entry entry = new Entry(k, 0.9f);
                    limit.add(entry);
                } else if (blooArray.getJSONObject(k).getString("gender").equalsIgnoreCase("female")) {
                    Entry entry = new Entry(k, 0.8f);
                    limit.add(entry);
                }
            } catch (JSONException e) {

            }
        }
        // The limit set is built even when it is empty, for example when no element has a
        // recognized gender.
        LineDataSet lineDataSet1 = new LineDataSet(limit, "Limit");
        lineDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet1.setDrawCircleHole(false);
        lineDataSet1.setDrawCircles(false);
        lineDataSet1.setFillAlpha(100);
        lineDataSet1.setValueTextSize(0f);
        lineDataSet1.setDrawFilled(true);
        lineDataSet1.setFillColor(context.getResources().getColor(R.color.green));
        lineDataSet1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                // The fill runs down to 0.5, so the shaded area covers 0.5 up to the limit at each
                // x.
                return 0.5f;
            }
        });

        dataSets.add(lineDataSet1);

        if (waistHip.size() > 0) {
            LineDataSet lineDataSet = new LineDataSet(waistHip, "Waist-Hip Ratio");
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineDataSet.setColor(context.getResources().getColor(R.color.blue));
            lineDataSet.setCircleColor(context.getResources().getColor(R.color.blue));
            lineDataSet.setLineWidth(3f);
            dataSets.add(lineDataSet);


        }


        lineData = new LineData(dataSets);
        lineChart.setData(lineData);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setText("");
        lineChart.invalidate();

        legendLayout.removeAllViews();
        // Two legend rows: the ratio in blue, and the limit band in green.
        for (int i = 0; i < 2; i++) {
            View line = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
            TextView view = (TextView) line.findViewById(R.id.view);
            TextView text = (TextView) line.findViewById(R.id.text);
            if (i == 0) {
                view.setBackgroundColor(context.getResources().getColor(R.color.blue));
                text.setText("Waist-Hip Ratio");
            }
            if (i == 1) {
                view.setBackgroundColor(context.getResources().getColor(R.color.green));
                text.setText("Normal Range");
            }
            legendLayout.addView(line);

        }

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int pos = (int) value;
                String positionValue;
                if (pos >= labels.size()) {
                    positionValue = labels.get(labels.size() - 1);


                } else {
                    positionValue = labels.get(pos);
                }

                return positionValue;
            }
        };
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextSize(8f);

        xAxis.setSpaceMax(0.2f);
        xAxis.setSpaceMin(0.2f);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        MessageUtil.dismissProgressDialog();

    }

    /**
     * Plots "pulse" against a dark green band from its line at 100 down to 60. The ratio-style
     * handling is the same as in the other show methods: a zero value leaves a gap, and every
     * parsed element adds its label and a band point.
     */
    public void showPulse(JSONArray blooArray) {

        ArrayList<Entry> pulse = new ArrayList<Entry>();

        ArrayList<Entry> normalPulse = new ArrayList<Entry>();
        for (int k = 0; k < blooArray.length(); k++) {
            try {
                JSONObject jsonObject = blooArray.getJSONObject(k);
                labels.add(jsonObject.getString("day").substring(0, 3) + " " + jsonObject.getString("date").substring(0, 5));
                JSONObject pulseobject = blooArray.getJSONObject(k);
                float value = (float) pulseobject.getDouble("pulse");
                if (value != 0) {
                    pulse.add(new Entry(k, value));

                }

                // The band value is the same for every x, so the band is a flat strip across the
                // window.
                normalPulse.add(new Entry(k, 100f));
            } catch (JSONException e) {

            }
        }
        LineDataSet lineDataSet1 = new LineDataSet(normalPulse, "Normal Range");
        lineDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet1.setColor(context.getResources().getColor(R.color.darkgreen));
        lineDataSet1.setCircleColor(context.getResources().getColor(R.color.darkgreen));
        lineDataSet1.setFillAlpha(100);
        lineDataSet1.setDrawCircleHole(false);
        lineDataSet1.setDrawCircles(false);
        lineDataSet1.setValueTextSize(0f);
        lineDataSet1.setDrawFilled(true);
        lineDataSet1.setFillColor(context.getResources().getColor(R.color.darkgreen));
        lineDataSet1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                // The fill stops at 60, so the shaded area spans 60 to 100.
                return 60f;
            }
        });

        dataSets.add(lineDataSet1);

        if (pulse.size() > 0) {
            LineDataSet lineDataSet = new LineDataSet(pulse, "Pulse");
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineDataSet.setColor(context.getResources().getColor(R.color.blue));
            lineDataSet.setCircleColor(context.getResources().getColor(R.color.blue));
            lineDataSet.setLineWidth(3f);
            dataSets.add(lineDataSet);

        }

        lineData = new LineData(dataSets);
        lineChart.setData(lineData);
        lineChart.getAxisRight().setEnabled(false);

        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setText("");
        lineChart.invalidate();

        legendLayout.removeAllViews();
        // Two legend rows: the pulse in blue, and the band with its unit in dark green.
        for (int i = 0; i < 2; i++) {
            View line = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
            TextView view = (TextView) line.findViewById(R.id.view);
            TextView text = (TextView) line.findViewById(R.id.text);
            if (i == 0) {
                view.setBackgroundColor(context.getResources().getColor(R.color.blue));
                text.setText("Pulse");
            }
            if (i == 1) {
                view.setBackgroundColor(context.getResources().getColor(R.color.darkgreen));
                text.setText("Normal Range (bpm)");
            }
            legendLayout.addView(line);

        }

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int pos = (int) value;
                String positionValue;
                if (pos >= labels.size()) {
                    positionValue = labels.get(labels.size() - 1);


                } else {
                    positionValue = labels.get(pos);
                }

                return positionValue;
            }
        };
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextSize(8f);

        xAxis.setSpaceMax(0.2f);
        xAxis.setSpaceMin(0.2f);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        MessageUtil.dismissProgressDialog();

    }


    /**
     * Adds nothing beyond the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Replaces the context used for color lookups. onCreateView assigns the root view's context,
     * so a value set before the view is created is overwritten.
     */
    public void setContext(Context mContext) {
        this.context = mContext;
    }

    /**
     * Moves the window by one 90-day step and reloads. The left arrow always moves back, while the
     * right arrow moves forward only after the check below passes. Each accepted press updates the
     * caption before the new request is sent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // The old start becomes the new end, so consecutive windows meet with no gap or
                // overlap. For example, a window [S, E] becomes [S - 7776000000, S].
                endTime = startTime;
                startTime = startTime - 7776000000L;
                String date = dateFormat.format(new Date(startTime)) + " To " + dateFormat.format(new Date(endTime));
                dateText.setText(date);
                loadGraph(attribute);
                break;
            case R.id.right_btn:
                // Refuses to move forward when startTime is later than one step before the value
                // AppUtils.getTodayAtTime(0) returns, and shows a toast instead of loading.
                if (startTime > (AppUtils.getTodayAtTime(0) - 7776000000L)) {
                    MessageUtil.showToast(getActivity(), "next quarter graph not available");
                } else {
                    // Both bounds move forward by the same step, which exactly undoes one left
                    // press.
                    endTime = endTime + 7776000000L;
                    startTime = startTime + 7776000000L;
                    String str = dateFormat.format(new Date(startTime)) + " To " + dateFormat.format(new Date(endTime));
                    dateText.setText(str);
                    loadGraph(attribute);
                }
                break;
        }
    }
}
