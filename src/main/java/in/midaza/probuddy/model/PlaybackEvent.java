package in.midaza.probuddy.model;

/** Broadcast actions between the music player service and its screen. */
public enum PlaybackEvent {
    START, PAUSE, STOP, PLAYING, UPDATE, SEEK_CHANGED
}
