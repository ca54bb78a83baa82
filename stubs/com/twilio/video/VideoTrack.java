// Stand-in for Twilio Video 1.x (video service and camera; not served by any registry): a video track; keeps the renderers added to it.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack {
    boolean enabled;
    private final List<VideoRenderer> renderers = new ArrayList<VideoRenderer>();

    VideoTrack(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
    public void addRenderer(VideoRenderer videoRenderer) { renderers.add(videoRenderer); }
    public void removeRenderer(VideoRenderer videoRenderer) { renderers.remove(videoRenderer); }
    public List<VideoRenderer> getRenderers() { return renderers; }
}
