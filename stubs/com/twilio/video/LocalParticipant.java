// Stand-in for Twilio Video 1.x (video service and camera; not served by any registry): this device in a room; keeps the tracks it shares.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class LocalParticipant {
    private final List<LocalAudioTrack> audioTracks;
    private final List<LocalVideoTrack> videoTracks;

    LocalParticipant(List<LocalAudioTrack> audioTracks, List<LocalVideoTrack> videoTracks) {
        this.audioTracks = new ArrayList<LocalAudioTrack>(audioTracks);
        this.videoTracks = new ArrayList<LocalVideoTrack>(videoTracks);
    }

    public List<LocalAudioTrack> getAudioTracks() { return audioTracks; }
    public List<LocalVideoTrack> getVideoTracks() { return videoTracks; }
    public boolean addVideoTrack(LocalVideoTrack localVideoTrack) { return videoTracks.add(localVideoTrack); }
    public boolean removeVideoTrack(LocalVideoTrack localVideoTrack) { return videoTracks.remove(localVideoTrack); }
}
