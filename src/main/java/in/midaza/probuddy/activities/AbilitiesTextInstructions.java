/*
 * Shows text instructions and a practice question for a text-based ability test, then starts it.
 * onCreate binds the views and reads the test type from the launching intent. It shows that type
 * as the title and lets showInstructions fill the instruction and practice views from string
 * resources. The start button passes the test type on to TextQuestionsAbility. Back or the toolbar
 * home button goes to CareerCounsellingAbilities, and each path finishes this screen.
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
import in.midaza.probuddy.model.AptitudeType;

public class AbilitiesTextInstructions extends AppCompatActivity implements View.OnClickListener {

    TextView titleView, instructionView, practiceInstructionView, practiceQuestionView;
    Button startTestButton;
    Toolbar toolbar;

    /**
     * Set only from the launching intent's testType extra; it stays null if no intent is
     * available.
     */
    private String testType;

    /**
     * Chooses texts by a case-insensitive match of testType against four aptitude types. The
     * numerical type hides the practice instruction view instead of filling it. An unmatched type
     * leaves all three views as the layout defines them.
     */
    private void showInstructions() {
        if (testType.equalsIgnoreCase(AptitudeType.Numerical_Ability.toString())) {
            instructionView.setText(getString(R.string.numerical_instruction));
            practiceInstructionView.setVisibility(View.GONE);
            practiceQuestionView.setText(getString(R.string.numerical_practice_question));
        } else if (testType.equalsIgnoreCase(AptitudeType.Verbal_Ability.toString())) {
            instructionView.setText(getString(R.string.verbal_instructions));
            practiceInstructionView.setText(getString(R.string.verbal_practice_instruction));
            practiceQuestionView.setText(getString(R.string.verbal_practice_question));
        } else if (testType.equalsIgnoreCase(AptitudeType.Clerical_Ability.toString())) {
            instructionView.setText(getString(R.string.clerical_instruction));
            practiceInstructionView.setText(getString(R.string.clerical_practice_instruction));
            practiceQuestionView.setText(getString(R.string.clerical_practice_question));
        } else if (testType.equalsIgnoreCase(AptitudeType.Reasoning_Ability.toString())) {
            instructionView.setText(getString(R.string.reasoning_instruction));
            practiceInstructionView.setText(getString(R.string.reasoning_practice_instruction));
            practiceQuestionView.setText(getString(R.string.reasoning_practice_question));
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the explicit move to
        // CareerCounsellingAbilities with CLEAR_TOP follows.
        super.onBackPressed();
        Intent intent = new Intent(AbilitiesTextInstructions.this, CareerCounsellingAbilities.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_test) {
            Intent intent = new Intent(AbilitiesTextInstructions.this, TextQuestionsAbility.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Forwards the same test type so the question screen loads the matching test.
            intent.putExtra("testType", testType);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abilities_instruction);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Instructions");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Views are bound before the intent is read below, because the title and showInstructions
        // write into them.
        titleView = (TextView) findViewById(R.id.abilites_title);
        instructionView = (TextView) findViewById(R.id.abilities_instruction);
        practiceInstructionView = (TextView) findViewById(R.id.practice_instruction);
        practiceQuestionView = (TextView) findViewById(R.id.practice_questions);
        startTestButton = (Button) findViewById(R.id.start_test);
        startTestButton.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            testType = intent.getStringExtra("testType");
            // Underscores become spaces for display, so a type string "Verbal_Ability" is shown as
            // "Verbal Ability". The intent must carry a testType extra, since replace and
            // showInstructions are called on it.
            titleView.setText(testType.replace('_', ' '));
            showInstructions();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        // Reports every item as handled; only the home item triggers navigation.
        return true;
    }
}
