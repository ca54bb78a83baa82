/*
 * Shows one booking fetched by its id, lets the user start a video call inside an allowed time
 * window, and can ask for feedback about the expert. onCreate reads the booking id and an is_back
 * flag from the intent, sets up the toolbar and call button, and then calls fetchAppointment. A
 * successful fetch parses the data object into appointment, enables the start button and hands off
 * to bindAppointment. bindAppointment fills the views and, when is_back was set, opens the
 * feedback dialog. Feedback is posted as a testimonial and then recorded as a boolean flag in the
 * userDetails preferences.
 */
package in.midaza.probuddy.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import in.midaza.probuddy.R;
import in.midaza.probuddy.c.ActivityBookingDetailBinding;
import in.midaza.probuddy.controller.ApiRequest;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.controller.ResponseListener;
import in.midaza.probuddy.model2.ExpertResponse;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.DateTimeUtil;
import in.midaza.probuddy.utils.MessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingDetailActivity extends AppCompatActivity {

    private static final String TAG = BookingDetailActivity.class.getSimpleName();

    private Activity activity;
    private ActivityBookingDetailBinding binding;
    /**
     * Null until a fetch succeeds; the start button handler, bindAppointment and the feedback
     * request all read it.
     */
    private ExpertResponse.Expert appointment;
    /**
     * Replaced in onCreate by the id extra, or by -1 when the intent has none.
     */
    private long bookingId = 0;
    private SharedPreferences prefs;
    /**
     * Kept in a field so that onDestroy can dismiss it and the testimonial callback can close it.
     */
    private Dialog feedbackDialog;
    /**
     * Set from the is_back extra; when true, bindAppointment opens the feedback dialog once the
     * data is shown.
     */
    private boolean fromBack = false;

    /**
     * Builds a dialog that back or an outside tap cannot dismiss. With isStart it shows the title
     * plus Start Call and Cancel buttons; otherwise it shows only the message and an OK button,
     * and title is not used.
     */
    private void showConfirmDialog(String title, String message, boolean isStart) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this, R.style.DialogStyle);
        confirmDialog.setCancelable(false);
        confirmDialog.setMessage(message);
        if (isStart) {
            confirmDialog.setTitle(title);
            confirmDialog.setPositiveButton("Start Call", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passes the room token and booking id to the call screen, then finishes this
                    // activity so that leaving the call does not return here.
                    startActivity(new Intent(activity, VideoCallActivity.class)
                            .putExtra("room_name", appointment.getRoomToken())
                            .putExtra("id", appointment.getId()));
                    finish();
                }
            });
            confirmDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            confirmDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * Hides the content and disables the start button while loading, then asks ApiRequest for the
     * booking, passing request code 121.
     */
    private void fetchAppointment() {
        binding.contentLayout.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.startCallButton.setEnabled(false);

        final String url = "http://api.server.example:8080/app/get/all/appointments/by/admin?booking_id=" + bookingId;
        MessageUtil.logError(TAG, "appointment url: " + url);

        new ApiRequest().sendRequest(url, 121, new ResponseListener() {
            @Override
            public void onError(VolleyError error, int requestCode) {
                // On a network error the content stays hidden and the button stays disabled, so
                // the screen shows only the error message.
                binding.progressBar.setVisibility(View.GONE);
                binding.startCallButton.setEnabled(false);
                AppUtils.showErrorMessage(error, BookingDetailActivity.this);
            }

            @Override
            public void onResponse(Object response, int requestCode) {
                binding.progressBar.setVisibility(View.GONE);
                // An empty body is treated as a failure. The content is made visible before
                // parsing, so a fail status or a parse error leaves the views showing without
                // data.
                if (!TextUtils.isEmpty(response.toString())) {
                    binding.contentLayout.setVisibility(View.VISIBLE);
                    try {
                        JSONObject result = new JSONObject(response.toString());
                        if (result.getString("status").equalsIgnoreCase("success")) {
                            JSONObject data = result.getJSONObject("data");
                            Gson gson = new Gson();
                            // Gson maps the data object onto ExpertResponse.Expert. A shape
                            // mismatch raises JsonSyntaxException, which is caught below.
                            appointment = gson.fromJson(data.toString(), ExpertResponse.Expert.class);
                            binding.startCallButton.setEnabled(true);
                            bindAppointment();
                        } else {
                            // optString returns an empty string when reason is absent, so the
                            // toast can be blank.
                            MessageUtil.showToast(BookingDetailActivity.this, result.optString("reason"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MessageUtil.showToast(BookingDetailActivity.this, getString(R.string.something_went_wrong));
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        MessageUtil.showToast(BookingDetailActivity.this, getString(R.string.something_went_wrong));
                    }
                } else {
                    MessageUtil.showToast(BookingDetailActivity.this, getString(R.string.something_went_wrong));
                }
            }
        });
    }

    /**
     * Also installs the start-call handler. That handler reads appointment, which works because
     * fetchAppointment keeps the button disabled until appointment is set.
     */
    private void setupToolbar() {
        binding.toolbarLayout.toolbar.setTitle(getString(R.string.booking_detail));
        binding.toolbarLayout.toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(binding.toolbarLayout.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        binding.startCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call may start five minutes before the appointment and until one hour after its start
                long endTime = appointment.getAppointmentTime() + 60 * 60 * 1000;
                // For example, for a 10:00 appointment the window opens at 09:55 and closes at
                // 11:00. A tap at 09:50 shows the not-before message naming 09:55, a tap at 10:30
                // asks for confirmation, and a tap at 11:00 or later reports the time as over.
                // Together the three branches cover every time value.
                if (DateTimeUtil.getCurrentTime() < appointment.getAppointmentTime() - (5 * 60 * 1000)) {
                    String message = "You cannot start video call before " + DateTimeUtil.formatWithPattern(appointment.getAppointmentTime() - (5 * 60 * 1000), "dd-MMM HH:mm");
                    showConfirmDialog("", message, false);
                } else if (DateTimeUtil.getCurrentTime() >= appointment.getAppointmentTime() - (5 * 60 * 1000) &&
                        DateTimeUtil.getCurrentTime() < endTime) {
                    showConfirmDialog("Confirmation", "Do you want to start video call?", true);

                } else if (DateTimeUtil.getCurrentTime() >= endTime) {
                    showConfirmDialog("", "Sorry! Your appointment time is over.", false);
                }
            }
        });
    }

    /**
     * Fills the views from appointment. The slot shown runs from the start time to one hour later,
     * for example 10:00-11:00. The expert picture loads only when its URL is non-empty, with a
     * placeholder shown while it loads.
     */
    private void bindAppointment() {
        if (appointment != null) {
            long startTime = appointment.getAppointmentTime();
            long endTime = appointment.getAppointmentTime() + 60 * 60 * 1000;

            if (!TextUtils.isEmpty(appointment.getExpertPic()))
                Picasso.with(this).load(appointment.getExpertPic())
                        .placeholder(R.drawable.placeholder).into(binding.expertImage);

            binding.bookingIdText.setText("Booking Id: #" + appointment.getId());
            binding.expertNameText.setText(appointment.getExpertName());
            binding.expertTypeText.setText(appointment.getExpertType());
            binding.expertDescText.setText(appointment.getExpertDesc());
            binding.appointmentTimeText.setText(DateTimeUtil.formatDay(startTime) + "(" + DateTimeUtil.formatTime(startTime) + "-" + DateTimeUtil.formatTime(endTime) + ")");
            binding.bookingDateText.setText(DateTimeUtil.formatDay(appointment.getCreationTime()));

            binding.bookingStatusText.setText(appointment.getBookingStatus());
        }

        // This sits outside the null check. Feedback is offered only after binding, because
        // submitting it needs the expert id from appointment.
        if (fromBack) {
            showFeedbackDialog();
        }
    }

    /**
     * Public, but submitting reads appointment.getExpertId, so it relies on an appointment that
     * has already been loaded.
     */
    public void showFeedbackDialog() {
        View addFeedback = (LayoutInflater.from(activity)).inflate(R.layout.add_feedback, null);
        feedbackDialog = new Dialog(activity);
        // The no-title feature is requested before setContentView, because Android rejects feature
        // requests made after content is set.
        feedbackDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        feedbackDialog.setContentView(addFeedback);
        final EditText feedback = (EditText) feedbackDialog.findViewById(R.id.feedback_text);
        Button submitFeedback = (Button) feedbackDialog.findViewById(R.id.submit_feedbacl);
        feedbackDialog.show();
        submitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is rejected with a toast and the dialog stays open. Text made only
                // of spaces counts as non-empty.
                if(feedback.getText().toString().length() > 0) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("expert_id", appointment.getExpertId());
                        // Sends -1 when no userId is stored.
                        params.put("user_id", prefs.getLong("userId", -1));
                        params.put("description", feedback.getText().toString());
                        MessageUtil.logError("Testimonial Params", params.toString());
                        final String createTestimonialUrl = "http://api.server.example:8080/app/create/testimonial";
                        // Method 1 is Volley's POST, and params is sent as the JSON request body.
                        JsonObjectRequest jsonRequest = new JsonObjectRequest(1, createTestimonialUrl, params, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Toast.makeText(getApplicationContext(), "Thank you for your feedback.", Toast.LENGTH_SHORT).show();
                                SharedPreferences.Editor editor = prefs.edit();
                                // The preference key depends on the stored expert flags:
                                // careerCounsellorFeedback if isCoumsellor is set, otherwise
                                // isNutriFeedback if isNutritionist is set, otherwise
                                // isPsychoFeedback. If both flags are true, the counsellor key
                                // wins.
                                boolean isCC = prefs.getBoolean("isCoumsellor", false);
                                boolean isNutritionist = prefs.getBoolean("isNutritionist", false);
                                String key = "isPsychoFeedback";
                                if(isCC) {
                                    key = "careerCounsellorFeedback";
                                } else {
                                    if(isNutritionist) {
                                        key = "isNutriFeedback";
                                    }
                                }
                                editor.putBoolean(key, true);
                                editor.apply();
                                feedbackDialog.cancel();
                                feedbackDialog.dismiss();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                AppUtils.showNetworkError(BookingDetailActivity.this, error);
                            }
                        });

                        AppController.getInstance().addToRequestQueue(jsonRequest);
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is assigned first because data binding and the dialogs use it.
        activity = this;
        binding = DataBindingUtil.setContentView(activity, R.layout.activity_booking_detail);
        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        bookingId = getIntent().getLongExtra("id", -1);
        fromBack = getIntent().getBooleanExtra("is_back", false);
        setupToolbar();
        fetchAppointment();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity when it is
        // destroyed while feedback is open.
        if (feedbackDialog != null && feedbackDialog.isShowing()) feedbackDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, and every menu item is reported as handled by
        // returning true.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return true;
    }
}
