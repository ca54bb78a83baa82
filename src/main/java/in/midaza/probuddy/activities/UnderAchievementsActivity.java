/*
 * Fetches the signed-in user's underachievement topics from the backend and turns four fixed
 * layout buttons into either links to topic screens or prompts to subscribe. onCreate binds the
 * views and starts loadTopics, whose Volley response fills the topics list and then calls
 * setupButtons. Each response element becomes a Setting whose enabled flag holds the server's
 * "is_locked" value, whose position holds the topic id and whose label holds the topic name.
 * Button wiring depends on list order, with index 0 for intro, 1 for family, 2 for school and 3
 * for individual. onDestroy cancels the pending request and closes the loading dialog.
 */
package in.midaza.probuddy.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.Setting;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnderAchievementsActivity extends AppCompatActivity {

    /**
     * Raw array from the latest response; setupButtons compares its length with topics to decide
     * whether to wire the buttons.
     */
    JSONArray topicsArray;

    private LinearLayout selfButton, familyButton, schoolButton, introButton;
    private ImageView selfLockIcon, familyLockIcon, schoolLockIcon, introLockIcon;
    private SharedPreferences userPrefs;
    /**
     * Appended to on each response and never cleared, so it holds one Setting per topic only after
     * a single load.
     */
    private ArrayList<Setting> topics = new ArrayList<>();
    /**
     * Kept so onDestroy can dismiss the dialog if the activity closes before the request finishes.
     */
    private ProgressDialog loadingDialog;
    private StringRequest topicsRequest;


    /**
     * Shows a non-cancellable progress dialog and then queues a GET for the user's topics; success
     * and failure both dismiss the dialog.
     */
    private void loadTopics() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        loadingDialog = progressDialog;

        String url = "";
        // The stored user id defaults to -1 when no "userId" entry exists, and -1 is then sent as
        // user_id.
        userPrefs = getSharedPreferences("userDetails", MODE_PRIVATE);

        try {
            long user_id = userPrefs.getLong("userId", -1);
            url = "http://api.backend.example:8080/myprobuddy/get/all/myboostup/topic?user_id=" + user_id + "&service_id=1";
            MessageUtil.logError("url underachievements", url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringRequest jsonObjReq = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            MessageUtil.logError("response", response);
                            // Each element must carry "is_locked", "id" and "topic"; a missing key
                            // throws JSONException, which lands in the catch below with only the
                            // items read so far added.
                            topicsArray = new JSONArray(response);

                            for (int i = 0; i < topicsArray.length(); i++) {
                                JSONObject object = topicsArray.getJSONObject(i);

                                Setting setting = new Setting();
                                setting.setEnabled(object.getBoolean("is_locked"));
                                setting.setPosition(object.getInt("id"));
                                setting.setLabel(object.getString("topic"));

                                topics.add(setting);
                            }

                            // Buttons are wired only after the whole array is parsed, because
                            // setupButtons indexes topics 0 to 3 directly.
                            setupButtons();
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(UnderAchievementsActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(UnderAchievementsActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                MessageUtil.logError("response", error + "");
                progressDialog.dismiss();
            }
        });

        // Kept so onDestroy can cancel it and stop these listeners from running once the activity
        // is gone.
        topicsRequest = jsonObjReq;
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Asks the user to subscribe; choosing Subscribe opens SubscriptionActivity with the topic id
     * under "topic", "booster" set to true and "activity" set to false.
     */
    private void showSubscribeDialog(final int topicId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(UnderAchievementsActivity.this, R.style.DialogStyleBlue));
        final AlertDialog dialog = builder.create();
        builder.setMessage("Please Subscribe to get full access to content and activities on myBOOST-UP");
        builder.setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                dialog.dismiss();
                Intent intent = new Intent(UnderAchievementsActivity.this, SubscriptionActivity.class);
                intent.putExtra("topic", topicId);
                intent.putExtra("booster", true);
                intent.putExtra("activity", false);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Runs only when topics holds exactly one entry per response element and at least four
     * entries; otherwise no button gets a click listener.
     */
    private void setupButtons() {
        if (topics.size() == topicsArray.length() && topics.size() >= 4) {

            // A topic opens its screen only when its flag is false and its label matches the
            // expected name, ignoring case. For example, a first element of {"is_locked": false,
            // "topic": "intro-underachievement"} hides the lock icon and opens
            // IntroUnderAchievement. A true flag or any other label keeps the icon and shows the
            // subscribe dialog instead.
            if (topics.get(0).isEnabled() == false && topics.get(0).getLabel().equalsIgnoreCase("Intro-Underachievement")) {
                introLockIcon.setVisibility(View.GONE);
                introButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(UnderAchievementsActivity.this, IntroUnderAchievement.class);
                        startActivity(intent);
                    }
                });

            } else {
                introButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The topic id is read from the list when the button is clicked, not when
                        // the listener is created.
                        showSubscribeDialog(topics.get(0).getPosition());
                    }
                });
            }

            // Same rule as the intro case, for the second topic and the label "Family".
            if (topics.get(1).isEnabled() == false && topics.get(1).getLabel().equalsIgnoreCase("Family")) {
                familyLockIcon.setVisibility(View.GONE);
                familyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(UnderAchievementsActivity.this, FamilyUnderAchievementActivity.class);
                        startActivity(intent);
                    }
                });

            } else {
                familyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSubscribeDialog(topics.get(1).getPosition());
                    }
                });
            }

            // Third topic, label "School".
            if (topics.get(2).isEnabled() == false && topics.get(2).getLabel().equalsIgnoreCase("School")) {
                schoolLockIcon.setVisibility(View.GONE);
                schoolButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(UnderAchievementsActivity.this, SchoolUnderAchievementActicvity.class);
                        startActivity(intent);
                    }
                });

            } else {
                schoolButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSubscribeDialog(topics.get(2).getPosition());
                    }
                });
            }

            // Fourth topic, label "Individual"; it controls the self button and icon.
            if (topics.get(3).isEnabled() == false && topics.get(3).getLabel().equalsIgnoreCase("Individual")) {
                selfLockIcon.setVisibility(View.GONE);
                selfButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(UnderAchievementsActivity.this, IndividualUnderAchievementActicvity.class);
                        startActivity(intent);
                    }
                });

            } else {
                selfButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSubscribeDialog(topics.get(3).getPosition());
                    }
                });
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_under_achievements);

        // Views must be bound before loadTopics, because its response callback touches these
        // fields through setupButtons.
        introButton = (LinearLayout) findViewById(R.id.btn_Intro_underachievement);
        familyButton = (LinearLayout) findViewById(R.id.btn_family_subscription);
        schoolButton = (LinearLayout) findViewById(R.id.btn_school_subscription);
        selfButton = (LinearLayout) findViewById(R.id.btn_self_subscription);

        introLockIcon = (ImageView) findViewById(R.id.introLockIV);
        familyLockIcon = (ImageView) findViewById(R.id.familyLockIV);
        schoolLockIcon = (ImageView) findViewById(R.id.schoolLockIV);
        selfLockIcon = (ImageView) findViewById(R.id.selfLockIV);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Underachievement");

        loadTopics();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the response listener from touching views after destroy, and dismissing
        // the dialog keeps it from leaking the activity window.
        if (topicsRequest != null) topicsRequest.cancel();
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves like the back key; the call still falls through to super
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);

    }
}
