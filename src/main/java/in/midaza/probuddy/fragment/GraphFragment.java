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
import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.c.i;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.d.p;
import com.github.mikephil.charting.d.q;
import com.github.mikephil.charting.e.d;
import com.github.mikephil.charting.e.e;
import com.github.mikephil.charting.g.a.g;
import com.github.mikephil.charting.g.b.f;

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
    p lineData;
    private Context context;
    private View rootView;
    private FlowLayout legendLayout;
    ArrayList<String> labels = new ArrayList<>();
    List<f> dataSets = new ArrayList<>();
    long weekEnd = 0, weekStart = 0;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    String graphType;

    private void showWeightGraph(JSONArray jsonArray) {
        ArrayList<o> values = new ArrayList<>();
        MessageUtil.logError(TAG, "weight response: " + jsonArray.toString());
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject graphJson = jsonArray.getJSONObject(i);
                float weight = (float) jsonArray.getJSONObject(i).getDouble("weight");
                if (weight != 0) {
                    values.add(new o(i, weight));
                }
                String day = graphJson.getString("day");
                String dateLabel = graphJson.getString("date");
                labels.add(day.substring(0, 3) + " " + dateLabel.substring(0, 5));
            } catch (JSONException e) {
            }
        }

        if (values.size() > 0) {
            q dataSet = new q(values, "Weight");
            dataSet.a(i.a_2.LEFT);
            dataSet.b(context.getResources().getColor(R.color.colorPrimary));
            dataSet.g(context.getResources().getColor(R.color.colorPrimary));
            dataSet.d(3.0f);
            dataSets.add(dataSet);
        }
        lineData = new p(dataSets);
        chart.setData(lineData);

        chart.getLegend().d(false);
        chart.getAxisRight().d(false);
        chart.getDescription().a("");
        chart.getAxisLeft().c(20f);
        chart.invalidate();

        legendLayout.removeAllViews();
        if (legendLayout != null) {
            for (int i = 0; i < 1; i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
                TextView view1 = (TextView) view.findViewById(R.id.view);
                TextView text = (TextView) view.findViewById(R.id.text);
                if (i == 0) {
                    view1.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                    text.setText("Weight (Kg)");
                }
                legendLayout.addView(view);
            }
        }
        d formatter = new d() {
            @Override
            public String a(float v, com.github.mikephil.charting.c.a_2 axis) {
                int val = (int) v;
                if (val >= labels.size()) {
                    return labels.get(labels.size() - 1);
                } else {
                    return labels.get(val);
                }
            }
        };
        h xAxis = chart.getXAxis();
        xAxis.g(8f);
        xAxis.f(0.2f);
        xAxis.e(0.2f);
        xAxis.b(1f);
        xAxis.a(formatter);
        MessageUtil.dismissProgressDialog();
    }


    public void setContext(Context context) {
        this.context = context;
    }

    public void fetchGraph(String ident) {
        MessageUtil.showProgressDialog(getActivity(),"Loading...");
        String url;
        try {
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
                            labels.clear();
                            dataSets.clear();
                            lineData = new p();
                            MessageUtil.logError("WeeklyFragment", "get graph response: " + response);
                            JSONArray jsonArray = new JSONArray(response);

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
                                chart.u();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MessageUtil.dismissProgressDialog();
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MessageUtil.dismissProgressDialog();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
                1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    public void showBmiGraph(JSONArray jsonArray) {
        ArrayList<o> values = new ArrayList<>();
        ArrayList<o> healthyValues = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject graphJson = jsonArray.getJSONObject(i);
                float bmi = (float) jsonArray.getJSONObject(i).getDouble("bmi_index");
                if (bmi != 0) {
                    values.add(new o(i, bmi));
                }
                healthyValues.add(new o(i, (float) 24.9));
                String day = graphJson.getString("day");
                String dateLabel = graphJson.getString("date");
                labels.add(day.substring(0, 3) + " " + dateLabel.substring(0, 5));
            } catch (JSONException e) {
            }
        }
        // band filled down to the lower healthy limit
        q normalSet = new q(healthyValues, "healthy");
        normalSet.a(i.a_2.LEFT);
        normalSet.i(100);
        normalSet.d(true);
        normalSet.c(false);
        normalSet.b(false);
        normalSet.a(0f);
        normalSet.h(context.getResources().getColor(R.color.green));
        normalSet.b(context.getResources().getColor(R.color.green));
        normalSet.a(new e() {
            @Override
            public float a(f dataSet, g dataProvider) {
                return (float) 18.5;
            }
        });
        normalSet.g(context.getResources().getColor(R.color.green));
        dataSets.add(normalSet);

        if (values.size() > 0) {
            q dataSet = new q(values, "Bmi");
            dataSet.a(i.a_2.LEFT);
            dataSet.b(context.getResources().getColor(R.color.blue));
            dataSet.g(context.getResources().getColor(R.color.blue));
            dataSet.d(3.0f);
            dataSets.add(dataSet);
        }
        lineData = new p(dataSets);
        chart.setData(lineData);
        chart.getLegend().d(false);
        chart.getAxisRight().d(false);
        chart.getDescription().a("");
        chart.invalidate();
        legendLayout.removeAllViews();
        if (legendLayout != null) {
            for (int i = 0; i < 2; i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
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
                    text.setText(string, TextView.BufferType.SPANNABLE);
                    Spannable s = (Spannable) text.getText();
                    int start = string.length();
                    // raise and shrink the "2" of "m2"
                    SuperscriptSpan su = new SuperscriptSpan();
                    s.setSpan(su, start - 2, start - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new RelativeSizeSpan(0.50f), start - 2, start - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                legendLayout.addView(view);
            }
        }
        d formatter = new d() {
            @Override
            public String a(float v, com.github.mikephil.charting.c.a_2 axis) {
                int val = (int) v;
                if (val >= labels.size()) {
                    return labels.get(labels.size() - 1);
                } else {
                    return labels.get(val);
                }
            }
        };
        h xAxis = chart.getXAxis();
        xAxis.g(8f);
        xAxis.f(0.2f);
        xAxis.e(0.2f);
        xAxis.b(1f);
        xAxis.a(formatter);
        MessageUtil.dismissProgressDialog();
    }

    public void showBloodPressureGraph(JSONArray jsonArray) {
        ArrayList<o> values = new ArrayList<>();
        ArrayList<o> values2 = new ArrayList<>();
        ArrayList<o> normalValues = new ArrayList<>();
        ArrayList<o> normalValues2 = new ArrayList<>();


        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject graphJson = jsonArray.getJSONObject(i);
                JSONObject bloodPressureJson = new JSONObject(graphJson.getString("blood_pressure"));
                float bPsys = (float) bloodPressureJson.getDouble("Systolic");
                float bPdias = (float) bloodPressureJson.getDouble("Diastolic");
                if (bPsys != 0) {
                    values.add(new o(i, bPsys));
                }
                if (bPdias != 0) {
                    values2.add(new o(i, bPdias));
                }
                normalValues.add(new o(i, (float) 120));
                normalValues2.add(new o(i, (float) 80));
                String day = graphJson.getString("day");
                String dateLable = graphJson.getString("date");
                labels.add(day.substring(0, 3) + " " + dateLable.substring(0, 5));
            } catch (JSONException e) {
            }
        }

        q normalSet = new q(normalValues, "Normal Sys");
        normalSet.a(i.a_2.LEFT);
        normalSet.b(context.getResources().getColor(R.color.blue));
        normalSet.g(context.getResources().getColor(R.color.blue));
        normalSet.i(100);
        normalSet.b(false);
        normalSet.c(false);
        normalSet.a(0f);
        normalSet.d(true);
        normalSet.h(context.getResources().getColor(R.color.blue));
        normalSet.a(new e() {
            @Override
            public float a(f dataSet, g dataProvider) {
                return (float) 90;
            }
        });
        dataSets.add(normalSet);

        q normalSet2 = new q(normalValues2, "Normal Dias");
        normalSet2.a(i.a_2.LEFT);
        normalSet2.b(context.getResources().getColor(R.color.colorPrimary));
        normalSet2.g(context.getResources().getColor(R.color.colorPrimary));
        normalSet2.i(100);
        normalSet2.b(false);
        normalSet2.c(false);
        normalSet2.a(0f);
        normalSet2.d(true);
        normalSet2.h(context.getResources().getColor(R.color.colorPrimary));
        normalSet2.a(new e() {
            @Override
            public float a(f dataSet, g dataProvider) {
                return (float) 60;
            }
        });
        dataSets.add(normalSet2);


        if (values.size() > 0) {
            q dataSet = new q(values, "Top No.");
            dataSet.a(i.a_2.LEFT);
            dataSet.b(context.getResources().getColor(R.color.blue));
            dataSet.g(context.getResources().getColor(R.color.blue));
            dataSet.d(3.0f);
            dataSets.add(dataSet);
        }
        if (values2.size() > 0) {
            q dataSet2 = new q(values2, "Bottom No.");
            dataSet2.a(i.a_2.LEFT);
            dataSet2.b(context.getResources().getColor(R.color.colorPrimary));
            dataSet2.g(context.getResources().getColor(R.color.colorPrimary));
            dataSet2.d(3.0f);
            dataSets.add(dataSet2);
        }
        lineData = new p(dataSets);
        chart.setData(lineData);
        chart.getAxisRight().d(false);
        chart.getLegend().d(false);
        chart.getDescription().a("");
        chart.invalidate();
        legendLayout.removeAllViews();
        for (int i = 0; i < 4; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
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
                view1.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                text.setText("Normal Sys");
            }
            if (i == 3) {
                view1.setBackgroundColor(context.getResources().getColor(R.color.blue));
                text.setText("Normal Dias (mm Hg)");
            }
            legendLayout.addView(view);
        }
        d formatter = new d() {
            @Override
            public String a(float v, com.github.mikephil.charting.c.a_2 axis) {
                int val = (int) v;
                if (val >= labels.size()) {
                    return labels.get(labels.size() - 1);
                } else {
                    return labels.get(val);
                }
            }
        };
        h xAxis = chart.getXAxis();
        xAxis.g(8f);
        xAxis.f(0.2f);
        xAxis.e(0.2f);
        xAxis.b(1f);
        xAxis.a(formatter);
        MessageUtil.dismissProgressDialog();
    }

    public void showSugarGraph(JSONArray jsonArray) {
        ArrayList<o> values = new ArrayList<>();
        ArrayList<o> normalValues = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject graphJson = jsonArray.getJSONObject(i);
                float sugarLevel = (float) jsonArray.getJSONObject(i).getDouble("random_sugar_level");
                if (sugarLevel != 0) {
                    values.add(new o(i, sugarLevel));
                }
                normalValues.add(new o(i, (float) 100));
                String day = graphJson.getString("day");
                String dateLable = graphJson.getString("date");
                labels.add(day.substring(0, 3) + " " + dateLable.substring(0, 5));
            } catch (JSONException e) {
            }
        }


        q normalSet = new q(normalValues, "Normal Range");
        normalSet.a(i.a_2.LEFT);
        normalSet.b(context.getResources().getColor(R.color.darkgreen));
        normalSet.c(false);
        normalSet.b(false);
        normalSet.g(context.getResources().getColor(R.color.darkgreen));
        normalSet.i(100);
        normalSet.a(0f);
        normalSet.d(true);
        normalSet.h(context.getResources().getColor(R.color.darkgreen));
        normalSet.a(new e() {
            @Override
            public float a(f dataSet, g dataProvider) {
                return (float) 70;
            }
        });
        dataSets.add(normalSet);

        if (values.size() > 0) {
            q dataSet = new q(values, "Sugar Level");
            dataSet.a(i.a_2.LEFT);
            dataSet.b(context.getResources().getColor(R.color.blue));
            dataSet.g(context.getResources().getColor(R.color.blue));
            dataSet.d(3.0f);
            dataSets.add(dataSet);
        }
        lineData = new p(dataSets);
        chart.setData(lineData);

        chart.getLegend().d(false);
        chart.getAxisRight().d(false);
        h topAxis = chart.getXAxis();
        topAxis.d(topAxis.s()+0.05f);
        chart.getDescription().a("");
        chart.invalidate();
        legendLayout.removeAllViews();
        for (int i = 0; i < 2; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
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
        d formatter = new d() {
            @Override
            public String a(float v, com.github.mikephil.charting.c.a_2 axis) {
                int val = (int) v;
                if (val >= labels.size()) {
                    return labels.get(labels.size() - 1);
                } else {
                    return labels.get(val);
                }
            }
        };
        h xAxis = chart.getXAxis();
        xAxis.g(8f);
        xAxis.f(0.2f);
        xAxis.e(0.2f);
        xAxis.b(1f);
        xAxis.a(formatter);
        MessageUtil.dismissProgressDialog();
    }

    public void showWaistHipGraph(JSONArray jsonArray) {
        ArrayList<o> values = new ArrayList<>();
        ArrayList<o> normalValues = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject graphJson = jsonArray.getJSONObject(i);
                float waistHipRatio = (float) jsonArray.getJSONObject(i).getDouble("waist_hip_ratio");
                if (waistHipRatio != 0) {
                    values.add(new o(i, waistHipRatio));
                }

                // the limit depends on the gender of the entry
                if(jsonArray.getJSONObject(i).getString("gender").equalsIgnoreCase("male")){
                    o normalEntryValue = new o(i, (float) 0.9);
                    normalValues.add(normalEntryValue);
                }else if(jsonArray.getJSONObject(i).getString("gender").equalsIgnoreCase("female")){
                    o normalEntryValue = new o(i, (float) 0.8);
                    normalValues.add(normalEntryValue);
                }
                String day = graphJson.getString("day");
                String dateLable = graphJson.getString("date");
                labels.add(day.substring(0, 3) + " " + dateLable.substring(0, 5));
            } catch (JSONException e) {
            }
        }

        q normalSet = new q(normalValues, "Limit");
        normalSet.a(i.a_2.LEFT);
        normalSet.c(false);
        normalSet.b(false);
        normalSet.i(100);
        normalSet.a(0f);
        normalSet.d(true);
        normalSet.h(context.getResources().getColor(R.color.green));
        normalSet.a(new e() {
            @Override
            public float a(f dataSet, g dataProvider) {
                return (float) 0.5;
            }
        });
        dataSets.add(normalSet);


        if (values.size() > 0) {
            q dataSet = new q(values, "Waist-Hip Ratio");
            dataSet.a(i.a_2.LEFT);
            dataSet.b(context.getResources().getColor(R.color.blue));
            dataSet.g(context.getResources().getColor(R.color.blue));
            dataSet.d(3.0f);
            dataSets.add(dataSet);
        }
        lineData = new p(dataSets);
        chart.setData(lineData);
        chart.getAxisRight().d(false);
        chart.getLegend().d(false);
        chart.getDescription().a("");
        chart.invalidate();
        legendLayout.removeAllViews();
        for (int i = 0; i < 2; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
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
        d formatter = new d() {
            @Override
            public String a(float v, com.github.mikephil.charting.c.a_2 axis) {
                int val = (int) v;
                if (val >= labels.size()) {
                    return labels.get(labels.size() - 1);
                } else {
                    return labels.get(val);
                }
            }
        };
        h xAxis = chart.getXAxis();
        xAxis.g(8f);
        xAxis.f(0.2f);
        xAxis.e(0.2f);
        xAxis.b(1f);
        xAxis.a(formatter);
        MessageUtil.dismissProgressDialog();
    }

    public void showPulseGraph(JSONArray jsonArray) {
        ArrayList<o> values = new ArrayList<>();
        ArrayList<o> normalValues = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject graphJson = jsonArray.getJSONObject(i);
                float pulse = (float) jsonArray.getJSONObject(i).getDouble("pulse");
                if (pulse != 0) {
                    values.add(new o(i, pulse));
                }

                normalValues.add(new o(i, (float) 100));

                String day = graphJson.getString("day");
                String dateLable = graphJson.getString("date");
                labels.add(day.substring(0, 3) + " " + dateLable.substring(0, 5));

            } catch (JSONException e) {
            }
        }

        q normalSet = new q(normalValues, "Normal Range");
        normalSet.a(i.a_2.LEFT);
        normalSet.b(context.getResources().getColor(R.color.darkgreen));
        normalSet.g(context.getResources().getColor(R.color.darkgreen));
        normalSet.i(100);
        normalSet.c(false);
        normalSet.b(false);
        normalSet.a(0f);
        normalSet.d(true);
        normalSet.h(context.getResources().getColor(R.color.darkgreen));
        normalSet.a(new e() {
            @Override
            public float a(f dataSet, g dataProvider) {
                return (float) 60;
            }
        });
        dataSets.add(normalSet);

        if (values.size() > 0) {
            q dataSet = new q(values, "Pulse");
            dataSet.a(i.a_2.LEFT);
            dataSet.b(context.getResources().getColor(R.color.blue));
            dataSet.g(context.getResources().getColor(R.color.blue));
            dataSet.d(3.0f);
            dataSets.add(dataSet);
        }
        lineData = new p(dataSets);
        chart.setData(lineData);
        chart.getAxisRight().d(false);
        chart.getLegend().d(false);
        chart.getDescription().a("");
        chart.invalidate();
        legendLayout.removeAllViews();
        for (int i = 0; i < 2; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.floalayout_item, legendLayout, false);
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
        d formatter = new d() {
            @Override
            public String a(float v, com.github.mikephil.charting.c.a_2 axis) {
                int val = (int) v;
                if (val >= labels.size()) {
                    return labels.get(labels.size() - 1);
                } else {
                    return labels.get(val);
                }
            }
        };
        h xAxis = chart.getXAxis();
        xAxis.g(8f);
        xAxis.f(0.2f);
        xAxis.e(0.2f);
        xAxis.b(1f);
        xAxis.a(formatter);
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        userId = prefs.getLong("userId", -1);
        context = rootView.getContext();
        graphType = getArguments().getString("iden");
        // the shown range spans six days back from now
        weekEnd = AppUtils.getCurrentTimeMillis();
        weekStart = weekEnd - (6 * 24 * 60 * 60 * 1000);
        String dateString = dateFormat.format(new Date(weekStart)) + " To " + dateFormat.format(new Date(weekEnd));
        dateView.setText(dateString);
        fetchGraph(graphType);
        return rootView;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.left_btn:
                weekEnd = weekStart;
                weekStart = weekStart - (6 * 24 * 60 * 60 * 1000);
                dateView.setText(dateFormat.format(new Date(weekStart)) + " To " + dateFormat.format(new Date(weekEnd)));
                fetchGraph(graphType);
                break;
            case R.id.right_btn:
                if (weekStart > AppUtils.getTodayAtTime(0) - (6 * 24 * 60 * 60 * 1000)) {
                    MessageUtil.showToast(getActivity(), "next week graph not available");
                    break;
                } else {
                    weekEnd = weekEnd + (6 * 24 * 60 * 60 * 1000);
                    weekStart = weekStart + (6 * 24 * 60 * 60 * 1000);
                    dateView.setText(dateFormat.format(new Date(weekStart)) + " To " + dateFormat.format(new Date(weekEnd)));
                    fetchGraph(graphType);
                }
                break;
        }
    }
}
