/*
 * Shows the instructions for an image-based ability test, then starts that test. onCreate reads
 * the test type from the launching intent and maps it to an instruction document address through
 * resolveInstructionUrl. It loads that address inside a hosted document viewer in a WebView with
 * JavaScript enabled. The start button passes the same test type on to ImageQuestionsAbility,
 * while back and the toolbar home button return to CareerCounsellingAbilities; either way this
 * screen finishes.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AbilityResources;
import in.midaza.probuddy.model.AptitudeType;

public class AbilitiesImageInstructions extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    Button startTestButton;
    WebView webView;

    /**
     * Holds the resolved document address; stays empty until onCreate fills it.
     */
    String instructionUrl = "";
    private String testType = "";

    /**
     * Compares testType against the aptitude names ignoring case, so a type differing only in
     * letter case still matches. The interests type and any unknown type both resolve to an empty
     * string. testType must be non-null when this runs.
     */
    private String resolveInstructionUrl() {
        if (testType.equalsIgnoreCase(AptitudeType.Spatial_Ability.toString())) {
            return AbilityResources.spatialInstructionUrl;
        } else if (testType.equalsIgnoreCase(AptitudeType.Mechanical_Ability.toString())) {
            return AbilityResources.mechanicalInstructionUrl;
        } else if (testType.equalsIgnoreCase(AptitudeType.Closure_Ability.toString())) {
            return AbilityResources.closureInstructionUrl;
        } else if (testType.equalsIgnoreCase(AptitudeType.Interests.toString())) {
            return "";
        }

        return "";
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(AbilitiesImageInstructions.this, CareerCounsellingAbilities.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_test) {
            Intent intent = new Intent(AbilitiesImageInstructions.this, ImageQuestionsAbility.class);
            // CLEAR_TOP plus finish keeps this instructions screen off the back stack once the
            // test has started.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("testType", testType);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abilities_image_instruction);

        Intent intent = getIntent();
        // Read before the address is resolved below, because resolveInstructionUrl depends on it.
        if (intent != null)
            testType = intent.getStringExtra("testType");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Instructions");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        startTestButton = (Button) findViewById(R.id.start_test);
        startTestButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        instructionUrl = resolveInstructionUrl();
        // The resolved address is passed to the viewer as its url parameter; an empty address
        // yields an empty parameter.
        webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + instructionUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        // Reports every item as handled; only the home item triggers navigation.
        return true;
    }
}
