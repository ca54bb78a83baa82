// Stand-in for Firebase Cloud Messaging (push service; not served by any registry): tests hand a RemoteMessage to onMessageReceived as the host would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) { }

    @Override public IBinder onBind(Intent intent) { return null; }
}
