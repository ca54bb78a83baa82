/*
 * Shows the subscription screen for a service that arrives in the launching intent, and sends the
 * back button to whichever screen the "from" extra names. The "expert" extra is read only when the
 * service id is 2. The pay button is wired to this activity as its click listener. The screen
 * issues no network request of its own.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import in.midaza.probuddy.R;
import in.midaza.probuddy.model2.Contact;
import in.midaza.probuddy.model2.Note;

public class CareerCounsellingSubscription extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private RelativeLayout parentLayout;
    private ImageButton payButton;
    private SharedPreferences userPrefs;
    Contact expert;
    Note service;
    /**
     * Holds the "from" extra and selects the back target: "careerCounsellor" returns to the
     * counsellor list, "options" returns to the options screen, and any other value uses the
     * default back behaviour. getStringExtra replaces the initial empty value whenever the intent
     * is present.
     */
    String source = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.career_counselling_subscription_screen);
        userPrefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        Intent intent = getIntent();
        if (intent != null){
            source = intent.getStringExtra("from");
            service = (Note) intent.getSerializableExtra("ServiceObject");
            // The intent must carry a ServiceObject, because its id is read here with no null
            // check.
            if (service.getId() == 2){
                expert = (Contact) intent.getSerializableExtra("expert");
            }

        }

        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Subscription");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        payButton = (ImageButton) findViewById(R.id.payButton);
        payButton.setOnClickListener(this);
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
        Intent i = null;
        if (source.equalsIgnoreCase("careerCounsellor")){
            i = new Intent(CareerCounsellingSubscription.this, CareerCounsellorList.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The service is sent back so that CareerCounsellorList can pass it on again when the
            // user opens an expert from the list.
            i.putExtra("ServiceObject", service);
            startActivity(i);
            finish();
        }else if (source.equalsIgnoreCase("options")){
            i = new Intent(CareerCounsellingSubscription.this, CareerCounsellingOptions.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // the pay button has no action
        switch (v.getId()){
            case R.id.payButton:
                break;
        }
    }
}
