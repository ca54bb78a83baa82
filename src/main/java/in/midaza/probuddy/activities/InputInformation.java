/*
 * Lets a signed-in user fill in and save a child's academic profile: subject marks,
 * extra-curricular achievements, parent qualifications and professions, and the child's name,
 * gender, age and class. onCreate binds the views, then loadAcademicInfo fetches any saved profile
 * and pre-fills the form. The first subject and first achievement go into fixed fields, and each
 * further one goes into an inflated row. Those rows are kept in subjectViews and achievementViews,
 * which both the add labels and the JSON builders read. On submit, onClick validates the fixed
 * fields, the three build methods turn the form into JSON strings, and submitInfo posts them with
 * the child fields; on success the screen moves to CareerCounsellingActivity.
 */
package in.midaza.probuddy.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.KeyValuePair;
import in.midaza.probuddy.utils.ActivityNavigator;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single screen that is its own click listener for the two add labels and the submit button;
 * onClick tells them apart by view id.
 */
public class InputInformation extends AppCompatActivity implements View.OnClickListener {
    TextView addSubjectLabel;

    TextView addAchievementLabel;

    LinearLayout addSubjectLayout;

    LinearLayout addAchievementLayout;

    EditText motherProfession, motherQualification, achievement, fatherProfession;

    EditText fatherQualification, subjectOne, marksOne;

    EditText childName, childGender, childAge, childClass;

    Button submitButton;

    Toolbar toolbar;

    SharedPreferences userPrefs;

    RelativeLayout parentLayout;

    /**
     * Rebuilt from scratch by buildSubjectJson on each submit: the fixed subject first, then each
     * extra row that has both a name and marks.
     */
    ArrayList<KeyValuePair> subjects = new ArrayList<>();

    /**
     * Rebuilt by buildAchievementJson on each submit: the fixed achievement first, then each
     * non-empty extra row.
     */
    ArrayList<String> achievements = new ArrayList<>();

    /**
     * Extra subject rows keyed by insertion order. Each row is put under the map's current size,
     * so keys run 0 to n-1 and size()-1 is the newest row, which onClick relies on when deciding
     * whether another row may be added.
     */
    HashMap<Integer, View> subjectViews = new HashMap<>();

    /**
     * Extra achievement rows, keyed the same way as subjectViews so size()-1 is the newest row.
     */
    HashMap<Integer, View> achievementViews = new HashMap<>();

    /**
     * Fetches the saved profile for the stored userId, or -1 when none is stored, and fills the
     * form. The progress dialog ignores outside touches until a reply or an error arrives.
     */
    private void loadAcademicInfo() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        String url = "http://api.backend.example:8080/myprobuddy/get/user/academic/info?user_id=" + userPrefs.getLong("userId", -1);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Input infor", response);
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // A "fail" reply carries no saved details (e.g. none entered yet); the form starts empty.
                    if (responseObject.optString("status").equalsIgnoreCase("fail")) {
                        progressDialog.dismiss();
                        return;
                    }
                    // Each section arrives as a JSON-encoded string and is parsed a second time.
                    // This local subjects is the parsed marks object and hides the field of the
                    // same name.
                    JSONObject subjects = new JSONObject(responseObject.getString("marks_in_the_last_academic_year_subject_wise"));
                    JSONObject parentInfoObject = new JSONObject(responseObject.getString("parent_academic_details"));
                    JSONObject achievementObject = new JSONObject(responseObject.getString("extra_curricular_achievements"));

                    Iterator<?> subjectsKeys = subjects.keys();

                    while (subjectsKeys.hasNext()) {
                        String key = (String) subjectsKeys.next();
                        Log.e("Value", subjects.getString(key));

                        // The first key fills the fixed subject and marks fields, and later keys
                        // get extra rows. For example, {"Maths":"90","Science":"80"} puts Maths/90
                        // in the fixed fields and one row holding Science/80, in the order the
                        // JSONObject yields its keys.
                        if (InputInformation.this.subjectOne.getText().toString().length() <1) {
                            InputInformation.this.subjectOne.setText(key);
                            marksOne.setText(subjects.getString(key));
                        } else {
                            addSubjectView(key, subjects.getString(key));
                        }

                    }

                    //set user details
                    if (!TextUtils.isEmpty(responseObject.getString("name")))
                        childName.setText(responseObject.getString("name"));

                    // Name, gender and class are only written when non-empty, so the form keeps
                    // its blank hint state for missing values.
                    if (!TextUtils.isEmpty(responseObject.getString("mGenderString")))
                        childGender.setText(responseObject.getString("mGenderString"));

