/*
 * Shows the server's list of activities and lets the user add their own. onCreate sets up the
 * views and prefs, then fetchActivityList sends request type 141. The reply arrives in onResponse,
 * which parses it into the shared activities list and rebuilds the RecyclerView. The create button
 * opens a dialog whose Save handler calls addActivity with request type 151. A success reply shows
 * a toast and fetches the list again, so the new entry appears. Failed requests of any type go to
 * onError, which dismisses the progress dialog and shows a toast chosen by the error class.
 */
package in.midaza.probuddy.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.ActivityListAdapter;
import in.midaza.probuddy.controller.ApiRequest;
import in.midaza.probuddy.controller.ResponseListener;
import in.midaza.probuddy.customview.DividerDecoration;
import in.midaza.probuddy.model2.LogEntry;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewActivity extends AppCompatActivity implements ResponseListener {

    private Toolbar toolbar;
    private RecyclerView activityListView;
    private RelativeLayout rootLayout;
    private ActivityListAdapter adapter;
    private Gson gson;
    /**
     * Holds the parsed entries and is passed to each new ActivityListAdapter. parseActivities
     * clears and refills it on every list reply, and updateListVisibility picks which view to show
     * from whether it is empty.
     */
    private List<LogEntry> activities = new ArrayList<>();
    private static final String TAG = AddNewActivity.class.getSimpleName();
    private SharedPreferences prefs;
    private TextView createActivityButton ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new);
        overridePendingTransition(R.anim.slide_in_left, 0);
        initViews();
        gson = new Gson();

        // Set before the click listener is attached, so addActivity finds it when it reads the
        // stored user id.
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);

        // Needs initViews to have run first, since the reply path updates activityListView and the
        // empty-state view.
        fetchActivityList();

        createActivityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddActivityDialog();
            }
        });

    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Add New Acvitity");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activityListView = (RecyclerView) findViewById(R.id.rv_activity_list);
        rootLayout =(RelativeLayout)findViewById(R.id.activity_add_new);
        createActivityButton = (TextView)findViewById(R.id.iv_create_ownactivity);

    }

    /**
     * Maps each element of the reply's "data" array onto a LogEntry: activity to key, icon to
     * value, id to timestamp, parameter to message and rating_value to source. A missing "data",
     * "activity" or "id" throws, while the optString fields become empty strings.
     */
    private void parseActivities(String response) {
        MessageUtil.logError(TAG, response);
        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray jsonArray = responseObject.getJSONArray("data");
            int length = jsonArray.length();

            // The list is cleared before the loop, so when an element fails partway, the entries
            // read before it stay and are still shown after the toast. For example, if element 3
            // lacks "id", elements 0 to 2 are listed.
            activities.clear();
            for (int i = 0; i < length; i++) {
                LogEntry entry = new LogEntry();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                entry.setKey(jsonObject.getString("activity"));
                entry.setValue(jsonObject.optString("icon"));
                entry.setTimestamp(jsonObject.getLong("id"));
                entry.setMessage(jsonObject.optString("parameter"));
                entry.setSource(jsonObject.optString("rating_value"));
                activities.add(entry);
            }


        } catch (Exception e) {
            e.printStackTrace();
            MessageUtil.showToast(this, "Something went wrong, please try again");
        }
        // Runs after both success and failure, so the visible list or empty-state text matches
        // what activities now holds.
        updateListVisibility();

    }

    private void updateListVisibility() {
        if (!activities.isEmpty()) {
            activityListView.setVisibility(View.VISIBLE);
            findViewById(R.id.noData_tv).setVisibility(View.GONE);
            activityListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // adapter is null only before the first non-empty display, so the divider is added
            // once. Adding it on each reload would stack another divider per refresh.
            if (adapter == null) {
                activityListView.addItemDecoration(new DividerDecoration(AddNewActivity.this, LinearLayoutManager.VERTICAL));
            }
            // A fresh adapter over the same list replaces the old one on each reload, instead of
            // notifying the existing one.
            adapter = new ActivityListAdapter(this, activities);
            activityListView.setAdapter(adapter);

        } else {
            activityListView.setVisibility(View.GONE);
            findViewById(R.id.noData_tv).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds and shows the create-activity dialog. Its Save button hands the title, the picked
     * time and the toggle state to addActivity.
     */
    private void showAddActivityDialog() {
        // A one-element array lets the anonymous time-set listener write the value and the Save
        // listener read it, which a final local long would not allow. It stays 0 when no time is
        // picked.
        final long[] selectedTime = {0};
        final Dialog dialog = AppUtils.createAddActivityDialog(AddNewActivity.this);

        final EditText titleField = (EditText) dialog.findViewById(R.id.add_newactivity_title);

        final TextView pickTimeView = (TextView) dialog.findViewById(R.id.add_newactivity_pictime);
        final SwitchCompat toggle = (SwitchCompat) dialog.findViewById(R.id.add_newactivity_toggle);

        TextView cancelButton = (TextView) dialog.findViewById(R.id.add_newactivity_cancle);
        TextView saveButton = (TextView) dialog.findViewById(R.id.add_newactivity_save);

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The time picker view is enabled only while the toggle is on. A time picked
                // earlier stays in selectedTime after the toggle is turned off.
                pickTimeView.setEnabled(isChecked ? true : false);
            }
        });

        pickTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.createTimePicker(AddNewActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Converts the picked time to milliseconds since midnight: minutes of the
                        // day times 60000. For 09:30, 9 * 60 + 30 = 570 minutes, and 570 * 60000 =
                        // 34,200,000 ms.
                        selectedTime[0] = hourOfDay * 60 + minute;
                        selectedTime[0] *= 60000;
                        pickTimeView.setText(AppUtils.formatTime(selectedTime[0]));
                        MessageUtil.logError(TAG, "" + selectedTime[0]);
                    }
                }).show();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes before the title check, so an empty title only shows a toast
                // and the user must reopen the dialog.
                dialog.dismiss();
                if (!titleField.getText().toString().trim().isEmpty()) {

                    // Sends the trimmed title, the last picked time (0 if none) and the toggle
                    // state. The time is sent even when the toggle is now off.
                    addActivity(titleField.getText().toString().trim(), selectedTime[0], toggle.isChecked());
                } else {
                    MessageUtil.showToast(AddNewActivity.this, "Title cannot be empty");
                }
            }
        });

        dialog.show();

    }

    private void fetchActivityList() {

        MessageUtil.showProgressDialog(this, "Please wait....");

        String url = "http://api.service.example:8080/myprobuddy/get/all/ActivityList";
        MessageUtil.logError(TAG, url);
        // The tag 141 makes onResponse route the reply to parseActivities.
        new ApiRequest().sendRequest(url, 141, AddNewActivity.this);
    }

    @Override
    public void onError(VolleyError volleyError, int requestType) {
        MessageUtil.dismissProgressDialog();
        volleyError.printStackTrace();

        String errorMessage = "Something went wrong, please try again";

        // NoConnectionError and TimeoutError get their own messages; any other VolleyError keeps
        // the generic one.
        if (volleyError != null) {
            if (volleyError instanceof NoConnectionError) {
                errorMessage = "Unable to connect to internet";
            } else if (volleyError instanceof TimeoutError) {
                errorMessage = "Internet might be slow, please try again";
            }
        }

        MessageUtil.showToast(this, errorMessage);

    }

    @Override
    public void onResponse(Object response, int requestType) {
        MessageUtil.dismissProgressDialog();
        // requestType is the tag given to ApiRequest.sendRequest: 141 for the list request, 151
        // for the request sent by addActivity.
        switch (requestType) {
            // activity list
            case 141:
                if (response != null) {
                    parseActivities(response.toString());
                } else {
                    MessageUtil.showToast(this, "No activities found, please try again.");
                }
                break;

            // activity added, list is reloaded
            case 151:

                try {

                    MessageUtil.logError(TAG, "add activity Response:" + response);
                    JSONObject json = new JSONObject(response.toString());

                    // optString returns "" for a missing status, which fails this check and falls
                    // through to the snackbar with the server's reason.
                    if (json.optString("status").equalsIgnoreCase("success")) {
                        MessageUtil.showToast(this, "Activity added successfully");
                        // Reloading after a successful add is what makes the new activity appear,
                        // and it shows the progress dialog again.
                        fetchActivityList();
                    } else {

                        MessageUtil.showSnackbar(rootLayout, json.optString("reason"));
                    }

                } catch (
                        JSONException e
                        )

                {
                    e.printStackTrace();
                    MessageUtil.showToast(this, "Something went wrong, please try again");
                }
                break;

            // Handled like 151, except that success does not reload the list and a parse failure
            // only prints the stack trace.
            case 161:
                try {

                    MessageUtil.logError(TAG, "add activity Response:" + response);
                    JSONObject json = new JSONObject(response.toString());

                    if (json.optString("status").equalsIgnoreCase("success")) {
                        MessageUtil.showToast(this, "Activity added successfully");

                    } else {

                        MessageUtil.showSnackbar(rootLayout, json.optString("reason"));
                    }

                } catch (
                        JSONException e
                        )

                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Every value is sent as a string. user_id falls back to "-1" when no userId is stored, and
     * rating starts at "0". time is the milliseconds-since-midnight value from the dialog, for
     * example "34200000" for 09:30.
     */
    public void addActivity(String name, long time, boolean isNotifyMeChecked) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getLong("userId", -1) + "");
        params.put("activity", name);
        params.put("notifyMe", isNotifyMeChecked + "");
        params.put("timeOfDay", time + "");
        params.put("rating", "0");
        params.put("is_user_activity", "true");
        params.put("is_predefined", "false");

        MessageUtil.showProgressDialog(this, "Please wait....");

        String url = "http://api.service.example:8080/myprobuddy/add/update/user/activity";

        MessageUtil.logError(TAG, "add activity url:" + url);
        MessageUtil.logError(TAG, "add activity params:" + params);

        // The tag 151 sends the reply to the branch that reloads the list on success.
        new ApiRequest().sendRequest(url, 151, params, AddNewActivity.this);

    }

    @Override
    public void onBackPressed() {
        // Back opens MyQuotientActivity and finishes this screen, instead of returning to
        // whichever screen started it.
        Intent i = new Intent(AddNewActivity.this, MyQuotientActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_to_right);
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow takes the same path as Back, and every item returns true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
        return true;
    }
}
