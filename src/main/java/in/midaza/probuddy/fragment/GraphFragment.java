/*
 * Shows one health measurement (weight, BMI, blood pressure, sugar level, waist-hip ratio or
 * pulse) as a line chart over a six-day window. It also builds a colour legend in a flow layout
 * and offers two arrow buttons that move the window. onCreateView reads the measurement name from
 * the "iden" argument and the user id from preferences, sets the window to end at the current
 * time, and calls fetchGraph. fetchGraph sends a Volley GET for that window and hands the parsed
 * JSON array to the matching show method. Each show method fills the shared labels and dataSets
 * lists, which the response handler clears first, then sets the chart data, rebuilds the legend
 * and installs an x-axis formatter that reads labels. onClick shifts weekStart and weekEnd and
 * fetches again, so both bounds and graphType must be set before any fetch.
 */
package in.midaza.probuddy.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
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
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.LineChart;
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

public class GraphFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "di";
    LineChart chart;
    ImageView leftButton, rightButton;
    TextView dateView;
    SharedPreferences prefs;
    private long userId;
    /**
     * Rebuilt on every render from dataSets and handed to the chart; the sugar graph also reads
     * its largest x value to fix the axis end.
     */
    LineData lineData;
    private Context context;
    private View rootView;
    private FlowLayout legendLayout;
    /**
     * Per-index x-axis labels. Each show method appends exactly one label per JSON element, so
     * labels.get(i) names the point at x = i. The axis formatters read this list when the chart
     * draws, not when they are created.
     */
    ArrayList<String> labels = new ArrayList<>();
    /**
     * Data sets for the current render. onResponse clears the list, then a show method appends any
     * reference band first and the measured lines after it, so the measured lines are drawn over
     * the band.
     */
    List<ILineDataSet> dataSets = new ArrayList<>();
    /**
     * Window bounds in milliseconds, as passed to Date. onCreateView and onClick always keep
     * weekEnd - weekStart at six days, 518400000 ms, and weekEnd is the value sent as unixTime.
     */
    long weekEnd = 0, weekStart = 0;
    /**
     * Turns each bound into a two-digit day, short month name and four-digit year for the range
     * text in dateView. No locale is passed, so month names follow the default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Measurement name from the "iden" argument. fetchGraph sends it as the attribute, and the
     * response handler compares it case-insensitively against six names to pick the show method.
     */
    String graphType;

    /**
     * Plots one weight point per array element at x = element index, with no reference band and a
     * single legend item. Must run after the response handler has cleared labels and dataSets,
     * because it only appends to them.
     */
    private void showWeightGraph(JSONArray jsonArray) {
        ArrayList<Entry> values = new ArrayList<>();
        MessageUtil.logError(TAG, "weight response: " + jsonArray.toString());
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject graphJson = jsonArray.getJSONObject(i);
                // The weight is read before anything is stored, so a missing or non-numeric weight
                // throws at once. That element then gets an empty label and no point.
                float weight = (float) jsonArray.getJSONObject(i).getDouble("weight");
                // A zero weight is left out rather than plotted, which leaves a gap. x stays i
                // instead of the count of kept points, so weights 70, 0, 71 give points at x 0 and
                // 2, still under their own labels.
                if (weight != 0) {
                    values.add(new Entry(i, weight));
                }
                String day = graphJson.getString("day");
                String dateLabel = graphJson.getString("date");
                // The label is the first three characters of day, a space, and the first five of
                // date; for example, day "Monday" contributes "Mon". This is the last step of the
                // try, so each element adds exactly one label here or in the catch, and
                // labels.size() equals the array length.
                labels.add(day.substring(0, 3) + " " + dateLabel.substring(0, 5));
            } catch (JSONException e) {
                // The empty placeholder keeps every later label at the index of its element.
                labels.add("");
            }
        }

        // If every weight was zero or unreadable, no set is added and the chart gets a LineData
        // with no sets, while the labels are still installed.
        if (values.size() > 0) {
            LineDataSet dataSet = new LineDataSet(values, "Weight");
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSet.setColor(context.getResources().getColor(R.color.colorPrimary));
            dataSet.setCircleColor(context.getResources().getColor(R.color.colorPrimary));
            dataSet.setLineWidth(3.0f);
            dataSets.add(dataSet);
        }
        lineData = new LineData(dataSets);
        chart.setData(lineData);

        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getDescription().setText("");
        // Pins the bottom of the left axis at 20 instead of letting the library derive it from the
        // data.
        chart.getAxisLeft().setAxisMinimum(20f);
        chart.invalidate();

        // Old legend items are removed first so that repeated fetches do not stack copies of the
        // legend.
        legendLayout.removeAllViews();
        if (legendLayout != null) {
            // Single-pass loop with the same shape as the other show methods, producing the one
            // weight legend item.
            for (int i = 0; i < 1; i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.floalayout_item, legendLayout, false);
                TextView view1 = (TextView) view.findViewById(R.id.view);
                TextView text = (TextView) view.findViewById(R.id.text);
                if (i == 0) {
                    view1.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                    text.setText("Weight (Kg)");
                }
                legendLayout.addView(view);
            }
        }
        // Maps an axis position to a label by truncating to int. With 0.2 padding at each end of
        // seven elements, -0.2 truncates to 0 and 6.2 to 6, and any index past the end falls back
        // to the last label. labels is non-empty here because a show method only runs for a
        // non-empty array.
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase axis) {
                int val = (int) v;
                if (val >= labels.size()) {
                    return labels.get(labels.size() - 1);
                } else {
                    return labels.get(val);
                }
            }
        };
        XAxis xAxis = chart.getXAxis();
        xAxis.setTextSize(8f);
        // Pads the x axis 0.2 units before the first index and after the last, so the end points
        // are not drawn on the chart border.
        xAxis.setSpaceMax(0.2f);
        xAxis.setSpaceMin(0.2f);
        // A granularity of 1 keeps axis labels on whole indices, one per element, so the formatter
        // is not asked for positions between elements.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        // The response handler dismisses the dialog again after this returns; the show method can
        // also close it on its own.
        MessageUtil.dismissProgressDialog();
    }


    /**
     * Replaces the context used for colours and layout inflation. onCreateView overwrites it with
     * the root view's context, so a value set before then does not last.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Requests the six-day window ending at weekEnd and renders the reply. ident only goes into
     * the URL, while the handler dispatches on the graphType field, so callers pass graphType to
     * keep the two in step. Volley delivers both listeners on the main thread by default, which
     * lets them touch the chart and legend views directly.
     */
    public void fetchGraph(String ident) {
        // The progress dialog opens before the request is queued. The success path, the error path
        // and each show method dismiss it.
        MessageUtil.showProgressDialog(getActivity(),"Loading...");
        String url;
        try {
            // Each parameter is URL-encoded. user_id is the stored id (-1 when none was saved),
            // unixTime is weekEnd, plan_type is always WEEKLY, and attribute is ident.
            url = "http://api.server.example:8080/myprobuddy/get/weekly/monthly/quarterly/personalInfo/graph?user_id=" + URLEncoder.encode(String.valueOf(userId), "UTF-8")
                    + "&unixTime=" + URLEncoder.encode(String.valueOf(weekEnd), "UTF-8")
                    + "&plan_type=" + URLEncoder.encode("WEEKLY", "UTF-8")
                    + "&attribute=" + URLEncoder.encode(String.valueOf(ident), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = "";
        }
        MessageUtil.logError("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Clearing the shared lists before parsing stops a new render from
                            // appending to the previous window's labels and sets. This matters
                            // because every show method only appends.
                            labels.clear();
                            dataSets.clear();
                            lineData = new LineData();
                            MessageUtil.logError("WeeklyFragment", "get graph response: " + response);
                            JSONArray jsonArray = new JSONArray(response);

                            // An empty array clears the chart. A graphType that matches none of
                            // the six names leaves the chart and legend as they were, while labels
                            // and dataSets are already emptied.
                            if (jsonArray.length() > 0) {
                                if(graphType.equalsIgnoreCase("BMI")){
                                    showBmiGraph(jsonArray);
                                }else if(graphType.equalsIgnoreCase("weight")){
                                    showWeightGraph(jsonArray);
                                }else if(graphType.equalsIgnoreCase("BP")){
                                    showBloodPressureGraph(jsonArray);
                                }else if(graphType.equalsIgnoreCase("SUGAR_LEVEL")){
                                    showSugarGraph(jsonArray);
                                }else if(graphType.equalsIgnoreCase("WAIST_HIP")){
                                    showWaistHipGraph(jsonArray);
                                }else if(graphType.equalsIgnoreCase("PULSE")){
                                    showPulseGraph(jsonArray);
                                }

                            } else {
                                chart.clear();
                            }
                        } catch (JSONException e) {
                            // A body that is not a JSON array, or a parse error that escapes a
                            // show method, clears the chart instead of leaving stale data.
                            e.printStackTrace();
                            chart.clear();
                        }
                        MessageUtil.dismissProgressDialog();
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error or timeout clears the chart. The toast needs an activity, and
                // getActivity() returns null once the fragment is detached, hence the check.
                chart.clear();
                MessageUtil.dismissProgressDialog();
                if (getActivity() != null)
                    MessageUtil.showToast(getActivity(), "Unable to load graph");
            }
        });
        // Volley waits 10000 ms for the first attempt and retries once. The backoff multiplier of
        // 1.0 adds the current timeout to itself, so the retry gets 20000 ms before the error
        // listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
                1.0f));
        // Requests go through the app-wide queue held by AppController, not a queue owned by this
        // fragment.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Plots BMI values against a green band between 18.5 and 24.9. Band points exist only for
     * elements whose bmi_index parsed, because a failed read skips the band point of that element
     * too.
     */
    public void showBmiGraph(JSONArray jsonArray) {
        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<Entry> healthyValues = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject graphJson = jsonArray.getJSONObject(i);
                float bmi = (float) jsonArray.getJSONObject(i).getDouble("bmi_index");
                // Zero BMI values are skipped the same way as zero weights, keeping x equal to the
                // element index.
                if (bmi != 0) {
                    values.add(new Entry(i, bmi));
                }
                // Adds a band top of 24.9 at this index, so the band's length follows the number
                // of readable elements.
                healthyValues.add(new Entry(i, (float) 24.9));
                String day = graphJson.getString("day");
                String dateLabel = graphJson.getString("date");
                labels.add(day.substring(0, 3) + " " + dateLabel.substring(0, 5));
            } catch (JSONException e) {
                labels.add("");
            }
        }
        // band filled down to the lower healthy limit
        LineDataSet normalSet = new LineDataSet(healthyValues, "healthy");
        normalSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Fill alpha 100 out of 255 makes the band translucent.
        normalSet.setFillAlpha(100);
        normalSet.setDrawFilled(true);
        normalSet.setDrawCircleHole(false);
        normalSet.setDrawCircles(false);
        // Zero-size value text keeps the band from printing 24.9 above each of its points.
        normalSet.setValueTextSize(0f);
        normalSet.setFillColor(context.getResources().getColor(R.color.green));
        normalSet.setColor(context.getResources().getColor(R.color.green));
        // A constant fill position makes the fill stop at 18.5 instead of the axis bottom, so the
        // filled area is the band from 18.5 up to the 24.9 line.
        normalSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return (float) 18.5;
            }
        });
        normalSet.setCircleColor(context.getResources().getColor(R.color.green));
        // The band is added before the BMI line, so the line is drawn on top of it.
        dataSets.add(normalSet);

        if (values.size() > 0) {
            LineDataSet dataSet = new LineDataSet(values, "Bmi");
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSet.setColor(context.getResources().getColor(R.color.blue));
            dataSet.setCircleColor(context.getResources().getColor(R.color.blue));
            dataSet.setLineWidth(3.0f);
            dataSets.add(dataSet);
        }
        lineData = new LineData(dataSets);
        chart.setData(lineData);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getDescription().setText("");
        chart.invalidate();
        legendLayout.removeAllViews();
        if (legendLayout != null) {
            for (int i = 0; i < 2; i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.floalayout_item, legendLayout, false);
                TextView view1 = (TextView) view.findViewById(R.id.view);
                TextView text = (TextView) view.findViewById(R.id.text);
                if (i == 0) {
                    view1.setBackgroundColor(context.getResources().getColor(R.color.blue));
                    text.setText("BMI");
                }
                if (i == 1) {
                    view1.setBackgroundColor(context.getResources().getColor(R.color.green));

                    String orignalString = "Normal BMI";
                    String string = orignalString + " (Kg/m2)";
                    // The SPANNABLE buffer type makes getText return a Spannable, which the cast
                    // on the next line needs.
                    text.setText(string, TextView.BufferType.SPANNABLE);
                    Spannable s = (Spannable) text.getText();
                    // The text "Normal BMI (Kg/m2)" is 18 characters ("Normal BMI" is 10, "
                    // (Kg/m2)" is 8). The spans therefore cover index 16 up to 17, the single
                    // character just before the closing parenthesis.
                    int start = string.length();
                    // raise and shrink the "2" of "m2"
                    SuperscriptSpan su = new SuperscriptSpan();
                    s.setSpan(su, start - 2, start - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new RelativeSizeSpan(0.50f), start - 2, start - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                legendLayout.addView(view);
            }
        }
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase axis) {
                int val = (int) v;
                if (val >= labels.size()) {
                    return labels.get(labels.size() - 1);
                } else {
                    return labels.get(val);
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
     * Plots systolic and diastolic readings, each over its own band: 90 to 120 in blue for
     * systolic and 60 to 80 in colorPrimary for diastolic. Each band shares the colour of the
     * reading it pairs with.
     */
    public void showBloodPressureGraph(JSONArray jsonArray) {
        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<Entry> values2 = new ArrayList<>();
        ArrayList<Entry> normalValues = new ArrayList<>();
        ArrayList<Entry> normalValues2 = new ArrayList<>();


        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject graphJson = jsonArray.getJSONObject(i);
                // blood_pressure holds JSON as a string, so it is parsed again with new JSONObject
                // rather than read with getJSONObject. The keys inside are capitalised "Systolic"
                // and "Diastolic".
                JSONObject bloodPressureJson = new JSONObject(graphJson.getString("blood_pressure"));
                float bPsys = (float) bloodPressureJson.getDouble("Systolic");
                float bPdias = (float) bloodPressureJson.getDouble("Diastolic");
                // Each reading's zero check is independent, so the two lines can have gaps at
                // different indices while both keep x = element index.
                if (bPsys != 0) {
                    values.add(new Entry(i, bPsys));
                }
                if (bPdias != 0) {
                    values2.add(new Entry(i, bPdias));
                }
                // Both band tops are added only after both readings parsed, so an element missing
                // either reading has no band point.
                normalValues.add(new Entry(i, (float) 120));
                normalValues2.add(new Entry(i, (float) 80));
                String day = graphJson.getString("day");
                String dateLable = graphJson.getString("date");
                labels.add(day.substring(0, 3) + " " + dateLable.substring(0, 5));
            } catch (JSONException e) {
                labels.add("");
            }
        }

        LineDataSet normalSet = new LineDataSet(normalValues, "Normal Sys");
        normalSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        normalSet.setColor(context.getResources().getColor(R.color.blue));
        normalSet.setCircleColor(context.getResources().getColor(R.color.blue));
        normalSet.setFillAlpha(100);
        normalSet.setDrawCircles(false);
        normalSet.setDrawCircleHole(false);
        normalSet.setValueTextSize(0f);
        normalSet.setDrawFilled(true);
        normalSet.setFillColor(context.getResources().getColor(R.color.blue));
        normalSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                // The systolic fill stops at 90, forming the 90 to 120 band under the line at 120.
                return (float) 90;
            }
        });
        dataSets.add(normalSet);

        LineDataSet normalSet2 = new LineDataSet(normalValues2, "Normal Dias");
        normalSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
        normalSet2.setColor(context.getResources().getColor(R.color.colorPrimary));
        normalSet2.setCircleColor(context.getResources().getColor(R.color.colorPrimary));
        normalSet2.setFillAlpha(100);
        normalSet2.setDrawCircles(false);
        normalSet2.setDrawCircleHole(false);
        normalSet2.setValueTextSize(0f);
        normalSet2.setDrawFilled(true);
        normalSet2.setFillColor(context.getResources().getColor(R.color.colorPrimary));
        normalSet2.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                // The diastolic fill stops at 60, forming the 60 to 80 band under the line at 80.
                return (float) 60;
            }
        });
        dataSets.add(normalSet2);


        // The measured lines are added after both bands so that they draw over the fills.
        if (values.size() > 0) {
            LineDataSet dataSet = new LineDataSet(values, "Top No.");
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSet.setColor(context.getResources().getColor(R.color.blue));
            dataSet.setCircleColor(context.getResources().getColor(R.color.blue));
            dataSet.setLineWidth(3.0f);
            dataSets.add(dataSet);
        }
        if (values2.size() > 0) {
            LineDataSet dataSet2 = new LineDataSet(values2, "Bottom No.");
            dataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSet2.setColor(context.getResources().getColor(R.color.colorPrimary));
            dataSet2.setCircleColor(context.getResources().getColor(R.color.colorPrimary));
            dataSet2.setLineWidth(3.0f);
            dataSets.add(dataSet2);
        }
        lineData = new LineData(dataSets);
        chart.setData(lineData);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setText("");
        chart.invalidate();
        legendLayout.removeAllViews();
        // The legend lists the measured lines first and the bands after them, the reverse of the
        // dataSets order. The colours still pair each reading with its band.
        for (int i = 0; i < 4; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.floalayout_item, legendLayout, false);
            TextView view1 = (TextView) view.findViewById(R.id.view);
            TextView text = (TextView) view.findViewById(R.id.text);
            if (i == 0) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.blue));
                text.setText("Top No.");
            }
            if (i == 1) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                text.setText("Bottom No.");
            }
            if (i == 2) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.blue));
                text.setText("Normal Sys");
            }
            if (i == 3) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                text.setText("Normal Dias (mm Hg)");
            }
            legendLayout.addView(view);
        }
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase axis) {
                int val = (int) v;
                if (val >= labels.size()) {
                    return labels.get(labels.size() - 1);
                } else {
                    return labels.get(val);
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
     * Plots random sugar readings against a dark green band from 70 to 100. The band is built and
     * added the same way as the BMI band, before the measured line.
     */
    public void showSugarGraph(JSONArray jsonArray) {
        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<Entry> normalValues = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject graphJson = jsonArray.getJSONObject(i);
                // The value key is random_sugar_level; a missing key skips both the point and the
                // band point for that element.
                float sugarLevel = (float) jsonArray.getJSONObject(i).getDouble("random_sugar_level");
                if (sugarLevel != 0) {
                    values.add(new Entry(i, sugarLevel));
                }
                normalValues.add(new Entry(i, (float) 100));
                String day = graphJson.getString("day");
                String dateLable = graphJson.getString("date");
                labels.add(day.substring(0, 3) + " " + dateLable.substring(0, 5));
            } catch (JSONException e) {
                labels.add("");
            }
        }


        LineDataSet normalSet = new LineDataSet(normalValues, "Normal Range");
        normalSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        normalSet.setColor(context.getResources().getColor(R.color.darkgreen));
        normalSet.setDrawCircleHole(false);
        normalSet.setDrawCircles(false);
        normalSet.setCircleColor(context.getResources().getColor(R.color.darkgreen));
        normalSet.setFillAlpha(100);
        normalSet.setValueTextSize(0f);
        normalSet.setDrawFilled(true);
        normalSet.setFillColor(context.getResources().getColor(R.color.darkgreen));
        normalSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return (float) 70;
            }
        });
        dataSets.add(normalSet);

        if (values.size() > 0) {
            LineDataSet dataSet = new LineDataSet(values, "Sugar Level");
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSet.setColor(context.getResources().getColor(R.color.blue));
            dataSet.setCircleColor(context.getResources().getColor(R.color.blue));
            dataSet.setLineWidth(3.0f);
            dataSets.add(dataSet);
        }
        lineData = new LineData(dataSets);
        chart.setData(lineData);

        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        // topAxis is the same XAxis object that is fetched again below as xAxis. Its maximum is
        // set to the largest x value plus 0.05, so seven elements give an axis end of 6.05. The
        // value is recomputed from the new lineData on each sugar render.
        XAxis topAxis = chart.getXAxis();
        topAxis.setAxisMaximum(lineData.getXMax()+0.05f);
        chart.getDescription().setText("");
        chart.invalidate();
        legendLayout.removeAllViews();
        for (int i = 0; i < 2; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.floalayout_item, legendLayout, false);
            TextView view1 = (TextView) view.findViewById(R.id.view);
            TextView text = (TextView) view.findViewById(R.id.text);
            if (i == 0) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.blue));
                text.setText("Sugar Level");
            }
            if (i == 1) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.darkgreen));
                text.setText("Normal Range (mg/dL)");
            }
            legendLayout.addView(view);
        }
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase axis) {
                int val = (int) v;
                if (val >= labels.size()) {
                    return labels.get(labels.size() - 1);
                } else {
                    return labels.get(val);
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
     * Plots waist-hip ratio against a green limit band that reaches down to 0.5. Each point of the
     * band takes its height from the gender of that element.
     */
    public void showWaistHipGraph(JSONArray jsonArray) {
        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<Entry> normalValues = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject graphJson = jsonArray.getJSONObject(i);
                // The ratio is stored before gender is read, so a missing gender keeps the point
                // but skips the limit point, and the catch gives that element an empty label.
                float waistHipRatio = (float) jsonArray.getJSONObject(i).getDouble("waist_hip_ratio");
                if (waistHipRatio != 0) {
                    values.add(new Entry(i, waistHipRatio));
                }

                // the limit depends on the gender of the entry
                if(jsonArray.getJSONObject(i).getString("gender").equalsIgnoreCase("male")){
                    Entry normalEntryValue = new Entry(i, (float) 0.9);
                    normalValues.add(normalEntryValue);
                }else if(jsonArray.getJSONObject(i).getString("gender").equalsIgnoreCase("female")){
                    Entry normalEntryValue = new Entry(i, (float) 0.8);
                    normalValues.add(normalEntryValue);
                }
                String day = graphJson.getString("day");
                String dateLable = graphJson.getString("date");
                labels.add(day.substring(0, 3) + " " + dateLable.substring(0, 5));
            } catch (JSONException e) {
                labels.add("");
            }
        }

        LineDataSet normalSet = new LineDataSet(normalValues, "Limit");
        normalSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        normalSet.setDrawCircleHole(false);
        normalSet.setDrawCircles(false);
        normalSet.setFillAlpha(100);
        normalSet.setValueTextSize(0f);
        normalSet.setDrawFilled(true);
        normalSet.setFillColor(context.getResources().getColor(R.color.green));
        normalSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                // The fill stops at 0.5, so the band spans from 0.5 up to the 0.9 or 0.8 limit
                // line.
                return (float) 0.5;
            }
        });
        dataSets.add(normalSet);


        if (values.size() > 0) {
            LineDataSet dataSet = new LineDataSet(values, "Waist-Hip Ratio");
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSet.setColor(context.getResources().getColor(R.color.blue));
            dataSet.setCircleColor(context.getResources().getColor(R.color.blue));
            dataSet.setLineWidth(3.0f);
            dataSets.add(dataSet);
        }
        lineData = new LineData(dataSets);
        chart.setData(lineData);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setText("");
        chart.invalidate();
        legendLayout.removeAllViews();
        for (int i = 0; i < 2; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.floalayout_item, legendLayout, false);
            TextView view1 = (TextView) view.findViewById(R.id.view);
            TextView text = (TextView) view.findViewById(R.id.text);
            if (i == 0) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.blue));
                text.setText("Waist-Hip Ratio");
            }
            if (i == 1) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.green));
                text.setText("Normal Range");
            }
            legendLayout.addView(view);
        }
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase axis) {
                int val = (int) v;
                if (val >= labels.size()) {
                    return labels.get(labels.size() - 1);
                } else {
                    return labels.get(val);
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
     * Plots pulse readings against a dark green band from 60 to 100, read from the "pulse" key.
     * The band and measured line follow the same pattern as the sugar graph, without the axis
     * maximum override.
     */
    public void showPulseGraph(JSONArray jsonArray) {
        ArrayList<Entry> values = new ArrayList<>();
        ArrayList<Entry> normalValues = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject graphJson = jsonArray.getJSONObject(i);
                float pulse = (float) jsonArray.getJSONObject(i).getDouble("pulse");
                if (pulse != 0) {
                    values.add(new Entry(i, pulse));
                }

                // The band top of 100 is added after the pulse value is read, so an unreadable
                // pulse also leaves that index without a band point.
                normalValues.add(new Entry(i, (float) 100));

                String day = graphJson.getString("day");
                String dateLable = graphJson.getString("date");
                labels.add(day.substring(0, 3) + " " + dateLable.substring(0, 5));

            } catch (JSONException e) {
                labels.add("");
            }
        }

        LineDataSet normalSet = new LineDataSet(normalValues, "Normal Range");
        normalSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        normalSet.setColor(context.getResources().getColor(R.color.darkgreen));
        normalSet.setCircleColor(context.getResources().getColor(R.color.darkgreen));
        normalSet.setFillAlpha(100);
        normalSet.setDrawCircleHole(false);
        normalSet.setDrawCircles(false);
        normalSet.setValueTextSize(0f);
        normalSet.setDrawFilled(true);
        normalSet.setFillColor(context.getResources().getColor(R.color.darkgreen));
        normalSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return (float) 60;
            }
        });
        dataSets.add(normalSet);

        if (values.size() > 0) {
            LineDataSet dataSet = new LineDataSet(values, "Pulse");
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSet.setColor(context.getResources().getColor(R.color.blue));
            dataSet.setCircleColor(context.getResources().getColor(R.color.blue));
            dataSet.setLineWidth(3.0f);
            dataSets.add(dataSet);
        }
        lineData = new LineData(dataSets);
        chart.setData(lineData);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getDescription().setText("");
        chart.invalidate();
        legendLayout.removeAllViews();
        for (int i = 0; i < 2; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.floalayout_item, legendLayout, false);
            TextView view1 = (TextView) view.findViewById(R.id.view);
            TextView text = (TextView) view.findViewById(R.id.text);
            if (i == 0) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.blue));
                text.setText("Pulse");
            }
            if (i == 1) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.darkgreen));
                text.setText("Normal Range (bpm)");
            }
            legendLayout.addView(view);
        }
        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, com.github.mikephil.charting.components.AxisBase axis) {
                int val = (int) v;
                if (val >= labels.size()) {
                    return labels.get(labels.size() - 1);
                } else {
                    return labels.get(val);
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Binds the views, loads the user id, sets the first window and starts the first fetch. The
     * fetch comes last because its listeners and the show methods use chart, legendLayout and
     * context. Expects an arguments bundle; getArguments() returning null would throw here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.weekly_fragment, null);
        leftButton = (ImageView) rootView.findViewById(R.id.left_btn);
        rightButton = (ImageView) rootView.findViewById(R.id.right_btn);
        legendLayout = (FlowLayout) rootView.findViewById(R.id.flow_layout);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        dateView = (TextView) rootView.findViewById(R.id.date_tv);
        chart = (LineChart) rootView.findViewById(R.id.linechart);
        prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // Falls back to -1 when no id is stored, and that value is sent as user_id unchanged.
        userId = prefs.getLong("userId", -1);
        // Takes the context from the inflated view, which replaces anything passed earlier through
        // setContext.
        context = rootView.getContext();
        graphType = getArguments().getString("iden");
        // the shown range spans six days back from now
        weekEnd = AppUtils.getCurrentTimeMillis();
        // 6 * 24 * 60 * 60 * 1000 is 518400000, below the int limit of 2147483647, so the int
        // product does not overflow before it is widened to long.
        weekStart = weekEnd - (6 * 24 * 60 * 60 * 1000);
        String dateString = dateFormat.format(new Date(weekStart)) + " To " + dateFormat.format(new Date(weekEnd));
        dateView.setText(dateString);
        // graphType is passed as ident, so the attribute in the URL and the dispatch in onResponse
        // use the same name.
        fetchGraph(graphType);
        return rootView;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.left_btn:
                // The old start becomes the new end, so consecutive windows share one boundary
                // instant rather than leaving a gap.
                weekEnd = weekStart;
                weekStart = weekStart - (6 * 24 * 60 * 60 * 1000);
                dateView.setText(dateFormat.format(new Date(weekStart)) + " To " + dateFormat.format(new Date(weekEnd)));
                fetchGraph(graphType);
                break;
            case R.id.right_btn:
                // The forward move is refused while weekStart is later than
                // AppUtils.getTodayAtTime(0) minus six days. In that case only a toast appears,
                // and the window and chart stay as they are.
                if (weekStart > AppUtils.getTodayAtTime(0) - (6 * 24 * 60 * 60 * 1000)) {
                    MessageUtil.showToast(getActivity(), "next week graph not available");
                    break;
                } else {
                    // Both bounds move forward together, mirroring the left move, and the date
                    // text and chart are refreshed for the new window.
                    weekEnd = weekEnd + (6 * 24 * 60 * 60 * 1000);
                    weekStart = weekStart + (6 * 24 * 60 * 60 * 1000);
                    dateView.setText(dateFormat.format(new Date(weekStart)) + " To " + dateFormat.format(new Date(weekEnd)));
                    fetchGraph(graphType);
                }
                break;
        }
    }
}