                    // getString turns a JSON null into the text "null", so that text is what gets
                    // skipped here instead of being shown as an age.
                    if (!responseObject.getString("age").equalsIgnoreCase("null"))
                        childAge.setText(responseObject.getString("age"));

                    if (!TextUtils.isEmpty(responseObject.getString("standard")))
                        childClass.setText(responseObject.getString("standard"));

                    //set parent details
                    fatherProfession.setText(parentInfoObject.getString("father_profession"));
                    fatherQualification.setText(parentInfoObject.getString("father_qualification"));

                    motherQualification.setText(parentInfoObject.getString("mother_qualification"));
                    motherProfession.setText(parentInfoObject.getString("mother_profession"));

                    //Set achievements

                    Iterator<?> achievementKeys = achievementObject.keys();

                    while (achievementKeys.hasNext()) {
                        String key = (String) achievementKeys.next();
                        Log.e("Value", achievementObject.getString(key));

                        // The same first-goes-fixed rule as subjects: the first achievement fills
                        // the fixed field and each later one gets an extra row.
                        if (InputInformation.this.achievement.getText().toString().length() <1) {
                            InputInformation.this.achievement.setText(achievementObject.getString(key));
                        } else {
                            addAchievementView(achievementObject.getString(key));
                        }

                    }


                }catch (JSONException jex) {
                    jex.printStackTrace();
                    MessageUtil.showSnackbar(parentLayout, "Some details could not be loaded");
                }
                // Reached after both a full fill and a parse failure, so the dialog closes in
                // either case.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the form stays as it is and no message is shown.
                progressDialog.dismiss();
            }
        });
        // A 30-second timeout with zero retries means a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Inflates one extra achievement row, pre-fills it when achText is non-empty, registers it
     * under the next index and appends it to the achievements container. onClick calls it with "",
     * and loading calls it with saved text.
     */
    private void addAchievementView(String achText) {
        View view = LayoutInflater.from(this).inflate(R.layout.add_achievement, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        view.setLayoutParams(lp);
        EditText editText = (EditText) view.findViewById(R.id.achievement_name);
        editText.setHint("Achievement Details");
        if (achText.length() > 0) editText.setText(achText);
        achievementViews.put(achievementViews.size(), view);
        addAchievementLayout.addView(view);
    }

    /**
     * Inflates one extra subject row and registers it under the next index. The row is pre-filled
     * only when both subject and marks are non-empty; if either is empty, both fields stay blank
     * with their hints.
     */
    private void addSubjectView(String subject, String marks) {
        View view = LayoutInflater.from(this).inflate(R.layout.add_subject_layout, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        view.setLayoutParams(lp);
        EditText editText = (EditText) view.findViewById(R.id.subject_name);
        editText.setHint("Subject name");
        EditText editTextMarks = (EditText) view.findViewById(R.id.subject_marks);
        editTextMarks.setHint("Marks (out of 100)");
        if (subject.length() > 0 && marks.length() > 0) {
            editText.setText(subject);
            editTextMarks.setText(marks);
        }
        subjectViews.put(subjectViews.size(), view);
        addSubjectLayout.addView(view);
    }

    /**
     * Posts the three pre-built JSON strings together with the child fields as form parameters.
     * The child fields are read inside getParams, which runs when Volley builds the request body
     * rather than when submitInfo is called.
     */
    private void submitInfo(final String subjectInfo, final String achievements, final String parentInfo) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading ...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        String url = "http://api.backend.example:8080/myprobuddy/create/user/academic/info";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Submit information", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a "success" status leaves the screen; any other status keeps the form
                    // so the user can try again.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        ActivityNavigator.openActivity(InputInformation.this, CareerCounsellingActivity.class);
                        finish();
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        MessageUtil.showSnackbar(parentLayout, "Unable to save details. Please try again.");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // userId falls back to -1 when no id is stored.
                params.put("user_id", userPrefs.getLong("userId", -1) + "");
                params.put("marks", subjectInfo);
                params.put("achievements", achievements);
                params.put("parent_academic_details", parentInfo);

                params.put("name", childName.getText().toString());
                params.put("mGenderString", childGender.getText().toString());
                params.put("age", childAge.getText().toString());
                params.put("standard", childClass.getText().toString());

                MessageUtil.logError("submit info params", params.toString());

                return params;
            }
        };
        // A single attempt with a 30-second timeout and no backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Binds every view and listener and opens userPrefs. It must run before loadAcademicInfo,
     * which reads userPrefs synchronously to build its URL.
     */
    private void initViews() {
        userPrefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Inputs");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addSubjectLabel = (TextView) findViewById(R.id.addSubject);
        addAchievementLabel = (TextView) findViewById(R.id.addAchievement);

        addSubjectLayout = (LinearLayout) findViewById(R.id.addSubjectLayout);
        addAchievementLayout = (LinearLayout) findViewById(R.id.addAchievementLayout);

        addSubjectLabel.setOnClickListener(this);
        addAchievementLabel.setOnClickListener(this);

        subjectOne = (EditText) findViewById(R.id.subject_one);
        marksOne = (EditText) findViewById(R.id.marks_one);
        achievement = (EditText) findViewById(R.id.achievement);

        motherProfession = (EditText) findViewById(R.id.mothers_profession);
        motherQualification = (EditText) findViewById(R.id.mothers_qualification);
        fatherProfession = (EditText) findViewById(R.id.father_profession);
        fatherQualification = (EditText) findViewById(R.id.father_qualification);

        submitButton = (Button) findViewById(R.id.submit_info);
        submitButton.setOnClickListener(this);

        childName = (EditText) findViewById(R.id.childNameET);
        childGender = (EditText) findViewById(R.id.childGenderET);
        childAge = (EditText) findViewById(R.id.childAgeET);
        childClass = (EditText) findViewById(R.id.childClassET);

        // Gender is picked from a two-option dialog rather than typed in; either choice writes
        // "Male" or "Female" into the field and closes the dialog.
        childGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(InputInformation.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.male_female_layout);

                TextView male = (TextView) dialog.findViewById(R.id.maleTV);
                TextView female = (TextView) dialog.findViewById(R.id.femaleTV);

                male.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        childGender.setText("Male");
                        dialog.dismiss();
                    }
                });

                female.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        childGender.setText("Female");
                        dialog.dismiss();
                    }
                });


                dialog.show();

            }
        });
    }

    /**
     * Build parent details json string.
     *
     * @return the string
     */
    private String buildParentDetailsJson() {
        // Values go in as typed; onClick has already required all four to be non-empty before this
        // is called.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("father_qualification", fatherQualification.getText().toString());
            jsonObject.put("father_profession", fatherProfession.getText().toString());
            jsonObject.put("mother_qualification", motherQualification.getText().toString());
            jsonObject.put("mother_profession", motherProfession.getText().toString());
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        MessageUtil.logError("Parent Details", jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Build achievement json string.
     *
     * @return the string
     */
    private String buildAchievementJson() {
        JSONObject jsonObject = new JSONObject();
        // Cleared first so that repeated submits do not pile up entries from earlier attempts.
        achievements.clear();
        // The fixed field is always entry 1, even when it is empty; extra rows count only when
        // non-empty.
        achievements.add(achievement.getText().toString());
        if (achievementViews.size() > 0) {
            Iterator iterator = achievementViews.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry) iterator.next();
                View view = (View) pair.getValue();
                EditText success = (EditText) view.findViewById(R.id.achievement_name);
                if (success.getText().toString().length() > 0)
                    achievements.add(success.getText().toString());
            }
        }
        for (int i = 0; i < achievements.size(); i++) {
            try {
                // Keys are 1-based positions. For example, fixed "Chess" plus rows "" and "Debate"
                // gives {"1":"Chess","2":"Debate"}.
                jsonObject.put(i + 1 + "", achievements.get(i) + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        MessageUtil.logError("Achievement Details", jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Build subject json string.
     *
     * @return the string
     */
    private String buildSubjectJson() {
        // Cleared first for the same reason as achievements; the fixed subject and marks always
        // become the first pair.
        subjects.clear();
        KeyValuePair keyValuePair = new KeyValuePair();
        keyValuePair.setKey(subjectOne.getText().toString());
        keyValuePair.setValue(marksOne.getText().toString());
        subjects.add(keyValuePair);

        JSONObject jsonObject = new JSONObject();

        if (subjectViews.size() > 0) {
            Iterator iterator = subjectViews.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry) iterator.next();
                MessageUtil.logError(pair.getKey() + " = ", pair.getValue() + " ");

                View view = (View) pair.getValue();
                EditText subjectName = (EditText) view.findViewById(R.id.subject_name);
                EditText marks = (EditText) view.findViewById(R.id.subject_marks);
                // Rows missing either a name or marks are left out of the submission.
                if (subjectName.getText().toString().length() > 0 && marks.getText().toString().length() > 0) {
                    KeyValuePair pairValue = new KeyValuePair();
                    pairValue.setKey(subjectName.getText().toString());
                    pairValue.setValue(marks.getText().toString());
                    subjects.add(pairValue);
                }
            }
        }

        for (int i = 0; i < subjects.size(); i++) {
            try {
                // Subject names become keys, so a repeated name keeps only the last marks put. For
                // example, "Maths"/90 then "Maths"/70 gives {"Maths":"70"}.
                jsonObject.put(subjects.get(i).getKey(), subjects.get(i).getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        MessageUtil.logError("Subject Details", jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Open activity.
     *
     * @param context
     * @param activity
     */
    public void openActivity(Context context, Class activity) {
        Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        openActivity(this, CareerCounsellingActivity.class);
        finish();
    }

    @Override
    public void onClick(View v) {
        String msg = "";
        switch (v.getId()) {
            case R.id.addSubject:
                // With empty first marks the add-subject click does nothing and shows no message.
                if (marksOne.getText().toString().trim().length() > 0) {
                    // Marks are parsed as an int and capped at 100. For example, "85" passes,
                    // while "120" shows "Please enter valid marks".
                    if (Integer.parseInt(marksOne.getText().toString()) <= 100) {
                        if (subjectOne.getText().toString().length() > 0 && marksOne.getText().toString().length() > 0) {
                            // A new blank row is added only when the newest extra row already has
                            // both a name and marks; with no extra rows, one is added straight
                            // away.
                            if (subjectViews.size() > 0) {
                                View v1 = subjectViews.get(subjectViews.size() - 1);
                                EditText subjectName = (EditText) v1.findViewById(R.id.subject_name);
                                EditText marks = (EditText) v1.findViewById(R.id.subject_marks);
                                if (subjectName.getText().toString().length() > 0 && marks.getText().toString().length() > 0) {
                                    addSubjectView("", "");
                                } else {
                                    msg = "Please add subject details first";
                                    MessageUtil.showSnackbar(parentLayout, msg);
                                }
                            } else {
                                addSubjectView("", "");
                            }
                        } else {
                            msg = "Please add subject details first";
                            MessageUtil.showSnackbar(parentLayout, msg);
                        }
                    } else {
                        msg = "Please enter valid marks";
                        MessageUtil.showSnackbar(parentLayout, msg);
                    }
                }
                break;
            case R.id.addAchievement:
                // An extra achievement row needs the fixed achievement filled, and the newest
                // extra row too when one exists.
                if (achievement.getText().toString().length() > 0) {
                    if (achievementViews.size() > 0) {
                        View v1 = achievementViews.get(achievementViews.size() - 1);
                        EditText editText = (EditText) v1.findViewById(R.id.achievement_name);
                        if (editText.getText().toString().length() > 0) {
                            addAchievementView("");
                        } else {
                            msg = "Please Add Achievement first.";
                            MessageUtil.showSnackbar(parentLayout, msg);
                        }
                    } else {
                        addAchievementView("");
                    }
                } else {
                    msg = "Please Add Achievement first.";
                    MessageUtil.showSnackbar(parentLayout, msg);
                }
                break;
            case R.id.submit_info:
                // Submit checks run in order: first marks present, then marks at most 100, then
                // subject and marks, then all four parent fields. As with add-subject, empty first
                // marks gives no message.
                if (marksOne.getText().toString().trim().length() > 0) {
                    if (Integer.parseInt(marksOne.getText().toString()) <= 100) {
                        if (subjectOne.getText().toString().length() > 0 && marksOne.getText().toString().length() > 0) {
                            if (motherQualification.getText().toString().length() > 0 &&
                                    motherProfession.getText().toString().length() > 0 &&
                                    fatherProfession.getText().toString().length() > 0 &&
                                    fatherQualification.getText().toString().length() > 0) {
                                // Each builder also refreshes its list field before returning its
                                // string.
                                submitInfo(buildSubjectJson(), buildAchievementJson(), buildParentDetailsJson());
                            } else {
                                msg = "Please enter personal details";
                                MessageUtil.showSnackbar(parentLayout, msg);
                            }
                        } else {
                            msg = "Enter Subjects and marks";
                            MessageUtil.showSnackbar(parentLayout, msg);
                        }
                    } else {
                        msg = "Please enter valid marks";
                        MessageUtil.showSnackbar(parentLayout, msg);
                    }
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_information);
        // initViews must come first, because loadAcademicInfo needs userPrefs and the bound views.
        initViews();
        loadAcademicInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back, and true is returned for every menu item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
