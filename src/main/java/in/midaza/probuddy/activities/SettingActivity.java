/*
 * Shows a settings screen with two toggles that turn chat notifications and other notifications on
 * or off, stored as booleans in the "userDetails" preferences. onCreate loads the stored values
 * into the toggles, treating a key that was never written as on, and each click writes the
 * toggle's new state straight back. On resume the screen compares the current time with the stored
 * "lastAppOpenTime" and, once the gap reaches the session timeout, restarts at the splash screen.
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
import android.widget.ToggleButton;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SplashScreen;
import in.midaza.probuddy.controller.AppConstants;
import in.midaza.probuddy.utils.AppUtils;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    /**
     * The "userDetails" preference file, opened in onCreate before any click handler or onResume
     * reads it.
     */
    SharedPreferences preferences;
    ToggleButton chatNotificationToggle,otherNotificationToggle;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Stays null for views other than the two toggles, but the default branch returns before
        // commit, so commit only ever runs on an editor that was created.
        SharedPreferences.Editor editor = null;
        switch (v.getId()) {
            case R.id.chat_notifications:
                 editor = preferences.edit();
                // isChecked already reflects the new state when the click arrives, so the stored
                // value matches what the user now sees.
                if(!chatNotificationToggle.isChecked()) {
                    editor.putBoolean("chatNotification", false);
                } else {
                    editor.putBoolean("chatNotification", true);
                }
                break;
            case R.id.other_notification:
                editor = preferences.edit();
                if(!otherNotificationToggle.isChecked()) {
                    editor.putBoolean("othersNotification", false);
                } else {
                    editor.putBoolean("othersNotification", true);
                }
                break;
            default:
                return;
        }
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_screen);

        // Mode 0 is MODE_PRIVATE.
        preferences = getSharedPreferences("userDetails", 0);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        chatNotificationToggle = (ToggleButton) findViewById(R.id.chat_notifications);
        otherNotificationToggle = (ToggleButton) findViewById(R.id.other_notification);

        // With a default of true, both notification types count as enabled until the user turns
        // one off.
        chatNotificationToggle.setChecked(preferences.getBoolean("chatNotification", true));
        otherNotificationToggle.setChecked(preferences.getBoolean("othersNotification", true));

        chatNotificationToggle.setOnClickListener(this);
        otherNotificationToggle.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so any menu event is consumed even when it is not the home
        // button.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restart from the splash screen once the session has expired
        long diff = AppUtils.getTimeDifference(AppUtils.getCurrentTimeMillis(), preferences.getLong("lastAppOpenTime", -1));
        // A missing "lastAppOpenTime" reads as -1 and is passed to getTimeDifference unchanged;
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above SplashScreen if it is already in
        // the task.
        if (diff >= AppConstants.SESSION_TIMEOUT) {
            Intent intent = new Intent(this, SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
