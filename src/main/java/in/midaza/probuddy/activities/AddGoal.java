/*
 * Shows a form for creating a goal or editing an existing one, sends it to the backend with
 * Volley, and offers deletion while editing. onCreate builds the views through initViews. When the
 * launching intent's "why" extra is "update", it relabels the done button, hides the feeling image
 * and fills the form from the passed FitnessLog. From then on the done button's label is the mode
 * flag: saveGoal and onCreateOptionsMenu both read it to pick the update or create path and to
 * decide whether to offer delete. Each successful request sets RESULT_OK and finishes the
 * activity.
 */
package in.midaza.probuddy.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SplashScreen;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.controller.AppConstants;
import in.midaza.probuddy.model2.FitnessLog;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.fragment.GoalsFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGoal extends AppCompatActivity implements View.OnClickListener {

    EditText goalName;
    EditText goalDescription;
    EditText goalDuration;
    EditText currentValue;
    EditText targetValue;
    TextView doneButton;
    LinearLayout parentLayout;
    Toolbar toolbar;
    private ImageView feelingImage;
    /**
     * Both stay -1 in create mode; fillForm sets them from the edited goal, and saveGoal sends
     * them only on the update path.
     */
    long goalId = -1;
    long creationTime = -1;
    /**
     * Opened in initViews and read again by saveGoal and onResume, so initViews must run in
     * onCreate before either of those.
     */
    SharedPreferences prefs;
    /**
     * Chosen once in initViews from one of two stored expert ids and sent with every create or
     * update request.
     */
    long expertId;

    /**
     * Must run after setContentView, because every lookup resolves against the add_goal layout; it
     * also loads prefs and expertId, which later methods expect to be set.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Add a goal");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        feelingImage = (ImageView) findViewById(R.id.feeling);
        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);

        // setting the appropriate image as per feeling of the user
        if (prefs.contains("feelings")) {
            // Matching ignores case; any stored value other than good or ok shows the sad image,
            // and when the key is absent the image keeps its layout default.
            String feeling = prefs.getString("feelings", "");
            if (feeling.equalsIgnoreCase("good")) {
                feelingImage.setImageResource(R.drawable.top_smile_good);
            } else if (feeling.equalsIgnoreCase("ok")) {
                feelingImage.setImageResource(R.drawable.top_smile_ok);
            } else {
                feelingImage.setImageResource(R.drawable.top_smile_sad);
            }
        }

        // The isNutritionist flag picks which stored expert id is used; if that id was never
        // stored, expertId becomes -1.
        if (prefs.getBoolean("isNutritionist", false)) {
            expertId = prefs.getLong("nutritionistExpertId", -1);
        } else {
            expertId = prefs.getLong("psychologistExpertId", -1);
        }

        goalName = (EditText) findViewById(R.id.goal_name);
        goalDescription = (EditText) findViewById(R.id.goal_description);
        goalDuration = (EditText) findViewById(R.id.goal_duration);
        currentValue = (EditText) findViewById(R.id.current_value);
        targetValue = (EditText) findViewById(R.id.target_value);
        doneButton = (TextView) findViewById(R.id.done);

        // Clicks on the duration field and on the done button both go to onClick, which opens a
        // date picker or submits the form.
        goalDuration.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        parentLayout = (LinearLayout) findViewById(R.id.parent);
    }

    /* Fills the form with the goal that is being updated */
    private void fillForm(FitnessLog fitnessLog) {
        // The FitnessLog getters map onto the form as written here: getEmail fills the
        // description, getWeight the target value, and getUserId supplies goalId.
        goalName.setText(fitnessLog.getName());
        goalDescription.setText(fitnessLog.getEmail());
        // Appending an empty string turns each getter's value into text for the EditText.
        goalDuration.setText(fitnessLog.getTargetDate() + "");
        currentValue.setText(fitnessLog.getCurrentValue() + "");
        targetValue.setText(fitnessLog.getWeight() + "");
        goalId = fitnessLog.getUserId();
        creationTime = fitnessLog.getCreationTime();
    }

    /* Validates the inputs entered in the edit texts */
    private boolean validateField(View view) {
        // Shows a snackbar naming the empty field and returns false; a view whose id matches none
        // of the five cases also returns false, with no message.
        switch (view.getId()) {
            case R.id.goal_name:
                if (isFieldEmpty((EditText) view)) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter goal name.");
                    return false;
                } else {
                    return true;
                }
            case R.id.goal_description:
                if (isFieldEmpty((EditText) view)) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter goal description.");
                    return false;
                } else {
                    return true;
                }
            case R.id.goal_duration:
                if (isFieldEmpty((EditText) view)) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter goal duration.");
                    return false;
                } else {
                    return true;
                }
            case R.id.current_value:
                if (isFieldEmpty((EditText) view)) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter current value.");
                    return false;
                } else {
                    return true;
                }
            case R.id.target_value:
                if (isFieldEmpty((EditText) view)) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter target value.");
                    return false;
                } else {
                    return true;
                }
        }
        return false;
    }

    /* Validates the form
       Triggers either save goal API call or update goal API call */
    private void submitForm() {
        // The && chain short-circuits, so checking stops at the first empty field in form order
        // and only one snackbar appears. For example, with the name filled and the description
        // blank, the duration is never checked.
        if (validateField(goalName) && validateField(goalDescription)
                && validateField(goalDuration) && validateField(currentValue)
                && validateField(targetValue)) {
            // saveGoal itself decides between create and update, so the same call serves both
            // modes.
            saveGoal();
        }
    }

    /* checks whether a edit text is empty */
    private boolean isFieldEmpty(EditText editText) {
        // Trimming first makes whitespace-only input count as empty: "   " becomes "", so this
        // returns true.
        String editTextValue = editText.getText().toString().trim();
        return TextUtils.isEmpty(editTextValue);
    }

    /* POST request that creates a new goal or updates the existing one */
    private void saveGoal() {
        JSONObject params = new JSONObject();
        try {
            params.put("expert_id", expertId);
            // Falls back to -1 when no user id has been stored.
            params.put("user_id", prefs.getLong("userId", -1));
            params.put("heading", goalName.getText().toString());
            params.put("description", goalDescription.getText().toString());
            // initial_value and current_value are both filled from the same current-value field.
            params.put("initial_value", currentValue.getText().toString());
            params.put("current_value", currentValue.getText().toString());
            params.put("target_value", targetValue.getText().toString());
            // Sends whatever text the date picker, or the prefilled goal, put into the duration
            // field.
            params.put("target_date", goalDuration.getText().toString());
            params.put("from_expert", false);

            JsonObjectRequest postReq;
            // Mode comes from the button label that onCreate sets to "Update"; the comparison
            // ignores case.
            if (doneButton.getText().toString().equalsIgnoreCase("update")) {
                // Only updates carry the goal id and original creation time, both taken from
                // fillForm.
                params.put("goal_id", goalId);
                params.put("creation_time", creationTime);

                MessageUtil.logError("update goal params", params.toString());
                postReq = new JsonObjectRequest(Request.Method.POST, "http://prod.api.example:8080/myprobuddy/update/goal", params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                MessageUtil.logError("update goal response", response.toString());
                                MessageUtil.showToast(AddGoal.this, "Goal is updated successfully");
                                Intent showGoalsWithUpdates = new Intent(AddGoal.this, GoalsFragment.class);
                                // The returned intent carries no extras; the caller gets only
                                // RESULT_OK.
                                setResult(RESULT_OK, showGoalsWithUpdates);
                                finish();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        AppUtils.showNetworkError(AddGoal.this, error);
                    }
                });
                // The request runs asynchronously, so the form stays open and editable until a
                // response or an error arrives.
                AppController.getInstance().addToRequestQueue(postReq);
            } else {
                MessageUtil.logError("add goal params", params.toString());
                postReq = new JsonObjectRequest(Request.Method.POST, "http://prod.api.example:8080/myprobuddy/create/goal", params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                MessageUtil.logError("Add goal response", response.toString());
                                MessageUtil.showToast(AddGoal.this, "Goal is added successfully");
                                Intent showGoalsWithUpdates = new Intent(AddGoal.this, GoalsFragment.class);
                                setResult(RESULT_OK, showGoalsWithUpdates);
                                finish();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        AppUtils.showNetworkError(AddGoal.this, error);
                    }
                });
                AppController.getInstance().addToRequestQueue(postReq);
            }
        } catch (JSONException e) {
            // If building the parameters fails, no request is queued and the user sees nothing.
            e.printStackTrace();
        }
    }

    /**
     * Sends a POST whose only data is goal_id in the query string, then parses the plain-text
     * response as JSON to read its status.
     */
    private void deleteGoal() {
        StringRequest deleteReq = new StringRequest(Request.Method.POST,
                "http://prod.api.example:8080/myprobuddy/goal/delete?goal_id=" + goalId, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Delete goal response", response);
                try {
                    JSONObject req = new JSONObject(response);
                    // A response without a status key leaves the screen open with no message. Any
                    // status other than success shows the server's reason. If reason is missing,
                    // getString throws and the exception is only logged.
                    if (req.has("status")) {
                        if (req.getString("status").equalsIgnoreCase("success")) {
                            Intent showGoalsWithUpdates = new Intent(AddGoal.this, GoalsFragment.class);
                            setResult(RESULT_OK, showGoalsWithUpdates);
                            finish();
                        } else {
                            String failedReason = req.getString("reason");
                            MessageUtil.showSnackbar(parentLayout, failedReason);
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
                AppUtils.showNetworkError(AddGoal.this, error);
            }
        });
        AppController.getInstance().addToRequestQueue(deleteReq);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goal_duration:
                // The picker writes the chosen date into goalDuration, which saveGoal later sends
                // as target_date.
                AppUtils.showFutureDatePicker(this, goalDuration);
                break;
            case R.id.done:
                submitForm();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_goal);

        initViews();

        Intent i = getIntent();
        if (i != null) {
            String s = i.getStringExtra("why");
            // Only a "why" of update, in any case, switches to edit mode; any other value leaves
            // the blank create form.
            if (s.equalsIgnoreCase("update")) {
                // In update mode the intent must also carry the goal as a serializable FitnessLog
                // under "goal".
                FitnessLog fitnessLog = (FitnessLog) i.getSerializableExtra("goal");
                doneButton.setText("Update");
                feelingImage.setVisibility(View.GONE);
                fillForm(fitnessLog);
            }
            // Rebuilds the options menu now that the button label is final, because
            // onCreateOptionsMenu decides from that label.
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete action is added only in update mode; in create mode the menu stays empty.
        if (doneButton.getText().toString().equalsIgnoreCase("update")) {
            getMenuInflater().inflate(R.menu.delete_menu, menu);
        }
        // Returning true lets the menu show, even when it is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed normally finishes the activity already, and finish() ends it in case
            // the back handling does not.
            onBackPressed();
            finish();
        } else if (item.getItemId() == R.id.delete) {
            MessageUtil.logError("Delete","Goal");
            ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.DialogStyleBlue);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw)
                    .setMessage("Are you sure you want to Delete Goal ?");
            // Not cancelable, so the dialog closes only through Yes or No.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletion runs only after the user confirms, and it uses the goalId that
                    // fillForm set.
                    deleteGoal();
                }
            });
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        return true;
    }

    /* checks whether the app was last opened too long ago. If it was then the user is sent back to the splash screen */
    @Override
    protected void onResume() {
        super.onResume();
        long currentTimeMillis = AppUtils.getCurrentTimeMillis();
        // If no open time has been stored, -1 is passed to getTimeDifference.
        long lastAppOpenTime = prefs.getLong("lastAppOpenTime", -1);
        long timeDifference = AppUtils.getTimeDifference(currentTimeMillis, lastAppOpenTime);
        // Once the gap reaches SESSION_TIMEOUT, the user is sent back to the splash screen instead
        // of staying on this form.
        if (timeDifference >= AppConstants.SESSION_TIMEOUT) {
            Intent i = new Intent(AddGoal.this, SplashScreen.class);
            // CLEAR_TOP removes the activities above SplashScreen if it is already in the task,
            // and this one also finishes, so back navigation does not return to the stale form.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }
}
