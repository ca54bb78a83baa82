/*
 * Collects a nickname, an email entered twice and a password, checks them when submit is clicked,
 * and posts them with the stored push token as JSON to the backend's create-user endpoint.
 * onCreate must run first: it builds the progress dialog, opens the "userDetails" preferences and
 * binds the views, click listener and network checker that the other methods use. A response
 * without a "status" key is treated as success: its fields are copied into those preferences, the
 * user is marked logged in, the psychologist product is preselected and ExpertListActivity opens.
 * A "fail" status or a network error leaves the user on the form with a message.
 */
package in.midaza.probuddy.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.Registration;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.utils.NetworkHelper;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Backed by the private "userDetails" file opened in onCreate; registerUser reads the push
     * token from it and the success path writes the new profile into it.
     */
    SharedPreferences prefs;
    private EditText nickNameInput, emailInput, confirmEmailInput, passwordInput;
    private Button submitButton;
    private NetworkHelper networkChecker;
    private LinearLayout parentLayout;
    private ProgressDialog progressDialog;

    /**
     * Builds the body by serializing a Registration with Gson and parsing that text back into a
     * JSONObject, then queues a POST on the app-wide Volley queue; the result arrives later on the
     * listeners below, so this method returns before the server answers.
     */
    private void registerUser(String nickName, final String email, String password) {
        Gson gs = new Gson();
        Registration paramObj = new Registration();
        paramObj.setNickname(nickName);
        paramObj.setEmail(email);
        // The push token comes from the "gcm" preference; if none was saved an empty string is
        // sent.
        paramObj.setGcmToken(prefs.getString("gcm", ""));
        paramObj.setPassword(password);
        JSONObject body = null;
        // If the conversion throws, the stack trace is printed and body is still null when the
        // request is built.
        try { body = new JSONObject(gs.toJson(paramObj)); } catch (Exception e) { e.printStackTrace(); }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "http://prod.backend.example:8080/myprobuddy/create/user", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MessageUtil.logError("Create user response", response.toString());
                try {
                    // Failure is signalled by a "status" field; a success response carries no
                    // status and is recognised by its absence, taking the else branch.
                    if (response.has("status")) {
                        if (response.getString("status").equalsIgnoreCase("fail")) {
                            // The server's "reason" text is shown as-is and the user stays on the
                            // form to correct it.
                            MessageUtil.showSnackbar(parentLayout, response.getString("reason"));
                            progressDialog.dismiss();
                            return;
                        }
                    } else {
                        // Each getX below throws JSONException when its key is missing or has the
                        // wrong type, which jumps to the catch before commit, so the uncommitted
                        // edits are dropped and none of these values are saved.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("name", response.getString("nickname"));
                        editor.putString("email", response.getString("email"));
                        editor.putString("hashPassword", response.getString("password"));
                        editor.putLong("userId", response.getLong("user_id"));
                        editor.putBoolean("isLoggedIn", true);
                        editor.putBoolean("isNutritionistSubscribed", response.getBoolean("isSubscribedNut"));
                        editor.putBoolean("isPsychologistSubscribed", response.getBoolean("isSubscribedPhy"));
                        editor.putBoolean("isAnswered", response.getBoolean("isAnsweredNut"));
                        editor.putBoolean("isAnsweredPsychologist", response.getBoolean("isAnsweredPhy"));
                        // commit writes synchronously, so the stored login is in place before the
                        // next screen starts and reads it.
                        editor.commit();

                        MessageUtil.logError("Registered ", "Successfully");
                        Toast.makeText(RegisterActivity.this, "Registered Successfully", Toast.LENGTH_LONG).show();

                        // psychologist is the selected product right after registering
                        SharedPreferences.Editor editor1 = prefs.edit();
                        // All five product flags are written so a flag left from an earlier
                        // session cannot remain true next to the psychologist one.
                        editor1.putBoolean("isPsychologist", true);
                        editor1.putBoolean("isNutritionist", false);
                        editor1.putBoolean("isCoumsellor", false);
                        editor1.putBoolean("isCouplesTherapy", false);
                        editor1.putBoolean("isMyBoostUp", false);
                        editor1.apply();

                        Intent intent3 = new Intent(RegisterActivity.this, ExpertListActivity.class);
                        intent3.putExtra("isVideo", true);
                        // CLEAR_TOP with NEW_TASK, followed by finish(), keeps the registration
                        // form out of the back stack once the account exists.
                        intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent3);
                        finish();
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Reached when the success response lacks an expected key or a value has the
                    // wrong type; the server already answered without a failure status, hence the
                    // advice to log in rather than register again.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    MessageUtil.showSnackbar(parentLayout, "Registration could not be completed, please try logging in.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and connection or HTTP failures arrive here as a VolleyError; the
                // dialog is closed before the error is shown.
                error.printStackTrace();
                progressDialog.dismiss();
                AppUtils.showNetworkError(RegisterActivity.this, error);
            }
        });
        // 30-second timeout, zero retries and a zero backoff multiplier, so a slow create-user
        // call is sent once and fails after 30 s instead of being repeated.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        AppController.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * Validating form
     */
    private boolean validateField(EditText field) {
        // The message is chosen by view id; a field whose id matches no case returns false.
        // Whitespace-only input counts as empty because isFieldEmpty trims first.
        switch (field.getId()) {
            case R.id.et_nick_name:
                if (isFieldEmpty(field)) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter nick name.");
                    return false;
                }
                return true;
            case R.id.et_email_id:
                if (isFieldEmpty(field)) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter email id.");
                    return false;
                }
                return true;
            case R.id.et_confirm_email_id:
                if (isFieldEmpty(field)) {
                    MessageUtil.showSnackbar(parentLayout, "Please confirm email id");
                    return false;
                }
            case R.id.et_password:
                if (isFieldEmpty(field)) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter password.");
                    return false;
                }
                return true;

        }
        return false;
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * checking whether the field is empty or not
     */
    private boolean isFieldEmpty(EditText field) {
        return TextUtils.isEmpty(field.getText().toString().trim());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen; the login screen is then started with
        // CLEAR_TOP and NEW_TASK so back from registration lands on login.
        super.onBackPressed();
        Intent intent = new Intent(RegisterActivity.this, LoginActivityy.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled; clicks from any other id do nothing.
        switch (v.getId()) {
            case R.id.btn_submit:
                // The dialog is shown before validation; every branch that does not send the
                // request falls through to the dismiss at the end of this case.
                progressDialog.show();
                // && short-circuits, so fields are checked top to bottom and only the first empty
                // one produces a snackbar.
                if (validateField(nickNameInput) && validateField(emailInput) && validateField(confirmEmailInput) && validateField(passwordInput)) {
                    if (isValidEmail(emailInput.getText().toString()) && isValidEmail(confirmEmailInput.getText().toString())) {
                        if (emailInput.getText().toString().equals(confirmEmailInput.getText().toString())) {
                            if (networkChecker.isNetworkConnected()) {
                                // the dialog is dismissed when the request finishes
                                registerUser(nickNameInput.getText().toString(), emailInput.getText().toString(), passwordInput.getText().toString());
                                // The early return skips the shared dismiss at the end of this
                                // case.
                                return;
                            } else {
                                MessageUtil.showSnackbar(parentLayout, "Internet connection not available, please connect internet connection.");
                            }
                        } else {
                            MessageUtil.showSnackbar(parentLayout, "Email Ids do not match.");
                        }
                    } else {
                        MessageUtil.showSnackbar(parentLayout, "Please enter valid email id.");
                    }
                }
                progressDialog.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // initializing the progress dialog
        progressDialog = new ProgressDialog(RegisterActivity.this);
        progressDialog.setMessage("Registering...");
        // Must be opened before any click, since registerUser reads the push token from it and the
        // success path writes to it.
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);

        parentLayout = (LinearLayout) findViewById(R.id.parent);
        nickNameInput = (EditText) findViewById(R.id.et_nick_name);
        emailInput = (EditText) findViewById(R.id.et_email_id);
        passwordInput = (EditText) findViewById(R.id.et_password);
        confirmEmailInput = (EditText) findViewById(R.id.et_confirm_email_id);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // onClick asks this helper for connectivity before sending, and shows a snackbar instead
        // when none is reported.
        networkChecker = new NetworkHelper(this);
    }
}
