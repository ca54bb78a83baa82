/*
 * Loads an ability test of the type named by the "testType" intent extra and shows its details in
 * a list header with its questions listed below. The response object carries "Test" and "Question"
 * entries whose values are themselves JSON text, so each one is parsed a second time. Each
 * question is stored in a Booking object whose fields are reused to hold the question data.
 * initViews must run before loadTest because the response handler writes into the header views and
 * the adapter. Back always returns to CareerCounsellingAbilities.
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

public class ClericalAbility extends AppCompatActivity {
    private ListView questionsList;
    private TextOptionsAdapter questionAdapter;
    /**
     * Rendered by TextOptionsAdapter. Each entry is one question, with its number, text and the
     * four options a to d held in Booking fields.
     */
    ArrayList<Booking> questions = new ArrayList<>();
    Toolbar toolbar;
    String testType;
    private TextView testTypeView, timeView, questionCountView, instructionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abilities_test);
        Intent i = getIntent();
        if (i != null){
            testType = i.getStringExtra("testType");
        }
        initViews();
        loadTest();
    }

    private void loadTest() {
        final ProgressDialog progressDialog = new ProgressDialog(ClericalAbility.this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The test type is concatenated into the query string as is. If the extra was absent, Java
        // string concatenation inserts the text "null".
        String URL = "http://backend.example:8080/app/take/test?testType=" +testType ;
        MessageUtil.logError(testType +" URL", URL);
        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError(testType +" Response", response);
                try {
                    JSONObject responseJSON = new JSONObject(response);
                    // The header is filled only when "Test" is present and not JSON null.
                    // Otherwise the header views keep their layout text, and the questions are
                    // still processed.
                    if (responseJSON.has("Test") && !responseJSON.isNull("Test")){
                        String testString = responseJSON.getString("Test");
                        JSONObject test = new JSONObject(testString);
                        // Underscores in the test type become spaces for display; for example,
                        // "a_b" is shown as "a b".
                        testTypeView.setText(test.getString("test_type").replace("_", " "));
                        timeView.setText("Time : "+test.getInt("time_limit") + " Minutes");
                        questionCountView.setText("Number of Questions : "+test.getInt("no_of_questions"));
                        instructionView.setText(test.getString("instruction"));
                    }

                    if (responseJSON.has("Question") && !responseJSON.isNull("Question")){
                        String questionTxt = responseJSON.getString("Question");
                        JSONArray questionsJSON = new JSONArray(questionTxt);
                        for (int i=0; i < questionsJSON.length(); i++){
                            JSONObject questionJSON = questionsJSON.getJSONObject(i);
                            Booking question = new Booking();
                            // test_id is stored in scheduledAt and the question's own id in
                            // createdAt, so whatever reads these questions later has to use those
                            // getters.
                            question.setScheduledAt(questionJSON.getLong("test_id"));
                            question.setCreatedAt(questionJSON.getLong("id"));
                            String questionTxt2 = questionJSON.getString("questions");
                            JSONObject questionJSON2 = new JSONObject(questionTxt2);
                            // The 1-based question number is stored in durationMinutes and also
                            // selects the key of the question text. For example, the third entry
                            // (i = 2) gets number 3 and reads its text from key "3". If that key
                            // is missing, the text is left unset.
                            question.setDurationMinutes(i+1);
                            if (questionJSON2.has(""+(i+1))) question.setCounsellorName(questionJSON2.getString(""+(i+1)));
                            // The option keys "a" to "d" are required. If any of them is missing,
                            // JSONException stops the loop, and only the earlier questions stay in
                            // the list.
                            question.setClientName(questionJSON2.getString("a"));
                            question.setSessionType(questionJSON2.getString("b"));
                            question.setStatusLabel(questionJSON2.getString("c"));
                            question.setMeetingLink(questionJSON2.getString("d"));

                            questions.add(question);
                        }
                        // The adapter is refreshed only when questions were present. The progress
                        // dialog is dismissed after the try/catch, so it closes on both the
                        // success and the parse-failure paths.
                        questionAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    questionAdapter.notifyDataSetChanged();
                    Toast.makeText(ClericalAbility.this, "Unable to load the test completely. Please try again.", Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(ClericalAbility.this, "Unable to load the test. Please check your connection and try again.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });

        // Adding request to request queue
        int socketTimeout = 30000;//30 seconds
        // Sets a 30-second timeout with 0 retries and a backoff multiplier of 1, so the error
        // listener fires after a single attempt.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Clerical Ability");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        questionsList = (ListView) findViewById(R.id.questions_list);
        questionAdapter = new TextOptionsAdapter(questions);
        // The header is inflated without a parent, and its text views are captured for loadTest to
        // fill once the response arrives.
        View headerView = LayoutInflater.from(ClericalAbility.this).inflate(R.layout.ability_test_header, null);
        testTypeView = (TextView) headerView.findViewById(R.id.test_type);
        timeView = (TextView) headerView.findViewById(R.id.time_duration);
        questionCountView = (TextView) headerView.findViewById(R.id.number_of_questions);
        instructionView = (TextView) headerView.findViewById(R.id.test_introduction);
        // The header is added before setAdapter, which older Android versions require for ListView
        // headers. As a result, list position 0 is the header and each question row sits one
        // position higher than its index in questions.
        questionsList.addHeaderView(headerView);
        questionsList.setAdapter(questionAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP reuses an existing CareerCounsellingAbilities instance if one is on the stack,
        // and finish() removes this test screen either way.
        Intent i = new Intent(ClericalAbility.this, CareerCounsellingAbilities.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
