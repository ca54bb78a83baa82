/*
 * Shows the test-anxiety menu of five topic rows and unlocks each row from the server's per-user
 * topic list, routing locked rows to a subscription prompt. onCreate binds the rows and their lock
 * icons, sets the activity itself as a provisional click listener, and calls loadTopics.
 * loadTopics queues a Volley GET for service 4, and its reply is parsed into topicList.
 * updateTopicButtons then replaces each row's listener, either opening the topic screen or calling
 * showSubscribeDialog with the topic's server id. onDestroy cancels the pending request and closes
 * the loading dialog.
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

public class TestAnxietyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Rows in the order that updateTopicButtons pairs with topicList indexes 0 to 4.
     */
    private LinearLayout introBtn;
    private LinearLayout managingBtn;
    private LinearLayout tipsBtn;
    private LinearLayout preparationBtn;
    private LinearLayout takingBtn;

    /**
     * Lock icons for the same rows; one is hidden only when its topic opens.
     */
    private ImageView introLock;
    private ImageView managingLock;
    private ImageView tipsLock;
    private ImageView preparationLock;
    private ImageView takingLock;

    private SharedPreferences prefs;
    /**
     * Built by the response listener in the server's order, so the reply order decides which topic
     * each row is tied to.
     */
    private ArrayList<Setting> topicList = new ArrayList<>();
    /**
     * The last parsed reply, compared in length with topicList before any row is wired.
     */
    JSONArray topicsJson;
    /**
     * Held so onDestroy can cancel the request and close the dialog after the screen is gone.
     */
    private ProgressDialog loadingDialog;
    private StringRequest topicsRequest;

    /**
     * Puts up a loading dialog that outside touches can't close, builds the URL for the stored
     * user id, and queues the request; everything else happens in the callbacks.
     */
    private void loadTopics() {
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        loadingDialog = progressDialog;
        String url = "";
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        try {
            // Without a stored id the default gives "...user_id=-1&service_id=4"; service 4
            // selects the anxiety topics, where the study screen asks for 3.
            url = "http://api.backend.example:8080/myprobuddy/get/all/myboostup/topic?user_id=" + prefs.getLong("userId", -1) + "&service_id=4";
            MessageUtil.logError("url underachievements", url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Method 0 is Volley's GET, and the body is parsed as a JSON array by hand.
        StringRequest gsonRequest = new StringRequest(0, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            MessageUtil.logError("response", s);
                            // A missing key or wrong type in any element throws, and the rows keep
                            // the activity's own listener from onCreate.
                            topicsJson = new JSONArray(s);
                            for (int i = 0; i < topicsJson.length(); i++) {
                                JSONObject obj = topicsJson.getJSONObject(i);
                                Setting setting = new Setting();
                                // isEnabled() holds is_locked, so true means the topic is locked;
                                // the position holds the server id. Example:
                                // {"is_locked":true,"id":7,"topic":"Test Taking Strategies"} at
                                // index 4 makes the taking row offer a subscription for topic 7.
                                setting.setEnabled(obj.getBoolean("is_locked"));
                                setting.setPosition(obj.getInt("id"));
                                setting.setLabel(obj.getString("topic"));
                                topicList.add(setting);
                            }
                            // Called only after the whole array is in topicList, because it reads
                            // up to index 4.
                            updateTopicButtons();
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Toast.makeText(TestAnxietyActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or HTTP error leaves the rows unwired, just like a parse failure.
                Toast.makeText(TestAnxietyActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();

                MessageUtil.logError("response", "" + volleyError);
                progressDialog.dismiss();
            }
        });
        // Saved before queueing so a destroy at any point can still cancel it.
        topicsRequest = gsonRequest;
        AppController.getInstance().addToRequestQueue(gsonRequest);
    }

    /**
     * Prompts the user to subscribe: Subscribe opens SubscriptionActivity with the topic's server
     * id and booster set to true, and Dismiss closes the prompt.
     */
    private void showSubscribeDialog(final int topicId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialogBuilder.setMessage("Please Subscribe to get full access to content and activities on myBOOST-UP");
        alertDialogBuilder.setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                Intent subscriptionIntent = new Intent(TestAnxietyActivity.this, SubscriptionActivity.class);
                subscriptionIntent.putExtra("topic", topicId);
                subscriptionIntent.putExtra("booster", true);
                startActivity(subscriptionIntent);
            }
        });
        alertDialogBuilder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        alertDialogBuilder.show();
    }
    /**
     * Replaces each row's provisional listener; a row opens its screen only when its topic is
     * unlocked and its label matches the expected name, ignoring case.
     */
    private void updateTopicButtons() {
        // Requires every parsed element to be present and at least five of them; a shorter list
        // leaves the provisional listeners in place, and elements past index 4 are ignored.
        if (topicList.size() == topicsJson.length() && topicList.size() >= 5) {
            // Either a locked flag or an unexpected label sends the row to the subscribe path.
            if (topicList.get(0).isEnabled() || !topicList.get(0).getLabel().equalsIgnoreCase("Intro-Test Anxiety")) {
                introBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is read when the row is clicked, and the topic's server id is
                        // passed to the dialog.
                        showSubscribeDialog(topicList.get(0).getPosition());
                    }
                });

            } else {
                // Only the open path hides the lock icon; the locked path leaves it as the layout
                // has it.
                introLock.setVisibility(View.GONE);
                introBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ad = new Intent(TestAnxietyActivity.this,IntroTestAnxietyActivity.class);
                        startActivity(ad);
                    }
                });
            }
            if (topicList.get(1).isEnabled() || !topicList.get(1).getLabel().equalsIgnoreCase("Managing Test Anxiety")) {
                managingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(1).getPosition());
                    }
                });

            } else {
                managingLock.setVisibility(View.GONE);
                managingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ad = new Intent(TestAnxietyActivity.this,ManagingTestAnxietyActivity.class);
                        startActivity(ad);
                    }
                });
            }
            // The third row expects "Coping with Test Anxiety" even though its field and target
            // screen are named for tips.
            if (topicList.get(2).isEnabled() || !topicList.get(2).getLabel().equalsIgnoreCase("Coping with Test Anxiety")) {
                tipsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(2).getPosition());
                    }
                });

            } else {
                tipsLock.setVisibility(View.GONE);
                tipsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ad = new Intent(TestAnxietyActivity.this,TestSpecificTipsActivity.class);
                        startActivity(ad);
                    }
                });
            }
            if (topicList.get(3).isEnabled() || !topicList.get(3).getLabel().equalsIgnoreCase("Test Preparation Strategies")) {
                preparationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(3).getPosition());
                    }
                });

            } else {
                preparationLock.setVisibility(View.GONE);
                preparationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ad = new Intent(TestAnxietyActivity.this,TestPreparationStrategiesActivity.class);
                        startActivity(ad);
                    }
                });
            }
            // Index 4 is the last row checked, which matches the guard's minimum of five.
            if (topicList.get(4).isEnabled() || !topicList.get(4).getLabel().equalsIgnoreCase("Test Taking Strategies")) {
                takingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubscribeDialog(topicList.get(4).getPosition());
                    }
                });

            } else {
                takingLock.setVisibility(View.GONE);
                takingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ad = new Intent(TestAnxietyActivity.this,TestTakingStrategiesActivity.class);
                        startActivity(ad);
                    }
                });
            }

        }
    }

    /**
     * The toolbar is set up first, then the rows are bound, before loadTopics, whose reply
     * handling needs them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_anxiety);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Test Anxiety");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        introBtn=(LinearLayout) findViewById(R.id.introBTN);
        managingBtn=(LinearLayout) findViewById(R.id.managingBTN);
        tipsBtn=(LinearLayout) findViewById(R.id.tipsBTN);
        preparationBtn=(LinearLayout) findViewById(R.id.preparationBTN);
        takingBtn=(LinearLayout) findViewById(R.id.takingBTN);

        introLock=(ImageView) findViewById(R.id.introLockIV);
        managingLock=(ImageView) findViewById(R.id.managingLockIV);
        tipsLock=(ImageView) findViewById(R.id.tipsLockIV);
        preparationLock=(ImageView) findViewById(R.id.preparationLockIV);
        takingLock=(ImageView) findViewById(R.id.takingLockIV);

        // Each row gets the activity as a provisional listener until updateTopicButtons replaces
        // it.
        introBtn.setOnClickListener(this);
        managingBtn.setOnClickListener(this);
        tipsBtn.setOnClickListener(this);
        preparationBtn.setOnClickListener(this);
        takingBtn.setOnClickListener(this);
        loadTopics();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops Volley from calling either listener on a destroyed activity.
        if (topicsRequest != null) topicsRequest.cancel();
        // A still-showing dialog is closed so its window doesn't outlive the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Receives row clicks only until updateTopicButtons runs, or for good if the topics failed to
     * load.
     */
    @Override
    public void onClick(View v) {
        // The real click handling is set per topic in updateTopicButtons()
        v.getId();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow acts like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // Every item still reaches the superclass, so items not handled here keep their default
        // behaviour.
        return super.onOptionsItemSelected(item);
    }
}
