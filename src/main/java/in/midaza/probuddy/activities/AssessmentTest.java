/*
 * Shows the assessment questions from a string-array resource in a list and posts the user's
 * answers to the server as JSON. onCreate fills the questions list before it is handed to
 * AssessmentTestAdapter, so the adapter and buildAssessmentJson work on the same TestResult
 * objects, and each item's comment is read back as its answer on submit. A successful reply is
 * saved in the "userDetails" preferences under "assessmentResult", where AssessmentTestResult
 * reads it to draw its charts. Back and Up both ask for confirmation before returning to
 * AssessmentTestInformation.
 */
package in.midaza.probuddy.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.AssessmentTestAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.TestResult;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssessmentTest extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    ListView questionList;
    AssessmentTestAdapter adapter;
    Button submitButton;
    SharedPreferences prefs;
    /**
     * One TestResult per question. The same list instance is given to the adapter and later read
     * by buildAssessmentJson, so it is filled in place and never replaced.
     */
    ArrayList<TestResult> questions = new ArrayList<TestResult>();

    private void loadQuestions(ArrayList<TestResult> questions) {
        // Clearing first means a second call rebuilds the list instead of appending duplicate
        // questions.
        questions.clear();
        String[] questionArray = getResources().getStringArray(R.array.assessment_questions_array);
        // question numbers start at 1
        for (int i = 0; i < questionArray.length; ) {
            TestResult question = new TestResult();
            // The counter only advances here, inside the body. On the first pass ++i makes i equal
            // 1, so the serial number is 1 and the text comes from index 0. The loop ends once i
            // reaches the array length.
            question.setSerialNumber(++i);
            question.setTestName(questionArray[i - 1]);
            questions.add(question);
        }

    }

    /**
     * Sends the answers as form parameters. Only a successful reply moves on to the result screen;
     * a failure keeps the user here with their answers intact.
     */
    private void submitAssessment(final JSONObject assessmentJson) {

        StringRequest postrequest = new StringRequest(
                Request.Method.POST,
                "http://service.example:8080/myprobuddy/user/assessment/test",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError("Response", response);
                        // commit() finishes writing the reply before the result activity starts
                        // and reads the same key.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("assessmentResult", response);
                        editor.commit();
                        Intent intent = new Intent(AssessmentTest.this, AssessmentTestResult.class);
                        // CLEAR_TOP together with finish() removes this screen, so Back from the
                        // results does not return to a test that was already submitted.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Nothing is stored on failure, so pressing submit again retries with the
                        // same answers.
                        error.printStackTrace();
                        Toast.makeText(AssessmentTest.this, "Could not submit assessment, please try again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("assessment", assessmentJson.toString());
                params.put("user_id", prefs.getLong("userId", -1) + "");
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(postrequest);

    }

    /**
     * Returns null as soon as any question has an empty answer. Otherwise it returns
     * {"assessment":[...]} with one entry per question, in list order.
     */
    private JSONObject buildAssessmentJson(ArrayList<TestResult> questions) {
        JSONObject mainJson = null;

        try {
            mainJson = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (TestResult testResult : questions) {
                if (testResult.getComment().length() > 0) {
                    JSONObject object = new JSONObject();
                    object.put("serial_number", testResult.getSerialNumber());
                    object.put("question", testResult.getTestName());
                    object.put("answer", testResult.getComment());
                    jsonArray.put(object);
                } else {
                    // A single blank answer rejects the whole submission. For example, with the
                    // 4th answer blank the method returns null even though entries 1 to 3 were
                    // already built.
                    return null;
                }
            }

            mainJson.put("assessment", jsonArray);
            MessageUtil.logError("Assessment Result", mainJson.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mainJson;
    }

    /**
     * Confirms before leaving. The positive button is labelled "No" and only closes the dialog.
     * The negative button, labelled "Yes", goes back to AssessmentTestInformation and finishes
     * this screen.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.DialogStyleBlue));
        builder.setMessage("Do you want to go back.");

        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(AssessmentTest.this, AssessmentTestInformation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        });

        AlertDialog dialog = builder.create();
        // An outside tap cannot dismiss the dialog, so leaving always takes an explicit choice.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    @Override
    public void onClick(View v) {

        // The submit button is the only view registered with this listener.
        if (v.getId() == R.id.submit_info) {
            JSONObject assessmentResultJson = buildAssessmentJson(questions);
            if (assessmentResultJson != null) {
                MessageUtil.logError("Assessment result", assessmentResultJson.toString());
                submitAssessment(assessmentResultJson);
            } else {
                Toast.makeText(this, "Please Answer to all questions", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assessment_test);

        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Assessment");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The questions must be in the list before the adapter is created on it below.
        loadQuestions(questions);

        submitButton = (Button) findViewById(R.id.submit_info);
        submitButton.setOnClickListener(this);

        questionList = (ListView) findViewById(R.id.assessment_question_list);
        adapter = new AssessmentTestAdapter(questions);
        questionList.setAdapter(adapter);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same confirmation dialog as the Back key. True is returned for
            // every item.
            onBackPressed();
        }
        return true;
    }

}
