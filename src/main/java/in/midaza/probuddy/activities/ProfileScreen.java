/*
 * Lets a signed-in user change the nickname or the password, using two panels of which one is
 * visible at a time. onCreate binds the views, fills the nickname and a locked email field from
 * the userDetails preferences, and routes all clicks to onClick. Saving the nickname posts JSON;
 * when the reply is a full user record, the stored session values are rewritten and the flow
 * restarts at LookingForActivity. Changing the password posts form parameters and reports the
 * outcome in place, keeping the user on this screen.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileScreen extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;

    LinearLayout parentLayout;
    LinearLayout changeProfileLayout;
    LinearLayout changePasswordLayout;

    EditText nicknameField;
    EditText emailField;
    EditText oldPasswordField;
    EditText newPasswordField;

    Button submitButton;
    Button changePasswordButton;

    TextView changePasswordView;
    TextView changeProfileView;

    /**
     * The userDetails preferences are the source of name, email and userId, and are rewritten as a
     * whole after a profile update.
     */
    SharedPreferences prefs;

    /**
     * The email is shown but disabled and unfocusable, so only the nickname can be edited. The
     * stored email is also the identity sent with a password change.
     */
    private void populateFields() {

        nicknameField.setText(prefs.getString("name", ""));
        emailField.setText(prefs.getString("email", ""));

        emailField.setFocusable(false);
        emailField.setEnabled(false);
    }

    /**
     * The body is {user_id, nickname}, with user_id -1 when no id is stored. A JSONException while
     * building it is only printed, and the request is sent with whatever was put.
     */
    private void updateProfile() {

        final JSONObject body = new JSONObject();
        try {
            body.put("user_id", prefs.getLong("userId", -1));
            body.put("nickname", nicknameField.getText().toString());

            MessageUtil.logError("nasd",body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://api.server.example:8080/myprobuddy/create/user", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MessageUtil.logError("Update", response.toString());
                        try {

                            // A reply carrying a status is treated as a failure notice: fail shows
                            // the server's reason, and any other status shows nothing. Only a
                            // reply without status is read as the updated user.
                            if (response.has("status")) {
                                if (response.getString("status").equalsIgnoreCase("fail")) {
                                    MessageUtil.showSnackbar(parentLayout, response.getString("reason"));
                                }
                            } else {
                                // Every key below must be present. A missing one throws before
                                // commit, so no value is saved and a Server Error toast is shown.
                                // commit writes synchronously, so LookingForActivity sees the new
                                // values.
                                SharedPreferences.Editor editor = prefs.edit();

                                editor.putString("name", response.getString("nickname"));
                                editor.putString("email", response.getString("email"));
                                editor.putString("hashPassword", response.getString("password"));
                                editor.putLong("userId", response.getLong("user_id"));
                                editor.putBoolean("isLoggedIn", true);
                                editor.putBoolean("isNutritionistSubscribed", response.getBoolean("isSubscribedNut"));
                                editor.putBoolean("isPsychologistSubscribed", response.getBoolean("isSubscribedPhy"));
                                editor.putBoolean("isAnswered",response.getBoolean("isAnsweredNut"));
                                editor.putBoolean("isAnsweredPsychologist",response.getBoolean("isAnsweredPhy"));

                                editor.commit();

                                // CLEAR_TOP with NEW_TASK restarts the flow at LookingForActivity,
                                // and finish removes this screen.
                                Intent i = new Intent(ProfileScreen.this, LookingForActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(i);

                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ProfileScreen.this, "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Network failures are reported by passing the Volley error to
                        // AppUtils.showNetworkError.
                        AppUtils.showNetworkError(ProfileScreen.this, error);
                    }
                });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Posts email, oldPassword and newPassword as form parameters. A status of fail means the
     * current password was rejected. Any other status counts as success and clears both fields. A
     * reply without status, or one that is not JSON, gives a Server Error toast.
     */
    public void changePassword(final String oldPassword, final String newPassword) {

        MessageUtil.logError("Chane pass URL","http://api.server.example:8080/myprobuddy/user/reset/password");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.server.example:8080/myprobuddy/user/reset/password",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError("Change Password Response", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                                MessageUtil.showSnackbar(parentLayout, "Please check the current password entered.");
                            } else {
                                Toast.makeText(ProfileScreen.this, "Password Changed successfully", Toast.LENGTH_LONG).show();
                                oldPasswordField.setText("");
                                newPasswordField.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ProfileScreen.this, "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        AppUtils.showNetworkError(ProfileScreen.this, error);
                    }
                })
        {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("email", prefs.getString("email", ""));
                params.put("oldPassword", oldPassword);
                params.put("newPassword", newPassword);
                // only the parameter names are logged, never the passwords
                MessageUtil.logError("Change Pass", params.keySet().toString());
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Back just closes this screen, unlike a successful save, which restarts at
     * LookingForActivity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            updateProfile();
        } else if (v.getId() == R.id.change_password_view) {
            // The two links switch panels: each one shows the other panel and the link back, and
            // hides itself.
            changeProfileLayout.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.VISIBLE);

            changeProfileView.setVisibility(View.VISIBLE);
            changePasswordView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.changePassword) {
            // Both fields must be non-empty before any request is made; no other rule on the new
            // password is checked here.
            if (oldPasswordField.getText().toString().length() > 0 && newPasswordField.getText().toString().length() > 0) {
                try {
                    changePassword(oldPasswordField.getText().toString(), newPasswordField.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                MessageUtil.showSnackbar(parentLayout, "Please enter password.");
            }
        } else if (v.getId() == R.id.change_profile_view) {
            changeProfileLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.GONE);

            changeProfileView.setVisibility(View.GONE);
            changePasswordView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_screen);

        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Update Profile");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        parentLayout = (LinearLayout) findViewById(R.id.parent);

        changeProfileLayout = (LinearLayout) findViewById(R.id.change_profile_layout);
        changePasswordLayout = (LinearLayout) findViewById(R.id.change_password_layout);

        nicknameField = (EditText) findViewById(R.id.et_nick_name);
        emailField = (EditText) findViewById(R.id.et_email_id);
        oldPasswordField = (EditText) findViewById(R.id.old_password);
        newPasswordField = (EditText) findViewById(R.id.new_password);

        submitButton = (Button) findViewById(R.id.btn_submit);
        changePasswordButton = (Button) findViewById(R.id.changePassword);

        changePasswordView = (TextView) findViewById(R.id.change_password_view);
        changeProfileView = (TextView) findViewById(R.id.change_profile_view);

        // Must follow the prefs load and the view lookups, since it reads both.
        populateFields();

        submitButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);

        changePasswordView.setOnClickListener(this);
        changeProfileView.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow follows the back path; true is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
