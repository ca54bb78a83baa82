/*
 * Shows a chat between the signed-in user and one expert, backed by the shared messages list that
 * ChatAdapter renders. History is fetched when the view is created and again on every resume.
 * Older pages are fetched when the list is scrolled to its top, and new messages are posted with
 * sendMessage. Live messages arrive through a local broadcast receiver that is registered only
 * between onResume and onPause. User and expert ids come from the userDetails preferences, so
 * onViewCreated must load them before initViews builds the adapter and requests history.
 */
package in.midaza.probuddy.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SplashScreen;
import in.midaza.probuddy.adapters.ChatAdapter;
import in.midaza.probuddy.activities.ExpertListActivity;
import in.midaza.probuddy.controller.AppConstants;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.customview.CustomDialogs;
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

public class ChatFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
    ListView chatList;
    EditText messageInput;
    ImageButton sendButton;
    SharedPreferences userPrefs;
    /**
     * Static, so every instance shares it; set true in onViewCreated and onResume and false in
     * onPause.
     */
    private static boolean isChatVisible = false;

    private String shortName;

    /**
     * Backing list for chatAdapter, ordered oldest first; history pages are inserted at index 0,
     * while sent and broadcast messages are appended at the end.
     */
    ArrayList<Reminder> messages = new ArrayList<>();

    /**
     * Stays Integer.MAX_VALUE unless the couples-therapy branch of onViewCreated reads a stored
     * value, so by default the subscription check in initViews does not fire.
     */
    int remainingDays = Integer.MAX_VALUE;
    boolean feedbackGiven = false;
    String expertName = "Example Care";

    ChatAdapter chatAdapter;

    /**
     * Creation time of the oldest message last requested by loadOlderMessages; onScroll compares
     * it with the current oldest message so the same page is not requested again, and it is reset
     * to -1 after a failed request.
     */
    long lastChatTime;

    /**
     * Header row added at the top of the list that holds the progress bar; it is shown while an
     * older page loads and hidden when the load finishes.
     */
    private View headerView;
    ProgressBar progressBar;

    LinearLayout chatLayout;

    /**
     * Handles broadcasts with the action "chat"; the message extra is a JSON object with the same
     * fields as a history entry.
     */
    BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MessageUtil.logError("Chat notification", "App is opened");
            if (intent != null) {
                String message = intent.getStringExtra("message");
                if (message != null) {
                    try {
                        JSONObject messageObject = new JSONObject(message);
                        // The message is reported as seen as soon as it arrives, because the
                        // receiver is only registered while this chat is resumed.
                        markMessageSeen(messageObject.getLong("chat_id"));

                        Reminder clientMessage = new Reminder();
                        clientMessage.setChatId(messageObject.getLong("chat_id"));
                        clientMessage.setMessage(messageObject.getString("chat_text"));
                        clientMessage.setUserId(messageObject.getLong("user_id"));
                        clientMessage.setExpertId(messageObject.getLong("expert_id"));
                        // Reminder is reused as the message model: the repeating flag holds
                        // fromUser and the interval holds creation_time, which onScroll later
                        // reads back as the message time.
                        clientMessage.setRepeating(messageObject.getBoolean("fromUser"));
                        clientMessage.setInterval(messageObject.getLong("creation_time"));
                        clientMessage.setDeleted(messageObject.getBoolean("is_deleted"));
                        // Appended after all history, so the newest message is last in the list.
                        messages.add(clientMessage);
                        chatAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };

    /**
     * Requests the first page of history with time=0 and replaces the whole list with the result.
     */
    private void loadChatHistory() {
        String url = "http://api.backend.example:8080/app/chat/history?user_id=" + userPrefs.getLong("userId", -1)
                + "&expert_id=" + expertId + "&time=" + 0;
        MessageUtil.logError("Chat history", url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Chat History response", response);
                // The list is cleared before parsing so that the repeated calls from initViews and
                // onResume do not duplicate messages; on a parse error the list stays empty or
                // partly filled, and the adapter is still refreshed.
                messages.clear();
                try {
                    JSONArray historyArray = new JSONArray(response);
                    for (int i = 0; i < historyArray.length(); i++) {
                        JSONObject messageObject = historyArray.getJSONObject(i);
                        Reminder clientMessage = new Reminder();
                        clientMessage.setChatId(messageObject.getLong("chat_id"));
                        clientMessage.setMessage(messageObject.getString("chat_text"));
                        clientMessage.setUserId(messageObject.getLong("user_id"));
                        clientMessage.setExpertId(messageObject.getLong("expert_id"));
                        clientMessage.setRepeating(messageObject.getBoolean("fromUser"));
                        clientMessage.setInterval(messageObject.getLong("creation_time"));
                        clientMessage.setDeleted(messageObject.getBoolean("is_deleted"));
                        // Each entry is inserted at the front, so the array order is reversed: a
                        // response [A, B, C] ends up as [C, B, A], and a newest-first response is
                        // therefore displayed oldest first.
                        messages.add(0, clientMessage);
                    }

                    chatAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The error arrives after the request finishes, when the fragment may already be
                // detached, so without an activity the toast is skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Unable to load chat history. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Zero or fewer days hides the input row; otherwise the chat layout is made visible. The
     * dialog cannot be cancelled, so the user must pick one of its two buttons.
     */
    private void showSubscriptionDialog(int remainingDaysInner) {
        String message;

        if (remainingDaysInner <= 0) {
            message = "Your Subscription has expired. Please Renew/Resubscribe your subscription.";
            sendButton.setVisibility(View.GONE);
            messageInput.setVisibility(View.GONE);
        } else {
            message = "Your subscription will be expire after" + remainingDaysInner + " days. Please renew your Subscription.";
            chatLayout.setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        builder.setMessage(message);
        builder.setCancelable(false);
        // Later asks for feedback without redirecting, and does nothing if feedback was already
        // given.
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (!feedbackGiven) {
                    showFeedbackDialog(false);
                }
            }
        });

        // Renew asks for feedback first and redirects after it is submitted; if feedback was
        // already given, it goes straight to the expert list.
        builder.setPositiveButton("Renew/Resubscribe", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!feedbackGiven) {
                    showFeedbackDialog(true);
                } else {
                    openExpertList();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Posts the chat id as a form parameter; the response is only logged, and failures are only
     * printed.
     */
    private void markMessageSeen(final long chatId) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.backend.example:8080/app/message/seen", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Message Seen Response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("chat_id", chatId + "");

                MessageUtil.logError("message seen params", params.toString());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The text is URL-encoded as UTF-8 into the query string, so spaces and ampersands cannot
     * break the parameters; every Java platform must support UTF-8, so the catch branch does not
     * run in practice.
     */
    private void sendMessage(long userId, long expertId, String message) {
        try {
            String url = "http://api.backend.example:8080/app/user/chat?user_id=" + userId + "&message=" +
                    URLEncoder.encode(message, "UTF-8") + "&expert_id=" + expertId;
            MessageUtil.logError("Message from client", url);
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            MessageUtil.logError("Message from client", response);
                            try {
                                JSONObject common = new JSONObject(response);
                                // Only a status of success, compared ignoring case, adds the
                                // message; the data field is itself a JSON string and is parsed a
                                // second time.
                                if (common.has("status") && common.getString("status").equalsIgnoreCase("success")) {
                                    String data = common.getString("data");
                                    JSONObject messageObject = new JSONObject(data);

                                    Reminder clientMessage = new Reminder();
                                    clientMessage.setChatId(messageObject.getLong("chat_id"));
                                    clientMessage.setMessage(messageObject.getString("chat_text"));
                                    clientMessage.setUserId(messageObject.getLong("user_id"));
                                    clientMessage.setExpertId(messageObject.getLong("expert_id"));
                                    clientMessage.setRepeating(messageObject.getBoolean("fromUser"));
                                    clientMessage.setInterval(messageObject.getLong("creation_time"));
                                    clientMessage.setDeleted(messageObject.getBoolean("is_deleted"));
                                    messages.add(clientMessage);
                                    chatAdapter.notifyDataSetChanged();
                                    // The input is cleared only after the server confirms the
                                    // message, so a failed send leaves the text in place for
                                    // another try.
                                    messageInput.setText("");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Message could not be sent. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

            AppController.getInstance().addToRequestQueue(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after userPrefs and expertId are set, because the adapter and the history request
     * both read them.
     */
    private void initViews(View v) {
        chatList = (ListView) v.findViewById(R.id.chatList);
        messageInput = (EditText) v.findViewById(R.id.send_message);
        sendButton = (ImageButton) v.findViewById(R.id.send_button);
        chatLayout = (LinearLayout) v.findViewById(R.id.chat_layout);

        sendButton.setOnClickListener(this);

        // Normal transcript mode scrolls to newly added rows only when the list is already showing
        // its last row.
        chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_header_view, null);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progress_bar);
        headerView.setVisibility(View.GONE);
        // The header occupies position 0, so the adapter count and firstVisibleItem in onScroll
        // both include it.
        chatList.addHeaderView(headerView);

        chatAdapter = new ChatAdapter(messages, getActivity(), userPrefs.getLong("userId", -1), expertId);
        chatList.setAdapter(chatAdapter);
        // The count includes the header, so with no messages yet this selects position 0.
        chatList.setSelection(chatList.getAdapter().getCount() - 1);
        chatList.setOnScrollListener(this);
        loadChatHistory();

        // From here the dialog opens only for a non-positive remaining day count.
        if (remainingDays < 1) {
            showSubscriptionDialog(remainingDays);
        }
    }

    /**
     * Resets the expert-type flags for the user's role and derives shortName from the stored
     * expert name, then starts ExpertListActivity and finishes the current activity.
     */
    private void openExpertList() {
        SharedPreferences.Editor editor = userPrefs.edit();
        if (userPrefs.getBoolean("isCoumsellor", false)) {
            editor.putBoolean("isPsychologist", false);
            editor.putBoolean("isNutritionist", false);

            expertName = userPrefs.getString("nutritionName", "");
            // shortName keeps the name up to its last dot and from its last space: "Dr. X Y" gives
            // "Dr." + " " + " Y", that is "Dr.  Y". With no dot the first part is empty, with no
            // space Math.max keeps the whole name, and an empty name yields a single space.
            shortName = expertName.substring(0, expertName.lastIndexOf(".") + 1) + " " + expertName.substring(Math.max(0, expertName.lastIndexOf(" ")));
        } else if (userPrefs.getBoolean("isNutritionist", false)) {
            editor.putBoolean("isPsychologist", false);
            editor.putBoolean("isNutritionist", true);

            expertName = userPrefs.getString("nutritionName", "");
            shortName = expertName.substring(0, expertName.lastIndexOf(".") + 1) + " " + expertName.substring(Math.max(0, expertName.lastIndexOf(" ")));
        } else {
            editor.putBoolean("isPsychologist", true);
            editor.putBoolean("isNutritionist", false);

            expertName = userPrefs.getString("psychologistName", "");
            shortName = expertName.substring(0, expertName.lastIndexOf(".") + 1) + " " + expertName.substring(Math.max(0, expertName.lastIndexOf(" ")));
        }

        // commit writes synchronously, so ExpertListActivity sees the new flags when it starts.
        editor.commit();
        Intent intent = new Intent(getActivity(), ExpertListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing the host activity means back navigation does not return to this chat.
        getActivity().finish();
    }

    /**
     * Requests the page of history before createTime and prepends it to the list. lastChatTime is
     * set before the request is sent, so further onScroll events for the same oldest message do
     * not send the request again.
     */
    private void loadOlderMessages(long createTime) {
        MessageUtil.logError("Last chat Creation time", createTime + " ");
        lastChatTime = createTime;
        String url = "http://api.backend.example:8080/app/chat/history?user_id=" + userPrefs.getLong("userId", -1)
                + "&expert_id=" + expertId + "&time=" + createTime;
        MessageUtil.logError("Chat history", url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Chat History response", response);
                try {
                    JSONArray historyArray = new JSONArray(response);
                    for (int i = 0; i < historyArray.length(); i++) {
                        JSONObject messageObject = historyArray.getJSONObject(i);
                        Reminder clientMessage = new Reminder();
                        clientMessage.setChatId(messageObject.getLong("chat_id"));
                        clientMessage.setMessage(messageObject.getString("chat_text"));
                        clientMessage.setUserId(messageObject.getLong("user_id"));
                        clientMessage.setExpertId(messageObject.getLong("expert_id"));
                        clientMessage.setRepeating(messageObject.getBoolean("fromUser"));
                        clientMessage.setInterval(messageObject.getLong("creation_time"));
                        clientMessage.setDeleted(messageObject.getBoolean("is_deleted"));
                        // Entries are inserted at the front in reverse array order, as in
                        // loadChatHistory, so the oldest message changes and the next scroll to
                        // the top requests the page before it. An empty page leaves the oldest
                        // message unchanged, so no further requests are sent.
                        messages.add(0, clientMessage);
                    }

                    chatAdapter.notifyDataSetChanged();
                    headerView.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Resetting lastChatTime lets the next scroll to the top retry the same page.
                lastChatTime = -1;
                headerView.setVisibility(View.GONE);
            }
        });

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Builds the feedback dialog; submitting posts a testimonial and, when redirect is true,
     * continues to the expert list once the server accepts it.
     */
    public void showFeedbackDialog(final boolean redirect) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.add_feedback, null);

        final Dialog feedbackDialog = CustomDialogs.createDialog(getActivity(), view);
        final EditText feedbackText = (EditText) feedbackDialog.findViewById(R.id.feedback_text);
        Button submitButton = (Button) feedbackDialog.findViewById(R.id.submit_feedbacl);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text shows a toast instead of sending a request.
                if (feedbackText.getText().toString().length() > 0) {
                    try {
                        JSONObject feedbackParams = new JSONObject();
                        feedbackParams.put("expert_id", expertId);
                        feedbackParams.put("user_id", userPrefs.getLong("userId", -1));
                        feedbackParams.put("description", feedbackText.getText().toString());

                        MessageUtil.logError("Testimonial Params", feedbackParams.toString());

                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "http://api.backend.example:8080/app/create/testimonial", feedbackParams,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), "Thank you for your feedback.", Toast.LENGTH_SHORT).show();
                                        }
                                        SharedPreferences.Editor editor = userPrefs.edit();
                                        // The flag key follows the user's role and defaults to the
                                        // couples-therapy key, which onViewCreated reads back as
                                        // feedbackGiven.
                                        String key = "isCoupleTherapyFeedback";
                                        if (userPrefs.getBoolean("isCoumsellor", false)) {
                                            key = "careerCounsellorFeedback";
                                        } else if (userPrefs.getBoolean("isNutritionist", false)) {
                                            key = "isNutriFeedback";
                                        }
                                        editor.putBoolean(key, true);
                                        editor.commit();

                                        if (redirect) {
                                            openExpertList();
                                        }

                                        // The dialog is dismissed only on success; after an error
                                        // it stays open with its text, so the user can submit
                                        // again.
                                        feedbackDialog.dismiss();
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                            }
                        });

                        AppController.getInstance().addToRequestQueue(request);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please add feedback first", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Empty input is ignored, and the text is cleared only by the success handler in
        // sendMessage.
        if (v.getId() == R.id.send_button) {
            if (messageInput.getText().toString().length() > 0) {
                sendMessage(userPrefs.getLong("userId", -1), expertId, messageInput.getText().toString());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_chat_screen, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        isChatVisible = false;
        // Unregistered on pause, so broadcasts that arrive while the chat is not resumed are not
        // added to the list; the next onResume reloads history instead.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        isChatVisible = true;
        IntentFilter chatFilter = new IntentFilter();
        chatFilter.addAction("chat");
        // Registers the same receiver instance that onPause removes, so each registration is
        // paired with a removal.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatReceiver, chatFilter);
        // Reloads history on each resume, so messages missed while paused appear.
        loadChatHistory();
        long currentTime = AppUtils.getCurrentTimeMillis();
        long lastAppTime = userPrefs.getLong("lastAppOpenTime", -1);

        // Go back to the splash screen once too much time has passed since the app was last opened
        if (AppUtils.getTimeDifference(currentTime, lastAppTime) >= AppConstants.SESSION_TIMEOUT) {
            // CLEAR_TOP closes the activities above an existing splash screen in the task, and
            // this activity is finished as well.
            Intent splashScreen = new Intent(getActivity(), SplashScreen.class);
            splashScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(splashScreen);
            getActivity().finish();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // At the top of the list, fetch messages older than the oldest one shown
        if (messages.size() > 0) {
            // Fires only when the header row is at the top and the list is longer than the screen,
            // so a short conversation that fits on screen never loads older pages.
            if (firstVisibleItem == 0 && totalItemCount > visibleItemCount) {
                // Skips the request when this oldest message was already requested.
                if (lastChatTime != messages.get(0).getInterval()) {
                    headerView.setVisibility(View.VISIBLE);
                    loadOlderMessages(messages.get(0).getInterval());
                }
            }
        }
    }

    /**
     * Stays 0 unless the couples-therapy branch of onViewCreated loads it; it is used in the
     * history, send and feedback requests and passed to ChatAdapter.
     */
    private long expertId;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Loads the user's preferences and, for couples therapy, the expert id, remaining days,
        // feedback flag and names, all before initViews needs them.
        userPrefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);

        if (userPrefs.getBoolean("isCouplesTherapy", false)) {
            expertId = userPrefs.getLong("couplesTherapistId", -1);
            remainingDays = userPrefs.getInt("remainingDaysForCoupleTherapist", Integer.MAX_VALUE);
            feedbackGiven = userPrefs.getBoolean("isCoupleTherapyFeedback", false);
            expertName = userPrefs.getString("couplesTherapistName", "");
            shortName = expertName.substring(0, expertName.lastIndexOf(".") + 1) + " " + expertName.substring(Math.max(0, expertName.lastIndexOf(" ")));
        }

        isChatVisible = true;

        initViews(view);
    }
}
