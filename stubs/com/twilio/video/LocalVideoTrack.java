// Stand-in for Twilio Video 1.x (video service and camera; not served by any registry): the camera's track; keeps whether it is enabled.
package com.twilio.video;

import android.content.Context;

public class LocalVideoTrack extends VideoTrack {
    private LocalVideoTrack(boolean enabled) { super(enabled); }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer videoCapturer) { return new LocalVideoTrack(enabled); }
    public void enable(boolean enabled) { this.enabled = enabled; }
    public void release() { }
}
