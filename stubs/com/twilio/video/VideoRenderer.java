// Stand-in for Twilio Video 1.x (video service and camera; not served by any registry): something a video track is shown on.
package com.twilio.video;

public interface VideoRenderer {
}
