// Stand-in for Twilio Video 1.x (video service and camera; not served by any registry): connects to a room at once and reports it to the listener.
package com.twilio.video;

import android.content.Context;

public abstract class Video {
    public static Room connect(Context context, ConnectOptions connectOptions, Room.Listener roomListener) {
        return new Room(connectOptions, roomListener);
    }
}
