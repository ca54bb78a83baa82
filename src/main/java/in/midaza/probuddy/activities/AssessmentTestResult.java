/*
 * Reads the assessment reply saved in the "userDetails" preferences and shows it as three
 * five-slice pie charts, for depression, anxiety and stress, each with a line of text. onCreate
 * binds the views and adds the slices through the setup methods. Only then does it call
 * showResults, which parses the JSON and selects on each chart the slice whose position
 * scoreToLevel derives from the severity label. Retake deletes the saved reply and reopens
 * AssessmentTestInformation. The therapist button and Back both lead to LookingForActivity.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.customview.PieChart;
import in.midaza.probuddy.model.SeverityLevel;

import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentTestResult extends AppCompatActivity implements View.OnClickListener {

    PieChart depressionChart;
    PieChart anxietyChart;
    PieChart stressChart;
    Toolbar toolbar;
    TextView depressionScale, depressionLevel, anxietyScale, anxietyLevel, stressScale, stressLevel;
    Button talkToTherapistButton;
    TextView retakeView;
    SharedPreferences prefs;


    /**
     * The slice weights are fixed here and do not come from the reply; the stress slices total
     * 8+2+3+4+5 = 22. The order of the calls, Normal first and Extremely severe last, defines
     * positions 0 to 4, which scoreToLevel returns.
     */
    private void setupStressChart(PieChart stressChart) {

        Resources resources = getResources();

        stressChart.addItem("Normal", 8, resources.getColor(R.color.normalColor));
        stressChart.addItem("Mild", 2, resources.getColor(R.color.mildColor));
        stressChart.addItem("Moderate", 3, resources.getColor(R.color.moderateColor));
        stressChart.addItem("Severe", 4, resources.getColor(R.color.severeColor));
        stressChart.addItem("Extremely severe", 5, resources.getColor(R.color.extremelyColor));


    }

    /**
     * An empty string, the default when nothing was saved, leaves every chart unselected. Each
     * block below runs only when all three of its keys are present, so a missing key skips just
     * that chart. A JSONException stops the blocks that remain.
     */
    private void showResults(String assessmentResult) {

        if (assessmentResult.length() > 0) {

            try {
                JSONObject result = new JSONObject(assessmentResult);

                if (result.has("depressionLevel") && result.has("depressionOutof") && result.has("depressionScore")) {
                    // The text is the label from "depressionScore", then the "depressionLevel" and
                    // "depressionOutof" values. For example,
                    // {"depressionScore":"Mild","depressionLevel":7,"depressionOutof":42} shows
                    // "Mild\nYour Score : 7/42".
                    depressionLevel.setText(result.getString("depressionScore") + "\nYour Score : " + result.get("depressionLevel") + "/" + result.get("depressionOutof"));
                    depressionChart.setCurrentItem(scoreToLevel(result.getString("depressionScore")));
                    depressionChart.setMotionEventSplittingEnabled(false);
                }

                if (result.has("anxietyLevel") && result.has("anxietyOutof") && result.has("anxietyScore")) {
                    anxietyLevel.setText(result.getString("anxietyScore") + "\nYour Score : " + result.get("anxietyLevel") + "/" + result.get("anxietyOutof"));
                    anxietyChart.setCurrentItem(scoreToLevel(result.getString("anxietyScore")));
                }

                if (result.has("stressLevel") && result.has("stressOutof") && result.has("stressScore")) {
                    stressLevel.setText(result.getString("stressScore") + "\nYour Score : " + result.get("stressLevel") + "/" + result.get("stressOutof"));
                    stressChart.setCurrentItem(scoreToLevel(result.getString("stressScore")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Compares without regard to case against the SeverityLevel constants' strings, plus the
     * literal "Very Severe" for position 4. For example, "moderate" gives 2. Any other text falls
     * back to 0, the Normal slice.
     */
    private int scoreToLevel(String score){
        if(score.equalsIgnoreCase(SeverityLevel.NORMAL.toString()))
        {
            return 0;
        } else if(score.equalsIgnoreCase(SeverityLevel.MILD.toString())){
            return 1;
        } else if(score.equalsIgnoreCase(SeverityLevel.MODERATE.toString())){
            return 2;
        } else if(score.equalsIgnoreCase(SeverityLevel.SEVERE.toString())){
            return 3;
        } else if(score.equalsIgnoreCase("Very Severe")){
            return 4;
        } else{
            return 0;
        }
    }


    /**
     * Fixed weights in the same five-slice order; they total 4+1+3+3+11 = 22.
     */
    private void setupAnxietyChart(PieChart anxietyChart) {

        Resources resources = getResources();

        anxietyChart.addItem("Normal", 4, resources.getColor(R.color.normalColor));
        anxietyChart.addItem("Mild", 1, resources.getColor(R.color.mildColor));
        anxietyChart.addItem("Moderate", 3, resources.getColor(R.color.moderateColor));
        anxietyChart.addItem("Severe", 3, resources.getColor(R.color.severeColor));
        anxietyChart.addItem("Extremely severe", 11, resources.getColor(R.color.extremelyColor));

    }

    /**
     * Fixed weights in the same five-slice order; they total 5+2+4+3+8 = 22.
     */
    private void setupDepressionChart(PieChart depressionChart) {

        Resources resources = getResources();

        depressionChart.addItem("Normal", 5, resources.getColor(R.color.normalColor));
        depressionChart.addItem("Mild", 2, resources.getColor(R.color.mildColor));
        depressionChart.addItem("Moderate", 4, resources.getColor(R.color.moderateColor));
        depressionChart.addItem("Severe", 3, resources.getColor(R.color.severeColor));
        depressionChart.addItem("Extremely severe", 8, resources.getColor(R.color.extremelyColor));

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity. The intent below is still started
        // afterwards, so Back lands on LookingForActivity.
        super.onBackPressed();
        Intent intent = new Intent(AssessmentTestResult.this, LookingForActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.retake) {
            SharedPreferences.Editor editor = prefs.edit();
            // Deleting the reply means a later visit to this screen shows no old result until a
            // new submission stores one.
            editor.remove("assessmentResult");
            editor.commit();
            Intent intent = new Intent(AssessmentTestResult.this, AssessmentTestInformation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.talkToTherapist) {

            Intent intent = new Intent(AssessmentTestResult.this, LookingForActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assessment_result_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Result");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        depressionScale = (TextView) findViewById(R.id.depression_scale);
        depressionLevel = (TextView) findViewById(R.id.depression_level);
        depressionChart = (PieChart) findViewById(R.id.depression_pie_chart);

        anxietyScale = (TextView) findViewById(R.id.anxiety_scale);
        anxietyLevel = (TextView) findViewById(R.id.anxiety_level);
        anxietyChart = (PieChart) findViewById(R.id.anxiety_pie_chart);

        stressScale = (TextView) findViewById(R.id.stress_scale);
        stressLevel = (TextView) findViewById(R.id.stress_level);
        stressChart = (PieChart) findViewById(R.id.stress_pie_chart);

        talkToTherapistButton = (Button) findViewById(R.id.talkToTherapist);

        retakeView = (TextView) findViewById(R.id.retake);

        retakeView.setOnClickListener(this);
        talkToTherapistButton.setOnClickListener(this);

        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);

        // The slices must exist before showResults selects one of them.
        setupDepressionChart(depressionChart);
        setupAnxietyChart(anxietyChart);
        setupStressChart(stressChart);

        showResults(prefs.getString("assessmentResult", ""));

        // These listeners are cleared on the depression chart only.
        depressionChart.setOnTouchListener(null);
        depressionChart.setOnFocusChangeListener(null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like the Back key. True is returned for every item.
            onBackPressed();
        }
        return true;
    }

}
