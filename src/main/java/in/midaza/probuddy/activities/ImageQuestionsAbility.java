/*
 * Runs a multiple-choice test whose type comes from the testType intent extra. loadTest fetches
 * the test header and questions into the list header and into Booking objects used as question
 * records, and starts a countdown for timed types. submitTest posts the answers assembled by
 * buildResultJson and, on success, returns to CareerCounsellingActivity. Submission starts either
 * from the Submit button after a confirmation dialog or automatically when the countdown ends.
 * onCreate queues the load before setupViews creates the views; this works because Volley delivers
 * the response on the main thread, which cannot happen until onCreate returns.
 */
package in.midaza.probuddy.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import in.midaza.probuddy.adapters.ImageOptionsAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model.AptitudeType;
import in.midaza.probuddy.model2.Booking;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageQuestionsAbility extends AppCompatActivity implements View.OnClickListener {

    private ListView questionsList;
    private ImageOptionsAdapter questionAdapter;
    private Button submitButton;
    private TextView testTypeView,timeView,questionCountView,instructionView,remainingTimeView;
    Toolbar toolbar;
    /**
     * Each Booking stands for one question. scheduledAt holds test_id, createdAt the question id,
     * durationMinutes the 1-based number and counsellorName the question text. clientName,
     * sessionType, statusLabel and meetingLink hold options a–d, and notes holds the chosen
     * answer.
     */
    ArrayList<Booking> questions=new ArrayList<>();
    String testType;
    SharedPreferences prefs;
    CountDownTimer countDownTimer;
    /**
     * Minutes taken from the test's time_limit. It stays 0 when the field is absent or null, so no
     * countdown starts.
     */
    int timeLimit;

    /**
     * Shows a modal dialog and GETs the test for testType. It parses the Test and Question
     * sections into the header views and the questions list, then starts the timer when
     * appropriate. The dialog is dismissed after both a parsed reply and a network error.
     */
    private void loadTest() {
        final ProgressDialog progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String url= "http://api.backend.example:8080/myprobuddy/take/test?testType="+testType;
        MessageUtil.logError(testType+" URL",url);
        StringRequest request=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError(testType+" Response",response);
                try{
                   JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.has("Test") &&  !jsonObject.isNull("Test")){
                        // Test and Question arrive as JSON text inside string values, which is why
                        // each is parsed a second time.
                        String testJsonString=jsonObject.getString("Test");
                        JSONObject testObject=new JSONObject(testJsonString);
                        testTypeView.setText(testObject.getString("test_type"));
                        if(testObject.has("time_limit") && !testObject.isNull("time_limit")) {
                            timeView.setText("Time : "+testObject.getInt("time_limit")+" Minutes");
                            timeLimit = testObject.getInt("time_limit");
                        }
                        questionCountView.setText("Number of Questions : "+testObject.getInt("no_of_questions"));
                        instructionView.setText(testObject.getString("instruction"));

                    }

                    if(jsonObject.has("Question") &&  !jsonObject.isNull("Question")){
                        String questionString=jsonObject.getString("Question");
                        JSONArray questionArray=new JSONArray(questionString);
                        // Question i's text is looked up under the key i+1 in its own questions
                        // object; for example, the third element's text is under "3". Options a–d
                        // are required, so a missing one throws JSONException and ends the loop.
                        for(int i=0;i<questionArray.length();i++){
                            JSONObject questionObject=questionArray.getJSONObject(i);
                            Booking question=new Booking();

                            question.setScheduledAt(questionObject.getLong("test_id"));
                            question.setCreatedAt(questionObject.getLong("id"));
                            String queJsonString=questionObject.getString("questions");
                            JSONObject queObject=new JSONObject(queJsonString);
                            question.setDurationMinutes(i+1);
                            if(queObject.has(""+(i+1))){
                                question.setCounsellorName(queObject.getString(""+(i+1)));
                            }
                            question.setClientName(queObject.getString("a"));
                            question.setSessionType(queObject.getString("b"));
                            question.setStatusLabel(queObject.getString("c"));
                            question.setMeetingLink(queObject.getString("d"));
                            questions.add(question);

                        }

                        // The list is refreshed once, after all questions have been added.
                        questionAdapter.notifyDataSetChanged();

                        // Interests and Personality tests are untimed. Their time labels are
                        // blanked and no countdown starts, even if time_limit was given.
                        if (testType.equalsIgnoreCase(AptitudeType.Interests.toString()) || testType.equalsIgnoreCase(AptitudeType.Personality.toString())) {
                            timeView.setText("");
                            remainingTimeView.setText("");
                        }else if (timeLimit > 0) {
                            startCountdown(timeLimit);
                        }
                    }
                }catch (JSONException ex){
                    // On a parse error, any questions added before the failure stay listed, and
                    // the adapter is refreshed so they appear.
                    ex.printStackTrace();
                    questionAdapter.notifyDataSetChanged();
                    Toast.makeText(ImageQuestionsAbility.this, "Unable to load the test. Please try again.", Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(ImageQuestionsAbility.this, "Unable to load the test. Please check your connection and try again.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });

        // 30-second timeout with no retries. The backoff multiplier has no effect when retries are
        // zero.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Counts down timeLimit minutes in one-second ticks; for example, 20 minutes is 20*60*1000 =
     * 1,200,000 ms. When it finishes, the test is submitted automatically with no confirmation
     * dialog.
     */
    private void startCountdown(int timeLimit) {
        countDownTimer = new CountDownTimer(timeLimit*60*1000, 1000) {

            @Override
            public void onFinish() {
                submitTest();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("Remaining time", AppUtils.formatMinutesSeconds(millisUntilFinished) + " ");
                remainingTimeView.setText(AppUtils.formatMinutesSeconds(millisUntilFinished) + " min.");
                // Turns the label red once under 6000 ms (the last six seconds) remain.
                if (millisUntilFinished < 6000) {
                    remainingTimeView.setTextColor(Color.RED);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Sets up the toolbar, with underscores in the test type shown as spaces, plus the submit
     * button and the question list with its header. testType must be set before this runs.
     */
    private void setupViews() {
        prefs=getSharedPreferences("userDetails",MODE_PRIVATE);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(testType.replace('_',' '));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        submitButton =(Button)findViewById(R.id.submit_info);
        submitButton.setOnClickListener(this);
        remainingTimeView=(TextView)findViewById(R.id.remaining_time);
        questionsList=(ListView)findViewById(R.id.questions_list);
        questionAdapter=new ImageOptionsAdapter(questions);
        // The header holds the test type, time, question count and instructions above the
        // questions. addHeaderView is called before setAdapter.
        View headerView= LayoutInflater.from(this).inflate(R.layout.ability_test_header, null);
        testTypeView=(TextView)headerView.findViewById(R.id.test_type);
        timeView=(TextView)headerView.findViewById(R.id.time_duration);
        questionCountView=(TextView)headerView.findViewById(R.id.number_of_questions);
        instructionView=(TextView)headerView.findViewById(R.id.test_introduction);
        questionsList.addHeaderView(headerView);
        questionsList.setAdapter(questionAdapter);

    }

    /**
     * Posts the result JSON with a modal dialog. A success status shows a toast and navigates to
     * CareerCounsellingActivity, finishing this screen. Any other status only dismisses the
     * dialog, leaving the user on the test.
     */
    private void submitTest() {
        final ProgressDialog progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Submitting ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        JSONObject bodyString=buildResultJson();
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST,
                "http://api.backend.example:8080/myprobuddy/submit/test/result", bodyString, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MessageUtil.logError("Submit numerical ability response",response.toString());
                try {

                    if(response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(ImageQuestionsAbility.this,"“Your answers are submitted successfully. Thank you.”",Toast.LENGTH_LONG).show();
                        Intent intent=new Intent(ImageQuestionsAbility.this,CareerCounsellingActivity.class);
                        // CLEAR_TOP removes the activities above an existing
                        // CareerCounsellingActivity in the back stack instead of stacking another
                        // copy on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();



                    }
                    progressDialog.dismiss();
                }catch (JSONException ex){
                    ex.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                progressDialog.dismiss();

            }
        });
        // No retries, so a timed-out POST is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Reverses loadTest's field mapping. For each question it emits test_id, the answer stored in
     * notes, and a questions object rebuilt from the numbered text and options a–d. If building
     * fails, the error is logged and whatever was already put is returned; for example, only
     * user_id remains if the first item fails.
     */
    private JSONObject buildResultJson() {
        JSONObject resultObject=new JSONObject();
        try{
            // Set to -1 when no userId is stored.
            resultObject.put("user_id",prefs.getLong("userId",-1L));
            JSONArray resultJsonArray=new JSONArray();
            JSONObject itemObject;
            for(int i=0;i<questions.size();i++){
               itemObject=new JSONObject();
                Booking question=questions.get(i);
                itemObject.put("test_id",question.getScheduledAt());
                itemObject.put("answer",question.getNotes());
                JSONObject queJson=new JSONObject();
                queJson.put((i+1)+"",question.getCounsellorName());
                queJson.put("a",question.getClientName());
                queJson.put("b",question.getSessionType());
                queJson.put("c",question.getStatusLabel());
                queJson.put("d",question.getMeetingLink());
                itemObject.put("questions",queJson);
                resultJsonArray.put(itemObject);
            }
            resultObject.put("result",resultJsonArray);

        }catch (Exception ex){
            ex.printStackTrace();
        }
        MessageUtil.logError("Result String",resultObject.toString());
        return resultObject;
    }

    /**
     * Checks answers in order and stops at the first empty one. An empty question list returns
     * false because the loop never runs.
     */
    private boolean allAnswered() {
        boolean answered = false;
        for (int i = 0; i < questions.size(); i++) {
            answered=questions.get(i).getNotes().length()>0;
            if (!answered) {
                break;
            }
        }

        return answered;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abilities_test);
        Intent intent=getIntent();
        if(intent!=null){
            // testType stays null when the activity is started without the extra.
            testType=intent.getStringExtra("testType");
        }
        loadTest();
        setupViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onFinish from submitting the test after the screen is gone.
        if (countDownTimer!=null)
           countDownTimer.cancel();
    }

    /**
     * Interests tests go back to CareerCounsellingActivity and all other types to
     * CareerCounsellingAbilities. Activities above the target are cleared and this one is
     * finished.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        if(testType.equalsIgnoreCase(AptitudeType.Interests.toString()))
            intent=new Intent(this,CareerCounsellingActivity.class);
        else
            intent=new Intent(this,CareerCounsellingAbilities.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }

        // Returns true for every item, whether or not it was the home arrow.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.submit_info:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        new ContextThemeWrapper(this, R.style.DialogStyleBlue));

                alertDialogBuilder.setTitle("Submit Test");
                alertDialogBuilder.setMessage("Are you sure you want to submit the test?");
                alertDialogBuilder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Only Interests tests require every question to be answered.
                                // Other types can be submitted with blank answers.
                                if(testType.equalsIgnoreCase(AptitudeType.Interests.toString()) && !allAnswered()){
                                    Toast.makeText(ImageQuestionsAbility.this, "Please answer all the questions before submitting the test. Thank you.", Toast.LENGTH_LONG).show();
                                }else {
                                    submitTest();
                                }
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();


                break;
        }
    }
}
