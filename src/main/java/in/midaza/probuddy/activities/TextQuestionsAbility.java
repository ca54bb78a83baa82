package in.midaza.probuddy.activities;

import android.os.Bundle;

/** The text ability test that AbilitiesTextInstructions starts with "testType": VerbalAbility is that generic screen. */
public class TextQuestionsAbility extends VerbalAbility {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (testType != null)
            getSupportActionBar().setTitle(testType.replace('_', ' '));
    }
}
