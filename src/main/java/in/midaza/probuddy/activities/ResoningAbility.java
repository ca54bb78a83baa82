/*
 * Shows one aptitude test: onCreate reads the "testType" extra, builds the list with a header,
 * then loadTest fetches that test from the backend with a GET. The response's "Test" object fills
 * the header texts (type, time limit, question count, instructions), and each entry of its
 * "Question" array becomes a Booking in the questions list that the TextOptionsAdapter displays.
 * Both the back button and the toolbar home button return to CareerCounsellingAbilities.
 */
package in.midaza.probuddy.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.TextOptionsAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.Booking;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResoningAbility extends AppCompatActivity {
    Toolbar toolbar;
    String testType;
    private ListView questionsList;
    private TextView testTypeText, timeText, questionCountText, introText;
    private TextOptionsAdapter questionAdapter;
    /**
     * Created here and handed to the adapter in initViews; loadTest appends to it and then
     * notifies the adapter, so both must keep referring to this same list.
     */
    ArrayList<Booking> questions = new ArrayList<>();

    /**
     * Shows a dialog that outside touches cannot close, requests the test for testType and fills
     * the views when the response arrives; the dialog is closed after success, a parse failure or
     * a network error alike.
     */
    private void loadTest() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Uri.encode escapes the type, so a value containing spaces or & stays a single query
        // parameter.
        String url = "http://prod.backend.example:8080/myprobuddy/take/test?testType=" + Uri.encode(testType);
        MessageUtil.logError(testType + " URL", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError(testType + " Response", response);
                        try {
                            JSONObject rootObject = new JSONObject(response);
                            // Each section is optional: a missing or JSON-null key skips it
                            // without error, so a response carrying only questions still fills the
                            // list.
                            if (rootObject.has("Test") && !rootObject.isNull("Test")) {
                                // The value is read as text and parsed again, so it must itself be
                                // valid JSON object text.
                                String Test = rootObject.getString("Test");
                                JSONObject testObject = new JSONObject(Test);
                                testTypeText.setText(testObject.getString("test_type"));
                                timeText.setText("Time : " + testObject.getInt("time_limit") + " Minutes");
                                questionCountText.setText("Number of Questions : " + testObject.getInt("no_of_questions"));
                                introText.setText(testObject.getString("instruction"));
                            }
                            if (rootObject.has("Question") && !rootObject.isNull("Question")) {
                                String Question = rootObject.getString("Question");
                                JSONArray questionsArr = new JSONArray(Question);
                                // Questions are numbered by array position, not by their ids:
                                // index 0 gives number 1, whose text is read from key "1" inside
                                // that entry's own "questions" JSON, with the options under "a" to
                                // "d".
                                for (int i = 0; i < questionsArr.length(); i++) {
                                    JSONObject questionObj = questionsArr.getJSONObject(i);
                                    Booking mBooking = new Booking();
                                    // Booking is used as the row model: scheduledAt holds test_id,
                                    // createdAt the question id, durationMinutes the question
                                    // number, counsellorName the question text, and the next four
                                    // setters options a to d.
                                    mBooking.setScheduledAt(questionObj.getLong("test_id"));
                                    mBooking.setCreatedAt(questionObj.getLong("id"));
                                    String questionJson = questionObj.getString("questions");
                                    JSONObject jsonObject = new JSONObject(questionJson);
                                    mBooking.setDurationMinutes(i + 1);
                                    mBooking.setCounsellorName(jsonObject.getString("" + (i + 1)));
                                    mBooking.setClientName(jsonObject.getString("a"));
                                    mBooking.setSessionType(jsonObject.getString("b"));
                                    mBooking.setStatusLabel(jsonObject.getString("c"));
                                    mBooking.setMeetingLink(jsonObject.getString("d"));
                                    questions.add(mBooking);
                                }
                                questionAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A malformed entry stops the loop; questions added before it are
                            // still shown by the notify below, together with the error toast, and
                            // the header may be only partly filled.
                            e.printStackTrace();
                            questionAdapter.notifyDataSetChanged();
                            Toast.makeText(ResoningAbility.this, "Unable to load the test. Please try again.", Toast.LENGTH_LONG).show();
                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(ResoningAbility.this, "Unable to load the test. Please check your connection and try again.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });
        // 30-second timeout with no retries; the backoff multiplier of 1 only matters when a retry
        // happens.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }


    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Resoning Ability");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        questionsList = (ListView) findViewById(R.id.questions_list);
        questionAdapter = new TextOptionsAdapter(questions);
        // Inflated without a parent; its four TextViews are kept so loadTest can fill them later.
        View header = LayoutInflater.from(this).inflate(R.layout.ability_test_header, null);
        testTypeText = (TextView) header.findViewById(R.id.test_type);
        timeText = (TextView) header.findViewById(R.id.time_duration);
        questionCountText = (TextView) header.findViewById(R.id.number_of_questions);
        introText = (TextView) header.findViewById(R.id.test_introduction);
        // The header is added before setAdapter, an order older ListView versions require.
        questionsList.addHeaderView(header);
        questionsList.setAdapter(questionAdapter);
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP removes any activities above an existing CareerCounsellingAbilities in the
        // stack instead of stacking another copy on top.
        Intent intent = new Intent(ResoningAbility.this, CareerCounsellingAbilities.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abilities_test);
        Intent intent = getIntent();
        // If the extra is absent, testType stays null and is still used to build the request URL.
        if (intent != null) {
            testType = intent.getStringExtra("testType");
        }
        initViews();
        // initViews must run first because loadTest's callbacks write into the header views and
        // the adapter that it creates.
        loadTest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so each is reported as handled even when it is not the home
        // button.
        return true;
    }
}
