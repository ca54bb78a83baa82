/*
 * Plays a bundled splash video and sends the user on when it ends. On create it stores the
 * Firebase token under "gcm" in the "userDetails" preferences if no token is saved yet, then
 * starts playback. The completion callback recomputes "feelingStatus". If "isLoggedIn" is true, it
 * resets the category flags so only "isPsychologist" is set and opens ExpertListActivity with
 * "isVideo"; otherwise it opens LoginActivityy. The splash then finishes, so Back does not return
 * to it.
 */
package in.midaza.probuddy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.firebase.iid.FirebaseInstanceId;

import in.midaza.probuddy.activities.ExpertListActivity;
import in.midaza.probuddy.activities.LoginActivityy;
import in.midaza.probuddy.utils.AppUtils;

public class SplashScreen extends AppCompatActivity {

    SharedPreferences prefs;
    VideoView videoView;

    /**
     * "feelingStatus" becomes true only when "feelingsUpdatedDate" equals
     * AppUtils.getCurrentDate(), ignoring case. A missing key, or any other date, stores false.
     */
    private void saveFeelingStatus() {
        SharedPreferences.Editor e = prefs.edit();
        boolean value = false;
        if (prefs.contains("feelingsUpdatedDate")) {
            String feelingUpdatedDate = prefs.getString("feelingsUpdatedDate","");
            if (feelingUpdatedDate.equalsIgnoreCase(AppUtils.getCurrentDate())) {
                value = true;
            }
        }
        e.putBoolean("feelingStatus", value);
        // commit writes synchronously, so the value is saved before the next activity starts.
        e.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // Must be set before the completion callback runs, because both it and saveFeelingStatus
        // read prefs.
        prefs = this.getSharedPreferences("userDetails", Context.MODE_PRIVATE);

        videoView = (VideoView) findViewById(R.id.videoView1);
        //fetch token and store it if none is saved yet
        try {
            String str = FirebaseInstanceId.getInstance().getToken();
            // A token that is already stored is never overwritten. Only a missing or empty "gcm"
            // value is replaced.
            if(prefs.getString("gcm", "").isEmpty()) {
                prefs.edit().putString("gcm", str).commit();
            }
        } catch (Exception e) {
            // A failed token fetch is only logged, and the splash goes on to play the video.
            e.printStackTrace();
        }
        //Creating MediaController
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        //specify the location of media file
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash);

        //Setting URI, then starting the videoView
        videoView.setVideoURI(uri);

        videoView.start();
        // Draws the video surface above the window so the video is not hidden behind other
        // content.
        videoView.setZOrderOnTop(true);

        // Navigation happens only from this callback, so the next screen opens once playback
        // completes.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                mp.stop();

                saveFeelingStatus();
                Intent intent;
                // The default of false means a missing key leads to the login screen.
                if (prefs.contains("isLoggedIn") && prefs.getBoolean("isLoggedIn", false)) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isPsychologist", true);
                    editor.putBoolean("isNutritionist", false);
                    editor.putBoolean("isCoumsellor", false);
                    editor.putBoolean("isCouplesTherapy", false);
                    editor.putBoolean("isMyBoostUp", false);
                    // apply saves in the background; these flags are set before ExpertListActivity
                    // is started.
                    editor.apply();

                    intent = new Intent(SplashScreen.this, ExpertListActivity.class);
                    intent.putExtra("isVideo", true);

                } else {

                    intent = new Intent(SplashScreen.this, LoginActivityy.class);
                }
                startActivity(intent);
                // Removes the splash from the back stack.
                finish();
            }
        });


    }
}
