/*
 * Shows a test of the type passed in the "testType" extra, lets the user answer it, and posts the
 * answers. onCreate reads the type, starts loadTest and calls initViews. loadTest fills the header
 * views and appends each question to the questions list, which ImageOptionAdapter displays. Each
 * question is stored in a Booking whose fields carry the test id, question id, text and four
 * options, and buildResultJson reads those same fields back together with the answer from
 * getNotes. Submitting goes through a confirmation dialog and, for the Interests type, a check
 * that every question is answered; success returns to CareerCounsellingActivity.
 */
package in.midaza.probuddy.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.ImageOptionAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model.AptitudeType;
import in.midaza.probuddy.model2.Booking;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView testTypeView;
    private TextView timeDurationView;
    private TextView numberOfQuestionsView;
    private TextView instructionView;

    private ListView questionsList;
    private ImageOptionAdapter questionsAdapter;

    Button submitButton;

    Toolbar toolbar;

    /**
     * Shared list: loadTest appends to it, the adapter displays it, and buildResultJson and
     * isAllAnswered read it.
     */
    ArrayList<Booking> questions = new ArrayList<>();

    String testType;
    SharedPreferences userPrefs;

    /**
     * Requests the test for testType. The reply has optional "Test" and "Question" entries, each a
     * JSON-encoded string that is parsed again.
     */
    private void loadTest() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        String url = "http://api.backend.example:8080/myprobuddy/take/test?testType=" + testType;

        MessageUtil.logError(testType + " URL", url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                MessageUtil.logError(testType + " Response", response);

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // The has() plus isNull() check skips a section when its key is missing or
                    // JSON null, leaving the header or list unchanged.
                    if (jsonResponse.has("Test") && !jsonResponse.isNull("Test")) {

                        String testString = jsonResponse.getString("Test");
                        JSONObject testObject = new JSONObject(testString);

                        testTypeView.setText(testObject.getString("test_type"));
                        numberOfQuestionsView.setText("Number of Questions : " + testObject.getInt("no_of_questions"));
                        instructionView.setText(testObject.getString("instruction"));
                    }

                    if (jsonResponse.has("Question") && !jsonResponse.isNull("Question")) {
                        String questionString = jsonResponse.getString("Question");

                        JSONArray jsonArray = new JSONArray(questionString);

                        // A question's text sits under its 1-based position key, so the third
                        // question's text is under "3"; its options are always under "a" to "d".
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject booking = jsonArray.getJSONObject(j);
                            Booking questionObject = new Booking();
                            // test_id is kept in scheduledAt and the question id in createdAt;
                            // buildResultJson sends back only the test_id.
                            questionObject.setScheduledAt(booking.getLong("test_id"));
                            questionObject.setCreatedAt(booking.getLong("id"));
                            String bookingQuetn = booking.getString("questions");

                            JSONObject jObject = new JSONObject(bookingQuetn);
                            // setDurationMinutes stores the 1-based position of the question.
                            questionObject.setDurationMinutes(j + 1);
                            if (jObject.has((j + 1) + "")) {
                                questionObject.setCounsellorName(jObject.getString((j + 1) + ""));
                            }
                            questionObject.setClientName(jObject.getString("a"));
                            questionObject.setSessionType(jObject.getString("b"));
                            questionObject.setStatusLabel(jObject.getString("c"));
                            questionObject.setMeetingLink(jObject.getString("d"));

                            questions.add(questionObject);
                        }
                        // The adapter is refreshed once, after all questions are appended.
                        questionsAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException jex) {
                    jex.printStackTrace();
                    questionsAdapter.notifyDataSetChanged();
                    Toast.makeText(InterestActivity.this, "Unable to load the test. Please try again.", Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
            }
        });

        // A single attempt with a 30-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Uses testType for the title, with underscores shown as spaces, so testType must be set
     * before this runs.
     */
    private void initViews() {
        userPrefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(testType.replace('_', ' '));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        submitButton = (Button) findViewById(R.id.submit_info);
        submitButton.setOnClickListener(this);

        questionsList = (ListView) findViewById(R.id.questions_list);
        questionsAdapter = new ImageOptionAdapter(questions);

        View view = LayoutInflater.from(this).inflate(R.layout.ability_test_header, null);
        testTypeView = (TextView) view.findViewById(R.id.test_type);
        timeDurationView = (TextView) view.findViewById(R.id.time_duration);
        numberOfQuestionsView = (TextView) view.findViewById(R.id.number_of_questions);
        instructionView = (TextView) view.findViewById(R.id.test_introduction);

        // The header is added before setAdapter, which older platform versions of ListView
        // require.
        questionsList.addHeaderView(view);
        questionsList.setAdapter(questionsAdapter);
    }

    /**
     * Posts buildResultJson as a JSON body. Only status "success" shows the thank-you toast,
     * returns to CareerCounsellingActivity with CLEAR_TOP and closes this screen; any other status
     * only closes the dialog.
     */
    private void submitTest() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Submitting ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        JSONObject requestBody = buildResultJson();
        String url = "http://api.backend.example:8080/myprobuddy/submit/test/result";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MessageUtil.logError("Submit numerical ability response", response.toString());
                try {
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(InterestActivity.this, "“Your answers are submitted successfully. Thank you.”", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(InterestActivity.this, CareerCounsellingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    progressDialog.dismiss();
                } catch (JSONException jex) {
                    jex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
            }
        });

        // A single attempt with a 30-second timeout and no backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0f));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds one entry per question, in list order, with test_id, the answer from getNotes, and
     * the question rebuilt as {position: text, "a".."d": options}, matching the shape loadTest
     * read. user_id is -1 when none is stored.
     */
    private JSONObject buildResultJson() {
        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("user_id", userPrefs.getLong("userId", -1));
            JSONArray jsonArray = new JSONArray();
            for (int j = 0; j < questions.size(); j++) {
                JSONObject mainObject = new JSONObject();
                Booking booking = questions.get(j);
                mainObject.put("test_id", booking.getScheduledAt());
                mainObject.put("answer", booking.getNotes());
                JSONObject questionsObject = new JSONObject();
                questionsObject.put((j + 1) + "", booking.getCounsellorName());
                questionsObject.put("a", booking.getClientName());
                questionsObject.put("b", booking.getSessionType());
                questionsObject.put("c", booking.getStatusLabel());
                questionsObject.put("d", booking.getMeetingLink());

                mainObject.put("questions", questionsObject);
                jsonArray.put(mainObject);
            }
            resultObject.put("result", jsonArray);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        MessageUtil.logError("Result String", resultObject.toString());
        return resultObject;
    }

    /**
     * Is all answered boolean.
     *
     * @return the boolean
     */
    private boolean isAllAnswered() {
        // Returns false for an empty list and stops at the first blank answer. For example,
        // answers "B", "", "A" give false at the second question.
        boolean result = false;
        for (int j = 0; j < questions.size(); j++) {
            if (questions.get(j).getNotes().length() > 0)
                result = true;
            else {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Only Interests tests leave on back. For any other type the back press is consumed and
        // the screen stays open.
        if (testType.equalsIgnoreCase(AptitudeType.Interests.toString())) {
            Intent intent = new Intent(this, CareerCounsellingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_info) {
            // Submission always goes through this confirmation dialog; Cancel only closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
            builder.setTitle("Submit Test");
            builder.setMessage("Are you sure you want to submit the test?");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only Interests tests require every question to be answered; other types are
                    // submitted as they stand.
                    if (testType.equalsIgnoreCase(AptitudeType.Interests.toString())) {
                        if (!isAllAnswered()) {
                            Toast.makeText(InterestActivity.this, "Please answer all the " +
                                    "questions before submitting the test. " + "Thank you.", Toast.LENGTH_LONG).show();
                        } else {
                            submitTest();
                        }
                    } else {
                        submitTest();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abilities_test);
        Intent intent = getIntent();
        if (intent != null) {
            // testType stays null when no intent is present; both loadTest and initViews below
            // build strings from it.
            testType = intent.getStringExtra("testType");
        }

        // loadTest runs first, but its listener fires on a later main-thread turn, after initViews
        // has set the header views and the adapter.
        loadTest();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back, and true is returned for every menu item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
