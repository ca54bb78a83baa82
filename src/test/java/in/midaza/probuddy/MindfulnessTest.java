/*
 * Exercises the guided-audio screens with Robolectric. The track list loads from the backend, and
 * the chosen track's URL reaches the player activity as the musicUrl extra. ShadowMediaPlayer
 * plays the audio with a registered length. The player activity keeps its MediaPlayer in a static
 * field, so tests read that field directly and reset it around each run. Time moves only when the
 * main looper is idled, which runs the player's callbacks and timers.
 */
package in.midaza.probuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.midaza.probuddy.activities.MindfullnessActivity;
import in.midaza.probuddy.activities.MindfullnessMusicList;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class MindfulnessTest extends BackendTest {

    /**
     * Controller of the most recently built player, kept so a test can drive that activity through
     * pause, stop and destroy.
     */
    private ActivityController<MindfullnessActivity> player;

    private static final String BODY_SCAN = "https://s3-us-west-2.amazonaws.com/audio-bucket/bodyscan.mp3";

    @Before
    @After // the player's progress thread never ends: leave it no player to update
    public void freshProcess() {
        MindfullnessActivity.musicPlayer = null;
    }

    /** Opens the track list, picks "Body Scan" and opens the player it starts; the host streams 5 minutes of audio. */
    private MindfullnessActivity chooseBodyScan() throws Exception {
        MindfullnessMusicList list = Robolectric.buildActivity(MindfullnessMusicList.class).setup().get();
        ListView tracks = list.findViewById(R.id.music_list);
        // The list arrives asynchronously. Three tracks are expected, with Body Scan at position
        // 1.
        waitFor(() -> tracks.getAdapter().getCount() == 3);
        View row = tracks.getAdapter().getView(1, null, tracks);
        assertEquals("Body Scan", ((TextView) row.findViewById(R.id.title)).getText().toString());
        tracks.performItemClick(row, 1, 1);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(BODY_SCAN, play.getStringExtra("musicUrl"));
        // Registers a 300000 ms length with no preparation delay for this URL. The shadow player
        // needs this info before the activity sets the URL as its data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BODY_SCAN), new ShadowMediaPlayer.MediaInfo(300000, 0));
        player = Robolectric.buildActivity(MindfullnessActivity.class, play).setup();
        MindfullnessActivity player = this.player.get();
        // Runs the queued prepare and start callbacks, so playback has begun.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer mp = MindfullnessActivity.musicPlayer;
        // Reads the buffering listener the activity registered from MediaPlayer's private field,
        // so the test can fire it by hand.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(mp, 20); // the host reports the stream buffering
        return player;
    }

    @Test
    public void choosingATrackPlaysThatTrack() throws Exception {
        loggedIn("Asha");
        MindfullnessActivity player = chooseBodyScan();
        MediaPlayer mp = MindfullnessActivity.musicPlayer;
        assertEquals(DataSource.toDataSource(BODY_SCAN), shadowOf(mp).getDataSource());
        assertTrue(mp.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_pause).getVisibility());
        // A second pick after the first player is destroyed must still start playback.
        this.player.pause().stop().destroy(); // the user leaves the player, then picks a track again
        chooseBodyScan();
        assertTrue(MindfullnessActivity.musicPlayer.isPlaying());
    }

    @Test
    public void pauseTimerAndSeekMoveThePlayer() throws Exception {
        loggedIn("Asha");
        MindfullnessActivity player = chooseBodyScan();
        MediaPlayer mp = MindfullnessActivity.musicPlayer;
        View playPause = player.findViewById(R.id.play_pause);
        playPause.performClick();
        assertFalse(mp.isPlaying());
        playPause.performClick();
        assertTrue(mp.isPlaying());

        // after 10 s the timer starts the progress updates: remaining time and seek steps follow the track's length
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TextView remaining = player.findViewById(R.id.remaining_time);
        // With some seconds of the five-minute track played, the remaining time reads four minutes
        // and some seconds.
        waitFor(() -> remaining.getText().toString().matches("4:\\d\\d"));

        View seekBar = player.findViewById(R.id.circular_seek_bar);
        long t = SystemClock.uptimeMillis();
        // a touch at the bottom of the ring is half way round: 50 of 100 steps of 3 s
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, seekBar.getHeight(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(150000, mp.getCurrentPosition());
    }

    @Test
    public void failedListRequestShowsTheMessage() throws Exception {
        loggedIn("Asha");
        // With the server stopped, the list request fails and its error toast appears.
        server.stop();
        Robolectric.buildActivity(MindfullnessMusicList.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to connect to internet", ShadowToast.getTextOfLatestToast());
    }
}
