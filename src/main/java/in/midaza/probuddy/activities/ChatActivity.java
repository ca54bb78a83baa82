/*
 * Runs a one-to-one chat screen between the signed-in user and a single expert, backed by a Volley
 * request queue and the "userDetails" preferences. onCreate first resolves which expert to talk to
 * and for which user, from launch extras or saved flags, then builds the list and requests the
 * full history. Scrolling to the top pages in older messages, pushed messages arrive through a
 * local "chat" broadcast, and sends are echoed back by the server before they appear. The shared
 * messages list is the adapter's data, and every path that changes it calls notifyDataSetChanged
 * afterwards. Subscription expiry, feedback, logout and session-timeout checks can each send the
 * user to another screen and finish this one.
 */
package in.midaza.probuddy.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SplashScreen;
import in.midaza.probuddy.adapters.ChatAdapter;
import in.midaza.probuddy.controller.AppConstants;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.customview.CustomDialogs;
import in.midaza.probuddy.model.CounsellorType;
import in.midaza.probuddy.model2.Reminder;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, AbsListView.OnScrollListener {

    private static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * Static, so it can be read without an instance; it is set true in onCreate and onResume and
     * false in onPause.
     */
    public static boolean isVisible;
    /**
     * Backing list handed to ChatAdapter in onCreate; index 0 is the oldest loaded message,
     * because history is inserted at the front and live or sent messages are appended at the end.
     */
    ArrayList<Reminder> messages = new ArrayList<>();
    Toolbar toolbar;
    ListView chatList;
    EditText messageInput;
    ImageButton sendButton;
    DrawerLayout drawerLayout;
    SharedPreferences userPrefs, psychologistPrefs, nutritionPrefs;
    private NavigationView navigationView;
    private TextView logoutView;
    private Intent navIntent;
    private long expertId;
    ChatAdapter chatAdapter;
    ProgressBar progressBar;
    /**
     * Creation time of the oldest message already requested as a page; onScroll compares it with
     * the oldest loaded message so the same page is not requested twice, and -1 after a failed
     * page lets the next scroll retry.
     */
    long lastChatTime;
    /**
     * Defaults to Integer.MAX_VALUE so the subscription dialog in onCreate stays hidden unless a
     * launch extra or saved preference supplies a real count below 1.
     */
    int remainingDays = Integer.MAX_VALUE;
    boolean feedbackGiven = false;
    String pendingMessage, expertName = "Demo Health App", displayName = "", expertType = "";
    /**
     * -1 means not yet resolved; send and history code fall back to the stored "userId" preference
     * when they see it.
     */
    long userId = -1;
    ImageView feelingIcon;
    private View headerView;
    /**
     * Kept from the launch intent because onBackPressed and clearSessionAndLogout read it again
     * long after onCreate.
     */
    Bundle extras;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps receiving while the
     * activity exists, including while paused.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent must carry a "message" extra holding a JSON object with the same fields
            // the history responses use; any missing field ends the handler in the JSONException
            // catch, before the message is added.
            MessageUtil.logError("Chat notification", "App is opened");
            if (intent != null && intent.getStringExtra("message") != null) {
                try {
                    JSONObject messageJob = new JSONObject(intent.getStringExtra("message"));
                    // The server is told the message was seen as soon as it is parsed, before the
                    // list is updated.
                    markMessageSeen(messageJob.getLong("chat_id"));
                    Reminder item = new Reminder();
                    item.setChatId(messageJob.getLong("chat_id"));
                    item.setMessage(messageJob.getString("chat_text"));
                    item.setUserId(messageJob.getLong("user_id"));
                    item.setExpertId(messageJob.getLong("expert_id"));
                    // The fromUser flag is stored through setRepeating and creation_time through
                    // setInterval; onScroll later reads getInterval as the message time.
                    item.setRepeating(messageJob.getBoolean("fromUser"));
                    item.setInterval(messageJob.getLong("creation_time"));
                    item.setDeleted(messageJob.getBoolean("is_deleted"));
                    // Live messages go to the end of the list, after any history already loaded.
                    messages.add(item);
                    chatAdapter.notifyDataSetChanged();
                    // Also rewrites the expert-type flags and displayName to match the pushed
                    // message's expertType extra.
                    saveExpertType(intent.getStringExtra("expertType"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Listens only on the app-local broadcast manager for the "chat" action, so the broadcast has
     * to be sent with that action through LocalBroadcastManager to reach messageReceiver.
     */
    private void registerChatReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat");
        LocalBroadcastManager.getInstance(ChatActivity.this).registerReceiver(messageReceiver, filter);
    }

    /**
     * With 0 or fewer days it hides the input and send button so no more messages can be sent;
     * otherwise it only warns and shows the chat layout. The dialog cannot be cancelled, so the
     * user must pick a button. "Later" offers feedback without leaving the screen.
     * "Renew/Resubscribe" goes to the expert list, but when no feedback has been given it first
     * asks for feedback, and the expert list opens only after that feedback is submitted
     * successfully.
     */
    private void showSubscriptionDialog(int remainingDays) {
        String message;

        if (remainingDays <= 0) {
            message = "Your Subscription has expired. Please Renew/Resubscribe your subscription.";
            sendButton.setVisibility(View.GONE);
            messageInput.setVisibility(View.GONE);
        } else {
            message = "Your subscription will be expire after" + remainingDays + " days. Please renew your Subscription.";
            chatLayout.setVisibility(View.VISIBLE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue))
                .setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!feedbackGiven) {
                    showFeedbackDialog(false);
                }
            }
        });
        builder.setPositiveButton("Renew/Resubscribe", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!feedbackGiven) {
                    showFeedbackDialog(true);
                } else {
                    openExpertList();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Volley method 1 is POST; for a StringRequest the map returned by getParams is sent as a
     * form-encoded body, here just chat_id. A success response is only logged.
     */
    private void markMessageSeen(final long chatId) {
        StringRequest markSeenRequest = new StringRequest(1, "http://backend.example:8080/myprobuddy/message/seen", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Message Seen Response", response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                AppUtils.showNetworkError(ChatActivity.this, error);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // chatId + "" turns the long into its decimal text, e.g. 42 becomes "42".
                params.put("chat_id", chatId + "");
                MessageUtil.logError("message seen params", params.toString());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(markSeenRequest);
    }

    /**
     * The message text travels URL-encoded in the query string of a POST. Nothing is added locally
     * until the server answers with status "success" and a "data" string holding the stored
     * message. The input box is cleared only then, so after a failure the typed text is still
     * there to resend.
     */
    private void sendMessage(final long userId, final long expertId, String message) {
        try {
            // URLEncoder turns spaces into '+' and escapes '&' and '=', so a message like "a&b c"
            // becomes "a%26b+c" and cannot break the expert_id parameter that follows it.
            String url = "http://backend.example:8080/myprobuddy/user/chat?user_id=" + userId + "&message=" + URLEncoder.encode(message, "UTF-8") + "&expert_id=" + expertId;
            MessageUtil.logError("Message from client", url);

            StringRequest sendMessageRequest = new StringRequest(1, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    MessageUtil.logError("Message from client", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                            // "data" is read as a string and parsed again, so the server is
                            // expected to send the message object as JSON text inside the outer
                            // object.
                            String messageObject = jsonObject.getString("data");
                            JSONObject messageJob = new JSONObject(messageObject);

                            Reminder reminder = new Reminder();
                            reminder.setChatId(messageJob.getLong("chat_id"));
                            reminder.setMessage(messageJob.getString("chat_text"));
                            reminder.setUserId(messageJob.getLong("user_id"));
                            reminder.setExpertId(messageJob.getLong("expert_id"));
                            reminder.setRepeating(messageJob.getBoolean("fromUser"));
                            reminder.setInterval(messageJob.getLong("creation_time"));
                            reminder.setDeleted(messageJob.getBoolean("is_deleted"));

                            // The echoed message is appended, like live messages, so it shows
                            // below the history.
                            messages.add(reminder);
                            chatAdapter.notifyDataSetChanged();
                            messageInput.setText("");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    AppUtils.showNetworkError(ChatActivity.this, error);

                }
            });

            AppController.getInstance().addToRequestQueue(sendMessageRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any type other than the career-counsellor name or "PSYCHOLOGIST" (case-insensitive) is
     * treated as nutritionist. Exactly one of the three flags is left true, and
     * loadExpertFromPrefs, openExpertList and the feedback handler later read those flags to pick
     * an expert. Only expertName and displayName change in memory; expertId is not touched here.
     */
    private void saveExpertType(String expertType2) {
        SharedPreferences.Editor editor = userPrefs.edit();
        if (expertType2.equalsIgnoreCase(CounsellorType.CAREER_COUNSELLOR.toString())) {
            editor.putBoolean("isCoumsellor", true);
            editor.putBoolean("isPsychologist", false);
            editor.putBoolean("isNutritionist", false);
            expertName = userPrefs.getString("counsellorName", "");
            // displayName keeps everything up to and including the last '.', then a space, then
            // the text from the last space onward. For "Dr. John Smith" that gives "Dr." + " " + "
            // Smith" = "Dr.  Smith"; for "Smith" it gives " Smith"; for an empty name it gives "
            // ".
            displayName = expertName.substring(0, expertName.lastIndexOf(".") + 1) + " " + expertName.substring(Math.max(0, expertName.lastIndexOf(" ")));
        } else if (expertType2.equalsIgnoreCase("PSYCHOLOGIST")) {
            editor.putBoolean("isPsychologist", true);
            editor.putBoolean("isNutritionist", false);
            editor.putBoolean("isCoumsellor", false);
            expertName = userPrefs.getString("psychologistName", "");
            displayName = expertName.substring(0, expertName.lastIndexOf(".") + 1) + " " + expertName.substring(Math.max(0, expertName.lastIndexOf(" ")));
        } else {
            editor.putBoolean("isPsychologist", false);
            editor.putBoolean("isNutritionist", true);
            editor.putBoolean("isCoumsellor", false);
            expertName = userPrefs.getString("nutritionName", "");
            displayName = expertName.substring(0, expertName.lastIndexOf(".") + 1) + " " + expertName.substring(Math.max(0, expertName.lastIndexOf(" ")));

        }
        // commit writes synchronously, so the flags are already stored when later code in this
        // activity reads them.
        editor.commit();
    }

    /**
     * Resolves the chat partner in one of three ways. A launch marked outside_app takes everything
     * from extras. A launch carrying a "message" extra, as from a notification, takes the expert
     * from that message's JSON. Otherwise the saved preferences are used. The first two return
     * early, so loadExpertFromPrefs runs only in the third case, including when there are no
     * extras at all.
     */
    private void handleIntentExtras() {
        extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("outside_app")) {
                // Stamping lastAppOpenTime here restarts the session clock that onResume checks
                // against SESSION_TIMEOUT.
                userPrefs.edit().putLong("lastAppOpenTime", AppUtils.getCurrentTimeMillis()).apply();
                userPrefs.edit().putBoolean("isCoumsellor", extras.getBoolean("isCoumsellor")).commit();
                MessageUtil.logError(TAG, "user is redirected from Sample Partner App");
                expertId = extras.getLong("expertId");
                remainingDays = extras.getInt("remainingDays");
                feedbackGiven = extras.getBoolean("feedback");
                displayName = extras.getString("names");
                expertType = extras.getString("expertType");
                // Defaults to -1 when the extra is absent, and the same default is used for the
                // stored id below, so a launch with no user_id while nobody is signed in counts as
                // the same user.
                userId = extras.getLong("user_id", -1L);
                expertName = extras.getString("expert_name");
                MessageUtil.logError(TAG, "ExprtName:" + expertName + ", ExprtId:" + expertId + "UserId:" + userId);
                // A different user id from the one signed in hides the conversation and asks how
                // to proceed instead of showing someone else's chat.
                if (userId != userPrefs.getLong("userId", -1L)) {
                    chatList.setVisibility(View.GONE);
                    showUserStatusDialog(userId);
                } else {
                    chatList.setVisibility(View.VISIBLE);
                }
                return;
            } else {
                pendingMessage = extras.getString("message");
                if (pendingMessage != null) {
                    MessageUtil.logError(TAG, "user is redirected from notification");
                    JSONObject messageJob = null;
                    try {
                        messageJob = new JSONObject(pendingMessage);
                        // In this path remainingDays keeps its Integer.MAX_VALUE default, so
                        // onCreate does not show the subscription dialog.
                        saveExpertType(extras.getString("expertType"));
                        expertId = messageJob.getLong("expert_id");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    chatList.setVisibility(View.VISIBLE);
                }
            }
        }
        loadExpertFromPrefs();
    }

    /**
     * Cannot be cancelled. "Yes" leads to logout, asking for confirmation first only when a user
     * id is stored. "No" ends the whole process with System.exit.
     */
    private void showUserStatusDialog(long userId) {

        final Dialog dialog = new Dialog(ChatActivity.this);
        // requestFeature has to run before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chatactivity_userstatus);
        dialog.setCancelable(false);

        final TextView yesBtn = (TextView) dialog.findViewById(R.id.dialog_logout_yes);
        final TextView noBtn = (TextView) dialog.findViewById(R.id.dialog_logout_no);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (userPrefs.getLong("userId", -1) != -1) {
                    showLogoutDialog();
                } else {
                    clearSessionAndLogout();

                }
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                System.exit(0);
            }
        });
        dialog.show();

    }


    /**
     * "No" only closes the dialog; "Yes" wipes all stored preferences and opens the login screen.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue))
                .setMessage("Are you sure you want to logout ?");
        builder.setCancelable(false);
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clearSessionAndLogout();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Pages in messages older than the given creation time. lastChatTime is set before the request
     * is queued, so scroll events that arrive while it is pending do not queue it again. The
     * header spinner is hidden on both success and failure.
     */
    private void loadChatHistoryBefore(long time) {
        MessageUtil.logError("Last chat Creation time", time + " ");
        this.lastChatTime = time;
        // Uses the stored user id rather than the userId field that loadChatHistory uses.
        String url = "http://backend.example:8080/myprobuddy/chat/history?user_id=" + userPrefs.getLong("userId", -1) + "&expert_id=" + expertId + "&time=" + time;

        MessageUtil.logError("Chat history", url);
        StringRequest chatHistoryRequest = new StringRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Chat History response", response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject messageJob = jsonArray.getJSONObject(i);

                        Reminder reminder = new Reminder();
                        reminder.setChatId(messageJob.getLong("chat_id"));
                        reminder.setMessage(messageJob.getString("chat_text"));
                        reminder.setUserId(messageJob.getLong("user_id"));
                        reminder.setExpertId(messageJob.getLong("expert_id"));
                        reminder.setRepeating(messageJob.getBoolean("fromUser"));
                        reminder.setInterval(messageJob.getLong("creation_time"));
                        reminder.setDeleted(messageJob.getBoolean("is_deleted"));
                        // Inserting each item at index 0 reverses the array: a response [A, B, C]
                        // puts C, B, A in front of the messages already loaded.
                        messages.add(0, reminder);
                    }
                    chatAdapter.notifyDataSetChanged();
                    headerView.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Resetting to -1 makes onScroll's comparison differ again, so the next scroll to
                // the top retries the same page.
                lastChatTime = -1;
                headerView.setVisibility(View.GONE);
                AppUtils.showNetworkError(ChatActivity.this, error);

            }
        });

        AppController.getInstance().addToRequestQueue(chatHistoryRequest);
    }


    /**
     * Clears the user, psychologist and nutrition preference files, then starts the login screen.
     * It forwards the current chat context under the same keys that handleIntentExtras reads in
     * its outside_app branch, with outside_app set true. The new task and clear-top flags plus
     * finish() remove this screen from the back stack.
     */
    private void clearSessionAndLogout() {
        SharedPreferences.Editor userEditor = userPrefs.edit();
        userEditor.clear();
        userEditor.commit();

        SharedPreferences.Editor psychologistEditor = psychologistPrefs.edit();
        psychologistEditor.clear();
        psychologistEditor.commit();

        SharedPreferences.Editor nutritionistEditor = nutritionPrefs.edit();
        nutritionistEditor.clear();
        nutritionistEditor.commit();

        Intent loginIntent = new Intent(ChatActivity.this, LoginActivityy.class);
        loginIntent.putExtra("expertId", expertId);
        loginIntent.putExtra("remainingDays", remainingDays);
        loginIntent.putExtra("feedback", feedbackGiven);
        loginIntent.putExtra("names", displayName);
        loginIntent.putExtra("outside_app", true);
        loginIntent.putExtra("user_id", userId);
        loginIntent.putExtra("expertType", expertType);
        if (extras != null) {
            // Only the values that came from the launch intent are forwarded here, because the
            // in-memory fields above may have come from preferences instead.
            loginIntent.putExtra("expert_name", extras.getString("expert_name"));
            loginIntent.putExtra("isCoumsellor", extras.getBoolean("isCoumsellor"));
            loginIntent.putExtra("user", extras.getString("user"));
        }
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    /**
     * The flags are checked in a fixed order: counsellor, then nutritionist, and anything else,
     * including no flags at all, falls through to psychologist. Each branch reads its own id,
     * days, feedback and name keys. Missing ids become -1 and missing day counts become
     * Integer.MAX_VALUE, which keeps the subscription dialog away.
     */
    private void loadExpertFromPrefs() {
        String log1, log2;
        if (userPrefs.getBoolean("isCoumsellor", false)) {
            expertId = userPrefs.getLong("counsellorId", -1);
            remainingDays = userPrefs.getInt("daysRemainingForCareerCounsellor", Integer.MAX_VALUE);
            feedbackGiven = userPrefs.getBoolean("careerCounsellorFeedback", false);
            expertName = userPrefs.getString("counsellorName", "");
            userId = userPrefs.getLong("userId", -1);
            displayName = expertName.substring(0, expertName.lastIndexOf(".") + 1) + " " + expertName.substring(Math.max(0, expertName.lastIndexOf(" ")));
            log1 = "Expert id= " + expertId;
            log2 = "Expert Type=Counsellor";

        } else if (userPrefs.getBoolean("isNutritionist", false)) {
            expertId = userPrefs.getLong("nutritionistExpertId", -1);
            remainingDays = userPrefs.getInt("remainingDaysForNutritionist", Integer.MAX_VALUE);
            feedbackGiven = userPrefs.getBoolean("isNutriFeedback", false);
            expertName = userPrefs.getString("nutritionName", "");
            displayName = expertName.substring(0, expertName.lastIndexOf(".") + 1) + " " + expertName.substring(Math.max(0, expertName.lastIndexOf(" ")));
            userId = userPrefs.getLong("userId", -1);
            log1 = "Expert id= " + expertId;
            log2 = "Expert Type=Nutrition";
        } else {
            expertId = userPrefs.getLong("psychologistExpertId", -1);
            remainingDays = userPrefs.getInt("remainingDaysForPsychologist", Integer.MAX_VALUE);
            feedbackGiven = userPrefs.getBoolean("isPsychoFeedback", false);
            expertName = userPrefs.getString("psychologistName", "");
            displayName = expertName.substring(0, expertName.lastIndexOf(".") + 1) + " " + expertName.substring(Math.max(0, expertName.lastIndexOf(" ")));
            userId = userPrefs.getLong("userId", -1);
            log1 = "Expert id= " + expertId;
            log2 = "Expert Type=Psychologiest";
        }
        MessageUtil.logError(log1, log2);
        MessageUtil.logError(TAG, "ExprtName:" + expertName + ", ExprtId:" + expertId + "UserId:" + userId);
    }

    /**
     * Requests the whole conversation with time=0 instead of an oldest-message time. It runs from
     * both onCreate and onResume, so one launch queues two requests. Each response clears the list
     * before filling it, so repeated loads replace the messages rather than duplicating them.
     */
    private void loadChatHistory() {
        if (userId == -1) {
            userId = userPrefs.getLong("userId", -1);
        }
        String url = "http://backend.example:8080/myprobuddy/chat/history?user_id=" + userId + "&expert_id=" + expertId + "&time=0";

        MessageUtil.logError("Chat history", url);
        StringRequest chatHistoryRequest = new StringRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Chat History response", response);
                // Cleared before parsing, so a response that fails to parse leaves the list empty,
                // or holding only the items parsed before the bad entry.
                messages.clear();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject messageJob = jsonArray.getJSONObject(i);

                        Reminder reminder = new Reminder();
                        reminder.setChatId(messageJob.getLong("chat_id"));
                        reminder.setMessage(messageJob.getString("chat_text"));
                        reminder.setUserId(messageJob.getLong("user_id"));
                        reminder.setExpertId(messageJob.getLong("expert_id"));
                        reminder.setRepeating(messageJob.getBoolean("fromUser"));
                        reminder.setInterval(messageJob.getLong("creation_time"));
                        reminder.setDeleted(messageJob.getBoolean("is_deleted"));
                        // The same front insertion as in loadChatHistoryBefore, so the array's
                        // last element becomes the first message shown.
                        messages.add(0, reminder);
                    }
                    chatAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                AppUtils.showNetworkError(ChatActivity.this, error);

            }
        });

        AppController.getInstance().addToRequestQueue(chatHistoryRequest);
    }

    /**
     * Hidden or shown by showSubscriptionDialog; assigned in initViews.
     */
    LinearLayout chatLayout;

    /**
     * Must run after userPrefs is set, since it reads the saved feeling. It runs before
     * handleIntentExtras, so the title set here is still the empty default, and onCreate sets it
     * again once displayName is known.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(displayName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        feelingIcon = (ImageView) findViewById(R.id.feeling);
        logoutView = (TextView) findViewById(R.id.navigation_logout);
        navigationView = (NavigationView) findViewById(R.id.lookingfor_navigation);
        chatList = (ListView) findViewById(R.id.chatList);
        messageInput = (EditText) findViewById(R.id.send_message);
        sendButton = (ImageButton) findViewById(R.id.send_button);
        drawerLayout = (DrawerLayout) findViewById(R.id.lookingfor_drawer);
        chatLayout = (LinearLayout) findViewById(R.id.chat_layout);
        navigationView.setNavigationItemSelectedListener(this);
        logoutView.setOnClickListener(this);

        if (userPrefs.contains("feelings")) {
            String feeling = userPrefs.getString("feelings", "");
            // Any stored feeling other than "good" or "ok", including an empty string, shows the
            // sad icon.
            if (feeling.equalsIgnoreCase("good")) {
                feelingIcon.setImageResource(R.drawable.top_smile_good);
            } else if (feeling.equalsIgnoreCase("ok")) {
                feelingIcon.setImageResource(R.drawable.top_smile_ok);
            } else {
                feelingIcon.setImageResource(R.drawable.top_smile_sad);
            }
        }
        sendButton.setOnClickListener(this);
    }

    /**
     * Before leaving, it saves flags that name the current expert type and refreshes the display
     * name. It then opens the expert list as the only screen on top and finishes this one. The
     * counsellor branch skips formatting when the name is empty, leaving displayName as it was.
     */
    private void openExpertList() {
        SharedPreferences.Editor editor = userPrefs.edit();

        if (userPrefs.getBoolean("isCoumsellor", false)) {
            editor.putBoolean("isPsychologist", false);
            editor.putBoolean("isNutritionist", false);
            expertName = userPrefs.getString("counsellorName", "");

            if (!expertName.equalsIgnoreCase("")) {

                displayName = expertName.substring(0, expertName.lastIndexOf(".") + 1) + " " + expertName.substring(Math.max(0, expertName.lastIndexOf(" ")));
            }
        } else if (userPrefs.getBoolean("isNutritionist", false)) {
            editor.putBoolean("isPsychologist", false);
            editor.putBoolean("isNutritionist", true);
            expertName = userPrefs.getString("nutritionName", "");
            displayName = expertName.substring(0, expertName.lastIndexOf(".") + 1) + " " + expertName.substring(Math.max(0, expertName.lastIndexOf(" ")));
        } else {
            editor.putBoolean("isPsychologist", true);
            editor.putBoolean("isNutritionist", false);
            expertName = userPrefs.getString("psychologistName", "");
            displayName = expertName.substring(0, expertName.lastIndexOf(".") + 1) + " " + expertName.substring(Math.max(0, expertName.lastIndexOf(" ")));
        }
        editor.commit();
        Intent intent = new Intent(ChatActivity.this, ExpertListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * CLEAR_TOP brings back an existing instance of the target if one is in the stack, and
     * finish() removes this chat screen either way.
     */
    public void openActivityAndFinish(Context context, Class cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the feedback dialog through CustomDialogs. Submitting empty text only shows a toast.
     * Non-empty text is posted as a JSON body. On success, the feedback flag for the current
     * expert type is stored, the same key loadExpertFromPrefs reads into feedbackGiven, and the
     * dialog closes. When isFromSearchScreen is true, the expert list is also opened.
     */
    public void showFeedbackDialog(final boolean isFromSearchScreen) {


        final View feedbackView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.add_feedback, null);
        final Dialog dialog = CustomDialogs.createDialog(ChatActivity.this, feedbackView);
        final EditText feedBackText = (EditText) dialog.findViewById(R.id.feedback_text);
        Button feedbackButton = (Button) dialog.findViewById(R.id.submit_feedbacl);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (feedBackText.getText().toString().length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("expert_id", expertId);
                        jsonObject.put("user_id", userPrefs.getLong("userId", -1));
                        jsonObject.put("description", feedBackText.getText().toString());
                        MessageUtil.logError("Testimonial Params", jsonObject.toString());
                        JsonObjectRequest feedbackRequest = new JsonObjectRequest(1, "http://backend.example:8080/myprobuddy/create/testimonial", jsonObject, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Toast.makeText(getApplicationContext(), "Thank you for your feedback.", Toast.LENGTH_SHORT).show();
                                SharedPreferences.Editor editor = userPrefs.edit();
                                String key = "";
                                // Uses the same counsellor, then nutritionist, then psychologist
                                // order as loadExpertFromPrefs, so the flag written is the one
                                // read back for this expert.
                                if (userPrefs.getBoolean("isCoumsellor", false)) {
                                    key = "careerCounsellorFeedback";
                                } else if (userPrefs.getBoolean("isNutritionist", false)) {
                                    key = "isNutriFeedback";
                                } else {
                                    key = "isPsychoFeedback";
                                }
                                editor.putBoolean(key, true);
                                editor.commit();
                                if (isFromSearchScreen) {
                                    openExpertList();

                                }
                                dialog.dismiss();

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                AppUtils.showNetworkError(ChatActivity.this, error);

                            }
                        });
                        AppController.getInstance().addToRequestQueue(feedbackRequest);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Kindly provide your Feedback", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // Returning true for every item, including ids not handled here, marks the tapped item as
        // selected in the drawer.
        switch (menuItem.getItemId()) {
            case R.id.navigation_share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey, I came across this awesome app Demo Health App. You should give it a try https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.setType("text/plain");
                startActivity(shareIntent);

                break;

            case R.id.navigation_policies:
                navIntent = new Intent(ChatActivity.this, PrivacyPolicy.class);
                startActivity(navIntent);
                break;

            case R.id.navigation_rate_us:
                navIntent = new Intent(Intent.ACTION_VIEW);
                navIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(navIntent);
                break;

            case R.id.navigation_support:
                navIntent = new Intent(Intent.ACTION_SENDTO);
                navIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"care@support.example"});
                navIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                navIntent.putExtra(Intent.EXTRA_TEXT, "");
                // The mailto: data limits the chooser to email apps, and the address goes in
                // EXTRA_EMAIL rather than the URI.
                navIntent.setData(Uri.parse("mailto:"));
                startActivity(Intent.createChooser(navIntent, "Send mail"));
                break;

            case R.id.navigation_profile:
                navIntent = new Intent(ChatActivity.this, ProfileScreen.class);
                startActivity(navIntent);
                break;

            // Only this item finishes the chat screen; the others open on top of it, so back
            // returns here.
            case R.id.navigation_myhub:
                navIntent = new Intent(ChatActivity.this, LookingForActivity.class);
                navIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(navIntent);
                finish();
                break;

            case R.id.navigation_settings:
                navIntent = new Intent(ChatActivity.this, SettingActivity.class);
                startActivity(navIntent);
                break;
        }
        return true;
    }

    /**
     * A launch marked outside_app ends the process outright. Every other case goes to the
     * career-counselling screen when the counsellor flag is set, and to the looking-for screen
     * otherwise.
     */
    @Override
    public void onBackPressed() {
        Class classToOpen;
        if (extras != null) {
            if (extras.getBoolean("outside_app")) {
                System.exit(0);
                return;
            }

            if (!userPrefs.getBoolean("isCoumsellor", false)) {
                classToOpen = LookingForActivity.class;
            } else {
                classToOpen = CareerCounsellingActivity.class;
            }
        } else {
            if (!userPrefs.getBoolean("isCoumsellor", false)) {
                classToOpen = LookingForActivity.class;
            } else {
                classToOpen = CareerCounsellingActivity.class;
            }

        }
        openActivityAndFinish(ChatActivity.this, classToOpen);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.navigation_logout:
                showLogoutDialog();
                break;

            case R.id.send_button:
                if (messageInput.getText().toString().length() > 0) {
                    // Both 0 and -1 count as unresolved here, and the stored id is used instead.
                    if (userId == -1 || userId == 0) {
                        userId = userPrefs.getLong("userId", -1);
                    }
                    // Empty input is ignored. The text is read again rather than cached, and stays
                    // in the box until the server confirms the send.
                    sendMessage(userId, expertId, messageInput.getText().toString());


                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        isVisible = true;
        // Preferences must be opened before initViews and handleIntentExtras, which both read
        // userPrefs.
        userPrefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        psychologistPrefs = getSharedPreferences("psychologistQuestionDetails", MODE_PRIVATE);
        nutritionPrefs = getSharedPreferences("nutritionQuestionDetails", MODE_PRIVATE);
        initViews();
        handleIntentExtras();
        // Set again here because displayName is only resolved by handleIntentExtras, after
        // initViews already set an empty title.
        toolbar.setTitle(displayName);
        registerChatReceiver();

        // TRANSCRIPT_MODE_NORMAL scrolls to the newest row when data changes while the list is
        // already at the bottom.
        chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        headerView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_header_view, null);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progress_bar);
        headerView.setVisibility(View.GONE);
        // The header holds the spinner for older pages. It is added before setAdapter, which older
        // Android versions require, and it takes list position 0, which is the firstVisibleItem
        // value onScroll watches for.
        chatList.addHeaderView(headerView);
        // The adapter gets the stored user id and the expertId resolved above, so it must be built
        // after handleIntentExtras.
        chatAdapter = new ChatAdapter(messages, ChatActivity.this, userPrefs.getLong("userId", -1), expertId);
        chatList.setAdapter(chatAdapter);
        chatList.setSelection(chatList.getAdapter().getCount() - 1);
        chatList.setOnScrollListener(this);
        loadChatHistory();
        // Only an expired or zero-day subscription triggers the dialog here; the default
        // Integer.MAX_VALUE never does.
        if (remainingDays < 1) {
            showSubscriptionDialog(remainingDays);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Counsellor chats get no menu items and no feeling icon; other experts get the dashboard
        // and activities menu.
        if (userPrefs.getBoolean("isCoumsellor", false)) {
            feelingIcon.setVisibility(View.GONE);

        } else {
            feelingIcon.setVisibility(View.VISIBLE);
            getMenuInflater().inflate(R.menu.chat_screen_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();

        } else if (i == R.id.dashboard) {
            Intent dashBoardIntent;
            // Only a stored true "isPsychologist" picks the psychologist screens; a missing key or
            // false picks the nutritionist ones.
            if (userPrefs.contains("isPsychologist") && userPrefs.getBoolean("isPsychologist", false)) {
                dashBoardIntent = new Intent(ChatActivity.this, DashboardPsychologiest.class);
            } else {
                dashBoardIntent = new Intent(ChatActivity.this, DashboardNutritionist.class);
            }
            dashBoardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(dashBoardIntent);
            finish();
        } else if (i == R.id.activites) {
            Intent activitiesIntent;
            if (userPrefs.contains("isPsychologist") && userPrefs.getBoolean("isPsychologist", false)) {
                activitiesIntent = new Intent(ChatActivity.this, ActivitiesPsychologiest.class);
            } else {
                activitiesIntent = new Intent(ChatActivity.this, ActivitiesNutritionist.class);
            }
            activitiesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(activitiesIntent);
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        // Paired with registerChatReceiver in onCreate; unregistering before super.onDestroy stops
        // broadcasts from reaching a destroyed screen.
        LocalBroadcastManager.getInstance(ChatActivity.this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        loadChatHistory();
        // When the time since lastAppOpenTime reaches SESSION_TIMEOUT, the app restarts from the
        // splash screen and this activity finishes.
        if (AppUtils.getTimeDifference(AppUtils.getCurrentTimeMillis(), userPrefs.getLong("lastAppOpenTime", -1)) >= AppConstants.SESSION_TIMEOUT) {
            MessageUtil.logError(TAG, "might be session is expired");
            Intent intent = new Intent(ChatActivity.this, SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads an older page only when messages exist, the header row at position 0 is visible,
        // the list holds more rows than fit on screen, and the oldest message is not the one
        // already requested. After a successful page the oldest time changes and a further page
        // becomes possible. If a page adds nothing, the oldest time still equals lastChatTime, so
        // no request repeats.
        if (messages.size() > 0 && firstVisibleItem == 0 && (totalItemCount > visibleItemCount && lastChatTime != messages.get(0).getInterval())) {
            headerView.setVisibility(View.VISIBLE);
            // The oldest loaded message's creation time, stored through setInterval, becomes the
            // cut-off for the next page.
            loadChatHistoryBefore(messages.get(0).getInterval());
        }
    }
}
