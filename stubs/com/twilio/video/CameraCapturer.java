// Stand-in for Twilio Video 1.x (video service and camera; not served by any registry): a camera; keeps which one it uses.
package com.twilio.video;

import android.content.Context;

public class CameraCapturer implements VideoCapturer {
    public enum CameraSource { FRONT_CAMERA, BACK_CAMERA }

    private final CameraSource cameraSource;

    public CameraCapturer(Context context, CameraSource cameraSource) { this.cameraSource = cameraSource; }

    public CameraSource getCameraSource() { return cameraSource; }
}
