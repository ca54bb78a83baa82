// Stand-in for Twilio Video 1.x (video service and camera; not served by any registry): a view a video track is shown on; keeps its mirror setting, draws nothing.
package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VideoView extends View implements VideoRenderer {
    private boolean mirror;

    public VideoView(Context context) { super(context); }
    public VideoView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setMirror(boolean mirror) { this.mirror = mirror; }
    public boolean getMirror() { return mirror; }
}
