// Stand-in for Twilio Video 1.x (video service and camera; not served by any registry): another participant in a room.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an identity and an empty video track list, and the listener is only stored and never
 * called, unlike Twilio, which reports track changes to it.
 */
public class Participant {
    public interface Listener {
        void onAudioTrackAdded(Participant participant, AudioTrack audioTrack);
        void onAudioTrackRemoved(Participant participant, AudioTrack audioTrack);
        void onVideoTrackAdded(Participant participant, VideoTrack videoTrack);
        void onVideoTrackRemoved(Participant participant, VideoTrack videoTrack);
        void onAudioTrackEnabled(Participant participant, AudioTrack audioTrack);
        void onAudioTrackDisabled(Participant participant, AudioTrack audioTrack);
        void onVideoTrackEnabled(Participant participant, VideoTrack videoTrack);
        void onVideoTrackDisabled(Participant participant, VideoTrack videoTrack);
    }

    private final String identity;
    private final List<VideoTrack> videoTracks = new ArrayList<VideoTrack>();
    private Listener listener;

    Participant(String identity) { this.identity = identity; }

    public String getIdentity() { return identity; }
    public List<VideoTrack> getVideoTracks() { return videoTracks; }
    public void setListener(Listener listener) { this.listener = listener; }
}
