// Stand-in for Twilio Video 1.x (video service and camera; not served by any registry): a room that reports connected, then disconnected, on the main looper like the real callbacks.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects without fail and adds no participants itself, and both state changes reach the listener
 * through tasks posted to the main looper.
 */
public class Room {
    public interface Listener {
        void onConnected(Room room);
        void onConnectFailure(Room room, TwilioException twilioException);
        void onDisconnected(Room room, TwilioException twilioException);
        void onParticipantConnected(Room room, Participant participant);
        void onParticipantDisconnected(Room room, Participant participant);
        void onRecordingStarted(Room room);
        void onRecordingStopped(Room room);
    }

    private final String name;
    private final Listener listener;
    private final LocalParticipant localParticipant;
    private final List<Participant> participants = new ArrayList<Participant>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RoomState state = RoomState.CONNECTING;

    Room(ConnectOptions options, Listener listener) {
        name = options.getRoomName();
        this.listener = listener;
        localParticipant = new LocalParticipant(options.getAudioTracks(), options.getVideoTracks());
        handler.post(() -> {
            // A disconnect before this task runs means onConnected is skipped.
            if (state != RoomState.CONNECTING) return;
            state = RoomState.CONNECTED;
            listener.onConnected(this);
        });
    }

    public String getName() { return name; }
    public RoomState getState() { return state; }
    public LocalParticipant getLocalParticipant() { return localParticipant; }
    public List<Participant> getParticipants() { return participants; }

    public void disconnect() {
        if (state == RoomState.DISCONNECTED) return;
        state = RoomState.DISCONNECTED;
        handler.post(() -> listener.onDisconnected(this, null));
    }
}
