/*
 * Shows a user's latest health readings (weight, BMI, blood pressure, sugar level, waist-to-hip
 * ratio, pulse) as tiles and lets them enter new values. onCreate reads the user id, binds the
 * views, then calls fetchPersonalInfo, which fills both the tiles and a set of string fields. The
 * entry dialog opened from onClick prefills from those same fields, writes the typed values back
 * into them, and after confirmation updatePersonalInfo sends them to the server. A successful
 * update calls fetchPersonalInfo again, so the tiles show what the server stored.
 */
package in.midaza.probuddy.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllPersonalInfoGrid extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag passed to MessageUtil.logError in fetchPersonalInfo.
     */
    private static final String TAG = "AllPersonalInfoGrid";

    /**
     * Tiles and button that respond to taps through onClick; the six *ViewProgress views each open
     * the graph screen for one metric.
     */
    private Toolbar toolbar;
    private TextView weightViewProgress,bmiViewProgress,bloodViewProgress,sugarViewProgress,
            waistViewProgress,pulseViewProgress,enterValueButton;
    /**
     * Shared state between fetch, the entry dialog and update: an empty string means no value, and
     * updatePersonalInfo sends "0" in its place. fetchPersonalInfo fills them, the dialog's Save
     * overwrites them, and updatePersonalInfo reads them when the request is built.
     */
    String weight = "";
    String systolic = "";
    String diastolic = "";
    String sugarLevel = "";
    String waist = "";
    String hip = "";
    String pulse = "";
    String height = "";
    String gender = "";
    /**
     * Server-side creation time of the current record, read by fetchPersonalInfo; it stays 0 until
     * a fetch succeeds, which keeps the dialog from prefilling the daily readings.
     */
    private long creationTime = 0;
    SharedPreferences prefs;
    /**
     * Taken from SharedPreferences in onCreate; -1 when no id has been stored.
     */
    long userId;
    /**
     * Value labels that fetchPersonalInfo writes into, either a number with a smaller unit suffix
     * or "NA".
     */
    TextView weightText,bmiText,bloodTopText,bloodBottomText,sugarText,waistHipText,pulseText;

    /**
     * Must run after setContentView and before fetchPersonalInfo, because the response handler
     * writes straight into the TextViews looked up here.
     */
    private void initViews(){

        toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.wellness_manager));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line before; the up arrow it enables is handled as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        weightViewProgress = findViewById(R.id.weight_viewprogress);
        bmiViewProgress = findViewById(R.id.bmi_viewprogress);
        bloodViewProgress = findViewById(R.id.blood_viewprogress);
        sugarViewProgress = findViewById(R.id.sugar_viewprogress);
        waistViewProgress = findViewById(R.id.waist_viewprogress);
        pulseViewProgress = findViewById(R.id.pulse_viewprogress);

        enterValueButton = findViewById(R.id.enter_current_value_btn);

        // The activity itself is the listener, so every tap on these views goes through the switch
        // in onClick.
        weightViewProgress.setOnClickListener(this);
        bmiViewProgress.setOnClickListener(this);
        bloodViewProgress.setOnClickListener(this);
        sugarViewProgress.setOnClickListener(this);
        waistViewProgress.setOnClickListener(this);
        pulseViewProgress.setOnClickListener(this);
        enterValueButton.setOnClickListener(this);

        bloodTopText = findViewById(R.id.blood_top_no_tv);
        bloodBottomText = findViewById(R.id.blood_presure_bot_tv);
        weightText = findViewById(R.id.weight_tv);
        bmiText = findViewById(R.id.bmi_tv);
        bloodTopText = findViewById(R.id.blood_top_no_tv);
        bloodBottomText = findViewById(R.id.blood_presure_bot_tv);
        sugarText = findViewById(R.id.suger_level_tv);
        waistHipText = findViewById(R.id.waist_hip_ratio_tv);
        pulseText = findViewById(R.id.pulse_tv);

    }

    /**
     * Posts the values held in the string fields as form parameters, showing a progress dialog
     * until a response or error arrives. It is only called from the confirmation dialog's Yes
     * button, after Save has copied the typed values into the fields.
     */
    private void updatePersonalInfo(){

        MessageUtil.showProgressDialog(AllPersonalInfoGrid.this, "Please wait....");

        final String updatePesonalInfosvolleyurl =
                "http://api.server.example:8080/myprobuddy/add/update/personalInfo";
        Log.e("url",updatePesonalInfosvolleyurl);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST,updatePesonalInfosvolleyurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply whose "status" is not success (compared case-insensitively)
                        // shows the server's "reason" text; a body that fails to parse only prints
                        // a stack trace, and the progress dialog is dismissed in every case.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                Toast.makeText(AllPersonalInfoGrid.this,
                                        "Your Personal Info Updated successfully", Toast.LENGTH_SHORT).show();
                                // Re-reads the record so the tiles show the server's stored and
                                // derived values, such as the BMI and the ratio, rather than the
                                // raw input.
                                fetchPersonalInfo();
                            } else {
                                Toast.makeText(AllPersonalInfoGrid.this, jsonObject.getString("reason"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        MessageUtil.dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
            // On a network or HTTP failure nothing is retried here beyond the retry policy below;
            // the error is logged and the user is told to try again.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error login",error.toString());
                MessageUtil.dismissProgressDialog();
                Toast.makeText(AllPersonalInfoGrid.this,
                        "Could not update your Personal Info, please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Blood pressure is sent as a nested JSON object serialised into one form
                // parameter; an empty reading becomes the number 0, otherwise the typed string is
                // stored. For example systolic "120" and diastolic "" become the object with
                // Systolic "120" and Diastolic 0.
                JSONObject bloodPressureJsonObject = new JSONObject();
                try {
                    if (systolic.length() == 0) {
                        bloodPressureJsonObject.put("Systolic", 0);
                    } else {
                        bloodPressureJsonObject.put("Systolic", systolic);
                    }
                    if (diastolic.length() == 0) {
                        bloodPressureJsonObject.put("Diastolic", 0);
                    } else {
                        bloodPressureJsonObject.put("Diastolic", diastolic);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // userId is sent as typed; it is -1 if onCreate found none in preferences.
                params.put("user_id", "" + userId);
                params.put("gender", gender);
                // Every empty measurement is replaced with "0", the same value the fetch side
                // treats as no reading and shows as "NA".
                params.put("weight", TextUtils.isEmpty(weight) ? "0" :weight);
                params.put("height", TextUtils.isEmpty(height) ? "0" : height);
                params.put("waist", TextUtils.isEmpty(waist) ? "0" : waist);
                params.put("hip", TextUtils.isEmpty(hip) ? "0" : hip);
                params.put("random_sugar_level", TextUtils.isEmpty(sugarLevel) ? "0" : sugarLevel);
                params.put("blood_pressure", bloodPressureJsonObject.toString());
                params.put("pulse", TextUtils.isEmpty(pulse) ? "0" : pulse);
                return params;
            }
        };
        // With Volley's DefaultRetryPolicy this means a 20000 ms timeout, one retry, and a backoff
        // multiplier of 1.0, so the retry also waits 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    // fetch Personal Info
    public void fetchPersonalInfo() {

        MessageUtil.showProgressDialog(AllPersonalInfoGrid.this, "Getting your info...");
        final String fetchPesonalInfosvolleyurl =
                "http://api.server.example:8080/myprobuddy/get/user/personalInfo?user_id=" + userId;
        MessageUtil.logError(TAG,"get PI url"+fetchPesonalInfosvolleyurl);
        final StringRequest stringRequest = new StringRequest(Request.Method.GET,fetchPesonalInfosvolleyurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            MessageUtil.logError(TAG,"get PI response: "+response);
                            JSONObject jsonObject = new JSONObject(response);
                            // Non-success replies show the server's "reason"; the nested "data"
                            // value is itself a JSON string and is parsed a second time.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONObject dataJsonObject = new JSONObject(jsonObject.getString("data"));
                                // optLong and optInt return 0 for a missing key, so an absent
                                // creation time keeps the dialog from prefilling and absent
                                // height, waist or hip become the empty string.
                                creationTime = dataJsonObject.optLong("creation_time");
                                height = dataJsonObject.optInt("height") == 0 ? "" : dataJsonObject.optInt("height") + "";
                                waist = dataJsonObject.optInt("waist") == 0 ? "" : dataJsonObject.optInt("waist") + "";
                                hip = dataJsonObject.optInt("hip") == 0 ? "" : dataJsonObject.optInt("hip") + "";

                                // getDouble throws when a key is missing, which jumps to the catch
                                // block and leaves every later label untouched. When a value is 0
                                // the label shows "NA" but the matching string field keeps
                                // whatever it held before.
                                if (dataJsonObject.getDouble("weight") == 0) {
                                    weightText.setText("NA");
                                } else {
                                    // The double is stringified as is, so 72 from the server
                                    // becomes "72.0", and that text is also what the dialog
                                    // prefills and what update sends back.
                                    weight = (dataJsonObject.getDouble("weight") + "");
                                    weightText.setText(weight + " Kg",TextView.BufferType.SPANNABLE);
                                    // Setting BufferType.SPANNABLE is what makes this cast valid.
                                    // The suffix starts where the number ends: for "72.5 Kg",
                                    // start is 4 and end is 7, so only " Kg" is drawn at half
                                    // size.
                                    Spannable s = (Spannable) weightText.getText();
                                    String string = "" + weight;
                                    String power = " Kg";
                                    int start = string.length();
                                    int end = start + power.length();
                                    s.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                if (dataJsonObject.getDouble("bmi_index") == 0) {
                                    bmiText.setText("NA");
                                } else {
                                    // Rounded to two decimals for display only; no BMI string
                                    // field is kept, because the dialog has no BMI input.
                                    String bmiConvert = String.format("%.2f",dataJsonObject.getDouble("bmi_index"));
                                    bmiText.setText(bmiConvert + " Kg/m2",TextView.BufferType.SPANNABLE);
                                    Spannable s = (Spannable)bmiText.getText();
                                    String string = "" + bmiConvert;
                                    String power = " Kg/m2";
                                    // For "23.45 Kg/m2" the suffix spans 5 to 11 and is halved;
                                    // the final character at 10 to 11 is raised as superscript and
                                    // shrunk again so the 2 reads as an exponent.
                                    int start = string.length();
                                    int end = start + power.length();
                                    s.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    s.setSpan(new SuperscriptSpan(), end - 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    s.setSpan(new RelativeSizeSpan(0.5f), end - 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }


                                if (dataJsonObject.getDouble("random_sugar_level") == 0) {
                                    sugarText.setText("NA");
                                } else {
                                    // The zero test reads the value as a double, but the stored
                                    // string comes from getInt, so 110.7 is shown and kept as
                                    // "110". Unlike the other suffixes, "mg/dL" has no leading
                                    // space.
                                    sugarLevel = dataJsonObject.getInt("random_sugar_level") + "";
                                    sugarText.setText(sugarLevel + "mg/dL",TextView.BufferType.SPANNABLE);
                                    Spannable s = (Spannable)sugarText.getText();
                                    String string = "" + sugarLevel;
                                    String power = "mg/dL";
                                    int start = string.length();
                                    int end = start + power.length();
                                    s.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                // Only displayed, with two decimals; the ratio is not kept in a
                                // field, since the dialog edits waist and hip separately.
                                if (dataJsonObject.getDouble("waist_hip_ratio") == 0) {
                                    waistHipText.setText("NA");
                                } else {
                                    String ratioConvert = String.format("%.2f", dataJsonObject.getDouble("waist_hip_ratio"));
                                    waistHipText.setText(ratioConvert);
                                }

                                if (dataJsonObject.getDouble("pulse") == 0) {
                                    pulseText.setText("NA");
                                } else {
                                    // Same pattern as sugar: getInt drops any fraction before the
                                    // value is shown with a half-size " bpm" suffix and kept for
                                    // the dialog.
                                    pulse = dataJsonObject.getInt("pulse") + "";
                                    pulseText.setText(pulse + " bpm",TextView.BufferType.SPANNABLE);
                                    Spannable s = (Spannable)pulseText.getText();
                                    String string = "" + pulse;
                                    String power = " bpm";
                                    int start = string.length();
                                    int end = start + power.length();
                                    s.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                }
                                // Kept only for the dialog's radio buttons and the next update; a
                                // missing key here throws and skips the blood pressure labels
                                // below.
                                gender = dataJsonObject.getString("gender").length() == 0 ? "" : dataJsonObject.getString("gender");
                                // Blood pressure comes back as a JSON string inside the data
                                // object, mirroring how updatePersonalInfo sends it, so it is
                                // parsed once more before Systolic and Diastolic are read.
                                String bloodPressureJson = dataJsonObject.getString("blood_pressure");
                                JSONObject jsonObject1 = new JSONObject(bloodPressureJson);
                                if (jsonObject1.getDouble("Systolic") == 0) {
                                    bloodTopText.setText("NA");
                                } else {
                                    systolic = jsonObject1.getInt("Systolic") + "";
                                    // Each reading is labelled with a half-size position name. For
                                    // "120 Top No." the span runs from 3 to 11.
                                    bloodTopText.setText(systolic + " Top No.",TextView.BufferType.SPANNABLE);
                                    Spannable s = (Spannable)bloodTopText.getText();
                                    String diastllic = "" + systolic;
                                    String power = " Top No.";
                                    int start = diastllic.length();
                                    int end = start + power.length();
                                    s.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                }
                                if (jsonObject1.getDouble("Diastolic") == 0) {
                                    bloodBottomText.setText("NA");
                                } else {
                                    diastolic = jsonObject1.getInt("Diastolic") + "";
                                    bloodBottomText.setText(diastolic + " Bottom No.",TextView.BufferType.SPANNABLE);
                                    Spannable s = (Spannable)bloodBottomText.getText();
                                    String BottomNo = "" + diastolic;
                                    String power = " Bottom No.";
                                    int start = BottomNo.length();
                                    int end = start + power.length();
                                    s.setSpan(new RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                            }
                            } else {
                                Toast.makeText(AllPersonalInfoGrid.this, jsonObject.getString("reason"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MessageUtil.dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
            // A failed fetch only closes the progress dialog, so the labels keep their layout
            // defaults or the values from an earlier fetch.
            @Override
            public void onErrorResponse(VolleyError error) {
                MessageUtil.dismissProgressDialog();
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * take @param iden and start detail activity
     */
    public void openGraphDetails(String iden) {
        Intent i = new Intent(this, PersonalInfoGraphDetails.class);
        i.putExtra("iden", iden);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Each tile sends a fixed identifier: WEIGHT, BMI, BP, SUGAR_LEVEL, WAIST_HIP or PULSE.
        // The enter button opens the input dialog instead.
        String iden = "";
        switch (v.getId()) {
            case R.id.weight_viewprogress:
                iden = "WEIGHT";
                openGraphDetails(iden);
                break;
            case R.id.bmi_viewprogress:
                iden = "BMI";
                openGraphDetails(iden);
                break;
            case R.id.blood_viewprogress:
                iden = "BP";
                openGraphDetails(iden);
                break;
            case R.id.sugar_viewprogress:
                iden = "SUGAR_LEVEL";
                openGraphDetails(iden);
                break;
            case R.id.waist_viewprogress:
                iden = "WAIST_HIP";
                openGraphDetails(iden);
                break;
            case R.id.pulse_viewprogress:
                iden = "PULSE";
                openGraphDetails(iden);
                break;
            case R.id.enter_current_value_btn:
                // The dialog is built fresh on each tap, so its inputs always start from the
                // current string fields and not from an earlier dialog.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.enter_current_value_dialouge);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.CENTER;
                // Clearing FLAG_BLUR_BEHIND keeps the screen behind the dialog unblurred, while
                // the window is centred and stretched to full width.
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                window.setAttributes(wlp);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                final EditText weightEt = (EditText) dialog.findViewById(R.id.weight_et);
                final EditText topBloodEt = (EditText) dialog.findViewById(R.id.top_blood_et);
                final EditText bottomBloodEt = (EditText) dialog.findViewById(R.id.bottom_blood_et);
                final EditText sugarEt = (EditText) dialog.findViewById(R.id.sugar_et);
                final EditText waistEt = (EditText) dialog.findViewById(R.id.waist_et);
                final EditText hipEt = (EditText) dialog.findViewById(R.id.hip_et);
                final EditText pulseEt = (EditText) dialog.findViewById(R.id.pulse_et);
                final EditText heightEt = (EditText) dialog.findViewById(R.id.height_et);
                TextView cancelText = (TextView) dialog.findViewById(R.id.cancel_tv);
                TextView saveText = (TextView) dialog.findViewById(R.id.save_tv);
                final RadioGroup radiogroup_sex = (RadioGroup) dialog.findViewById(R.id.radioSex);
                final RadioButton radipButtonMale = (RadioButton) dialog.findViewById(R.id.radioMale);
                // These radio clicks are routed to this same onClick, where their ids match no
                // case, so they only change the checked button.
                radipButtonMale.setOnClickListener(this);
                final RadioButton radipButtonFemale = (RadioButton) dialog.findViewById(R.id.radioFemale);
                radipButtonFemale.setOnClickListener(this);

                // Daily readings are prefilled only when creationTime is at least the value
                // AppUtils.getTodayAtTime(0) returns. Height and weight below are prefilled
                // whenever the fields hold a value.
                if(creationTime >= AppUtils.getTodayAtTime(0)) {
                    bottomBloodEt.setText(TextUtils.isEmpty(diastolic) ? "" : diastolic);
                    sugarEt.setText(TextUtils.isEmpty(sugarLevel) ? "" : sugarLevel);
                    waistEt.setText(TextUtils.isEmpty(waist) ? "" : waist);
                    hipEt.setText(TextUtils.isEmpty(hip) ? "" : hip);
                    pulseEt.setText(TextUtils.isEmpty(pulse) ? "" : pulse);
                    topBloodEt.setText(TextUtils.isEmpty(systolic) ? "" : systolic);
                }
                heightEt.setText(TextUtils.isEmpty(height) ? "" : height);
                weightEt.setText(TextUtils.isEmpty(weight) ? "" : weight);
                gender = gender.length() == 0 ? "" : gender;
                // performClick checks the matching radio button so Save can read it back. Any
                // other gender text, including empty, leaves both unchecked and makes the user
                // pick one.
                if (gender.equalsIgnoreCase("male")) {
                    radipButtonMale.performClick();
                } else if (gender.equalsIgnoreCase("female")) {
                    radipButtonFemale.performClick();
                }

                saveText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed values replace the shared fields before validation, so they
                        // are kept even if Save is rejected below or No is chosen later, and the
                        // next dialog prefills from them.
                        weight = weightEt.getText().toString();
                        systolic = topBloodEt.getText().toString();
                        diastolic = bottomBloodEt.getText().toString();
                        sugarLevel = sugarEt.getText().toString();
                        waist = waistEt.getText().toString();
                        hip = hipEt.getText().toString();
                        pulse = pulseEt.getText().toString();
                        height = heightEt.getText().toString();
                        // getCheckedRadioButtonId returns -1 when nothing is checked, and the
                        // lookup then yields null, which triggers the gender prompt.
                        int selectedId = radiogroup_sex.getCheckedRadioButtonId();
                        RadioButton radioMaleButton = (RadioButton) dialog.findViewById(selectedId);

                        // Save is refused only when all eight inputs are empty; any single value
                        // is enough, and the rest go out as "0".
                        if (weight.length() == 0 && systolic.length() == 0 && diastolic.length() == 0
                                && sugarLevel.length() == 0 && waist.length() == 0 && hip.length() == 0
                                && pulse.length() == 0 && height.length() == 0) {
                            Toast.makeText(AllPersonalInfoGrid.this, "Please Enter value", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (radioMaleButton != null) {
                            // Gender is taken from the radio button's visible label text, so
                            // changing that label changes what the server receives.
                            gender = radioMaleButton.getText().toString();
                        } else {
                            Toast.makeText(AllPersonalInfoGrid.this, "Please select gender", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The entry dialog is closed before asking for confirmation; the user
                        // cannot back out of the question, because it is non-cancelable, and must
                        // pick Yes or No.
                        dialog.dismiss();
                        final AlertDialog.Builder builder = new AlertDialog.Builder(AllPersonalInfoGrid.this,R.style.DialogStyle);
                        builder.setTitle("Do you want to Update Your Personal Info?");
                        builder.setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Only Yes sends the request. Choosing No discards nothing
                                        // already copied into the fields.
                                        updatePersonalInfo();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        // Button colours are set in onShow because AlertDialog creates its buttons
                        // only when it is shown, and getButton would return null before that.
                        alert.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#ff9800"));
                                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ff9800"));
                            }
                        });
                        alert.show();
                    }
                });

                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.all_personalinfo_gird_layout);

        // The user id is read before initViews and fetchPersonalInfo so the fetch URL and update
        // parameters carry it.
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        userId = prefs.getLong("userId",-1);

        initViews();
        fetchPersonalInfo();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mellness_manager_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case answers the up arrow enabled in initViews by finishing this screen. The
        // other two cases open separate activities and leave this one on the back stack.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_habit_tracker:
                startActivity(new Intent(AllPersonalInfoGrid.this,MyQuotientActivity.class));
                break;
            case R.id.action_daily_motivation:
                startActivity(new Intent(AllPersonalInfoGrid.this,DailyMotivationActivity.class));
                break;
        }


        // True is returned for every item, including ids no case handles, which marks each
        // selection as consumed.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
