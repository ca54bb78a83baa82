/*
 * Loads a test of the type named by the launching intent, shows its details and questions in a
 * list, and posts the user's answers back. onCreate reads testType. setupViews then builds the
 * toolbar, adapter and list header, and only after that loadTest sends a GET whose callback fills
 * the questions list and the header views. Each question is held in a Booking whose fields are
 * reused as question slots. Submitting goes through a confirmation dialog; submitTest then checks
 * the answers, builds the payload with buildResultJson, and moves to CareerCounsellingActivity
 * when the reply reports success.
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
import android.widget.LinearLayout;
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
import in.midaza.probuddy.adapters.OptionsAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.Booking;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class
PersonalityActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    LinearLayout parentLayout;
    ListView questionsList;
    private OptionsAdapter adapter;
    private TextView testTypeView;
    private TextView timeDurationView;
    private TextView numberOfQuestionsView;
    private TextView introductionView;
    Button submitButton;
    SharedPreferences prefs;
    /**
     * Test type from the intent extra. It is both the query parameter of the load request and,
     * with underscores turned into spaces, the toolbar title.
     */
    String testType;

    /**
     * One Booking per question, in server order. loadTest appends to it, and each position gives
     * the 1-based question number used as a key when parsing and when building the result.
     */
    ArrayList<Booking> questions = new ArrayList<>();

    /**
     * Shows a progress dialog that an outside touch cannot cancel, requests the test for testType
     * and parses the reply. The dialog is dismissed on every path: a clean parse, a JSONException,
     * or a failed request.
     */
    private void loadTest() {

        final ProgressDialog dialog = new ProgressDialog(PersonalityActivity.this);
        dialog.setMessage("Loading ...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String url = "http://api.server.example:8080/myprobuddy/take/test?testType=" + testType;
        MessageUtil.logError(testType + " URL", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError(testType + " Response", response);
                        try {
                            JSONObject object = new JSONObject(response);


                            // The Test and Question values are JSON encoded as strings, so each is
                            // read with getString and parsed a second time. A missing or null Test
                            // leaves the header texts as they were.
                            if (object.has("Test") && !object.isNull("Test")) {
                                String testString = object.getString("Test");

                                JSONObject test = new JSONObject(testString);

                                testTypeView.setText(test.getString("test_type").replace("_", " "));
                                numberOfQuestionsView.setText("Number of Questions : " + test.getInt("no_of_questions"));
                                introductionView.setText(test.getString("instruction"));
                            }

                            if (object.has("Question") && !object.isNull("Question")) {
                                String questionString = object.getString("Question");

                                JSONArray questionArray = new JSONArray(questionString);

                                Booking question;

                                for (int i = 0; i < questionArray.length(); i++) {
                                    JSONObject questionObject = questionArray.getJSONObject(i);

                                    question = new Booking();

                                    // Field mapping for a question: scheduledAt holds test_id,
                                    // createdAt the question id, durationMinutes its 1-based
                                    // number, counsellorName its text, and clientName,
                                    // sessionType, statusLabel and meetingLink the options a to d.
                                    question.setScheduledAt(questionObject.getLong("test_id"));
                                    question.setCreatedAt(questionObject.getLong("id"));

                                    String questionContent = questionObject.getString("questions");
                                    JSONObject questionContentObject = new JSONObject(questionContent);
                                    question.setDurationMinutes(i + 1);
                                    // The question text is keyed by the question's position, so
                                    // the third entry looks up key "3". If that key is absent, the
                                    // text is left unset and the parse does not fail.
                                    if (questionContentObject.has((i + 1) + "")) {
                                        question.setCounsellorName(questionContentObject.getString((i + 1) + ""));
                                    }
                                    // Options a to d are required. A missing one throws
                                    // JSONException, which abandons the rest of the array, while
                                    // questions already added stay in the list.
                                    question.setClientName(questionContentObject.getString("a"));
                                    question.setSessionType(questionContentObject.getString("b"));
                                    question.setStatusLabel(questionContentObject.getString("c"));
                                    question.setMeetingLink(questionContentObject.getString("d"));

                                    questions.add(question);

                                }

                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Refreshes the list with whatever was parsed before the failure, then
                            // tells the user that loading failed.
                            adapter.notifyDataSetChanged();
                            MessageUtil.showSnackbar(parentLayout, "Unable to load the test. Please try again.");
                        }

                        dialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only logs and closes the dialog. The list stays empty,
                        // so a later submit is refused by allQuestionsAnswered.
                        error.printStackTrace();
                        dialog.dismiss();
                    }
                });

        // 30 second timeout with zero retries, so the backoff multiplier has no effect and one
        // slow reply fails the load.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1f));

        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Must run after testType is read, because the title is derived from it, and before loadTest,
     * which writes to the adapter and header views created here. For example, testType
     * PERSONALITY_TEST gives the title PERSONALITY TEST.
     */
    private void setupViews() {

        // The userDetails preferences supply the userId sent with the result.
        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(testType.replace("_", " "));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        parentLayout = (LinearLayout) findViewById(R.id.parent);

        submitButton = (Button) findViewById(R.id.submit_info);
        submitButton.setOnClickListener(this);

        questionsList = (ListView) findViewById(R.id.questions_list);

        adapter = new OptionsAdapter(questions);

        // The header holds the test type, question count and instructions. It is inflated without
        // a parent and added before setAdapter, so it scrolls as the first list row.
        View header = LayoutInflater.from(this).inflate(R.layout.ability_test_header, null);

        testTypeView = (TextView) header.findViewById(R.id.test_type);
        timeDurationView = (TextView) header.findViewById(R.id.time_duration);
        numberOfQuestionsView = (TextView) header.findViewById(R.id.number_of_questions);
        introductionView = (TextView) header.findViewById(R.id.test_introduction);

        questionsList.addHeaderView(header);
        questionsList.setAdapter(adapter);
    }

    /**
     * The progress dialog is shown before the answer check, so the refused branch must dismiss it
     * too. On a reply whose status is not success, the dialog simply closes and the user stays on
     * the test.
     */
    private void submitTest() {

        final ProgressDialog dialog = new ProgressDialog(PersonalityActivity.this);
        dialog.setMessage("Submitting ...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        if (allQuestionsAnswered()) {

            JSONObject resultString = buildResultJson();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://api.server.example:8080/myprobuddy/submit/test/result", resultString,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            MessageUtil.logError("Submit numerical ability response", response.toString());
                            try {
                                // Status is compared case-insensitively. Only success moves on,
                                // clearing activities above CareerCounsellingActivity and
                                // finishing this one.
                                if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {

                                    Toast.makeText(PersonalityActivity.this, "\u201cYour answers are submitted successfully. Thank you.\u201d", Toast.LENGTH_LONG).show();

                                    Intent intent = new Intent(PersonalityActivity.this, CareerCounsellingActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    finish();
                                }

                                dialog.dismiss();

                            } catch (JSONException e) {
                                e.printStackTrace();

                                dialog.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            dialog.dismiss();
                        }
                    });

            // Same 30 second, no-retry policy as the load, so each confirmation sends the
            // submission at most once.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    0));

            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        } else {
            MessageUtil.showSnackbar(parentLayout, "Please answer all the questions before submitting the test. Thank you.");
            dialog.dismiss();
        }
    }

    /**
     * Builds {user_id, result:[...]} with one entry per question, in list order. Each entry
     * carries test_id, the answer values answer_l, answer_o, answer_g and answer_b, and a
     * questions object. That object echoes the text under its 1-based number plus options a to d,
     * the same shape loadTest parsed. user_id is -1 when no userId is stored. Any exception is
     * swallowed, so the caller may get a partly filled object.
     */
    private JSONObject buildResultJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", prefs.getLong("userId", -1));

            JSONArray result = new JSONArray();

            for (int i = 0; i < questions.size(); i++) {
                JSONObject resultObject = new JSONObject();

                Booking question = questions.get(i);

                resultObject.put("test_id", question.getScheduledAt());
                // The four answers come from the avatarUrl, phone, email and address slots of each
                // Booking, in that order.
                resultObject.put("answer_l", question.getAvatarUrl());
                resultObject.put("answer_o", question.getPhone());
                resultObject.put("answer_g", question.getEmail());
                resultObject.put("answer_b", question.getAddress());

                JSONObject optionsObject = new JSONObject();

                optionsObject.put((i + 1) + "", question.getCounsellorName());
                optionsObject.put("a", question.getClientName());
                optionsObject.put("b", question.getSessionType());
                optionsObject.put("c", question.getStatusLabel());
                optionsObject.put("d", question.getMeetingLink());

                resultObject.put("questions", optionsObject);

                result.put(resultObject);
            }

            jsonObject.put("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MessageUtil.logError("Result String", jsonObject.toString());
        return jsonObject;
    }

    /**
     * Returns false as soon as any question has an empty value in one of its four answer slots, so
     * every slot of every question must be filled.
     */
    private boolean allQuestionsAnswered() {

        for (int i = 0; i < questions.size(); i++) {
            Booking question = questions.get(i);

            if (question.getAvatarUrl().length() <= 0 ||
                    question.getPhone().length() <= 0 ||
                    question.getEmail().length() <= 0 ||
                    question.getAddress().length() <= 0) {
                return false;
            }
        }

        // a test without questions never counts as answered
        return !questions.isEmpty();
    }

    /**
     * Back always returns to CareerCounsellingActivity with CLEAR_TOP and finishes this screen,
     * dropping any unsubmitted answers.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, CareerCounsellingActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        finish();
    }

    @Override
    public void onClick(View v) {

        // Submission needs a confirmation: only Ok calls submitTest, and Cancel just closes the
        // dialog.
        if (v.getId() == R.id.submit_info) {

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
            builder.setTitle("Submit Test");
            builder.setMessage("Are you sure you want to submit the test?");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    submitTest();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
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
            testType = intent.getStringExtra("testType");
        }
        // Order matters: setupViews needs testType, and loadTest needs the adapter and header
        // views that setupViews creates.
        setupViews();

        loadTest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow takes the same path as the back key. Returning true consumes every menu
        // item, not just home.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
