/*
 * Receives Firebase data messages and turns each one into an in-app local broadcast, a system
 * notification, or both. onMessageReceived ignores any message whose user_id differs from the
 * userId stored in "userDetails", then dispatches on the type field. Chat messages go to
 * handleChatNotification, and the client task, meal, goal and event types and the two start types
 * go to handleRoleNotification. The remaining known types build an Intent and call
 * showNotification directly. The handlers check the static visibility flags of the target screens
 * and the preference switches, and prefs is reloaded on every message before either handler reads
 * it through the field.
 */
package in.midaza.probuddy.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SplashScreen;
import in.midaza.probuddy.activities.ActivitiesNutritionist;
import in.midaza.probuddy.activities.ActivitiesPsychologiest;
import in.midaza.probuddy.activities.AllPersonalInfoGrid;
import in.midaza.probuddy.activities.ChatActivity;
import in.midaza.probuddy.activities.MyQuotientActivity;
import in.midaza.probuddy.activities.VideoCallActivity;
import in.midaza.probuddy.model.CounsellorType;
import in.midaza.probuddy.fragment.DietPlanFragment;
import in.midaza.probuddy.fragment.EventsFragment;
import in.midaza.probuddy.fragment.GoalsFragment;
import in.midaza.probuddy.fragment.TaskListFragment;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Holds the payload of the latest message; it is read only inside onMessageReceived.
     */
    Map<String, String> data;
    SharedPreferences prefs;
    /**
     * builder and notificationManager are assigned only by the pre-Oreo path of showNotification,
     * and they keep their last values between calls.
     */
    NotificationCompat.Builder builder;
    NotificationManager notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);

        data = remoteMessage.getData();
        MessageUtil.logError(TAG, data.toString());
        String type = data.get("type");

        String message = data.get("message");
        String userId = data.get("user_id");
        MessageUtil.logError("notification", data.toString());
        try {
            // Compares user_id as text against the stored id; when no id is stored, the default -1
            // becomes "-1". For example, user_id "42" matches a stored 42L. A message without
            // user_id or type throws a NullPointerException here, the catch at the end swallows
            // it, and nothing is shown.
            if (userId.equalsIgnoreCase("" + prefs.getLong("userId", (long) -1))) {

                if (type.equalsIgnoreCase("chat")) {
                    handleChatNotification(type, message, data.get("user_name"), data.get("expert_type"));
                } else {
                    // intent stays null for types routed to the handlers, and only the branches
                    // that call showNotification directly assign it.
                    Intent intent = null;

                    String expertType = "";
                    // Each client type passes on the sender's expert_type. handleRoleNotification
                    // treats any value other than NUTRITIONIST, including an unknown one, as the
                    // psychologist path.
                    if (type.equalsIgnoreCase("event_Notification_to_client")) {
                        expertType = data.get("expert_type");
                        handleRoleNotification(type, message, expertType);
                    } else if (type.equalsIgnoreCase("task_Notification_to_client")) {

                        expertType = data.get("expert_type");
                        handleRoleNotification(type, message, expertType);

                    } else if (type.equalsIgnoreCase("meal_Notification_to_client")) {

                        expertType = data.get("expert_type");

                        handleRoleNotification(type, message, expertType);
                    } else if (type.equalsIgnoreCase("goal_Notification_to_client")) {

                        expertType = data.get("expert_type");
                        handleRoleNotification(type, message, expertType);
                    } else if (type.equalsIgnoreCase("meal_update_notification_to_client")) {

                        expertType = data.get("expert_type");
                        handleRoleNotification(type, message, expertType);
                    } else if (type.equalsIgnoreCase("task_update_notification_to_client")) {

                        expertType = data.get("expert_type");
                        handleRoleNotification(type, message, expertType);
                    } else if (type.equalsIgnoreCase("goal_update_notification_to_client")) {

                        expertType = data.get("expert_type");
                        handleRoleNotification(type, message, expertType);
                    } else if (type.equalsIgnoreCase("event_update_notification_to_client")) {

                        expertType = data.get("expert_type");
                        handleRoleNotification(type, message, expertType);

                    } else if (type.equalsIgnoreCase("start_Task")) {


                        // start_Task carries no expert_type here, so it is forced onto the
                        // psychologist path. Its type matches none of the task, goal or event
                        // names checked there, so nothing is broadcast and only the notification
                        // can appear.
                        handleRoleNotification(type, message, "PSYCHOLOGIST");

                    } else if (type.equalsIgnoreCase("start_Meal")) {


                        // start_Meal is forced onto the nutritionist path in the same way and also
                        // ends up only as a notification.
                        handleRoleNotification(type, message, "NUTRITIONIST");

                    } else if (type.equalsIgnoreCase("subscription_end")) {

                        intent = new Intent(getApplicationContext(), SplashScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        showNotification(type, message, intent, false);

                    } else if (type.equalsIgnoreCase("Activity_rating")) {

                        intent = new Intent(getApplicationContext(), MyQuotientActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The title shown is the type with underscores replaced by spaces, so
                        // "Activity_rating" becomes "Activity rating".
                        type = type.replace("_", " ");
                        showNotification(type, message, intent, false);

                    } else if (type.equalsIgnoreCase("PersonalInfo")) {

                        intent = new Intent(getApplicationContext(), AllPersonalInfoGrid.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        showNotification(type, message, intent, false);
                    } else if (type.equalsIgnoreCase("video_chat_intiation")) {
                        // Skipped while a call screen is already active, so a repeated initiation
                        // raises no second notification. A missing or non-numeric booking_id makes
                        // parseLong throw, the outer catch takes it, and no notification is
                        // posted.
                        if (!VideoCallActivity.isActive) {
                            intent = new Intent(getApplicationContext(), VideoCallActivity.class);
                            intent.putExtra("room_name", data.get("room_token"));
                            intent.putExtra("id", Long.parseLong(data.get("booking_id")));

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // Passing true for the video flag makes showNotification play the
                            // ringtone directly and raise the priority.
                            showNotification("Care Companion", "Expert Call", intent, true);
                        }


                    }


                }
            }

        } catch (Exception e) {
            // Any runtime failure during parsing or dispatch ends here, and the message is then
            // dropped after its stack trace is printed.
            e.printStackTrace();
        }

    }


    /**
     * The broadcast action is the notification type itself, so a screen registers for a name such
     * as "meal_Notification_to_client" and reads the text from the "message" extra.
     */
    private void sendLocalBroadcast(String intentIdentifier, String message) {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent(intentIdentifier);
        intent.putExtra("message", message);
        broadcaster.sendBroadcast(intent);
    }

    private void showNotification(String title, String msg, Intent intent, boolean isVideoCall) {
        // A time-based request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier pending notification
        // unless two calls land in the same millisecond.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, generateNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // for a video call the sound is played directly, so the default sound flag is dropped
        int defaults = 23;
        NotificationManager manager;
        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            Notification.Builder notificationBuilder = new Notification.Builder(this, "Care Companion");


            // The object this build returns is discarded. The builder keeps these settings and is
            // built again below after defaults, style, text and auto-cancel are applied.
            notificationBuilder.setContentTitle(title)
                    .setContentText(msg)
                    .setStyle(new Notification.BigTextStyle().bigText(title))
                    .setSmallIcon(R.drawable.welness_white_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.welness_white_icon))
                    .setGroup("group_key_emails")
                    .setGroupSummary(true)
                    .setContentIntent(pendingIntent)
                    .setChannelId("Care Companion")
                    .build();

            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_HIGH;

            // The channel is created with the same id on every call. Android leaves the importance
            // and vibration of a channel that already exists unchanged, so edits to these settings
            // do not reach devices that already have the channel.
            NotificationChannel notificationChannel = new NotificationChannel("Care Companion", "CareCompanion", importance);
            notificationChannel.setLightColor(Color.TRANSPARENT);

            notificationChannel.enableVibration(true);

            notificationChannel.setLockscreenVisibility(-1);

            manager.createNotificationChannel(notificationChannel);

            // For calls, the default notification ringtone plays immediately through
            // RingtoneManager. If getting or playing it fails, the error is printed and the
            // notification is still posted.
            if (isVideoCall) {

                notificationBuilder.setPriority(2);
                try {
                    Uri notification1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification1);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                defaults = 22;

            }
            notificationBuilder.setDefaults(defaults);
            // Replaces the title-based big text set above with the message body, so the expanded
            // view shows msg.
            notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(msg));
            notificationBuilder.setContentText(msg);
            notificationBuilder.setAutoCancel(true);

            notification = notificationBuilder.build();

        } else {

            // Here the manager and builder go into the fields rather than locals. manager is
            // pointed at the field below so that one notify call serves both paths.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                    .setSmallIcon(R.drawable.welness_white_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.welness_white_icon))
                    .setGroup("group_key_emails")
                    .setGroupSummary(true);
            builder.setContentIntent(pendingIntent);

            if (isVideoCall) {

                builder.setPriority(2);
                try {
                    Uri notification1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification1);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                defaults = 22;

            }

            builder.setDefaults(defaults);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
            builder.setContentText(msg);
            builder.setAutoCancel(true);
            manager = notificationManager;
            notification = builder.build();
        }

        // This is a new time-based id rather than the one used for the PendingIntent, so each
        // message adds a notification instead of replacing the previous one.
        manager.notify(generateNotificationId(), notification);

    }

    /**
     * When the chat screen is visible and the stored role flag matches the sender's expert type,
     * the message is broadcast to that screen and no notification is posted. In every other case a
     * notification is posted if the user is logged in and chat notifications are on, which is the
     * default. For example, with isNutritionist true, expert type "nutritionist" is broadcast,
     * while "PSYCHOLOGIST" produces a notification.
     */
    private void handleChatNotification(String type, String message, String userName, String expertType) {
        Intent intent = null;
        if (ChatActivity.isVisible) {

            // && binds tighter than ||, so this reads as three role-and-type pairs, and any one of
            // them is enough. A null expertType throws here.
            if (prefs.getBoolean("isPsychologist", false) && expertType.equalsIgnoreCase("PSYCHOLOGIST") || prefs.getBoolean("isNutritionist", false) && expertType.equalsIgnoreCase("NUTRITIONIST") || prefs.getBoolean("isCoumsellor", false) && expertType.equalsIgnoreCase(CounsellorType.CAREER_COUNSELLOR.toString())) {

                // The broadcast action is the incoming type, which matched "chat" ignoring case.
                broadcastChatMessage(type, message, userName, expertType);


            } else {
                if (prefs.getBoolean("isLoggedIn", false) && prefs.getBoolean("chatNotification", true)) {
                    intent = new Intent(getApplicationContext(), ChatActivity.class);
                    intent.putExtra("message", message);
                    intent.putExtra("expertName", userName);
                    intent.putExtra("expertType", expertType);
                    showNotification("Care Companion", "You have got new notification.", intent, false);
                }

            }

        } else {
            if (prefs.getBoolean("isLoggedIn", false) && prefs.getBoolean("chatNotification", true)) {
                intent = new Intent(getApplicationContext(), ChatActivity.class);
                intent.putExtra("message", message);
                intent.putExtra("expertName", userName);
                intent.putExtra("expertType", expertType);
                showNotification("Care Companion", "You have got new notification.", intent, false);
            }

        }


    }

    /**
     * First broadcasts to an open list screen that matches the item kind. It then, independently,
     * posts a notification if the user is logged in and "othersNotification" is on, which is the
     * default, so a broadcast never suppresses the notification. A nutritionist sender maps to
     * meals, goals and events and opens ActivitiesNutritionist; any other sender maps to tasks,
     * goals and events and opens ActivitiesPsychologiest.
     */
    private void handleRoleNotification(String type, String message, String expertType) {

        Intent intent = null;
        if (expertType.equalsIgnoreCase("NUTRITIONIST")) {

            if (type.equalsIgnoreCase("meal_Notification_to_client") || type.equalsIgnoreCase("meal_update_notification_to_client")) {

                if (DietPlanFragment.isActive) {
                    sendLocalBroadcast(type, message);
                }
            } else if (type.equalsIgnoreCase("goal_Notification_to_client") || type.equalsIgnoreCase("goal_update_notification_to_client")) {

                if (GoalsFragment.isActive) {
                    sendLocalBroadcast(type, message);
                }
            } else if (type.equalsIgnoreCase("event_Notification_to_client") || type.equalsIgnoreCase("event_update_notification_to_client")) {

                if (EventsFragment.isVisible) {
                    sendLocalBroadcast(type, message);
                }
            }

            if (prefs.getBoolean("isLoggedIn", false) && prefs.getBoolean("othersNotification", true)) {
                intent = new Intent(getApplicationContext(), ActivitiesNutritionist.class);
                intent.putExtra("message", message);
            } else {
                // Returning here keeps showNotification from being reached with a null intent when
                // the user is logged out or has notifications off.
                return;
            }

        } else {
            // For example, "task_update_notification_to_client" from a PSYCHOLOGIST with the task
            // list open is both broadcast and notified. A meal type from any expert other than
            // NUTRITIONIST matches nothing below and is only notified.
            if (type.equalsIgnoreCase("task_Notification_to_client") || type.equalsIgnoreCase("task_update_notification_to_client")) {

                if (TaskListFragment.isActive) {
                    sendLocalBroadcast(type, message);
                }
            } else if (type.equalsIgnoreCase("goal_Notification_to_client") || type.equalsIgnoreCase("goal_update_notification_to_client")) {

                if (GoalsFragment.isActive) {
                    sendLocalBroadcast(type, message);
                }
            } else if (type.equalsIgnoreCase("event_Notification_to_client") || type.equalsIgnoreCase("event_update_notification_to_client")) {

                if (EventsFragment.isVisible) {
                    sendLocalBroadcast(type, message);
                }
            }

            if (prefs.getBoolean("isLoggedIn", false) && prefs.getBoolean("othersNotification", true)) {
                intent = new Intent(getApplicationContext(), ActivitiesPsychologiest.class);
                intent.putExtra("message", message);
            } else {
                return;
            }
        }


        showNotification("Care Companion", message, intent, false);

    }

    private int generateNotificationId() {
        // Truncates the millisecond clock to int, so values wrap and can be negative; two calls in
        // the same millisecond return the same id.
        return (int) System.currentTimeMillis();
    }


    private void broadcastChatMessage(String intentIdentifier, String message, String userName, String expertType) {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent(intentIdentifier);
        intent.putExtra("message", message);
        // Empty name or type strings leave out their extras, and a null userName or expertType
        // throws here.
        if (userName.length() > 0) {
            intent.putExtra("expertName", userName);
        }
        if (expertType.length() > 0) {
            intent.putExtra("expertType", expertType);
        }
        broadcaster.sendBroadcast(intent);

    }

}
