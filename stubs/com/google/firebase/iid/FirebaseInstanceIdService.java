// Stand-in for Firebase Instance ID (push service; not served by any registry): the host calls onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() { }

    @Override public IBinder onBind(Intent intent) { return null; }
}
