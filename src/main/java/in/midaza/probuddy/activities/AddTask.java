/*
 * A form that either creates a task or edits and deletes an existing one, chosen by the intent's
 * "why" extra. In update mode the form is prefilled and the Done button is relabelled "Update".
 * That label then decides which endpoint saveTask posts to and whether the delete menu is
 * inflated. Done runs attemptSave, which checks name, description and time in that order, then the
 * day choice. saveTask then builds a JSON body from the form and queues a Volley request; success
 * sets RESULT_OK and finishes. onResume sends the user back to the splash screen once AppUtils
 * reports that the session timeout has passed.
 */
package in.midaza.probuddy.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SplashScreen;
import in.midaza.probuddy.controller.AppConstants;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.fragment.TaskListFragment;
import in.midaza.probuddy.model2.Questionnaire;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTask extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {


    private Spinner taskSpinner;
    private EditText taskNameField, descriptionField, timeField;
    private CheckBox everydayCheckBox, selectedDayCheckBox,
            sundayCheckBox, mondayCheckBox, tuesdayCheckBox,
            wednesdayCheckBox, thursdayCheckBox, fridayCheckBox, saturdayCheckBox;
    /**
     * Its text also acts as the mode flag: "Update" means edit mode, anything else means create
     * mode.
     */
    TextView doneButton;
    private Toolbar toolbar;
    private LinearLayout daysLayout, parentLayout;
    /**
     * Tasks passed in by the caller. Their titles fill the spinner, so the user can copy a name
     * into the name field.
     */
    ArrayList<Questionnaire> taskList;
    /**
     * taskId and creationTime are set only by fillForm in update mode. saveTask sends both with an
     * update, and deleteTask puts taskId in the query string. expertId is set in initViews.
     */
    private long taskId, creationTime, expertId;
    private SharedPreferences prefs;
    private ImageView feelingImage;

    /**
     * Spinner labels with the prompt at index 0, so spinner position n reads taskNames.get(n) and
     * matches taskList element n - 1.
     */
    ArrayList<String> taskNames = new ArrayList<>();
    /**
     * Reused across Done taps: attemptSave overwrites its title, image URL, description and
     * category each time before saveTask reads it.
     */
    Questionnaire task = new Questionnaire();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_task);

        initViews();

        Intent taskInfo = getIntent();
        if (taskInfo != null) {

            taskList = (ArrayList<Questionnaire>) taskInfo.getSerializableExtra("taskList");

            String why = taskInfo.getStringExtra("why");

            // Any "why" other than update, ignoring case, leaves the form empty in create mode.
            if (why.equalsIgnoreCase("update")) {

                Questionnaire taskToBeUpdated = (Questionnaire) taskInfo.getSerializableExtra("task");
                // onCreateOptionsMenu and saveTask read this label to tell update from create.
                doneButton.setText("Update");
                feelingImage.setVisibility(View.GONE);

                fillForm(taskToBeUpdated);
            }

            // Rebuilds the options menu so onCreateOptionsMenu sees the new label and adds the
            // delete item.
            invalidateOptionsMenu();

        }

        if (taskList != null) {

            for (Questionnaire task : taskList) {
                taskNames.add(task.getTitle());
            }
            // Inserted after the titles so the prompt sits at position 0, which onItemSelected
            // ignores.
            taskNames.add(0, "Select a Task from the List");
            ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_full_width, taskNames);
            taskSpinner.setAdapter(adapter);
            taskSpinner.setOnItemSelectedListener(this);
        }

    }

    /**
     * Fills the form from an existing task. The task's image URL holds the description text and
     * its description holds the time text, mirroring what attemptSave stores. The day boxes come
     * from the boolean getters in Sunday-to-Saturday order, isFeatured for Sunday through
     * isDeleted for Saturday. Selected-days mode is forced on so those boxes are visible.
     */
    private void fillForm(Questionnaire task) {
        taskNameField.setText(task.getTitle());
        descriptionField.setText(task.getImageUrl());

        setDaysVisible(true);

        selectedDayCheckBox.setChecked(true);

        sundayCheckBox.setChecked(task.isFeatured());
        mondayCheckBox.setChecked(task.isHidden());
        tuesdayCheckBox.setChecked(task.isPremium());
        wednesdayCheckBox.setChecked(task.isLocked());
        thursdayCheckBox.setChecked(task.isEnabled());
        fridayCheckBox.setChecked(task.isArchived());
        saturdayCheckBox.setChecked(task.isDeleted());

        timeField.setText(task.getDescription());

        taskId = task.getId();
        creationTime = task.getCreatedAt();
    }

    private void setDaysVisible(boolean b) {

        daysLayout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Add a Task");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        feelingImage = (ImageView) findViewById(R.id.feeling);


        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // With no stored feelings value, the image keeps the layout's default. Any value other
        // than good or ok, ignoring case, shows the sad face.
        if (prefs.contains("feelings")) {

            String feeling = prefs.getString("feelings", "");

            if (feeling.equalsIgnoreCase("good")) {
                feelingImage.setImageResource(R.drawable.top_smile_good);
            } else if (feeling.equalsIgnoreCase("ok")) {
                feelingImage.setImageResource(R.drawable.top_smile_ok);
            } else {
                feelingImage.setImageResource(R.drawable.top_smile_sad);
            }
        }

        // Picks the nutritionist or psychologist expert id by the isNutritionist flag. Either one
        // falls back to -1 when not stored.
        expertId = prefs.getBoolean("isNutritionist", false) ?
                prefs.getLong("nutritionistExpertId", -1) : prefs.getLong("psychologistExpertId", -1);

        daysLayout = (LinearLayout) findViewById(R.id.selected_days_layout);
        parentLayout = (LinearLayout) findViewById(R.id.parent);

        taskNameField = (EditText) findViewById(R.id.new_task);
        descriptionField = (EditText) findViewById(R.id.task_description);

        timeField = (EditText) findViewById(R.id.task_time);
        taskSpinner = (Spinner) findViewById(R.id.task_name);
        everydayCheckBox = (CheckBox) findViewById(R.id.perform_everyday);
        selectedDayCheckBox = (CheckBox) findViewById(R.id.perform_selected_day);

        sundayCheckBox = (CheckBox) findViewById(R.id.sunday);
        mondayCheckBox = (CheckBox) findViewById(R.id.monday);
        tuesdayCheckBox = (CheckBox) findViewById(R.id.tuesday);
        wednesdayCheckBox = (CheckBox) findViewById(R.id.wednesday);
        thursdayCheckBox = (CheckBox) findViewById(R.id.thursday);
        fridayCheckBox = (CheckBox) findViewById(R.id.friday);
        saturdayCheckBox = (CheckBox) findViewById(R.id.saturday);

        doneButton = (TextView) findViewById(R.id.done);

        // All four clicks are handled in onClick, which switches on the view id.
        timeField.setOnClickListener(this);
        everydayCheckBox.setOnClickListener(this);
        selectedDayCheckBox.setOnClickListener(this);
        doneButton.setOnClickListener(this);

    }

    /**
     * Builds the JSON body from the task and the form, then queues a POST on the shared
     * AppController request queue. Both success handlers show a toast, set RESULT_OK and finish.
     * Errors go to AppUtils.showNetworkError.
     */
    private void saveTask(final Questionnaire task) {

        try {
            JSONObject params = new JSONObject();
            params.put("expert_id", expertId);
            params.put("user_id", prefs.getLong("userId", -1));
            params.put("heading", task.getTitle());
            params.put("description", task.getImageUrl());
            // AppUtils.parseTime converts the time field's text, which is held in the task's
            // description, before it is sent.
            params.put("timeOfDay", AppUtils.parseTime(task.getDescription()));
            params.put("from_expert", false);


            // The day flags are read straight from the checkboxes, not from the task's category
            // string. In everyday mode all seven are sent as true, whatever the individual boxes
            // show.
            if (everydayCheckBox.isChecked()) {

                params.put("sunday", true);
                params.put("monday", true);
                params.put("tuesday", true);
                params.put("wednesday", true);
                params.put("thursday", true);
                params.put("friday", true);
                params.put("saturday", true);
            } else {
                params.put("sunday", sundayCheckBox.isChecked());
                params.put("monday", mondayCheckBox.isChecked());
                params.put("tuesday", tuesdayCheckBox.isChecked());
                params.put("wednesday", wednesdayCheckBox.isChecked());
                params.put("thursday", thursdayCheckBox.isChecked());
                params.put("friday", fridayCheckBox.isChecked());
                params.put("saturday", saturdayCheckBox.isChecked());
            }

            JsonObjectRequest request;


            // An update adds the id and creation time that fillForm kept; any other label posts to
            // the create endpoint without them.
            if (doneButton.getText().toString().equalsIgnoreCase("update")) {
                params.put("task_id", taskId);
                params.put("creation_time", creationTime);
                MessageUtil.logError("update Task params", params.toString());

                request = new JsonObjectRequest(Request.Method.POST, "http://api.service.example:8080/myprobuddy/update/task", params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MessageUtil.logError("update Task response", response.toString());

                        MessageUtil.showToast(AddTask.this, "Task is updated Successfully.");
                        Intent intent = new Intent(AddTask.this, TaskListFragment.class);
                        setResult(RESULT_OK, intent);
                        finish();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        AppUtils.showNetworkError(AddTask.this, error);
                    }
                });


            } else {

                MessageUtil.logError("add Task params", params.toString());


                request = new JsonObjectRequest(Request.Method.POST, "http://api.service.example:8080/myprobuddy/create/task", params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        MessageUtil.logError("Add Task response", response.toString());
                        MessageUtil.showToast(AddTask.this, "Task is added Successfully.");

                        Intent intent = new Intent(AddTask.this, TaskListFragment.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        AppUtils.showNetworkError(AddTask.this, error);
                    }
                });

            }

            // Nothing is sent until the request joins AppController's queue; replies arrive on the
            // listeners above.
            AppController.getInstance().addToRequestQueue(request);


        } catch (Exception e) {
            // An exception while building the body or the request is printed and no request is
            // queued, so the user sees no message.
            e.printStackTrace();
        }


    }

    /**
     * Text made only of whitespace counts as empty.
     */
    private boolean isFieldEmpty(EditText field) {
        String text = field.getText().toString().trim();
        return TextUtils.isEmpty(text);
    }

    /**
     * Checks one of the three form fields by view id and shows a snackbar naming the field when it
     * is blank. Any other id returns false without a message.
     */
    private boolean validateField(EditText field) {
        int id = field.getId();

        switch (id) {
            case R.id.task_time:
                boolean fieldEmpty = isFieldEmpty(field);
                if (fieldEmpty) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter task time.");
                    return false;
                } else {
                    return true;
                }

            case R.id.task_description:
                fieldEmpty = isFieldEmpty(field);
                if (fieldEmpty) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter task description.");
                    return false;
                } else {
                    return true;
                }
            case R.id.new_task:
                fieldEmpty = isFieldEmpty(field);
                if (fieldEmpty) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter task name.");
                    return false;
                } else {
                    return true;
                }

            default:
                return false;
        }


    }

    private void attemptSave() {
        // && stops at the first blank field, so only one snackbar appears, in the order name,
        // description, time.
        if (validateField(taskNameField) &&
                validateField(descriptionField) &&
                validateField(timeField)) {

            // The untrimmed text is stored; trimming happened only for the blank check.
            task.setTitle(taskNameField.getText().toString());
            task.setImageUrl(descriptionField.getText().toString());
            task.setDescription(timeField.getText().toString());

            // if user has entered all fields, create task using that data

            if (everydayCheckBox.isChecked() || selectedDayCheckBox.isChecked()) {

                // Reached only with one of the two modes checked. Not being in selected-days mode
                // means everyday, which is stored as all seven days set, in the same Sunday-first
                // format that getSelectedDays builds.
                if (!selectedDayCheckBox.isChecked()) {
                    task.setCategory("1111111");
                    saveTask(task);
                } else {
                    // user chose to perform the task on selected days
                    if (sundayCheckBox.isChecked() ||
                            mondayCheckBox.isChecked() ||
                            tuesdayCheckBox.isChecked() ||
                            wednesdayCheckBox.isChecked() ||
                            thursdayCheckBox.isChecked() ||
                            fridayCheckBox.isChecked() ||
                            saturdayCheckBox.isChecked()) {

                        // For example, with Monday and Friday checked this stores "0100010".
                        task.setCategory(getSelectedDays());

                        saveTask(task);
                    } else {
                        MessageUtil.showSnackbar(parentLayout, "Please select atleast one day.");
                    }
                }
            } else {
                MessageUtil.showSnackbar(parentLayout, "Please select the days to perform task.");
            }

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.task_time:
                // Opens a time picker that writes the chosen time into timeField.
                AppUtils.showTimePicker(this, timeField);
                break;

            // The two mode boxes act as a radio pair. A click forces the clicked box on, even when
            // that click just unchecked it, turns the other off, and hides or shows the days row.
            case R.id.perform_everyday:

                setDaysVisible(false);
                everydayCheckBox.setChecked(true);
                selectedDayCheckBox.setChecked(false);
                break;
            case R.id.perform_selected_day:

                setDaysVisible(true);
                selectedDayCheckBox.setChecked(true);
                everydayCheckBox.setChecked(false);
                break;

            case R.id.done:
                attemptSave();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The delete item exists only in update mode, keyed on the Done label set in onCreate.
        if (doneButton.getText().toString().equalsIgnoreCase("update")) {
            getMenuInflater().inflate(R.menu.delete_menu, menu);

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
            finish();
        } else if (item.getItemId() == R.id.delete) {
            MessageUtil.logError("Delete", "Task");
            // The themed wrapper gives the dialog the DialogStyleBlue style. It is not cancelable,
            // so the user must tap Yes or No.
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue))
                            .setMessage("Are you sure you want to Delete Task ?");
            builder.setCancelable(false);

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteTask();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
        return true;
    }

    private void deleteTask() {

        // Sends the task id in the query string with no body. A success status finishes with
        // RESULT_OK, and another status shows the server's reason. A reply with no status, or with
        // JSON that fails to parse, changes nothing on screen.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.service.example:8080/myprobuddy/task/delete?task_id=" + taskId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Delete task response", response);
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.has("status")) {
                        if (responseObject.getString("status").equalsIgnoreCase("success")) {
                            Intent intent = new Intent(AddTask.this, TaskListFragment.class);
                            setResult(RESULT_OK, intent);
                            finish();

                        } else {
                            MessageUtil.showSnackbar(parentLayout, responseObject.getString("reason"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                AppUtils.showNetworkError(AddTask.this, error);
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    // one digit per day, Sunday first: "1" when checked, "0" otherwise
    public String getSelectedDays() {

        // One character is appended per day, so the result always has seven characters.
        String days = "";
        days += sundayCheckBox.isChecked() ? "1" : "0";
        days += mondayCheckBox.isChecked() ? "1" : "0";
        days += tuesdayCheckBox.isChecked() ? "1" : "0";
        days += wednesdayCheckBox.isChecked() ? "1" : "0";
        days += thursdayCheckBox.isChecked() ? "1" : "0";
        days += fridayCheckBox.isChecked() ? "1" : "0";
        days += saturdayCheckBox.isChecked() ? "1" : "0";
        Log.e("Days of Travels", days);
        return days;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the prompt, so choosing it leaves the name field as typed.
        if (position != 0) {
            taskNameField.setText(taskNames.get(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, including the first one after onCreate. When AppUtils reports
        // that the gap since the stored lastAppOpenTime reaches AppConstants.SESSION_TIMEOUT, the
        // splash screen starts and this form closes, so unsaved input is lost.
        if (AppUtils.getTimeDifference(AppUtils.getCurrentTimeMillis(), prefs.getLong("lastAppOpenTime", -1)) >= AppConstants.SESSION_TIMEOUT) {

            Intent i = new Intent(this, SplashScreen.class);
            // CLEAR_TOP removes any activities above an existing SplashScreen in the task when one
            // is present.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }
}
