/*
 * Collects couple-therapy intake answers (nickname, email, years married, both birth dates, both
 * employment states and previous counselling) and posts them to the backend. bindViews routes
 * every answer control to the single onClick, which keeps each yes/no pair exclusive, opens date
 * pickers and, on Submit, checks the fields in a fixed order before calling submitCoupleDetails.
 * That method wraps the user id, nickname, email and a question-and-answer object from
 * buildCoupleDetailsJson into one JSON body. A reply that is not a failure saves the returned
 * group id and an answered flag in preferences, then opens the group chat.
 */
package in.midaza.probuddy.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.ActivityNavigator;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SpouseDetails extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    EditText etNickName;
    EditText etEmailId;
    EditText et_description,etMarriedYear,etDateOfBirth,etSpouseDob;
    Button btnSubmit;
    RadioButton previousCounsellingYes, previousCounsellingNo,currentlyEmployedYes,currentlyEmployedNo,spouseCurrentlyEmployedYes,spouseCurrentlyEmployedNo;
    RelativeLayout parent;
    /**
     * The "userDetails" preference file, opened first in bindViews because the submit path reads
     * the user id from it and writes the group id back.
     */
    SharedPreferences preferences;

    private void bindViews() {
        preferences = getSharedPreferences("userDetails", 0);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Spouse Details");
        toolbar.setTitleTextColor(Color.WHITE);
        // No up button is enabled and there is no options-menu handler, so the screen is left only
        // through onBackPressed or a successful submit.
        setSupportActionBar(toolbar);

        parent = (RelativeLayout) findViewById(R.id.parent);
        etNickName = (EditText) findViewById(R.id.et_nick_name);
        etEmailId = (EditText) findViewById(R.id.et_email_id);
        etMarriedYear = (EditText) findViewById(R.id.married_year);
        etDateOfBirth = (EditText) findViewById(R.id.dob);
        etSpouseDob = (EditText) findViewById(R.id.spouse_dob);
        et_description = (EditText) findViewById(R.id.counselling_description);
        btnSubmit = (Button) findViewById(R.id.submit);
        previousCounsellingYes = (RadioButton) findViewById(R.id.counselling_yes);
        previousCounsellingNo = (RadioButton) findViewById(R.id.counselling_no);
        currentlyEmployedYes = (RadioButton) findViewById(R.id.employed_yes);
        currentlyEmployedNo = (RadioButton) findViewById(R.id.employed_no);
        spouseCurrentlyEmployedYes = (RadioButton) findViewById(R.id.spouse_employed_yes);
        spouseCurrentlyEmployedNo = (RadioButton) findViewById(R.id.spouse_employed_no);

        // Each yes/no button reports to onClick, which checks the tapped button and clears its
        // partner; both birth-date fields open a date picker on click.
        previousCounsellingYes.setOnClickListener(this);
        previousCounsellingNo.setOnClickListener(this);
        currentlyEmployedYes.setOnClickListener(this);
        currentlyEmployedNo.setOnClickListener(this);
        spouseCurrentlyEmployedYes.setOnClickListener(this);
        spouseCurrentlyEmployedNo.setOnClickListener(this);
        etDateOfBirth.setOnClickListener(this);
        etSpouseDob.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * nickName and emailId are the field values that onClick has already checked; the request, the
     * success handling and the error handling are all set up here.
     */
    private void submitCoupleDetails(String nickName, String emailId) {
        JSONObject object = new JSONObject();
        try {
            // A missing userId is sent as -1.
            object.put("user_id", preferences.getLong("userId", -1));
            object.put("couple_nickname", nickName);
            object.put("couple_email", emailId);
            object.put("couples_details", buildCoupleDetailsJson());

            MessageUtil.logError("params", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MessageUtil.logError("Spouse Details", response.toString());

                try {
                    // Only a "status" of "fail", in any letter case, counts as a rejection; any
                    // other reply, including one without "status", goes down the success path.
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("fail")) {
                        MessageUtil.showSnackbar(parent, "Could not submit details. Please try again.");
                        return;
                    } else {
                        SharedPreferences.Editor editor = preferences.edit();
                        // A reply with no "id" makes getLong throw before anything is put, so the
                        // catch below shows the retry snackbar and nothing is saved.
                        editor.putLong("groupId", response.getLong("id"));
                        editor.putBoolean("isAnsweredCoupleTherapist", true);
                        // Committed before GroupChat starts, so the saved group id and the flag
                        // are on disk when the next screen opens.
                        editor.commit();

                        Bundle bundle = new Bundle();
                        bundle.putLong("groupId", response.getLong("id"));
                        // The group id is also handed to GroupChat as the "groupId" extra.
                        ActivityNavigator.startActivityWithExtras(SpouseDetails.this, GroupChat.class, bundle);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MessageUtil.showSnackbar(parent, "Could not submit details. Please try again.");
                }
            }
        };

        // Method 1 is a POST request
        JsonObjectRequest req = new JsonObjectRequest(1, "http://backend.example:8080/myprobuddy/create/couples", object, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                MessageUtil.showSnackbar(parent, "Could not submit details. Please try again.");
            }
        });

        // A 30000 ms timeout, zero retries and a backoff multiplier of 0 mean a slow or failed
        // post is tried only once and then reported through the error listener.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Returns false for null; otherwise the whole text must match Android's built-in email address
     * pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Pairs each answer with its question text from string resources, so the server receives the
     * wording the user saw alongside each value; yes/no answers are sent as booleans taken from
     * the Yes button alone.
     */
    private JSONObject buildCoupleDetailsJson() {
        JSONObject coupleObject = new JSONObject();

        try {
            coupleObject.put("nickNameQuestion", getResources().getString(R.string.spouse_nuckname));
            coupleObject.put("nickName", etNickName.getText().toString());
            coupleObject.put("emailQuestion", getResources().getString(R.string.spouse_email));
            coupleObject.put("email", etEmailId.getText().toString());
            coupleObject.put("marriedYearQuestion", getResources().getString(R.string.married_year));
            coupleObject.put("marriedYear", etMarriedYear.getText().toString());
            coupleObject.put("dobQuestion", getResources().getString(R.string.dob));
            coupleObject.put("dob", etDateOfBirth.getText().toString());
            coupleObject.put("spouseDobQuestion", getResources().getString(R.string.spouse_dob));
            coupleObject.put("spouseDob", etSpouseDob.getText().toString());
            coupleObject.put("counsellingBeforeQuestion", getResources().getString(R.string.counselling_description));
            // True only when Yes is checked, so an unanswered question is sent as false.
            coupleObject.put("counsellingBefore", previousCounsellingYes.isChecked());

            // The description key appears in the object only when previous counselling is Yes.
            if (previousCounsellingYes.isChecked()) {
                coupleObject.put("coullingDeiption", et_description.getText().toString());
            }

            coupleObject.put("currentlyEmployedQuestion", getResources().getString(R.string.currently_employed));
            coupleObject.put("currentlyEmployed", currentlyEmployedYes.isChecked());

            coupleObject.put("spouseCurrentlyEmployedQuestion", getResources().getString(R.string.spouse_employed));
            coupleObject.put("spouseCurrentlyEmployed", spouseCurrentlyEmployedYes.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return coupleObject;
    }

    @Override
    public void onBackPressed() {
        // Going back always opens LookingForActivity, whichever screen opened this one.
        ActivityNavigator.startActivity(this, LookingForActivity.class);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spouse_details);
        bindViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Yes shows the description field and No hides it, matching the submit rule that a
            // description is needed only for Yes.
            case R.id.counselling_yes:
                previousCounsellingYes.setChecked(true);
                previousCounsellingNo.setChecked(false);
                et_description.setVisibility(View.VISIBLE);
                break;
            case R.id.counselling_no:
                previousCounsellingYes.setChecked(false);
                previousCounsellingNo.setChecked(true);
                et_description.setVisibility(View.GONE);
                break;
            case R.id.dob:
                AppUtils.showDatePicker(this, etDateOfBirth);
                break;
            case R.id.spouse_dob:
                AppUtils.showDatePicker(this, etSpouseDob);
                break;
            case R.id.submit:
                // Checks run in this order and stop at the first failure, showing one snackbar:
                // nickname, email, years married, both birth dates, own employment, spouse
                // employment, then previous counselling.
                if(etNickName.getText().toString().length() > 0) {
                    // The length check runs first, so an empty field gets the email message
                    // without calling isValidEmail.
                    if(etEmailId.getText().toString().length() > 0 && isValidEmail(etEmailId.getText().toString())) {
                        if(etMarriedYear.getText().toString().length() > 0) {
                            if(etDateOfBirth.getText().toString().length() > 0 && etSpouseDob.getText().toString().length() > 0) {
                                if(currentlyEmployedYes.isChecked() || currentlyEmployedNo.isChecked()) {
                                    if(spouseCurrentlyEmployedYes.isChecked() || spouseCurrentlyEmployedNo.isChecked()) {
                                        if(previousCounsellingYes.isChecked()) {
                                            // With Yes checked, the description must not be empty
                                            // before submitting.
                                            if(et_description.getText().toString().length() > 0) {
                                                submitCoupleDetails(etNickName.getText().toString(), etEmailId.getText().toString());
                                            } else {
                                                MessageUtil.showSnackbar(parent, "Please enter previous counselling details");
                                            }
                                        } else if(previousCounsellingYes.isChecked() || previousCounsellingNo.isChecked()) {
                                            submitCoupleDetails(etNickName.getText().toString(), etEmailId.getText().toString());
                                        } else {
                                            MessageUtil.showSnackbar(parent, "Please select either");
                                        }
                                    } else {
                                        MessageUtil.showSnackbar(parent, "Please select currently employed status");
                                    }
                                } else {
                                    MessageUtil.showSnackbar(parent, "Please select currently employed status");
                                }
                            } else {
                                MessageUtil.showSnackbar(parent, "Please select date of birth.");
                            }
                        } else {
                            MessageUtil.showSnackbar(parent, "Please tell how long you have been married.");
                        }
                    } else {
                        MessageUtil.showSnackbar(parent, "Please enter valid email id");
                    }
                } else {
                    MessageUtil.showSnackbar(parent, "Please enter nick name");
                }

                break;
            // Each employment pair works the same way: check the tapped button and clear its
            // partner, with no field shown or hidden.
            case R.id.employed_yes:
                currentlyEmployedYes.setChecked(true);
                currentlyEmployedNo.setChecked(false);
                break;
            case R.id.employed_no:
                currentlyEmployedYes.setChecked(false);
                currentlyEmployedNo.setChecked(true);
                break;
            case R.id.spouse_employed_yes:
                spouseCurrentlyEmployedYes.setChecked(true);
                spouseCurrentlyEmployedNo.setChecked(false);
                break;
            case R.id.spouse_employed_no:
                spouseCurrentlyEmployedYes.setChecked(false);
                spouseCurrentlyEmployedNo.setChecked(true);
                break;
        }
    }
}
