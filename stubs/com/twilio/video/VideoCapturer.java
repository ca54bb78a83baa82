// Stand-in for Twilio Video 1.x (video service and camera; not served by any registry): a source of video frames.
package com.twilio.video;

public interface VideoCapturer {
}
