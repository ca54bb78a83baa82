/*
 * Signs a user in by email and password and also offers a link to registration and a
 * password-reminder dialog. onClick routes the taps. The submit button checks the fields and the
 * network. login then posts the credentials, stores the returned profile, subscription flags and
 * expert ids in the "userDetails" preferences, and moves on to ChatActivity or ExpertListActivity.
 * The extras captured in onCreate decide between them: when they carry a user_id equal to the one
 * returned, the chat screen opens with those extras forwarded. One ProgressDialog is shared by
 * login and the reminder dialog.
 */
package in.midaza.probuddy.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.customview.CustomDialogs;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.utils.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityy extends AppCompatActivity implements View.OnClickListener {
    EditText emailInput;
    EditText passwordInput;
    Button loginButton;
    SharedPreferences prefs;
    TextView registerView;



    TextView forgotView;
    NetworkHelper networkChecker;
    ProgressDialog progressDialog;
    LinearLayout parentLayout;
    /**
     * Launch extras, or null when the activity was started without any. They prefill the email box
     * and steer where a successful login leads.
     */
    private Bundle extras=null;
    /**
     * CLEAR_TOP removes any activities above an existing RegisterActivity. finish() means back
     * does not return to this screen.
     */
    private void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Sends email, password and the stored gcm value as form parameters through getParams. Volley
     * delivers the reply to the listeners below on the main thread.
     */
    private void login(final String email, final String password) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://api.example:8080/myprobuddy/login/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError("login response", response);
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // A reply without a status key is a successful login carrying the user
                            // record. A reply with a status key is an error.
                            if (!jsonResponse.has("status")) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("name", jsonResponse.getString("nickname"));
                                editor.putString("email", jsonResponse.getString("email"));
                                editor.putLong("userVideoCredits", jsonResponse.getLong("video_credit"));
                                editor.putString("hashPassword", jsonResponse.getString("password"));
                                editor.putLong("userId", jsonResponse.getLong("user_id"));
                                editor.putBoolean("isLoggedIn", true);
                                // The subscription flags are optional in the reply. When a flag is
                                // absent, its stored value is left as it was.
                                if(jsonResponse.has("isSubscribedNut")) {
                                    editor.putBoolean("isNutritionistSubscribed", jsonResponse.getBoolean("isSubscribedNut"));
                                }
                                if(jsonResponse.has("isSubscribedPhy")) {
                                    editor.putBoolean("isPsychologistSubscribed", jsonResponse.getBoolean("isSubscribedPhy"));
                                }
                                // Unlike the subscription flags, both answered flags are required;
                                // a missing one aborts through the catch.
                                editor.putBoolean("isAnswered",jsonResponse.getBoolean("isAnsweredNut"));
                                editor.putBoolean("isAnsweredPsychologist",jsonResponse.getBoolean("isAnsweredPhy"));
                                // Commits the profile before the subscriptions are read, so a
                                // parse failure in the loops below still leaves the user marked as
                                // logged in.
                                editor.commit();
                                JSONArray expertArray = jsonResponse.getJSONArray("subscriptions");
                                // Takes expert_id from the first subscription whose expert type is
                                // PSYCHOLOGIST. If none matches, the stored psychologistExpertId
                                // stays unchanged. The next loop does the same for NUTRITIONIST.
                                for(int i=0;i<expertArray.length();i++) {
                                    JSONObject expert = expertArray.getJSONObject(i);
                                    JSONObject user = expert.getJSONObject("expert");
                                    if(user.get("expert_type").equals("PSYCHOLOGIST")){
                                        editor.putLong("psychologistExpertId",user.getLong("expert_id"));
                                        break;
                                    }
                                }
                                for(int i=0;i<expertArray.length();i++) {
                                    JSONObject expert = expertArray.getJSONObject(i);
                                    JSONObject user = expert.getJSONObject("expert");
                                    if(user.get("expert_type").equals("NUTRITIONIST")){
                                        editor.putLong("nutritionistExpertId",user.getLong("expert_id"));
                                        break;
                                    }
                                }
                                // A second commit is needed because the expert ids were put after
                                // the first one.
                                editor.commit();
                                // Dismissed before navigation so the dialog does not outlive the
                                // finished activity.
                                progressDialog.dismiss();

                                if(extras != null) {
                                    // Bundle.getLong returns 0 when user_id is absent. Such extras
                                    // therefore fall through to the expert list unless the server
                                    // also returned user_id 0.
                                    long userId = extras.getLong("user_id");
                                    if(userId == jsonResponse.getLong("user_id")) {
                                        // Opens the chat directly, forwarding the launch extras
                                        // plus outside_app=true and the matched user id.
                                        Intent intent = new Intent(LoginActivityy.this, ChatActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("expertId",extras.getLong("expertId"));
                                        intent.putExtra("remainingDays",extras.getInt("remainingDays"));
                                        intent.putExtra("feedback",extras.getBoolean("feedback"));
                                        intent.putExtra("names",extras.getString("names"));
                                        intent.putExtra("expertType",extras.getString("expertType"));
                                        intent.putExtra("expert_name",extras.getString("expert_name"));
                                        intent.putExtra("outside_app",true);
                                        intent.putExtra("isCoumsellor",extras.getBoolean("isCoumsellor"));
                                        intent.putExtra("user_id",userId);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // Selects the psychologist category and clears the other
                                        // four category flags before listing experts for video.
                                        SharedPreferences.Editor editor1 = prefs.edit();
                                        editor1.putBoolean("isPsychologist", true);
                                        editor1.putBoolean("isNutritionist", false);
                                        editor1.putBoolean("isCoumsellor", false);
                                        editor1.putBoolean("isCouplesTherapy",false);
                                        editor1.putBoolean("isMyBoostUp",false);
                                        editor1.apply();
                                        Intent intent = new Intent(LoginActivityy.this, ExpertListActivity.class);
                                        intent.putExtra("isVideo", true);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    // Same as the mismatch branch above, used when the activity
                                    // was launched without extras.
                                    SharedPreferences.Editor editor1 = prefs.edit();
                                    editor1.putBoolean("isPsychologist", true);
                                    editor1.putBoolean("isNutritionist", false);
                                    editor1.putBoolean("isCoumsellor", false);
                                    editor1.putBoolean("isCouplesTherapy",false);
                                    editor1.putBoolean("isMyBoostUp",false);
                                    editor1.apply();
                                    Intent intent = new Intent(LoginActivityy.this, ExpertListActivity.class);
                                    intent.putExtra("isVideo", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // Only a "fail" status, in any letter case, shows the server's
                                // reason and dismisses the dialog.
                                if (jsonResponse.getString("status").equalsIgnoreCase("fail")) {
                                    MessageUtil.showSnackbar(parentLayout, jsonResponse.getString("reason"));
                                    progressDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or lookup failure ends here; the dialog is dismissed and a
                            // generic toast is shown.
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(LoginActivityy.this, "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP failures are reported through AppUtils.showNetworkError after
                // the dialog is dismissed.
                volleyError.printStackTrace();
                progressDialog.dismiss();
                AppUtils.showNetworkError(LoginActivityy.this, volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                // gcm is sent as an empty string when none is stored.
                params.put("gcm", prefs.getString("gcm", ""));
                return params;
            }
        };

        //Adding request to a request queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Only checks that the field is not blank after trimming, showing a message specific to the
     * field when it is. Any EditText other than the email and password inputs returns false.
     */
    private boolean validateField(EditText editText) {
        boolean isValid;
        switch (editText.getId()) {
            case R.id.et_email_id:
                isValid = !isEmpty(editText);
                if (!isValid) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter your email.");
                    return false;
                }
                return true;
            case R.id.et_password:
                isValid = !isEmpty(editText);
                if (!isValid) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter your password.");
                    return false;
                }
                return true;
        }
        return false;
    }

    /**
     * Null is rejected first. Otherwise the whole text must match Android's EMAIL_ADDRESS pattern,
     * so surrounding spaces make it fail.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private boolean isEmpty(EditText editText) {
        // Whitespace-only text counts as empty.
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                openRegister();
                break;
            case R.id.btn_submit:
                // Shown before validation, so each failing branch below dismisses it again.
                progressDialog.show();
                //conditional check to validate the fields
                if (validateField(emailInput) && validateField(passwordInput)) {
                    if (isValidEmail(emailInput.getText().toString())) {
                        if (networkChecker.isNetworkConnected()) {
                            // The raw, untrimmed text of both fields is sent.
                            login(emailInput.getText().toString(), passwordInput.getText().toString());
                        } else {
                            progressDialog.dismiss();
                            MessageUtil.showSnackbar(parentLayout, "Internet connection not available, please connect internet connection.");
                        }
                    } else {
                        progressDialog.dismiss();
                        MessageUtil.showSnackbar(parentLayout, "Please enter a valid email.");
                    }
                } else {
                    progressDialog.dismiss();
                }
                break;
            case R.id.tv_forgot_password:
                // Each tap builds a new dialog from the forgot_password layout and wires its send
                // button.
                LayoutInflater inflater = LayoutInflater.from(LoginActivityy.this);
                View dialogView = inflater.inflate(R.layout.forgot_password, null);
                final Dialog forgotDialog = CustomDialogs.createDialog(LoginActivityy.this, dialogView);
                final EditText emailBox = (EditText) forgotDialog.findViewById(R.id.email_box);
                Button send = (Button) forgotDialog.findViewById(R.id.send);
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reuses the shared progress dialog with its own message.
                        progressDialog.setMessage("sending ...");
                        progressDialog.show();
                        // The length check uses the raw text, so spaces alone pass here and are
                        // then rejected by isValidEmail.
                        if (emailBox.getText().toString().length() > 0) {
                            if (isValidEmail(emailBox.getText().toString().toString())) {
                                // Uri.encode escapes the address, such as its '@' and any '+',
                                // before it goes into the query string.
                                StringRequest stringRequest = new StringRequest(Request.Method.GET,
                                        "http://api.example:8080/myprobuddy/get/password/user?email="
                                        + Uri.encode(emailBox.getText().toString()),
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                MessageUtil.logError("Forgot Password Response", response);
                                                try {
                                                    JSONObject jsonResponse = new JSONObject(response);
                                                    // A fail status means the address is not registered.
                                                    // Any other status closes both the reminder dialog
                                                    // and the progress dialog.
                                                    if (jsonResponse.getString("status").equalsIgnoreCase("fail")) {
                                                        MessageUtil.showSnackbar(parentLayout,
                                                                "This email is not registered with us." +
                                                                        "Kindly try again.");
                                                        progressDialog.dismiss();
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), "Password is sent to your email Id.",
                                                                Toast.LENGTH_LONG).show();
                                                        forgotDialog.dismiss();
                                                        progressDialog.dismiss();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    progressDialog.dismiss();
                                                    Toast.makeText(LoginActivityy.this, "Server Error", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        volleyError.printStackTrace();
                                        progressDialog.dismiss();
                                        AppUtils.showNetworkError(LoginActivityy.this, volleyError);
                                    }
                                });
                                //Adding request to a request queue
                                AppController.getInstance().addToRequestQueue(stringRequest);
                            } else {
                                // Invalid input is cleared and the error is shown on the box
                                // itself rather than as a snackbar.
                                emailBox.setText("");
                                emailBox.setError("Please enter a valid email");
                                progressDialog.dismiss();
                            }
                        } else {
                            emailBox.setText("");
                            emailBox.setError("Please enter your email.");
                            progressDialog.dismiss();
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginn);
        emailInput = (EditText) findViewById(R.id.et_email_id);
        passwordInput = (EditText) findViewById(R.id.et_password);
        extras = getIntent().getExtras();
        // When extras exist, the "user" value prefills the email box; a missing key gives null,
        // which setText shows as an empty field.
        if(extras != null) {
            emailInput.setText(extras.getString("user"));
        }
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        // Created here and shared by every later request and validation path, so onClick and login
        // depend on onCreate having run.
        progressDialog = new ProgressDialog(this);
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        progressDialog.setMessage("Please wait. . . ");
        loginButton = (Button) findViewById(R.id.btn_submit);
        registerView = (TextView) findViewById(R.id.tv_register);

        forgotView = (TextView) findViewById(R.id.tv_forgot_password);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgotView.setOnClickListener(this);
        // Read by the submit branch before any login request is sent.
        networkChecker = new NetworkHelper(this);
    }
}
