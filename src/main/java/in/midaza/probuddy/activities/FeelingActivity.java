/*
 * Asks the user how they feel and records the answer. Each of the three mood views runs onClick,
 * which stores the mood locally and calls updateEmotion to POST it to the server. Only a success
 * status marks today's mood as done in the preferences and replaces this screen with ChatActivity.
 * A refused or failed update leaves the user here to pick again.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FeelingActivity extends AppCompatActivity implements View.OnClickListener {

    TextView userNameText;
    LinearLayout goodLayout, okLayout, sadLayout;
    SharedPreferences prefs;
    RelativeLayout parentLayout;

    private void initViews()
    {
        userNameText = (TextView) findViewById(R.id.user_name);
        goodLayout = (LinearLayout) findViewById(R.id.feeling_good);
        okLayout = (LinearLayout) findViewById(R.id.feeling_ok);
        sadLayout = (LinearLayout) findViewById(R.id.feeling_sad);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        goodLayout.setOnClickListener(this);
        okLayout.setOnClickListener(this);
        sadLayout.setOnClickListener(this);
        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        // With no stored name the greeting reads "Hi !".
        userNameText.setText("Hi " + prefs.getString("name", "!"));
    }

    private void updateEmotion(String emotion)
    {
        // The mood goes into the query as "Good", "Ok" or "Sad"; a missing userId is sent as -1.
        String url = "http://api.example:8080/myprobuddy/update/user/emotion?user_id=" + prefs.getLong("userId", -1) + "&emotion=" + emotion;
        StringRequest request;
        request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Update emotions response",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A response without status shows nothing, and a status other than success
                    // shows a message only when a reason is given.
                    if (jsonObject.has("status")) {
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("feelingStatus",true);
                            // feelingStatus and the date are written only here, after the server
                            // accepted the mood; commit writes them synchronously before
                            // ChatActivity starts.
                            editor.putString("feelingsUpdatedDate", AppUtils.getCurrentDate());
                            editor.commit();
                            Intent i = new Intent(FeelingActivity.this, ChatActivity.class);
                            // finish after starting ChatActivity removes this screen, so back from
                            // the chat does not return to the mood picker.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();
                        } else if (jsonObject.has("reason")) {
                            MessageUtil.showToast(FeelingActivity.this, jsonObject.getString("reason"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MessageUtil.showToast(FeelingActivity.this, "Unable to update your mood. Please try again.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showNetworkError(FeelingActivity.this, error);
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeling_screen);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // The local "feelings" value and the "recorded" toast come before the server call, so both
        // happen even if updateEmotion later fails. A click on any other view creates an editor
        // and leaves it unused.
        SharedPreferences.Editor editor = prefs.edit();
        switch (v.getId())
        {
            case R.id.feeling_good:
                editor.putString("feelings","Good");
                MessageUtil.showToast(FeelingActivity.this,"Your Mood for the day is Recorded.");
                editor.commit();
                updateEmotion("Good");
                break;
            case R.id.feeling_ok:
                editor.putString("feelings","Ok");
                MessageUtil.showToast(FeelingActivity.this,"Your Mood for the day is Recorded.");
                editor.commit();
                updateEmotion("Ok");
                break;
            case R.id.feeling_sad:
                editor.putString("feelings","Sad");
                MessageUtil.showToast(FeelingActivity.this,"Your Mood for the day is Recorded.");
                editor.commit();
                updateEmotion("Sad");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this screen without recording a mood.
        finish();
    }
}
