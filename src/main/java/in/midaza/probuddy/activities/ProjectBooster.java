/*
 * Wires six tiles to six screens in onClick. Each screen is started on top of this hub, so backing
 * out of one returns here. Leaving the hub, by back or the toolbar's up arrow, starts
 * LookingForActivity through ActivityNavigator and finishes this screen.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import in.midaza.probuddy.R;
import in.midaza.probuddy.utils.ActivityNavigator;

/**
 * The myBOOST-UP hub (opened from the hub's myBOOST-UP tile): its four programmes, its
 * activities (the music list in activities mode) and the user's favourites. Back returns to the hub.
 */
public class ProjectBooster extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_booster);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("myBOOST-UP");
        toolbar.setTitleTextColor(Color.WHITE);
        findViewById(R.id.underAchievementsBTN).setOnClickListener(this);
        findViewById(R.id.studyHabitsBTN).setOnClickListener(this);
        findViewById(R.id.studySkillsBTN).setOnClickListener(this);
        findViewById(R.id.testAnxietyBTN).setOnClickListener(this);
        findViewById(R.id.activitiesBTN).setOnClickListener(this);
        findViewById(R.id.favouritesBTN).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on views whose ids are not listed here are ignored.
        switch (v.getId()) {
            case R.id.underAchievementsBTN:
                startActivity(new Intent(this, UnderAchievementsActivity.class));
                break;
            case R.id.studyHabitsBTN:
                startActivity(new Intent(this, StudyHabits.class));
                break;
            case R.id.studySkillsBTN:
                startActivity(new Intent(this, StudySkills.class));
                break;
            case R.id.testAnxietyBTN:
                startActivity(new Intent(this, TestAnxietyActivity.class));
                break;
            case R.id.activitiesBTN:
                // This is the same extra that SubscriptionActivity sets when it reopens this list
                // after an activity subscription.
                startActivity(new Intent(this, MindfullnessMusicList.class).putExtra("activities", true));
                break;
            case R.id.favouritesBTN:
                startActivity(new Intent(this, FavoritesActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        ActivityNavigator.startActivity(this, LookingForActivity.class);
        // Finishing keeps the hub from staying in the back stack under LookingForActivity.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // After going back, the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
