// Stand-in for Twilio Video 1.x (video service and camera; not served by any registry): the microphone's track; keeps whether it is enabled.
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack extends AudioTrack {
    private LocalAudioTrack(boolean enabled) { super(enabled); }

    public static LocalAudioTrack create(Context context, boolean enabled) { return new LocalAudioTrack(enabled); }
    public void enable(boolean enabled) { this.enabled = enabled; }
    public void release() { }
}
