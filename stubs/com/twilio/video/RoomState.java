// Stand-in for Twilio Video 1.x (video service and camera; not served by any registry): the state of a room.
package com.twilio.video;

public enum RoomState { CONNECTING, CONNECTED, DISCONNECTED }
