/*
 * Shows an ability test of the type passed in the "testType" intent extra, loaded from the backend
 * into a ListView. The answers are posted back as a JSON string. The response's "Test" object
 * fills a list header with the test name, time, question count and instructions. Each "Question"
 * element becomes a Booking whose fields are reused for question data: scheduledAt is the test id,
 * createdAt is the question id, durationMinutes is the question number, counsellorName is the
 * question text, the four option fields hold options a to d, and notes is read back as the answer.
 * buildResultJson serialises those fields in the same shape for submitTest, which posts only when
 * every question has a non-empty answer.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.TextOptionsAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.Booking;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerbalAbility extends AppCompatActivity implements View.OnClickListener {

    /**
     * Its header view holds the test details, so list rows come after the header.
     */
    private ListView questionsList;
    private TextOptionsAdapter adapter;
    private TextView testTypeView, timeView, questionCountView, instructionView;
    private LinearLayout parentLayout;
    Button submitButton;
    Toolbar toolbar;
    String testType;
    /**
     * Shared with TextOptionsAdapter, which renders the entries; loadTest appends to the list and
     * then notifies the adapter.
     */
    ArrayList<Booking> questions = new ArrayList<>();

    /**
     * Requires setupViews to have run, because the response updates the header views and the
     * adapter.
     */
    private void loadTest() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading ...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String url = "http://api.backend.example:8080/myprobuddy/take/test?testType=" + testType;
        MessageUtil.logError(testType + " URL", url);
        final StringRequest request = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError(testType + " Response", response);
                        try {
                            // Both "Test" and "Question" are read as strings and parsed again, so
                            // the server sends them as JSON-encoded text. Either may be missing or
                            // null, and that part is then skipped.
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("Test") && !jsonObject.isNull("Test")) {
                                String testString = jsonObject.getString("Test");
                                JSONObject testObject = new JSONObject(testString);
                                testTypeView.setText(testObject.getString("test_type"));
                                timeView.setText("Time : " + testObject.getInt("time_limit") + " Minutes");
                                questionCountView.setText("Number of Questions : " + testObject.getInt("no_of_questions"));
                                instructionView.setText(testObject.getString("instruction"));
                            }

                            if (jsonObject.has("Question") && !jsonObject.isNull("Question")) {
                                String question = jsonObject.getString("Question");
                                JSONArray questionArray = new JSONArray(question);
                                for (int i = 0; i < questionArray.length(); i++) {
                                    JSONObject questionObject = questionArray.getJSONObject(i);
                                    Booking info = new Booking();
                                    info.setScheduledAt(questionObject.getLong("test_id"));
                                    info.setCreatedAt(questionObject.getLong("id"));
                                    String questionsString = questionObject.getString("questions");
                                    JSONObject questionJSON = new JSONObject(questionsString);
                                    info.setDurationMinutes(i + 1);
                                    // Each question's text is stored under its 1-based number, so
                                    // the third element (i = 2) is read from key "3" alongside
                                    // options "a" to "d".
                                    info.setCounsellorName(questionJSON.getString((i + 1) + ""));
                                    info.setClientName(questionJSON.getString("a"));
                                    info.setSessionType(questionJSON.getString("b"));
                                    info.setStatusLabel(questionJSON.getString("c"));
                                    info.setMeetingLink(questionJSON.getString("d"));
                                    questions.add(info);
                                }
                                // Reached only after the whole array is parsed. On a JSONException
                                // the catch below notifies the adapter too, so any questions added
                                // before the failure are still shown.
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(VerbalAbility.this, "Unable to load the test. Please try again.", Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(VerbalAbility.this, "Unable to load the test. Please check your connection and try again.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        // Volley retry policy of a 30-second timeout, no retries and a backoff multiplier of 1.0,
        // so one failed attempt goes straight to the error listener.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 0, 1.0F));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The header is added before setAdapter, an order older ListView versions require.
     */
    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Verbal Ability");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        parentLayout = (LinearLayout) findViewById(R.id.parent);
        submitButton = (Button) findViewById(R.id.submit_info);
        submitButton.setOnClickListener(this);
        questionsList = (ListView) findViewById(R.id.questions_list);
        adapter = new TextOptionsAdapter(questions);

        View header = LayoutInflater.from(this).inflate(R.layout.ability_test_header, null);
        testTypeView = (TextView) header.findViewById(R.id.test_type);
        timeView = (TextView) header.findViewById(R.id.time_duration);
        questionCountView = (TextView) header.findViewById(R.id.number_of_questions);
        instructionView = (TextView) header.findViewById(R.id.test_introduction);
        questionsList.addHeaderView(header);

        questionsList.setAdapter(adapter);

    }

    /**
     * Back always returns to CareerCounsellingAbilities. FLAG_ACTIVITY_CLEAR_TOP closes any
     * activities above an existing instance, and this screen finishes itself.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, CareerCounsellingAbilities.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The progress dialog appears before the answer check and is dismissed on every path: check
     * failure, server response or network error.
     */
    private void submitTest() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Submitting ...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        if (allQuestionsAnswered()) {

            // Built once here and captured, so getParams sends the answers as they stood when
            // Submit was tapped.
            final String resultJson = buildResultJson();
            StringRequest request = new StringRequest(StringRequest.Method.POST, "http://api.backend.example:8080/myprobuddy/submit/test/result",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            MessageUtil.logError("Submit numerical ability response", response);
                            // A successful response is only logged; the screen stays open.
                            dialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    dialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("resultJson", resultJson);
                    params.put("user_id", getSharedPreferences("userDetails", MODE_PRIVATE).getLong("userId", -1) + "");
                    return params;
                }
            };
            // Single attempt with a 30-second timeout and no retries, so a slow server cannot
            // receive the same result twice from a retry.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 0, 0));
            AppController.getInstance().addToRequestQueue(request);
        } else {
            MessageUtil.showSnackbar(parentLayout, "Please answer all the questions before submitting the test. Thank you.");
            dialog.dismiss();
        }
    }

    /**
     * Produces one object per question with "test_id", "answer" and a "questions" object keyed by
     * question number plus "a" to "d". For two questions the keys are "1" and then "2". Here
     * "questions" is nested as an object, not a string, and any exception stops the loop and
     * returns the entries built so far.
     */
    private String buildResultJson() {
        JSONArray resultArray = new JSONArray();
        try {
            for (int i = 0; i < questions.size(); i++) {
                JSONObject resultObject = new JSONObject();
                Booking question = questions.get(i);
                resultObject.put("test_id", question.getScheduledAt());
                resultObject.put("answer", question.getNotes());
                JSONObject questionObject = new JSONObject();
                questionObject.put((i + 1) + "", question.getCounsellorName());
                questionObject.put("a", question.getClientName());
                questionObject.put("b", question.getSessionType());
                questionObject.put("c", question.getStatusLabel());
                questionObject.put("d", question.getMeetingLink());
                resultObject.put("questions", questionObject);
                resultArray.put(resultObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MessageUtil.logError("Result String", resultArray.toString());
        return resultArray.toString();
    }

    /**
     * False for an empty list, so a test whose questions failed to load cannot be submitted.
     * Otherwise every question's notes must be non-empty.
     */
    private boolean allQuestionsAnswered() {
        boolean answered = questions.size() > 0;
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getNotes().length() == 0) {
                answered = false;
            }
        }
        return answered;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abilities_test);

        Intent intent = getIntent();
        if (intent != null) {
            // testType is appended to the load URL as is, so a missing extra sends the text
            // "null".
            testType = intent.getStringExtra("testType");
        }

        setupViews();

        loadTest();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_info:
                submitTest();
                break;
        }
    }

    /**
     * Every menu item is reported as handled, and home goes through the custom onBackPressed
     * above.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

}
