/*
 * Streams one audio file in the background and reports playback through local broadcasts. onCreate
 * registers a receiver for SEEK_CHANGED and UPDATE and prepares the player asynchronously.
 * Buffering callbacks start playback once more than 5% is buffered, each start command toggles
 * between play and pause, and onDestroy stops and releases the player and announces STOP.
 * updateProgressRunnable does not reschedule itself, so each buffering update or update request
 * sends one report at once and one a second later.
 */
package in.midaza.probuddy.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import in.midaza.probuddy.model.PlaybackEvent;
import in.midaza.probuddy.utils.MessageUtil;

import java.io.IOException;

public class PlayAudioService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {
    MediaPlayer mediaPlayer;

    private final Handler handler = new Handler();
    /**
     * Reports remaining time as text and the total and current positions in milliseconds. If the
     * player throws, for example after release, the exception is printed and that report is
     * skipped.
     */
    public final Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Intent intent = new Intent(PlaybackEvent.PLAYING.toString());
                intent.putExtra("Remaining_Time", formatRemainingTime(mediaPlayer));
                intent.putExtra("totalDuration", mediaPlayer.getDuration());
                intent.putExtra("currentDuration", mediaPlayer.getCurrentPosition());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each "update" request sends one report at once and queues a second one for a second
            // later.
            if (intent.getBooleanExtra("update", false)) {
                handler.postDelayed(updateProgressRunnable, 1000);
                updateProgressRunnable.run();

            }
            if (intent.hasExtra("seekPosition")) {
                mediaPlayer.seekTo(intent.getIntExtra("seekPosition", mediaPlayer.getCurrentPosition()));
            }
        }
    };
    /**
     * Starts true so that buffering auto-starts playback. The toggle and onDestroy change it, so a
     * paused player is not restarted by later buffering updates.
     */
    private boolean playing = true;

    public PlayAudioService() {
    }

    /**
     * Converts the remaining milliseconds to minutes and seconds. With duration 185000 and
     * position 20000, 165 s remain, giving "2:45". Seconds are not zero-padded, so 62 s gives
     * "1:2".
     */
    public String formatRemainingTime(MediaPlayer mediaPlayer) {
        int sec = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000 % 60;
        int min = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000 / 60;

        Log.e("RTime:", min + ":" + sec);
        return min + ":" + sec;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percentage) {
        MessageUtil.logError("Percentage", percentage + "%");
        if (percentage > 5 && playing) {
            mediaPlayer.start();
        }
        handler.postDelayed(updateProgressRunnable, 1000);
        updateProgressRunnable.run();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlaybackEvent.SEEK_CHANGED.toString());
        filter.addAction(PlaybackEvent.UPDATE.toString());
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
        // The player is created only here, and onStartCommand relies on it existing, since
        // onCreate runs before the first start command.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            try {
                mediaPlayer.setDataSource("http://md2.mymp3singer.com/files/ds3/1328/05%20-%20Pyaar%20Mein-(MyMp3Singer.com).mp3");
                mediaPlayer.prepareAsync();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so that no late buffering callback calls start during teardown. stop
        // throws IllegalStateException when the player was never started, and that exception is
        // caught so release still runs.
        playing = false;
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        handler.removeCallbacks(updateProgressRunnable);
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mediaPlayer.release();
        Intent intent = new Intent(PlaybackEvent.STOP.toString());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent intent1;
        // Each start command flips the state, so the first one after auto-start pauses playback,
        // and the next one resumes it and broadcasts START.
        if (!mediaPlayer.isPlaying()) {
            playing = true;
            mediaPlayer.start();
            intent1 = new Intent(PlaybackEvent.START.toString());

        } else {
            playing = false;
            mediaPlayer.pause();
            intent1 = new Intent(PlaybackEvent.PAUSE.toString());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);


        return super.onStartCommand(intent, flags, startId);
    }

}
