/*
 * Lists eight study-habit topics and opens the screen for each topic the user can access, or a
 * subscription prompt otherwise. onCreate binds the eight buttons and lock icons, points every
 * button at a no-op click handler and starts loadTopics. loadTopics fetches the topic list with a
 * GET request and turns each JSON entry into a Setting in topicList. It then calls
 * setupTopicButtons, which replaces each button's listener according to the entry at the same
 * index. Buttons therefore do nothing until the response has been handled, and onDestroy cancels
 * the request and closes the loading dialog if the screen goes away first.
 */
package in.midaza.probuddy.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.Setting;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyHabits extends AppCompatActivity implements View.OnClickListener {

    /**
     * Buttons and lock icons are paired by position with topicList entries 0 to 7, in the order
     * the server returns them.
     */
    private LinearLayout introButton;
    private LinearLayout etiquetteButton;
    private LinearLayout attentionButton;
    private LinearLayout learningButton;
    private LinearLayout learningStylesButton;
    private LinearLayout memoryButton;
    private LinearLayout forgettingButton;
    private LinearLayout attitudeButton;
    /**
     * Parsed response array. setupTopicButtons compares its length with the size of topicList.
     */
    JSONArray topics;
    private ImageView introLockIcon;
    private ImageView etiquetteLockIcon;
    private ImageView attentionLockIcon;
    private ImageView learningLockIcon;
    private ImageView learningStylesLockIcon;
    private ImageView memoryLockIcon;
    private ImageView forgettingLockIcon;
    private ImageView attitudeLockIcon;

    private SharedPreferences prefs;

    /**
     * Filled only in loadTopics. Each Setting stores is_locked in its enabled flag, the topic id
     * as its position and the topic name as its label.
     */
    private ArrayList<Setting> topicList = new ArrayList<Setting>();
    /**
     * Kept, together with topicsRequest, so onDestroy can close the dialog and cancel the request
     * if the activity ends while loading.
     */
    private ProgressDialog loadingDialog;
    private StringRequest topicsRequest;

    private void loadTopics() {
        // Touching outside the dialog does not close it. Every path of both callbacks dismisses
        // it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        loadingDialog = progressDialog;
        String url = "";
        // prefs is only set here, so it is available once loadTopics has run. A missing userId is
        // sent as -1, and service_id is fixed at 2.
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        try {

            url = "http://prod.api.example:8080/myprobuddy/get/all/myboostup/topic?user_id=" + prefs.getLong("userId", -1) + "&service_id=2";
            MessageUtil.logError("url underachievements", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 = GET
        StringRequest request = new StringRequest(0, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    MessageUtil.logError("response", response);
                    // Expects a JSON array of objects with is_locked, id and topic. A missing key
                    // or wrong type throws JSONException after earlier entries were already added
                    // to topicList. setupTopicButtons is then skipped, so every button keeps doing
                    // nothing.
                    topics = new JSONArray(response);
                    for (int counter = 0; counter < topics.length(); counter++) {
                        JSONObject item = topics.getJSONObject(counter);
                        Setting it = new Setting();
                        // setEnabled receives is_locked, so isEnabled() returning true means the
                        // server marked the topic locked.
                        it.setEnabled(item.getBoolean("is_locked"));
                        it.setPosition(item.getInt("id"));
                        it.setLabel(item.getString("topic"));
                        topicList.add(it);
                    }
                    // Reached only after the whole array parsed, so topicList and topics have
                    // equal lengths here.
                    setupTopicButtons();
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(StudyHabits.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure topicList stays empty, and every button keeps the
                // no-op listener from onCreate.
                Toast.makeText(StudyHabits.this, "Something went wrong", Toast.LENGTH_LONG).show();
                MessageUtil.logError("response", error + "");
                progressDialog.dismiss();
            }
        });
        topicsRequest = request;
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Offers a subscription for the given topic id. Callers pass the Setting position, which holds
     * the server's id field.
     */
    private void showSubscribeDialog(final int topicId) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(StudyHabits.this,R.style.DialogStyleBlue);
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        final AlertDialog dialog = builder.create();

        builder.setMessage("Please Subscribe to get full access to content and activities on myBOOST-UP");
        builder.setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                // Passes the topic id and a booster flag of true as extras to the subscription
                // screen.
                Intent intent = new Intent(StudyHabits.this, SubscriptionActivity.class);
                intent.putExtra("topic", topicId);
                intent.putExtra("booster", true);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // show() builds a new dialog from the builder, with the message and both buttons set
        // above, and displays it.
        builder.show();
    }
    private void setupTopicButtons() {
        // Requires at least eight topics. With fewer, no listener is replaced and every lock icon
        // stays visible. For example, a reply with seven topics leaves all eight buttons doing
        // nothing on click.
        if (topicList.size() == topics.length() && topicList.size() >= 8) {
            // A topic opens its screen only when its locked flag is false and its label matches
            // the expected name, ignoring case. Otherwise the lock icon stays and a click shows
            // the subscribe dialog with that topic's id. For example, entry 0 with is_locked false
            // and topic "intro-study habits" hides the lock and opens IntroStudyHabit.
            if (!topicList.get(0).isEnabled() && topicList.get(0).getLabel().equalsIgnoreCase("Intro-Study Habits")) {
                introLockIcon.setVisibility(View.GONE);
                introButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StudyHabits.this, IntroStudyHabit.class);
                        startActivity(intent);
                    }
                });
            } else {
                introButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry is read at click time. topicList is not changed after loading,
                        // so this is the same entry that was checked above.
                        showSubscribeDialog(topicList.get(0).getPosition());
                    }
                });
            }
            // Same rule for index 1. Because the label is checked, a reordered or renamed list
            // leaves the button locked rather than opening the wrong screen.
            if (!topicList.get(1).isEnabled() && topicList.get(1).getLabel().equalsIgnoreCase("Study Etiquette")) {
                etiquetteLockIcon.setVisibility(View.GONE);
                etiquetteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StudyHabits.this, StudyEtiquetteActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                etiquetteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(1).getPosition());
                    }
                });
            }
            // Index 2 must be labelled Attention. Each block below follows the same
            // index-to-screen pairing, so changing the order of the buttons means changing these
            // indices too.
            if (!topicList.get(2).isEnabled() && topicList.get(2).getLabel().equalsIgnoreCase("Attention")) {
                attentionLockIcon.setVisibility(View.GONE);
                attentionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StudyHabits.this, AttentionActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                attentionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(2).getPosition());
                    }
                });
            }
            if (!topicList.get(3).isEnabled() && topicList.get(3).getLabel().equalsIgnoreCase("Learning")) {
                learningLockIcon.setVisibility(View.GONE);
                learningButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StudyHabits.this, LearningStudyHabitActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                learningButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(3).getPosition());
                    }
                });
            }
            if (!topicList.get(4).isEnabled() && topicList.get(4).getLabel().equalsIgnoreCase("Learning Styles")) {
                learningStylesLockIcon.setVisibility(View.GONE);
                learningStylesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StudyHabits.this, LearningStyleStudyHabitActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                learningStylesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(4).getPosition());
                    }
                });
            }
            if (!topicList.get(5).isEnabled() && topicList.get(5).getLabel().equalsIgnoreCase("Memory")) {
                memoryLockIcon.setVisibility(View.GONE);
                memoryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StudyHabits.this, MemoryStudyHabitActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                memoryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(5).getPosition());
                    }
                });
            }
            if (!topicList.get(6).isEnabled() && topicList.get(6).getLabel().equalsIgnoreCase("Forgetting")) {
                forgettingLockIcon.setVisibility(View.GONE);
                forgettingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StudyHabits.this, ForgettingStudyHabitActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                forgettingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(6).getPosition());
                    }
                });
            }
            // Index 7 is the last one checked; entries beyond it are ignored.
            if (!topicList.get(7).isEnabled() && topicList.get(7).getLabel().equalsIgnoreCase("Attitude")) {
                attitudeLockIcon.setVisibility(View.GONE);
                attitudeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StudyHabits.this, AttitudeStudyHabitActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                attitudeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(7).getPosition());
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_habits);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Study Habits");
        toolbar.setTitleTextColor(Color.WHITE);

        introButton = (LinearLayout) findViewById(R.id.introBTN);
        etiquetteButton = (LinearLayout) findViewById(R.id.etiquetteBTN);
        attentionButton = (LinearLayout) findViewById(R.id.attentionBTN);
        learningButton = (LinearLayout) findViewById(R.id.learningBTN);
        learningStylesButton = (LinearLayout) findViewById(R.id.learningStylesBTN);
        memoryButton = (LinearLayout) findViewById(R.id.memoryBTN);
        forgettingButton = (LinearLayout) findViewById(R.id.forgettingBTN);
        attitudeButton = (LinearLayout) findViewById(R.id.attitudeBTN);

        introLockIcon = (ImageView) findViewById(R.id.introLockIV);
        etiquetteLockIcon = (ImageView) findViewById(R.id.etiquetteLockIV);
        attentionLockIcon = (ImageView) findViewById(R.id.attentionLockIV);
        learningLockIcon = (ImageView) findViewById(R.id.learningLockIV);
        learningStylesLockIcon = (ImageView) findViewById(R.id.learningStylesLockIV);
        memoryLockIcon = (ImageView) findViewById(R.id.memoryLockIV);
        forgettingLockIcon = (ImageView) findViewById(R.id.forgettingLockIV);
        attitudeLockIcon = (ImageView) findViewById(R.id.attitudeLockIV);

        // Placeholder listener: onClick below does nothing, so taps are ignored until
        // setupTopicButtons installs the real listeners.
        introButton.setOnClickListener(this);
        etiquetteButton.setOnClickListener(this);
        attentionButton.setOnClickListener(this);
        learningButton.setOnClickListener(this);
        learningStylesButton.setOnClickListener(this);
        memoryButton.setOnClickListener(this);
        forgettingButton.setOnClickListener(this);
        attitudeButton.setOnClickListener(this);

        // Called last because its callbacks use the buttons and icons bound above.
        loadTopics();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops Volley from delivering the response to a destroyed activity, and
        // dismissing the dialog avoids leaking its window.
        if (topicsRequest != null) topicsRequest.cancel();
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves like the back key here, whereas StudyEtiquetteActivity calls finish
                // directly.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        // The real click handling is installed by setupTopicButtons() once the topics are loaded
        v.getId();
    }
}
