// Stand-in for Twilio Video 1.x (video service and camera; not served by any registry): what a connect call asks for, kept as given.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the token, room name and track lists as the builder was given them, and the room name
 * defaults to an empty string.
 */
public class ConnectOptions {
    private final String accessToken, roomName;
    private final List<LocalAudioTrack> audioTracks;
    private final List<LocalVideoTrack> videoTracks;

    private ConnectOptions(Builder builder) {
        accessToken = builder.accessToken;
        roomName = builder.roomName;
        audioTracks = builder.audioTracks;
        videoTracks = builder.videoTracks;
    }

    public String getAccessToken() { return accessToken; }
    public String getRoomName() { return roomName; }
    public List<LocalAudioTrack> getAudioTracks() { return audioTracks; }
    public List<LocalVideoTrack> getVideoTracks() { return videoTracks; }

    public static class Builder {
        private final String accessToken;
        private String roomName = "";
        private List<LocalAudioTrack> audioTracks = new ArrayList<LocalAudioTrack>();
        private List<LocalVideoTrack> videoTracks = new ArrayList<LocalVideoTrack>();

        public Builder(String accessToken) { this.accessToken = accessToken; }
        public Builder roomName(String roomName) { this.roomName = roomName; return this; }
        public Builder audioTracks(List<LocalAudioTrack> audioTracks) { this.audioTracks = audioTracks; return this; }
        public Builder videoTracks(List<LocalVideoTrack> videoTracks) { this.videoTracks = videoTracks; return this; }
        public ConnectOptions build() { return new ConnectOptions(this); }
    }
}
