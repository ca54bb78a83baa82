/*
 * Plays one audio track from a URL over a pager of four looping bundled videos. onCreate builds
 * the views and pager, then calls preparePlayback, which streams the track and arms a 10-second
 * timer; if streaming has not started by then, it plays a copy already on external storage or runs
 * DownloadTask to fetch one, and playDownloadedAudio plays the result. A background thread posts a
 * UI runnable every second that updates the remaining-time text and the circular seek bar from the
 * static musicPlayer, and a touch on the seek bar seeks the player through progressStep. The flags
 * preparing, leaving, userPaused, downloadComplete and destroyed are shared by the UI callbacks,
 * the timer, the download task and that thread, and decide which path runs.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.wang.avi.AVLoadingIndicatorView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.customview.CircularSeekBar;
import in.midaza.probuddy.utils.MessageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class MindfullnessActivity extends FragmentActivity implements View.OnClickListener, CircularSeekBar.SeekBarChangeListener {

    private static final String TAG = "MindfullnessActivity";

    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    ImageButton playPauseButton, stopButton;
    TextView remainingTimeView;

    Runnable progressRunnable;
    /**
     * Static, so a single player is shared by every instance of this activity; preparePlayback and
     * playDownloadedAudio release any existing player before creating a new one, and onBackPressed
     * releases it and sets it to null.
     */
    public static MediaPlayer musicPlayer;
    MediaPlayer pagePlayer;

    LinearLayout loadingLayout;
    AVLoadingIndicatorView progressIndicator;
    /**
     * Set in onPause and read and cleared in onResume, so the current page video restarts only
     * after a real pause.
     */
    public static boolean activityPaused;

    private String musicUrl;

    private final int defaultIndex = 0;

    VideoView videoView;
    private SharedPreferences prefs;
    boolean firstLaunch;
    private Uri audioUri;

    ArrayList<String> videoUrls = new ArrayList<>();
    DownloadTask downloadTask;
    boolean downloadComplete = false;
    /**
     * True after a manual pause or after onPause; while it is set, the buffering listener and
     * playDownloadedAudio do not start the audio on their own.
     */
    public static boolean userPaused;
    /**
     * Set by the seek bar's touch listener and consumed once by onProgressChanged, so only a
     * change that follows a touch seeks the player.
     */
    private boolean seekTouched;
    private Handler handler = new Handler();
    /**
     * Filled in setupVideo when a page video finishes preparing, keyed by page index.
     */
    private HashMap<Integer, MediaPlayer> pagePlayers = new HashMap<>();
    private CircularSeekBar seekBar;
    /**
     * Starts true and is cleared by the first buffering update or by playDownloadedAudio; the
     * 10-second timer falls back to the local file only while it is still true.
     */
    private boolean preparing = true;
    /**
     * Set by onBackPressed; it stops the timer's fallback and stops the download from writing
     * further bytes.
     */
    private boolean leaving = false;
    /**
     * Volatile because the progress thread reads it in its loop while onDestroy writes it on the
     * main thread.
     */
    private volatile boolean destroyed = false;
    /**
     * Milliseconds per seek-bar unit, set to duration / 100 by the progress runnable; a 300000 ms
     * track gives 3000, so position 45000 shows as progress 15.
     */
    private int progressStep;

    /**
     * Looks up the views, builds the android.resource URIs of the four raw videos in page order
     * (positions 0 to 3 of the adapter), and wires the seek bar and button listeners; onCreate
     * calls it before it touches any view.
     */
    private void initViews() {
        pager = (ViewPager) findViewById(R.id.pager);
        playPauseButton = (ImageButton) findViewById(R.id.play_pause);
        remainingTimeView = (TextView) findViewById(R.id.remaining_time);
        stopButton = (ImageButton) findViewById(R.id.stop);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressPB);
        seekBar = (CircularSeekBar) findViewById(R.id.circular_seek_bar);
        String packageName = this.getPackageName();
        videoUrls.add("android.resource://" + packageName + "/" + R.raw.wellness_mindfullness_animation);
        videoUrls.add("android.resource://" + packageName + "/" + R.raw.wellness_mindfullness_breathing);
        videoUrls.add("android.resource://" + packageName + "/" + R.raw.wellness_mindfullness_meditation);
        videoUrls.add("android.resource://" + packageName + "/" + R.raw.splash);
        // Provisional range of 0 to 100; the progress runnable replaces the maximum with duration
        // / progressStep once the audio plays.
        seekBar.setMaxProgress(100);
        seekBar.setProgress(0);
        seekBar.setSeekBarChangeListener(this);

        playPauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }


    /**
     * Visits every page index: it starts the current item's video again in a loop and stops any
     * other page video that is playing. It takes child index m to be page m, because
     * instantiateItem adds each page view at its position index.
     */
    private void refreshVideoPlayback() {
        for (int m = 0; m < videoUrls.size(); m++) {
            if (pager != null && m == pager.getCurrentItem()) {
                if (pager.getChildAt(m) != null) {
                    final VideoView video = (VideoView) pager.getChildAt(m).findViewById(R.id.video_view);
                    // Setting the URI again makes the view prepare again, so the listener below
                    // starts it from the beginning.
                    video.setVideoURI(Uri.parse(videoUrls.get(m)));
                    video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            video.start();
                            mp.setLooping(true);
                        }
                    });
                }
            } else {
                // Errors from pages other than the current one are only logged, so the loop still
                // reaches the remaining pages.
                try {
                    if (pager.getChildAt(m) != null) {
                        VideoView video = (VideoView) pager.getChildAt(m).findViewById(R.id.video_view);
                        if (video.isPlaying()) {
                            video.stopPlayback();
                        }
                    }
                } catch (Exception neverMind) {
                    neverMind.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts a thread that, once a second until destroyed is set, posts a new runnable to the
     * main-thread handler to refresh the time text and the seek bar. progressRunnable is replaced
     * on each post, so removeCallbacks in onBackPressed only reaches the most recent one. Each
     * call starts a separate thread.
     */
    private void startProgressThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!destroyed) {
                    try {
                        Thread.sleep(1000);
                        handler.post(progressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (musicPlayer != null && musicPlayer.isPlaying()) {
                                    try {
                                        int totalDuration = musicPlayer.getDuration();
                                        int currentPosition = musicPlayer.getCurrentPosition();
                                        remainingTimeView.setText(formatRemainingTime(musicPlayer));
                                        // For example, a duration of 240000 gives a step of 2400,
                                        // so position 60000 gives progress 25 out of a maximum of
                                        // 100; a duration under 100 ms gives a step of 0, and the
                                        // division throws an exception that the catch below logs.
                                        progressStep = totalDuration / 100;
                                        int progress = currentPosition / progressStep;
                                        seekBar.setMaxProgress(totalDuration / progressStep);
                                        Log.e("Progress", progress + " ");
                                        seekBar.setProgress(progress);
                                        seekBar.invalidate();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (musicPlayer != null && !musicPlayer.isPlaying()) {
                                    playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Replaces any existing player, sets the stream URL and prepares it asynchronously. The audio
     * starts from the buffering listener once more than 5% is buffered and the user has not
     * paused. The timer below decides after 10 seconds whether to fall back to a local copy.
     */
    private void preparePlayback() {
        if (musicPlayer == null) {
            musicPlayer = new MediaPlayer();
        } else {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
            musicPlayer = new MediaPlayer();
        }
        try {
            musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            musicPlayer.setDataSource(musicUrl);
            musicPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        musicPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                Log.i("Percentage", percent + "%");
                // Any buffering update counts as streaming under way, so the timer will not
                // replace the player.
                preparing = false;
                if (!preparing && percent > 5) {
                    loadingLayout.setVisibility(View.GONE);
                    progressIndicator.hide();
                    playPauseButton.setVisibility(View.VISIBLE);
                    // Starts playback only while the position is under 99 ms, so later buffering
                    // updates do not restart a player that has moved past the start.
                    if (!userPaused && mp.getCurrentPosition() < 99) {
                        if (!mp.isPlaying()) {
                            mp.start();
                        }
                        playPauseButton.setImageResource(R.drawable.ic_pause_grey300_36dp);
                    }
                }
            }
        });

        // The ticks do nothing; only onFinish, 10 seconds after start, acts.
        CountDownTimer timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                //If not playing within 10 seconds then download and play locally
                audioUri = Uri.parse(Environment.getExternalStorageDirectory().toString() + "/" + musicUrl.replace("https://s3-us-west-2.amazonaws.com/audio-bucket/", "wellness-audio"));
                Log.e("filename", musicUrl.replace("https://s3-us-west-2.amazonaws.com/audio-bucket/", "wellness-audio"));
                // The local path is the external storage root plus musicUrl with its fixed remote
                // prefix replaced by wellness-audio; onBackPressed, deleteAudioFile and
                // onPostExecute build the same path.
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + musicUrl.replace("https://s3-us-west-2.amazonaws.com/audio-bucket/", "wellness-audio"));
                // If streaming began, preparing is false and only the progress thread is started.
                // If there is no local file, the streaming player is dropped and the download
                // starts, and the return leaves the progress thread to onPostExecute. An existing
                // file is played directly.
                if (!leaving) {
                    if (preparing) {
                        if (!file.exists()) {
                            if (musicPlayer != null) {
                                musicPlayer.release();
                            }
                            musicPlayer = new MediaPlayer();
                            MessageUtil.logError("startDownload", "yes");
                            // An AsyncTask instance can be executed only once; this is the one
                            // created in onCreate.
                            downloadTask.execute(musicUrl);
                            return;
                        } else {
                            playDownloadedAudio();
                        }
                    }
                    startProgressThread();
                }
            }
        };
        timer.start();
    }

    /**
     * Replaces the player and prepares audioUri synchronously, then clears preparing and shows the
     * button. It starts playback unless the user has paused, and it hides the loading indicator in
     * both branches. Any exception is only logged, which leaves the loading layout visible.
     */
    private void playDownloadedAudio() {
        if (musicPlayer == null) {
            musicPlayer = new MediaPlayer();
        } else {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
            musicPlayer = new MediaPlayer();
        }
        try {
            musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            musicPlayer.setDataSource(this, audioUri);
            musicPlayer.prepare();
            preparing = false;
            playPauseButton.setVisibility(View.VISIBLE);
            if (!userPaused && musicPlayer.getCurrentPosition() < 99) {

                if (!musicPlayer.isPlaying()) {
                    loadingLayout.setVisibility(View.GONE);
                }
                progressIndicator.hide();
                musicPlayer.start();
                playPauseButton.setImageResource(R.drawable.ic_pause_grey300_36dp);
            } else {
                loadingLayout.setVisibility(View.GONE);
                progressIndicator.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remaining time is duration minus position. The seconds part is (remaining / 1000) % 60 and
     * the minutes are remaining / 60000; 134500 ms remaining gives 2:14, and 125000 gives 2:05
     * with zero padding. It also calls start whenever the seconds part is 0, as at 3:00 remaining.
     */
    public String formatRemainingTime(MediaPlayer mediaPlayer) {
        int time = ((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000) % 60;
        int minutes = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / (1000) / 60;
        Log.i("RTime:", (minutes + ":" + time));
        if (time < 1) {
            mediaPlayer.start();
        }
        if (time < 10) {
            return minutes + ":" + 0 + time;
        } else {
            return minutes + ":" + time;
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. Adding a trailing
     * separator keeps a base of /x from matching /x2. An IOException yields false, so callers skip
     * the write or delete.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Marks the activity as leaving, then cleans up by state. If the audio is playing, it stops
     * and releases the player, drops the progress callback, stops the videos and cancels a running
     * download. Otherwise, an unfinished download is cancelled, its partial file is deleted and
     * the player is released; after a completed download, the file is kept and the videos are
     * stopped.
     */
    @Override
    public void onBackPressed() {
        leaving = true;
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.stop();
                musicPlayer.release();
                musicPlayer = null;
                handler.removeCallbacks(progressRunnable);
                handler.removeMessages(0);
                for (int i = 0; i < videoUrls.size(); i++) {
                    if (pager.getChildAt(i) != null) {
                        VideoView video = (VideoView) pager.getChildAt(i).findViewById(R.id.video_view);
                        video.stopPlayback();
                    }
                }
                finish();
                if (downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    downloadTask.cancel(true);
                }
            } else {
                if (!downloadComplete) {
                    if (downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        downloadTask.cancel(true);
                    }
                    File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + musicUrl.replace("https://s3-us-west-2.amazonaws.com/audio-bucket/", "wellness-audio"));
                    // PENDING means execute was never called, so a file already at this path was
                    // not written by this task and is kept.
                    if (downloadTask.getStatus() != AsyncTask.Status.PENDING && isInsideFolder(Environment.getExternalStorageDirectory(), file)) {
                        file.delete();
                    }
                    musicPlayer.release();
                    musicPlayer = null;
                } else {
                    if (downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        downloadTask.cancel(true);
                    }
                    musicPlayer.release();
                    musicPlayer = null;
                    for (int i = 0; i < videoUrls.size(); i++) {
                        if (pager.getChildAt(i) != null) {
                            VideoView video = (VideoView) pager.getChildAt(i).findViewById(R.id.video_view);
                            video.stopPlayback();
                        }
                    }
                }
                finish();
            }
        }
        // A final cancel for any download still running; the null check covers this method being
        // reached before onCreate has created the task.
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            downloadTask.cancel(true);
        }
        // Stops the download task
        // Calls the default back pressed
        super.onBackPressed();
    }

    // Task for downloading the audio file

    class DownloadTask extends AsyncTask<String, String, String> {

        /** Deletes the partly downloaded audio file, so it is not played as cached later. */
        private void deleteAudioFile() {
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + musicUrl.replace("https://s3-us-west-2.amazonaws.com/audio-bucket/", "wellness-audio"));
            if (isInsideFolder(Environment.getExternalStorageDirectory(), file)) {
                file.delete();
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel. Its default implementation
         * calls onCancelled(), which is overridden too, so the log and the delete run twice, and
         * the second delete finds no file.
         */
        protected void onCancelled(String s) {
            MessageUtil.logError("DownloadFileFromURL", "download cancelled");
            deleteAudioFile();
            super.onCancelled(s);
        }

        protected void onCancelled() {
            MessageUtil.logError("DownloadFileFromURL", "download cancelled");
            deleteAudioFile();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Resolves the output file under /sdcard/ and refuses any path outside it. It reads the
         * content length from one connection and the bytes from a second stream, copying them in 1
         * KB chunks. It returns null on success and "error" on any exception, and onPostExecute
         * treats a non-null result as failure.
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                MessageUtil.logError("File to be download", f_url[0]);
                // Reset here so onBackPressed treats the file as partial until onPostExecute
                // succeeds.
                downloadComplete = false;

                File outputFile = new File("/sdcard/" + musicUrl.replace("https://s3-us-west-2.amazonaws.com/audio-bucket/", "wellness-audio"));
                if (!isInsideFolder(new File("/sdcard/"), outputFile)) {
                    throw new IOException("Invalid audio file name: " + outputFile.getName());
                }

                URL url = new URL(f_url[0]);
                URLConnection conn = url.openConnection();
                conn.connect();
                // getting file length
                int lengthOfFile = conn.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                output = new FileOutputStream(outputFile);

                byte data[] = new byte[1024];

                long total = 0;

                // The percentage is total * 100 / length, so 500000 of 2000000 bytes gives 25. A
                // content length of 0 throws inside the loop and ends with "error"; the value is
                // not used, since onProgressUpdate is empty.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    //After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    //Check if download is cancelled
                    if (isCancelled()) {
                        // Cancelling ends the loop after this call; onCancelled deletes the
                        // partial file afterwards.
                        stopLockTask();
                        break;
                    }
                    // writing data to file
                    // If pressed the back button, stop writing to the file
                    if (!leaving) {
                        output.write(data, 0, count);
                    }
                }


                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                return "error";
            } finally {
                // Closes again in case an exception skipped the closes above; failures while
                // closing are ignored.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
            }

            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (file_url != null) {
                deleteAudioFile();
                MessageUtil.showToast(MindfullnessActivity.this, "Something went wrong, please try again");
                return;
            }
            downloadComplete = true;
            MessageUtil.logError("MusicAsyncTask", "Download complete, should play music now..");
            audioUri = Uri.parse(Environment.getExternalStorageDirectory().toString() + "/" + musicUrl.replace("https://s3-us-west-2.amazonaws.com/audio-bucket/", "wellness-audio"));
            playDownloadedAudio();
            startProgressThread();
        }

    }


    /**
     * Only play_pause is handled. userPaused records a manual pause so that buffering updates do
     * not resume the audio.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_pause:
                if (musicPlayer.isPlaying()) {
                    userPaused = true;
                    musicPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                } else {
                    userPaused = false;
                    musicPlayer.start();
                    playPauseButton.setImageResource(R.drawable.ic_pause_grey300_36dp);
                }
                break;
        }
    }

    /**
     * initViews must run first because everything after it uses the views. downloadTask is created
     * before preparePlayback because that method's timer may execute it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mindfullness_screen);
        initViews();
        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The stored flag defaults to true, so the swipe hint dialog shows once, and the flag is
        // then saved as false.
        firstLaunch = prefs.getBoolean("watched_video", true);
        Intent intent = getIntent();
        if (intent != null) {
            musicUrl = intent.getStringExtra("musicUrl");
            MessageUtil.logError("onCreate: ", musicUrl);
        }
        // Reset because the field is static and may still be true from onPause or an earlier
        // instance.
        userPaused = false;
        seekBar.invalidate();
        // With four pages and an offscreen limit of 4, all page views stay attached, so
        // refreshVideoPlayback and onPause can reach them through getChildAt.
        pager.setOffscreenPageLimit(4);
        pagerAdapter = new VideoPagerAdapter();
        pager.setAdapter(pagerAdapter);
        playPauseButton.setVisibility(View.GONE);

        if (firstLaunch) {
            editor.putBoolean("watched_video", false);
            editor.apply();
            View view = View.inflate(this, R.layout.swipe_layout_dialog, null);
            Button okBtn = (Button) view.findViewById(R.id.okBTN);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.DialogStyle);
            dialogBuilder.setView(view);
            final AlertDialog dialog = dialogBuilder.create();
            dialog.setCancelable(true);
            dialog.show();

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        loadingLayout.setVisibility(View.VISIBLE);
        progressIndicator.show();
        downloadTask = new DownloadTask();
        preparePlayback();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                refreshVideoPlayback();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Returning false lets the seek bar still handle the touch itself after the flag is set.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                seekTouched = true;
                return false;
            }
        });
    }

    /**
     * Sets the video source and returns true from the error listener, which marks each error as
     * handled so VideoView does not report it itself. After preparing, only the page that is
     * current starts, in a loop; the others wait for refreshVideoPlayback when they are selected.
     */
    public void setupVideo(VideoView videoView, final String videoUrl, final int index) {
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.requestFocus();
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Report every playback error as handled
                return true;
            }
        });

        final VideoView finalVideoView = videoView;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                pagePlayers.put(index, pagePlayer);
                if (pager.getCurrentItem() == index) {
                    finalVideoView.start();
                    mp.setLooping(true);
                }
            }
        });
    }

    /**
     * Converts seek-bar units back to milliseconds: progress 30 with a step of 2400 seeks to
     * 72000. progressStep is 0 until the progress runnable has run, so an earlier seek goes to
     * position 0.
     */
    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress) {
        if (seekTouched) {
            seekTouched = false;
            MessageUtil.logError("Value", progressStep + " Progress " + progress);
            musicPlayer.seekTo(progressStep * progress);
            seekBar.setProgress(progress);
        }
    }


    /**
     * Stops every page video and pauses the music. Setting userPaused keeps the audio paused after
     * onResume until play is tapped, while the video restarts on its own.
     */
    @Override
    protected void onPause() {
        activityPaused = true;
        userPaused = true;
        for (int i = 0; i < videoUrls.size(); i++) {
            if (pager.getChildAt(i) != null) {
                VideoView video = (VideoView) pager.getChildAt(i).findViewById(R.id.video_view);
                video.stopPlayback();
            }
        }
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (activityPaused) {
            refreshVideoPlayback();
            activityPaused = false;
        }
    }

    /**
     * The progress thread ends after its current sleep; clearing the handler drops any runnable it
     * has already posted.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Four fixed pages, each inflating theme_a and setting up its video from videoUrls at the same
     * index. The videoView field ends up holding the page view created last.
     */
    private class VideoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Matches the four URIs added in initViews.
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            MessageUtil.logError("Position", position + "");
            View view = LayoutInflater.from(MindfullnessActivity.this).inflate(R.layout.theme_a, null);
            videoView = (VideoView) view.findViewById(R.id.video_view);
            setupVideo(videoView, videoUrls.get(position), position);
            ViewPager viewPager = (ViewPager) container;
            viewPager.addView(view, position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager viewPager = (ViewPager) container;
            viewPager.removeView((View) object);
        }


        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == (View) obj;
        }
    }
}
