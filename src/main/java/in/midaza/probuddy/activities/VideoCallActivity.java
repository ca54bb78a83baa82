/*
 * Runs a one-to-one video call for a booking. It checks camera and microphone permission, starts
 * front-camera and microphone tracks, fetches an access token over HTTP and connects to the room
 * named in the launching intent. Room and participant callbacks move the local preview between the
 * full-screen and thumbnail views as the first remote participant's video arrives or leaves, and a
 * disconnect not started by this screen leads back to the booking screen. Audio mode, focus and
 * mic mute are saved on connect and restored on leaving, and a headset receiver registered between
 * onResume and onPause switches the speakerphone.
 */
package in.midaza.probuddy.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.twilio.video.AudioTrack;
import com.twilio.video.CameraCapturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalParticipant;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.Participant;
import com.twilio.video.Room;
import com.twilio.video.RoomState;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoRenderer;
import com.twilio.video.VideoTrack;
import com.twilio.video.VideoView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.ApiRequest;
import in.midaza.probuddy.controller.ResponseListener;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCallActivity extends AppCompatActivity {

    /**
     * Set true in onResume and false in onPause and onDestroy; static and public so it can be read
     * without a reference to the activity.
     */
    public static boolean isActive;

    /**
     * Static, so it outlives a single activity instance; cleared at the start of each token
     * request and set only when a response carries a "token" key, and the connect button does
     * nothing while it is empty.
     */
    private static String twilioToken = "";

    /**
     * Taken from the "room_name" intent extra and passed to ConnectOptions on every connect.
     */
    private String roomName = "";

    // Audio components
    private AudioManager audioManager;
    /**
     * Holds the mode saved by configureAudio(true) so configureAudio(false) can put it back; if no
     * connect happened first, the field's default value is what gets restored.
     */
    private int previousAudioMode;
    /**
     * Saved alongside previousAudioMode, because connecting forces the microphone unmuted and
     * leaving restores whatever the user had.
     */
    private boolean previousMicMute;

    // Video components
    private VideoView primaryVideoView;
    /**
     * Its visibility works as the layout flag: VISIBLE means a remote video fills the primary view
     * and the local preview sits here, and subscribeParticipant refuses further participants while
     * it is VISIBLE.
     */
    private VideoView thumbnailVideoView;

    // Twilio Implementation
    private LocalAudioTrack localAudioTrack;
    private LocalVideoTrack localVideoTrack;
    private CameraCapturer cameraCapturer;
    private LocalParticipant localParticipant;
    private Room room;
    /**
     * Identity of the one participant being shown; removeParticipant only resets the layout when
     * this identity leaves.
     */
    private String participantIdentity;
    /**
     * Copied from twilioToken by copyToken right before each connect, and used to build the
     * ConnectOptions.
     */
    private String roomToken;

    // Android
    private TextView statusTextView;
    private FloatingActionButton connectFab;
    private FloatingActionButton localVideoFab;
    private FloatingActionButton muteFab;

    /**
     * Set before a disconnect this screen starts itself, so onDisconnected does not call
     * onBackPressed a second time.
     */
    private boolean navigatingAway;

    private SharedPreferences prefs;

    /**
     * Stays -1 when the intent has no "id" extra; sent back to BookingDetailActivity when leaving.
     */
    private long bookingId = -1;

    /**
     * Makes onBackPressed run its navigation and audio restore at most once, even when
     * onDisconnected also calls it.
     */
    private boolean backPressed = false;

    private HeadsetReceiver headsetReceiver;
    /**
     * The VideoView currently drawing the local camera; onResume attaches the recreated video
     * track to it, because onPause releases the track.
     */
    private VideoRenderer currentRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);

        // The same preferences supply the "name" sent with the token request.
        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);

        roomName = getIntent().getStringExtra("room_name");

        bookingId = getIntent().getLongExtra("id", -1);

        // Create the headset receiver
        headsetReceiver = new HeadsetReceiver();

        // Bind view components
        bindViews();

        // Volume keys control the voice call stream
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Local media and the token request start only when both permissions are already held;
        // otherwise onRequestPermissionsResult with request code 1 carries on after the dialog.
        if (!hasPermissions()) {
            askForPermissions();
        } else {
            startLocalMedia();
            requestTwilioToken();
        }

        // Buttons are wired even before local media exists, which is why every toggle listener
        // checks its track for null.
        setupControls();

        // bindViews disables the connect button; this background thread waits 3 seconds and then
        // enables it through runOnUiThread, since views may only be changed on the main thread. An
        // interrupt only prints the trace and enables the button early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectFab.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        // Disconnect from the room if still connected
        if (room != null && room.getState() != RoomState.DISCONNECTED) {
            // Marked before disconnecting so the room listener does not try to navigate back while
            // the activity is being destroyed.
            navigatingAway = true;
            room.disconnect();
        }

        // Release the local audio and video tracks ensuring any memory allocated to audio
        // or video is freed
        if (localAudioTrack != null) {
            localAudioTrack.release();
            localAudioTrack = null;
        }
        if (localVideoTrack != null) {
            localVideoTrack.release();
            localVideoTrack = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        isActive = false;
        // Paired with the registration in onResume, so the receiver is only active while the
        // screen is in front.
        unregisterReceiver(headsetReceiver);
        // If this local video track is being shared in a Room, remove from local
        // participant before releasing the video track. Participants will be notified that
        // the track has been removed.
        if (localVideoTrack != null) {
            if (localParticipant != null) {
                localParticipant.removeVideoTrack(localVideoTrack);
            }
            // Releasing here frees the camera while the screen is hidden; onResume creates a new
            // track and republishes it.
            localVideoTrack.release();
            localVideoTrack = null;
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches askForPermissions; granted stays true only if every entry in
        // grantResults is PERMISSION_GRANTED.
        if (requestCode == 1) {
            boolean granted = true;
            for (int result : grantResults) {
                granted = granted && (result == PackageManager.PERMISSION_GRANTED);
            }
            if (granted) {
                startLocalMedia();
                requestTwilioToken();
            } else {
                MessageUtil.showToast(this, "Permission needed");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, intentFilter);

        // Recreates the video track that onPause released, drawing into currentRenderer so the
        // preview returns to the view it was in. On the first resume after startLocalMedia the
        // track is not null, so nothing is done.
        if (localVideoTrack == null && hasPermissions()) {
            localVideoTrack = LocalVideoTrack.create(this, true, cameraCapturer);
            localVideoTrack.addRenderer(currentRenderer);

            if (localParticipant != null) {
                // Only publish again when a room is connected; onConnected is what sets
                // localParticipant.
                localParticipant.addVideoTrack(localVideoTrack);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Restores the audio settings saved at connect, marks the exit as intentional and replaces
        // the task so BookingDetailActivity becomes the root with "is_back" set.
        if (!backPressed) {
            backPressed = true;
            configureAudio(false);
            navigatingAway = true;
            startActivity(new Intent(this, BookingDetailActivity.class).putExtra("id", bookingId).putExtra("is_back", true).addFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    private Room.Listener createRoomListener() {
        return new Room.Listener() {
            @Override
            public void onConnected(Room room) {
                // Kept so onPause and onResume can unpublish and republish the camera track while
                // connected.
                localParticipant = room.getLocalParticipant();
                statusTextView.setText("Connected to " + room.getName());
                setTitle(room.getName());

                // The break subscribes only the first participant already in the room; later
                // arrivals come through onParticipantConnected.
                for (Participant participant : room.getParticipants()) {
                    subscribeParticipant(participant);
                    break;
                }
            }

            @Override
            public void onConnectFailure(Room room, TwilioException e) {
                e.printStackTrace();
                MessageUtil.showToast(VideoCallActivity.this, "Failed to connect, please try again.");
                statusTextView.setText("Failed to connect");
                // Make sure to release audio focus resources
                configureAudio(false);
                // Puts back the green connect button and its listener, replacing the end-call
                // listener set by connectToRoom2.
                setupControls();
            }

            @Override
            public void onDisconnected(Room room, TwilioException e) {
                MessageUtil.showToast(VideoCallActivity.this, "Disconnected");
                // Clearing both references stops lifecycle methods from touching a room that has
                // ended.
                localParticipant = null;
                VideoCallActivity.this.room = null;
                MessageUtil.logError("VideoCallActivity", "onDisconnected()");

                // Both a remote hang-up and the end-call button reach here with navigatingAway
                // false, so either one returns the user to the booking screen.
                if (!navigatingAway) {
                    onBackPressed();
                }
            }

            @Override
            public void onParticipantConnected(Room room, Participant participant) {
                subscribeParticipant(participant);
            }

            @Override
            public void onParticipantDisconnected(Room room, Participant participant) {
                // removeParticipant updates the status for anyone but only restores the local
                // layout for the tracked participant.
                removeParticipant(participant);
                MessageUtil.showToast(VideoCallActivity.this, participant.getIdentity() + " disconnected the call");
                MessageUtil.logError("disconnect participant", "onParticipantDisconnected()");
            }

            @Override
            public void onRecordingStarted(Room room) {
                Log.d("VideoCallActivity", "onRecordingStarted");
            }

            @Override
            public void onRecordingStopped(Room room) {
                Log.d("VideoCallActivity", "onRecordingStopped");
            }
        };
    }

    private Participant.Listener createParticipantListener() {
        return new Participant.Listener() {
            @Override
            public void onAudioTrackAdded(Participant participant, AudioTrack audioTrack) {
                // The status line just shows the name of the last track event.
                statusTextView.setText("onAudioTrackAdded");
            }

            @Override
            public void onAudioTrackRemoved(Participant participant, AudioTrack audioTrack) {
                statusTextView.setText("onAudioTrackRemoved");
            }

            @Override
            public void onVideoTrackAdded(Participant participant, VideoTrack videoTrack) {
                statusTextView.setText("onVideoTrackAdded");
                // Covers a participant who publishes video after being subscribed, since
                // subscribeParticipant only attaches a track that already exists.
                attachRemoteTrack(videoTrack);
            }

            @Override
            public void onVideoTrackRemoved(Participant participant, VideoTrack videoTrack) {
                statusTextView.setText("onVideoTrackRemoved");
                // Stops drawing into the primary view; the thumbnail layout stays until the
                // participant leaves.
                detachRemoteTrack(videoTrack);
            }

            @Override
            public void onAudioTrackEnabled(Participant participant, AudioTrack audioTrack) {

            }

            @Override
            public void onAudioTrackDisabled(Participant participant, AudioTrack audioTrack) {

            }

            @Override
            public void onVideoTrackEnabled(Participant participant, VideoTrack videoTrack) {

            }

            @Override
            public void onVideoTrackDisabled(Participant participant, VideoTrack videoTrack) {

            }
        };
    }

    /**
     * A visible thumbnail means a remote video is already shown, so later participants only get a
     * snackbar and no listener. Otherwise the identity is recorded, the first existing video track
     * is attached, and the listener catches tracks published later.
     */
    private void subscribeParticipant(Participant participant) {
        if (thumbnailVideoView.getVisibility() == View.VISIBLE) {
            Snackbar.make(connectFab, "Multiple participants are not currently support in this UI",
                    Snackbar.LENGTH_LONG).setAction("Action", null).show();
        } else {
            participantIdentity = participant.getIdentity();
            statusTextView.setText("Participant " + participantIdentity + " joined");
            if (participant.getVideoTracks().size() > 0) {
                attachRemoteTrack(participant.getVideoTracks().get(0));
            }
            participant.setListener(createParticipantListener());
        }
    }

    /**
     * showRemoteVideo moves the local preview into the thumbnail first, so the primary view is
     * free for the remote track, which is drawn unmirrored.
     */
    private void attachRemoteTrack(VideoTrack videoTrack) {
        showRemoteVideo();
        primaryVideoView.setMirror(false);
        videoTrack.addRenderer(primaryVideoView);
    }

    private void removeParticipant(Participant participant) {
        statusTextView.setText("Participant " + participant.getIdentity() + " left.");
        // Another participant leaving only changes the status text; the layout belongs to the
        // tracked identity.
        if (!participant.getIdentity().equals(participantIdentity)) {
            return;
        }
        if (participant.getVideoTracks().size() > 0) {
            detachRemoteTrack(participant.getVideoTracks().get(0));
        }
        // Clearing the listener stops further track callbacks from this participant.
        participant.setListener(null);

        showLocalVideo();
    }

    private void detachRemoteTrack(VideoTrack videoTrack) {
        videoTrack.removeRenderer(primaryVideoView);
    }

    /**
     * Sets the volume stream and audio manager as well, and onCreate sets both again after calling
     * it.
     */
    private void bindViews() {
        primaryVideoView = (VideoView) findViewById(R.id.primary_video_view);
        thumbnailVideoView = (VideoView) findViewById(R.id.thumbnail_video_view);
        statusTextView = (TextView) findViewById(R.id.video_status_textview);
        connectFab = (FloatingActionButton) findViewById(R.id.connect_action_fab);
        localVideoFab = (FloatingActionButton) findViewById(R.id.local_video_action_fab);
        muteFab = (FloatingActionButton) findViewById(R.id.mute_action_fab);

        // Stays disabled until the 3-second thread in onCreate enables it.
        connectFab.setEnabled(false);

        // Volume keys control the voice call stream
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    /**
     * True only when both CAMERA and RECORD_AUDIO are granted.
     */
    private boolean hasPermissions() {
        int cameraPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        return (cameraPermissionResult == PackageManager.PERMISSION_GRANTED && audioPermissionResult == PackageManager.PERMISSION_GRANTED);
    }

    private void askForPermissions() {
        // Both branches request the same two permissions with code 1; the rationale branch only
        // shows a toast first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            Toast.makeText(this, "Permission needed", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    1);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    1);
        }
    }

    /**
     * Creates enabled microphone and front-camera tracks and shows the camera mirrored
     * full-screen; showRemoteVideo and showLocalVideo rely on the cameraCapturer set here.
     */
    private void startLocalMedia() {
        // Share your microphone
        localAudioTrack = LocalAudioTrack.create(this, true);

        cameraCapturer = new CameraCapturer(this, CameraCapturer.CameraSource.FRONT_CAMERA);
        localVideoTrack = LocalVideoTrack.create(this, true, cameraCapturer);
        primaryVideoView.setMirror(true);
        localVideoTrack.addRenderer(primaryVideoView);
        currentRenderer = primaryVideoView;
    }

    /**
     * Calls should pair: true saves the current mode and mute state before switching to
     * communication mode, false writes them back and gives up focus. Focus is requested with a
     * null listener, so focus changes are not reported.
     */
    private void configureAudio(boolean enable) {
        if (enable) {
            previousAudioMode = audioManager.getMode();
            // Request audio focus before making any device switch.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            /*
             * Use MODE_IN_COMMUNICATION as the default audio mode. It is required
             * to be in this mode when playout and/or recording starts for
             * optimal VoIP performance.
             */
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            // Remember the microphone mute state and unmute
            previousMicMute = audioManager.isMicrophoneMute();
            audioManager.setMicrophoneMute(false);

        } else {
            audioManager.setMode(previousAudioMode);
            audioManager.abandonAudioFocus(null);
            audioManager.setMicrophoneMute(previousMicMute);
        }
    }

    /**
     * Fixes the token used for this connect, so a later request clearing twilioToken does not
     * affect it.
     */
    private void copyToken() {
        roomToken = twilioToken;
    }

    /**
     * Audio is set up before connecting, only non-null tracks are published, and the room and
     * end-call button are set at once rather than waiting for onConnected. A track disabled by a
     * toggle is still published, just disabled.
     */
    private void connectToRoom2() {
        MessageUtil.logError("videoCallActivity", "connectToRoom()");
        configureAudio(true);
        ConnectOptions.Builder connectOptionsBuilder = new ConnectOptions
                .Builder(roomToken)
                .roomName(roomName);

        if (localAudioTrack != null) {
            connectOptionsBuilder.audioTracks(Collections.singletonList(localAudioTrack));
        }

        if (localVideoTrack != null) {
            connectOptionsBuilder.videoTracks(Collections.singletonList(localVideoTrack));
        }

        room = Video.connect(this, connectOptionsBuilder.build(), createRoomListener());
        showEndCallButton();
    }

    /**
     * Green call button with the connect listener, plus video and mic toggles.
     */
    private void setupControls() {
        connectFab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.calling));
        connectFab.setBackgroundTintList(ColorStateList.valueOf(Color.GREEN));
        connectFab.show();
        connectFab.setOnClickListener(createConnectListener());
        localVideoFab.show();
        localVideoFab.setOnClickListener(createVideoToggleListener());
        muteFab.show();
        muteFab.setOnClickListener(createMicToggleListener());
    }

    /**
     * Red end-call button; its listener only calls disconnect, and cleanup happens in
     * onDisconnected.
     */
    private void showEndCallButton() {
        connectFab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.call_cut));
        connectFab.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
        connectFab.show();
        connectFab.setOnClickListener(createDisconnectListener());
    }

    /**
     * Acts only while the thumbnail is GONE, so later video tracks do not move the preview again.
     * The thumbnail is mirrored only for the front camera.
     */
    private void showRemoteVideo() {
        if (thumbnailVideoView.getVisibility() == View.GONE) {
            thumbnailVideoView.setVisibility(View.VISIBLE);

            if (localVideoTrack != null) {
                localVideoTrack.removeRenderer(primaryVideoView);
                localVideoTrack.addRenderer(thumbnailVideoView);
                currentRenderer = thumbnailVideoView;
            }
            thumbnailVideoView.setMirror(cameraCapturer.getCameraSource() ==
                    CameraCapturer.CameraSource.FRONT_CAMERA);
        }
    }

    /**
     * Reverse of showRemoteVideo: the preview goes back to full-screen and the thumbnail is
     * hidden, again only once.
     */
    private void showLocalVideo() {
        if (thumbnailVideoView.getVisibility() == View.VISIBLE) {
            if (localVideoTrack != null) {
                localVideoTrack.removeRenderer(thumbnailVideoView);
            }
            thumbnailVideoView.setVisibility(View.GONE);
            if (localVideoTrack != null) {
                localVideoTrack.addRenderer(primaryVideoView);
            }
            currentRenderer = primaryVideoView;
            primaryVideoView.setMirror(cameraCapturer.getCameraSource() ==   CameraCapturer.CameraSource.FRONT_CAMERA);
        }
    }

    // Fetch a Twilio access token and connect to the room
    private void requestTwilioToken() {
        // Cleared so the connect button ignores clicks until a fresh token arrives.
        twilioToken = "";
        MessageUtil.showProgressDialog(this, "Connecting...");
        // Empty when no name is saved; it is URL-encoded before going into the query.
        String name = prefs.getString("name", "");
        try {
            String url = "https://www.health-portal.example/video-dashboard/twilio/token?name=" + URLEncoder.encode(name, "UTF-8");
            MessageUtil.logError("VideoCallActivity", "getting twilio token : " + url);
            // Flag 112 is handed to ApiRequest and passed back to both callbacks, which ignore it
            // here.
            new ApiRequest().sendRequest(url, 112, new ResponseListener() {
                @Override
                public void onError(VolleyError error, int flag) {
                    MessageUtil.dismissProgressDialog();
                    AppUtils.showErrorMessage(error, VideoCallActivity.this);
                }

                @Override
                public void onResponse(Object response, int flag) {
                    MessageUtil.dismissProgressDialog();
                    // Only a response with a "token" key leads to a connect; an empty body or a
                    // missing key leaves the screen unconnected with no message, and JSON errors
                    // are only printed.
                    if (!TextUtils.isEmpty(response.toString())) {
                        MessageUtil.logError("token response", "received");
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            if (object.has("token")) {
                                String token = object.getString("token");
                                MessageUtil.logError("Twilio Token", "token received");
                                twilioToken = token;
                                // Connecting straight away means the call starts without the user
                                // pressing connect.
                                copyToken();
                                connectToRoom2();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener createDisconnectListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (room != null) {
                    MessageUtil.logError("VideoCallActivity", "disconnectClickListener()");
                    room.disconnect();
                }
            }
        };
    }

    private View.OnClickListener createConnectListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty token means no response has arrived yet, so the click is ignored.
                if (!twilioToken.isEmpty()) {
                    copyToken();
                    connectToRoom2();
                }
            }
        };
    }

    private View.OnClickListener createVideoToggleListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (localVideoTrack != null) {
                    // Enabling or disabling keeps the track published; only the icon and the
                    // enabled state change.
                    boolean enable = !localVideoTrack.isEnabled();
                    localVideoTrack.enable(enable);
                    int icon;
                    if (enable) {
                        icon = R.drawable.video_call;
                    } else {
                        icon = R.drawable.video_cut;
                    }
                    localVideoFab.setImageDrawable(ContextCompat.getDrawable(VideoCallActivity.this, icon));
                }
            }
        };
    }

    private View.OnClickListener createMicToggleListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (localAudioTrack != null) {
                    boolean enable = !localAudioTrack.isEnabled();
                    localAudioTrack.enable(enable);
                    // Same toggle as for video: the icon reflects the new enabled state of the
                    // microphone track.
                    int icon = enable ? R.drawable.mic_on : R.drawable.mic_off;
                    muteFab.setImageDrawable(ContextCompat.getDrawable(VideoCallActivity.this, icon));
                }
            }
        };
    }

    /**
     * The "state" extra 0 means unplugged and turns the speakerphone on, 1 means plugged and turns
     * it off; a missing extra reads as -1 and is ignored.
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                MessageUtil.logError("VideoCallActivity", "MusicIntentReceiver: onReceive()");
                switch (state) {
                    case 0:
                        // Headset is unplugged
                        if (audioManager != null) {
                            audioManager.setSpeakerphoneOn(true);
                        }
                        break;
                    case 1:
                        // Headset is plugged
                        if (audioManager != null) {
                            audioManager.setSpeakerphoneOn(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
