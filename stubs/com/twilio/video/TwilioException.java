// Stand-in for Twilio Video 1.x (video service and camera; not served by any registry): an error reported to a listener.
package com.twilio.video;

public class TwilioException extends Exception {
    TwilioException(String message) { super(message); }
}
