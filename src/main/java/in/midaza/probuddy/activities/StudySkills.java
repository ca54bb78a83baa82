/*
 * Shows the study-skills menu of eight topic rows and decides, from the server's topic list for
 * the signed-in user, whether each row opens its lesson screen or asks the user to subscribe.
 * onCreate binds the rows and their lock icons, then calls loadTopics, which reads the user id
 * from the "userDetails" preferences and queues a Volley GET for service 3. When the reply
 * arrives, each JSON object becomes a Setting in topicList, and updateTopicButtons gives every row
 * its click listener by list index. Each locked row sends the click to showSubscribeDialog with
 * that topic's server id. onDestroy cancels the pending request and closes the loading dialog.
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

public class StudySkills extends AppCompatActivity {

    /**
     * Clickable rows, one per topic; updateTopicButtons pairs them with topicList indexes 0 to 7
     * in this field order.
     */
    private LinearLayout introBtn;
    private LinearLayout enhancingBtn;
    private LinearLayout nurtureBtn;
    private LinearLayout memoryBtn;
    private LinearLayout forgettingBtn;
    private LinearLayout listeningBtn;
    private LinearLayout readingBtn;
    private LinearLayout writingBtn;

    /**
     * Lock icons matching the rows above; code here only ever hides one, on the open path, and
     * never shows one.
     */
    private ImageView introLock;
    private ImageView enhanceLock;
    private ImageView nurtureLock;
    private ImageView memoryLock;
    private ImageView forgettingLock;
    private ImageView listeningLock;
    private ImageView readingLock;
    private ImageView writingLock;

    private SharedPreferences prefs;
    /**
     * Filled only by the response listener, in the server's array order; index N drives the Nth
     * row, so the order of the server reply decides which topic each row stands for.
     */
    private ArrayList<Setting> topicList = new ArrayList<>();
    /**
     * The last parsed reply; updateTopicButtons compares its length with topicList to check that
     * every element was turned into a Setting.
     */
    JSONArray topicsJson;
    /**
     * Kept with topicsRequest so onDestroy can close the dialog and cancel the request if the
     * screen goes before the reply comes.
     */
    private ProgressDialog loadingDialog;
    private StringRequest topicsRequest;

    /**
     * Shows a blocking progress dialog, builds the topic URL for the stored user and queues the
     * request; the reply is handled later on Volley's callback, not inside this method.
     */
    private void loadTopics() {
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage("Loading ...");
        // Touches outside the dialog don't close it, so the rows stay covered until the reply or
        // error listener dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        loadingDialog = progressDialog;
        String url = "";
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        try {
            // A user with no stored id gets the default, giving
            // "...topic?user_id=-1&service_id=3"; service 3 selects this screen's topics, where
            // the anxiety screen asks for 4.
            url = "http://api.backend.example:8080/myprobuddy/get/all/myboostup/topic?user_id=" + prefs.getLong("userId", -1) + "&service_id=3";
            MessageUtil.logError("url underachievements", url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Method 0 is Volley's GET; the reply body arrives as a raw string and is parsed by hand
        // below.
        StringRequest gsonRequest = new StringRequest(0, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            MessageUtil.logError("response", s);
                            // Any element missing a key or holding a wrong type throws
                            // JSONException, which aborts the loop, so topicList may hold only
                            // part of the list; the size check in updateTopicButtons is never
                            // reached in that case.
                            topicsJson = new JSONArray(s);
                            for (int i = 0; i < topicsJson.length(); i++) {
                                JSONObject obj = topicsJson.getJSONObject(i);
                                Setting setting = new Setting();
                                // The enabled flag takes the server's is_locked value, so
                                // isEnabled() true means the topic is locked; position takes the
                                // server id, not the list index. Example:
                                // {"is_locked":false,"id":12,"topic":"Improving Memory"} at index
                                // 3 gives an open memory row.
                                setting.setEnabled(obj.getBoolean("is_locked"));
                                setting.setPosition(obj.getInt("id"));
                                setting.setLabel(obj.getString("topic"));
                                topicList.add(setting);
                            }
                            // Buttons are wired only after every element has been added, because
                            // updateTopicButtons reads indexes up to 7.
                            updateTopicButtons();
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            // On a malformed reply the rows keep no click listener, so nothing on
                            // the screen responds to taps.
                            progressDialog.dismiss();
                            Toast.makeText(StudySkills.this, "Something went wrong", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failures end here; the dialog is closed and the rows are left
                // without listeners, as in the parse failure above.
                Toast.makeText(StudySkills.this, "Something went wrong", Toast.LENGTH_LONG).show();

                MessageUtil.logError("response", "" + volleyError);
                progressDialog.dismiss();
            }
        });
        // The request is stored before it is queued so onDestroy can cancel it even while it is in
        // flight.
        topicsRequest = gsonRequest;
        AppController.getInstance().addToRequestQueue(gsonRequest);
    }

    /**
     * Asks the user to subscribe; pressing Subscribe opens SubscriptionActivity with the topic's
     * server id and a booster flag of true, and the dialog has no other button.
     */
    private void showSubscribeDialog(final int topicId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialogBuilder.setMessage("Please Subscribe to get full access to content and activities on myBOOST-UP");
        alertDialogBuilder.setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                Intent subscriptionIntent = new Intent(StudySkills.this, SubscriptionActivity.class);
                subscriptionIntent.putExtra("topic", topicId);
                subscriptionIntent.putExtra("booster", true);
                startActivity(subscriptionIntent);
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Sets one click listener per row from topicList; a row opens its lesson only when its topic
     * is unlocked and its label matches the expected name, ignoring case.
     */
    private void updateTopicButtons() {
        // Runs only when all parsed elements were added and there are at least eight; a shorter
        // list leaves every row without a listener, and extra elements past index 7 are ignored.
        if (topicList.size() == topicsJson.length() && topicList.size() >= 8) {
            // Locked, or a label that differs from the expected name (for example "Intro Study
            // Skills" without the hyphen), both lead to the subscribe path.
            if (topicList.get(0).isEnabled() || !topicList.get(0).getLabel().equalsIgnoreCase("Intro-Study Skills")) {
                introBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The topic is read from the list at click time, and its server id, not
                        // the index, goes to the subscription screen.
                        showSubscribeDialog(topicList.get(0).getPosition());
                    }
                });

            } else {
                // The lock icon is hidden only on the open path, so a locked row keeps the icon
                // the layout gives it.
                introLock.setVisibility(View.GONE);
                introBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ad = new Intent(StudySkills.this,IntroStudySkills.class);
                        startActivity(ad);
                    }
                });
            }
            // Index 1 must be "Enhancing Attention"; the same lock-or-open rule applies to every
            // later row with its own label and screen.
            if (topicList.get(1).isEnabled() || !topicList.get(1).getLabel().equalsIgnoreCase("Enhancing Attention")) {
                enhancingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(1).getPosition());
                    }
                });

            } else {
                enhanceLock.setVisibility(View.GONE);
                enhancingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ad = new Intent(StudySkills.this,EnhancingAttentionStudySkillActivity.class);
                        startActivity(ad);
                    }
                });
            }
            if (topicList.get(2).isEnabled() || !topicList.get(2).getLabel().equalsIgnoreCase("Nurturing Concentration")) {
                nurtureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(2).getPosition());
                    }
                });

            } else {
                nurtureLock.setVisibility(View.GONE);
                nurtureBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ad = new Intent(StudySkills.this,ConcentrationStudySkillActivity.class);
                        startActivity(ad);
                    }
                });
            }
            if (topicList.get(3).isEnabled() || !topicList.get(3).getLabel().equalsIgnoreCase("Improving Memory")) {
                memoryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(3).getPosition());
                    }
                });

            } else {
                memoryLock.setVisibility(View.GONE);
                memoryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ad = new Intent(StudySkills.this,ImprovingMemoryStudySkillActivity.class);
                        startActivity(ad);
                    }
                });
            }
            if (topicList.get(4).isEnabled() || !topicList.get(4).getLabel().equalsIgnoreCase("Reducing Forgetting")) {
                forgettingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(4).getPosition());
                    }
                });

            } else {
                forgettingLock.setVisibility(View.GONE);
                forgettingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ad = new Intent(StudySkills.this,ReduceForgettingStudySkillActivity.class);
                        startActivity(ad);
                    }
                });
            }
            if (topicList.get(5).isEnabled() || !topicList.get(5).getLabel().equalsIgnoreCase("Refining Listening")) {
                listeningBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(5).getPosition());
                    }
                });

            } else {
                listeningLock.setVisibility(View.GONE);
                listeningBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ad = new Intent(StudySkills.this,ListeningStudySkillActivity.class);
                        startActivity(ad);
                    }
                });
            }
            // The expected label includes the lowercase "skills", but equalsIgnoreCase makes the
            // case irrelevant.
            if (topicList.get(6).isEnabled() || !topicList.get(6).getLabel().equalsIgnoreCase("Cultivating Reading skills")) {
                readingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(6).getPosition());
                    }
                });

            } else {
                readingLock.setVisibility(View.GONE);
                readingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ad = new Intent(StudySkills.this,ReadingStudySkill.class);
                        startActivity(ad);
                    }
                });
            }
            // Index 7 is the last row checked, which is why the guard above requires at least
            // eight topics.
            if (topicList.get(7).isEnabled() || !topicList.get(7).getLabel().equalsIgnoreCase("Promoting Academic Writing Skills")) {
                writingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(7).getPosition());
                    }
                });

            } else {
                writingLock.setVisibility(View.GONE);
                writingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ad = new Intent(StudySkills.this,WritingStudySkillActivity.class);
                        startActivity(ad);
                    }
                });
            }

        }
    }

    /**
     * Views must be bound before loadTopics, since updateTopicButtons uses these fields as soon as
     * the reply is processed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_skills_n_habits);

        introBtn=(LinearLayout) findViewById(R.id.introBTN);
        enhancingBtn=(LinearLayout) findViewById(R.id.enhancingBTN);
        nurtureBtn=(LinearLayout) findViewById(R.id.nutureBTN);
        memoryBtn=(LinearLayout) findViewById(R.id.memoryBTN);
        forgettingBtn=(LinearLayout) findViewById(R.id.forgettingBTN);
        listeningBtn=(LinearLayout) findViewById(R.id.listenibgBTN);
        readingBtn=(LinearLayout) findViewById(R.id.readingSkillsBTN);
        writingBtn=(LinearLayout) findViewById(R.id.writingSkillsBTN);

        introLock = (ImageView) findViewById(R.id.introLockIV);
        enhanceLock = (ImageView) findViewById(R.id.enhanceLockIV);
        nurtureLock = (ImageView) findViewById(R.id.nurtureLockIV);
        memoryLock = (ImageView) findViewById(R.id.memoryLockIV);
        forgettingLock = (ImageView) findViewById(R.id.forgettingLockIV);
        listeningLock = (ImageView) findViewById(R.id.listenibgLockIV);
        readingLock = (ImageView) findViewById(R.id.readingSkillsLockIV);
        writingLock = (ImageView) findViewById(R.id.writingSkillsLockIV);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // Shows the toolbar's up arrow; its press reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Study Skills");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The request is made on each creation of the activity, so rotating the screen or coming
        // back after the system ends the activity fetches the list again.
        loadTopics();


    }

    @Override
    protected void onDestroy() {
        // A cancelled Volley request delivers no callback, so neither listener runs after the
        // activity is gone.
        if (topicsRequest != null) topicsRequest.cancel();
        // Closing a showing dialog before the activity is destroyed prevents Android from
        // reporting a leaked window.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow behaves like the back key, returning to the previous screen.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // The item is still passed to the superclass, so other menu items keep their default
        // handling.
        return super.onOptionsItemSelected(item);
    }
}
