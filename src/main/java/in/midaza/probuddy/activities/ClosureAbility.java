/*
 * Shows an abilities test. On creation it reads the test type from the launching intent and builds
 * a list whose header shows the test's type, time limit, question count and instructions. It then
 * fetches the test with a Volley GET and fills both the header and the question list from the JSON
 * reply. Each question is stored in a Booking whose fields carry its ids, its number, its text and
 * four options. Both Back and the toolbar home button return to CareerCounsellingAbilities.
 */
package in.midaza.probuddy.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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

public class ClosureAbility extends AppCompatActivity {

    Toolbar toolbar;
    private ListView questionsList;
    private TextOptionsAdapter adapter;
    /**
     * The adapter is built on this list in setupViews. The response handler appends to it and then
     * calls notifyDataSetChanged.
     */
    ArrayList<Booking> questions = new ArrayList<>();
    /**
     * Read from the testType intent extra. It is appended to the request URL and prefixes the log
     * tags.
     */
    String testType;
    private TextView testTypeView, timeDurationView, questionCountView, introductionView;

    @Override
    public void onBackPressed() {
        Intent previousScreen = new Intent(this, CareerCounsellingAbilities.class);
        // If CareerCounsellingAbilities is already in the back stack, the activities above it are
        // cleared rather than a second copy being stacked; finish then closes this screen.
        previousScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(previousScreen);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abilities_test);
        Intent intent = getIntent();
        if (intent != null) {
            testType = intent.getStringExtra("testType");
        }

        // setupViews runs first because the response handler writes into the header views and the
        // adapter that it creates.
        setupViews();
        loadTest();
    }

    private void loadTest() {

        final ProgressDialog progressDialog = new ProgressDialog(ClosureAbility.this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog is dismissed in both the success path and the error path of the request
        // below.
        progressDialog.show();


        String baseURL = "http://server.example:8080/myprobuddy/take/test?testType=";

        String url = baseURL + testType;
        String errorTag = testType + " URL";
        MessageUtil.logError(errorTag, url);

        StringRequest testRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String errorTag = testType + " Response";
                MessageUtil.logError(errorTag, response);

                try {
                    JSONObject testJSONObject = new JSONObject(response);

                    // The value under "Test" is itself a JSON string, so it is parsed a second
                    // time. Underscores in test_type become spaces, so "a_b" shows as "a b".
                    if (testJSONObject.has("Test") && !testJSONObject.isNull("Test")) {
                        String testString = testJSONObject.getString("Test");
                        JSONObject individualObject = new JSONObject(testString);

                        testTypeView.setText(individualObject.getString("test_type").replace("_", " "));
                        timeDurationView.setText("Time : " +individualObject.getInt("time_limit") +" Minutes");
                        questionCountView.setText("Number of Questions : " +individualObject.getInt("no_of_questions"));
                        introductionView.setText(individualObject.getString("instruction"));
                    }
                    if (testJSONObject.has("Question") && !testJSONObject.isNull("Question")) {

                        String questionsString = testJSONObject.getString("Question");
                        JSONArray questionsJSONArray = new JSONArray(questionsString);

                        // Each element's "questions" value is another JSON string holding the
                        // question text and options a to d. For index 0 it reads key "1", and
                        // durationMinutes is set to 1.
                        for (int index = 0; index < questionsJSONArray.length(); index++) {
                            JSONObject individualObject = questionsJSONArray.getJSONObject(index);
                            Booking questionBooking = new Booking();
                            // The test_id goes into scheduledAt and the row id into createdAt.
                            questionBooking.setScheduledAt(individualObject.getLong("test_id"));
                            questionBooking.setCreatedAt(individualObject.getLong("id"));

                            String questionString = individualObject.getString("questions");
                            JSONObject questionJSONObject = new JSONObject(questionString);
                            // question text is keyed by its 1-based number
                            questionBooking.setDurationMinutes(index + 1);
                            questionBooking.setCounsellorName(questionJSONObject.getString("" + (index + 1)));
                            questionBooking.setClientName(questionJSONObject.getString("a"));
                            questionBooking.setSessionType(questionJSONObject.getString("b"));
                            questionBooking.setStatusLabel(questionJSONObject.getString("c"));
                            questionBooking.setMeetingLink(questionJSONObject.getString("d"));
                            questions.add(questionBooking);
                        }

                    }

                } catch (JSONException e) {
                    // A JSONException partway through the loop keeps the questions already added,
                    // because the list is not cleared.
                    e.printStackTrace();
                    Toast.makeText(ClosureAbility.this, "Unable to load the test completely. Please try again.", Toast.LENGTH_LONG).show();
                }

                // This runs after the try/catch, so the list refreshes and the dialog closes even
                // when parsing failed.
                adapter.notifyDataSetChanged();
                progressDialog.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
            }
        });
        // A 30-second timeout with zero retries and a backoff multiplier of 1.0, so a slow server
        // produces one error callback with no retry.
        testRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(testRequest);


    }

    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Closure Ability");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        questionsList = (ListView) findViewById(R.id.questions_list);
        adapter = new TextOptionsAdapter(questions);
        // Inflated with no parent; it only becomes part of the list through addHeaderView below.
        View header = LayoutInflater.from(this).inflate(R.layout.ability_test_header, null);


        testTypeView = (TextView) header.findViewById(R.id.test_type);
        timeDurationView = (TextView) header.findViewById(R.id.time_duration);
        questionCountView = (TextView) header.findViewById(R.id.number_of_questions);
        introductionView = (TextView) header.findViewById(R.id.test_introduction);

        // Added before setAdapter, which ListView requires on older platform versions.
        questionsList.addHeaderView(header);
        questionsList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Returns true for every item, so every menu selection is reported as handled.
        return true;
    }
}
