/*
 * Shows the assessment instructions and a start button that opens AssessmentTest. Starting the
 * test finishes this screen. Back, from the hardware key or the toolbar's up arrow, opens
 * LookingForActivity instead of returning to the previous screen.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import in.midaza.probuddy.R;

public class AssessmentTestInformation extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    TextView instructionView;
    Button startTestButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assessment_information);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Assessment");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        instructionView = (TextView) findViewById(R.id.assessment_instruction);
        // The instruction text comes from a string resource rather than the layout, so changing it
        // means editing that resource.
        instructionView.setText(getString(R.string.assessment_instructions));
        startTestButton = (Button) findViewById(R.id.start_test);
        startTestButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_test) {
            Intent intent = new Intent(AssessmentTestInformation.this, AssessmentTest.class);
            // CLEAR_TOP means that if an AssessmentTest is already in the task, everything above
            // it is cleared and that instance is reused.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing here means that leaving the test does not land back on these instructions.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(AssessmentTestInformation.this, LookingForActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        // Returns true for every menu item, so no item ever reaches the superclass.
        return true;
    }
}
