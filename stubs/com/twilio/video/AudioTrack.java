// Stand-in for Twilio Video 1.x (video service and camera; not served by any registry): an audio track.
package com.twilio.video;

public class AudioTrack {
    boolean enabled;

    AudioTrack(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}
