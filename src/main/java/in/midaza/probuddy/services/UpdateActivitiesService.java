/*
 * Runs as a foreground service that sends one activity-rating update and stops itself once the
 * request answers. onStartCommand reads the "params" map and the "isOnClick" flag, sends the
 * request through ApiRequest with request code 122 and this service as listener, and then shows
 * the foreground notification. onResponse and onError both call stopSelf, first sending a
 * RATING_UPDATED broadcast when isOnClick was set.
 */
package in.midaza.probuddy.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.android.volley.VolleyError;

import in.midaza.probuddy.R;
import in.midaza.probuddy.activities.MyQuotientActivity;
import in.midaza.probuddy.controller.ApiRequest;
import in.midaza.probuddy.controller.ResponseListener;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.HashMap;

public class UpdateActivitiesService extends Service implements ResponseListener {
    /**
     * Set on every start command, so a second start arriving before the first request answers
     * overwrites the value that both callbacks read.
     */
    boolean isOnClick = false;

    private void showForegroundNotification() {


        // CLEAR_TOP together with SINGLE_TOP brings an existing MyQuotientActivity to the front
        // instead of stacking a new copy.
        Intent notificationIntent = new Intent(this, MyQuotientActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);


        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification.Builder builder = new Notification.Builder(this, "Care Companion");

            // The object this build returns is discarded; the builder is built again below for
            // notify and startForeground.
            builder.setSmallIcon(R.drawable.welness_white_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle("Care Companion")
                    .setContentText("Updating your activity rating..")
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setChannelId("Care Companion")
                    .build();

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel("Care Companion", "CareCompanion", importance);
            notificationChannel.setLightColor(Color.TRANSPARENT);

            notificationChannel.enableVibration(true);

            notificationChannel.setLockscreenVisibility(-1);


            manager.createNotificationChannel(notificationChannel);

            int id = 1;
            // Posted with id 1, the same id that startForeground uses below, so the foreground
            // notification takes over this entry instead of adding a second one.
            manager.notify(id, builder.build());


            notification = builder.build();

        } else {

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            // The pre-Oreo path registers no channel, and its expanded text is the app title
            // rather than the status text.
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText("Care Companion"));
            notificationBuilder.setContentTitle("Care Companion");
            notificationBuilder.setContentText("Updating your activity rating..");
            notificationBuilder.setSmallIcon(R.drawable.welness_white_icon);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.probuddy_app_icon));

            notificationBuilder.setContentIntent(pendingIntent);

            notification = notificationBuilder.build();

        }

        startForeground(1, notification);

    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        error.printStackTrace();
        if (isOnClick)
            sendBroadcast(new Intent("com.broadcast.RATING_UPDATED"));
        stopSelf();
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Only a non-null answer to request 122 stops the service. A null response or any other
        // request code leaves it running in the foreground.
        if (requestCode == 122 && response != null) {
            MessageUtil.logError("UpdateActivitiesService", "update response:" + response);

            if (isOnClick)
                sendBroadcast(new Intent("com.broadcast.RATING_UPDATED"));
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start intent without extras or without "params" throws here. START_NOT_STICKY keeps
        // the system from restarting the service with a null intent after it is killed.
        HashMap<String, String> params = (HashMap<String, String>) intent.getExtras().getSerializable("params");
        isOnClick = intent.getBooleanExtra("isOnClick", false);
        MessageUtil.logError("Service", "started");
        MessageUtil.logError("url", "http://prod.backend.example:8080/myprobuddy/update/activity/rating");

        MessageUtil.logError("params", params.toString());
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.sendRequest("http://prod.backend.example:8080/myprobuddy/update/activity/rating", 122, params, this);

        showForegroundNotification();
        return Service.START_NOT_STICKY;

    }

}
