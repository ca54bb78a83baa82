/*
 * Lets the user create, edit or delete one meal entry of a diet plan and sends it to a backend
 * with Volley. onCreate builds the views through initViews. When the launching intent's "why"
 * extra is "update", it relabels the done view to "Update" and pre-fills the form with fillForm,
 * and that label later picks the update endpoint in saveMeal and the delete menu in
 * onCreateOptionsMenu. Pressing done runs submitMeal, which validates the fields, gathers the
 * alternatives held in alternativeMealTexts plus the current description into mealList, copies
 * everything onto the shared meal object and calls saveMeal. Each successful request sets
 * RESULT_OK and finishes the activity.
 */
package in.midaza.probuddy.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SplashScreen;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.controller.AppConstants;
import in.midaza.probuddy.model2.EmptyModel;
import in.midaza.probuddy.model2.UserProfile;
import in.midaza.probuddy.utils.NetworkHelper;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.fragment.DietPlanFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMeal extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    SharedPreferences userPrefs;
    NetworkHelper networkChecker;
    LinearLayout parentLayout;
    LinearLayout selectedDaysLayout;
    LinearLayout alternativeMealLayout;
    /**
     * Carrier for the meal being submitted: submitMeal fills name, time, meals, instructions and
     * day fields, and fillForm seeds only the id and creation time needed for an update.
     */
    UserProfile meal = new UserProfile();

    /**
     * Maps each alternative meal row's EditText to the text last saved for it; being a
     * LinkedHashMap it keeps insertion order, which becomes the order of meals sent by submitMeal.
     */
    LinkedHashMap<EditText, String> alternativeMealTexts = new LinkedHashMap<EditText, String>();

    private ImageView feelingImage;

    private TextView doneView;
    private CheckBox everydayCheckBox;
    private CheckBox selectedDayCheckBox;
    private CheckBox sundayCheckBox;
    private CheckBox mondayCheckBox;
    private CheckBox tuesdayCheckBox;
    private CheckBox wednesdayCheckBox;
    private CheckBox thursdayCheckBox;
    private CheckBox fridayCheckBox;
    private CheckBox saturdayCheckBox;
    private EditText mealTimeEditText;
    private EditText mealNameEditText;
    private EditText mealDescriptionEditText;
    private EditText instructionEditText;
    Button addAlternativeButton;
    Button addInstructionButton;
    private EmptyModel mealFormData = new EmptyModel();
    String pendingText = "";
    /**
     * Set only by fillForm, so it holds a real id only in update mode; deleteMeal puts it in the
     * request query.
     */
    long mealId;
    /**
     * Read from preferences in initViews; -1 when the key was never stored, and sent as expert_id
     * either way.
     */
    long nutritionistExpertId;
    /**
     * Rebuilt from scratch on every submitMeal call, then handed to the meal object as its tags.
     */
    ArrayList<String> mealList = new ArrayList<String>();
    /**
     * Scratch result of joinMeals; reset at the start of each call.
     */
    String mealsSummary = "";

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to -1 when no open time has been stored yet.
        long lastLoginTime = userPrefs.getLong("lastAppOpenTime", -1);
        long timeDifference = AppUtils.getTimeDifference(AppUtils.getCurrentTimeMillis(), lastLoginTime);
        if (timeDifference >= AppConstants.SESSION_TIMEOUT) {
            Intent in = new Intent(this, SplashScreen.class);
            // Clears activities above the splash screen and finishes this one, so back navigation
            // cannot return to the expired form.
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
        }
    }

    /**
     * Joins the meals with a separator between neighbours and none after the last, e.g. ["Oats",
     * "Eggs"] gives "Oats\n\n OR\n\nEggs"; an empty list gives an empty string. The counter only
     * advances while it is below size-1, so the separator is skipped after the final meal.
     */
    private String joinMeals(ArrayList<String> meals) {
        mealsSummary = "";
        int counter = 0;
        for (String meal : meals) {
            mealsSummary = mealsSummary + meal;
            if (counter<meals.size()-1) {
                mealsSummary = mealsSummary + "\n\n OR\n\n";
                counter++;
            }
        }
        return mealsSummary;
    }

    /**
     * Pre-fills the form for an update; it always switches to selected-days mode because the
     * stored meal carries one flag per day. The time comes from getCity and the description from
     * getMeals, so stored alternatives arrive as one joined text in the description box.
     */
    private void fillForm(UserProfile meal) {
        MessageUtil.logError("UPDATE", meal.getName());
        mealId = meal.getId();
        mealNameEditText.setText(meal.getName());
        selectedDayCheckBox.setChecked(true);
        setSelectedDaysVisible(true);
        sundayCheckBox.setChecked(meal.isSunday());
        mondayCheckBox.setChecked(meal.isMonday());
        tuesdayCheckBox.setChecked(meal.isTuesday());
        wednesdayCheckBox.setChecked(meal.isWednesday());
        thursdayCheckBox.setChecked(meal.isThursday());
        fridayCheckBox.setChecked(meal.isFriday());
        saturdayCheckBox.setChecked(meal.isSaturday());
        mealTimeEditText.setText(meal.getCity());
        mealDescriptionEditText.setText(meal.getMeals());
        //Creating Dummy to Send Back on Update
        this.meal.setId(meal.getId());
        this.meal.setLastLogin(meal.getLastLogin());
    }

    private void setSelectedDaysVisible(boolean visible) {
        selectedDaysLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a field-specific snackbar and returns false when the field is blank after trimming;
     * any view id other than the three listed also yields false, without a message.
     */
    private boolean validateField(EditText et) {
        switch (et.getId()) {
            case R.id.meal_name: {
                if (isEmpty(et)) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter meal name.");
                    return false;
                }
                return true;
            }
            case R.id.meal_time: {
                if (isEmpty(et)) {
                    MessageUtil.showSnackbar(parentLayout, "Please add meal time.");
                    return false;
                }
                return true;
            }
            case R.id.meal_description: {
                if (isEmpty(et)) {
                    MessageUtil.showSnackbar(parentLayout, "Please add meal first.");
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Must run after setContentView, since every lookup needs the inflated layout; it also opens
     * userPrefs, which onResume reads, and onCreate always runs before the first onResume.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Add a meal");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        feelingImage = (ImageView) findViewById(R.id.feeling);
        userPrefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // "good" and "ok" (any case) get their own icons and every other stored value gets the sad
        // one; if the key is absent the layout's default image stays.
        if (userPrefs.contains("feelings")) {
            String feeling = userPrefs.getString("feelings", "");
            if (feeling.equalsIgnoreCase("good")) {
                feelingImage.setImageResource(R.drawable.top_smile_good);
            } else if (feeling.equalsIgnoreCase("ok")) {
                feelingImage.setImageResource(R.drawable.top_smile_ok);
            } else {
                feelingImage.setImageResource(R.drawable.top_smile_sad);
            }
        }
        nutritionistExpertId = userPrefs.getLong("nutritionistExpertId", -1);

        parentLayout = (LinearLayout) findViewById(R.id.parent);
        alternativeMealLayout = (LinearLayout) findViewById(R.id.addAlternativeMealLayout);
        selectedDaysLayout = (LinearLayout) findViewById(R.id.selected_days_layout);

        mealNameEditText = (EditText) findViewById(R.id.meal_name);
        mealTimeEditText = (EditText) findViewById(R.id.meal_time);
        mealDescriptionEditText = (EditText) findViewById(R.id.meal_description);
        instructionEditText = (EditText) findViewById(R.id.general_instruction);

        everydayCheckBox = (CheckBox) findViewById(R.id.perform_everyday_cb);
        selectedDayCheckBox = (CheckBox) findViewById(R.id.perform_selected_day_cb);

        sundayCheckBox = (CheckBox) findViewById(R.id.sunday);
        mondayCheckBox = (CheckBox) findViewById(R.id.monday);
        tuesdayCheckBox = (CheckBox) findViewById(R.id.tuesday);
        wednesdayCheckBox = (CheckBox) findViewById(R.id.wednesday);
        thursdayCheckBox = (CheckBox) findViewById(R.id.thursday);
        fridayCheckBox = (CheckBox) findViewById(R.id.friday);
        saturdayCheckBox = (CheckBox) findViewById(R.id.saturday);

        addAlternativeButton = (Button) findViewById(R.id.addAlternativeMeal);
        addInstructionButton = (Button) findViewById(R.id.add_instruction);
        doneView = (TextView) findViewById(R.id.done);
        doneView.setOnClickListener(this);
        addAlternativeButton.setOnClickListener(this);
        everydayCheckBox.setOnClickListener(this);
        selectedDayCheckBox.setOnClickListener(this);
        mealTimeEditText.setOnClickListener(this);
        networkChecker = new NetworkHelper(this);
        addInstructionButton.setOnClickListener(this);
    }

    /**
     * Builds the JSON body from the meal object and the current checkbox states, then queues a
     * POST to either the update or the create endpoint. The response listeners run later on
     * success, finishing with RESULT_OK; on error they show a network message and leave the form
     * intact.
     */
    private void saveMeal(UserProfile meal) {
        JSONObject requestObject = null;
        try {
            requestObject = new JSONObject();
            requestObject.put("expert_id", nutritionistExpertId);
            requestObject.put("user_id", userPrefs.getLong("userId", -1));
            requestObject.put("heading", meal.getName());
            // The list of alternatives plus the description is sent as a single string, joined
            // with "OR" separators.
            requestObject.put("meals", joinMeals(meal.getTags()));
            requestObject.put("from_expert", false);
            // The instructions key is included only when the instruction box has text; its value
            // is the same text, copied into bio by submitMeal.
            if (instructionEditText.getText().toString().length() > 0) {
                requestObject.put("instructions", meal.getBio());
            }
            // The displayed time text is converted by AppUtils.parseTime before sending.
            requestObject.put("timeOfDay", AppUtils.parseTime(meal.getCity()));
            // The verified flag marks everyday mode (set in submitMeal), which sends all seven
            // days as true; otherwise each day is read straight from its checkbox.
            if (meal.isVerified()) {
                requestObject.put("sunday", true);
                requestObject.put("monday", true);
                requestObject.put("tuesday", true);
                requestObject.put("wednesday", true);
                requestObject.put("thursday", true);
                requestObject.put("friday", true);
                requestObject.put("saturday", true);
            } else {
                requestObject.put("sunday", sundayCheckBox.isChecked());
                requestObject.put("monday", mondayCheckBox.isChecked());
                requestObject.put("tuesday", tuesdayCheckBox.isChecked());
                requestObject.put("wednesday", wednesdayCheckBox.isChecked());
                requestObject.put("thursday", thursdayCheckBox.isChecked());
                requestObject.put("friday", fridayCheckBox.isChecked());
                requestObject.put("saturday", saturdayCheckBox.isChecked());
            }
            JsonObjectRequest jsonObjectRequest = null;
            // The done label chosen in onCreate decides the endpoint; only updates carry meal_id
            // and creation_time, taken from the values fillForm copied.
            if (doneView.getText().toString().equalsIgnoreCase("update")) {
                requestObject.put("meal_id", meal.getId());
                requestObject.put("creation_time", meal.getLastLogin());
                jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://api.backend.example:8080/myprobuddy/update/meal", requestObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MessageUtil.logError("update meal response", response.toString());
                        MessageUtil.logError("Size", mealList.size() + " ");
                        MessageUtil.showToast(AddMeal.this, "Mealsis updated Successfully.");
                        Intent intent = new Intent(AddMeal.this, DietPlanFragment.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        AppUtils.showNetworkError(AddMeal.this, error);
                    }
                });
                // Queuing is asynchronous, so saveMeal returns before any response and the
                // activity stays open until a listener finishes it.
                AppController.getInstance().addToRequestQueue(jsonObjectRequest);
            } else {
                jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://api.backend.example:8080/myprobuddy/create/meal", requestObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MessageUtil.logError("Add meal response", response.toString());
                        MessageUtil.logError("Size", mealList.size() + " ");
                        MessageUtil.showToast(AddMeal.this, "Meals is added Successfully.");
                        Intent intent = new Intent(AddMeal.this, DietPlanFragment.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        AppUtils.showNetworkError(AddMeal.this, error);
                    }
                });
                AppController.getInstance().addToRequestQueue(jsonObjectRequest);
            }
            MessageUtil.logError("Add meal params", requestObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean isEmpty(EditText et) {
        return TextUtils.isEmpty(et.getText().toString().trim());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addAlternativeMeal: {

                // An alternative is made from the description box's text, so a blank description
                // shows the snackbar and adds no row.
                if (validateField(mealDescriptionEditText)) {
                    addAlternativeMealView();
                }

                break;
            }
            case R.id.add_instruction: {
                instructionEditText.setVisibility(View.VISIBLE);
                break;
            }

            // The two mode checkboxes behave like radio buttons: a click forces the clicked one on
            // (even if the click unchecked it) and the other off. Everyday mode also hides the day
            // list.
            case R.id.perform_everyday_cb: {
                setSelectedDaysVisible(false);
                everydayCheckBox.setChecked(true);
                selectedDayCheckBox.setChecked(false);
                break;
            }
            case R.id.perform_selected_day_cb: {
                setSelectedDaysVisible(true);
                selectedDayCheckBox.setChecked(true);
                everydayCheckBox.setChecked(false);
                break;
            }
            case R.id.done: {
                if (doneView.getText().toString().equalsIgnoreCase("update")) {
                }
                submitMeal();
                break;
            }
            case R.id.meal_time: {
                // The time field opens a picker on click, which writes the chosen time into the
                // same field.
                AppUtils.showTimePicker(this, mealTimeEditText);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_meal);
        initViews();
        final Intent intent = getIntent();
        if (intent != null) {
            // Both launch paths expect a "why" extra; only "update" loads the serialized meal and
            // switches the screen into edit mode.
            if (intent.getStringExtra("why").equalsIgnoreCase("update")) {
                UserProfile meal = (UserProfile) intent.getSerializableExtra("meal");
                doneView.setText("Update");
                feelingImage.setVisibility(View.GONE);
                fillForm(meal);
            }
            // Rebuilds the options menu now that the done label is final, so onCreateOptionsMenu
            // adds the delete item only in update mode.
            invalidateOptionsMenu();
        }
    }

    /**
     * ** Submit Meal using volley **
     */
    private void submitMeal() {
        // The checks run in a fixed order: network, then name, then time, then meals, then day
        // mode. Each failing step returns before saveMeal is reached.
        if (networkChecker.isNetworkConnected()) {
            meal.setBio(instructionEditText.getText().toString());
            if (!validateField(mealNameEditText)) {
                return;
            }
            if (!validateField(mealTimeEditText)) {
                return;
            }
            meal.setName(mealNameEditText.getText().toString());
            meal.setCity(mealTimeEditText.getText().toString());
            // Cleared first so repeated presses of done do not send duplicated meals.
            mealList.clear();
            if (alternativeMealTexts.size() > 0) {
                for (EditText mealEditText : alternativeMealTexts.keySet()) {
                    String mealName = alternativeMealTexts.get(mealEditText);
                    mealList.add(mealName);
                }
            }
            // With at least one alternative, the description may be blank. validateField still
            // shows its snackbar, but the alternatives alone are enough to proceed, e.g. two saved
            // rows and an empty box send two meals.
            if (validateField(mealDescriptionEditText)) {
                mealList.add(mealDescriptionEditText.getText().toString());
            }
            if (mealList.size() > 0) {
                meal.setTags(mealList);
            } else {
                // No alternatives and a blank description: validateField has already shown its
                // message, so the method just stops.
                return;
            }
            // Neither mode is ticked: nothing is sent and no message is shown.
            if (selectedDayCheckBox.isChecked() == false && everydayCheckBox.isChecked() == false) {
                return;
            }
            if (!selectedDayCheckBox.isChecked()) {
                // In everyday mode the days string is seven 1s, the same shape getDaysString gives
                // with every day ticked.
                meal.setZipcode("1111111");
                meal.setVerified(true);
                saveMeal(meal);
                return;
            }
            // Selected-days mode with no day ticked stops with a message instead of sending a meal
            // for no day.
            if (!sundayCheckBox.isChecked() && !mondayCheckBox.isChecked() && !tuesdayCheckBox.isChecked()
                    && !wednesdayCheckBox.isChecked() && !thursdayCheckBox.isChecked() && !fridayCheckBox.isChecked()
                    && !saturdayCheckBox.isChecked()) {
                MessageUtil.showSnackbar(parentLayout, "Please select atleast one day.");
            } else {
                meal.setVerified(false);
                // Stores the per-day string on the meal; saveMeal itself still reads the
                // checkboxes directly for the request body.
                meal.setZipcode(getDaysString());
                saveMeal(meal);
            }
        } else {
            MessageUtil.showSnackbar(parentLayout, "No internet connection found.");
        }
    }

    /**
     * Moves the current description text into a new alternative row and clears the description box
     * for the next entry. Each row has an Edit/Save toggle that updates its map entry and a remove
     * button that drops both the view and the entry.
     */
    private void addAlternativeMealView() {
        final View alternativeMeal = LayoutInflater.from(this).inflate(R.layout.alternative_meal, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 20);
        alternativeMeal.setLayoutParams(params);
        final TextView editMealButton = (TextView) alternativeMeal.findViewById(R.id.edit_meal);
        TextView removeMealButton = (TextView) alternativeMeal.findViewById(R.id.remove_meal);
        final EditText mealEditText = (EditText) alternativeMeal.findViewById(R.id.meal);
        // Stored before the description is cleared, because the map value and the row text both
        // come from that box.
        alternativeMealTexts.put(mealEditText, mealDescriptionEditText.getText().toString());
        mealEditText.setText(mealDescriptionEditText.getText().toString());

        mealDescriptionEditText.setText("");
        editMealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label is the toggle state: "Edit" unlocks the text, and "Save"
                // locks it and records the new text.
                if (editMealButton.getText().toString().equalsIgnoreCase("edit")) {
                    Toast.makeText(getApplicationContext(), "Edit text selected", Toast.LENGTH_LONG).show();
                    editMealButton.setText("Save");
                    mealEditText.setEnabled(true);
                    mealEditText.setFocusableInTouchMode(true);
                } else if (editMealButton.getText().toString().equalsIgnoreCase("save")) {
                    Toast.makeText(getApplicationContext(), "Save text selected", Toast.LENGTH_LONG).show();
                    editMealButton.setText("Edit");
                    mealEditText.setEnabled(false);
                    mealEditText.setFocusable(false);
                    // Removing before putting moves the entry to the end of the LinkedHashMap, so
                    // an edited alternative is sent after the unedited ones; a plain put would
                    // keep its position.
                    alternativeMealTexts.remove(mealEditText);
                    alternativeMealTexts.put(mealEditText, mealEditText.getText().toString());
                }
            }
        });

        removeMealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Remove text selected", Toast.LENGTH_LONG).show();
                alternativeMealLayout.removeView(alternativeMeal);
                // Both the view and the map entry are dropped, so submitMeal no longer sends this
                // alternative.
                alternativeMealTexts.remove(mealEditText);
            }
        });
        // Index 0 shows the newest row at the top, while the map still sends rows oldest first.
        alternativeMealLayout.addView(alternativeMeal, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Checked against the done label, which onCreate sets before calling
        // invalidateOptionsMenu, so the delete item appears only when editing.
        if (doneView.getText().toString().equalsIgnoreCase("update")) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.delete_menu, menu);
        }
        return true;
    }

    /**
     * Deletes the meal by the id from fillForm and parses the reply as JSON. A "success" status
     * finishes with RESULT_OK and any other status shows the server's reason. A reply without a
     * status does nothing, and unparsable text only prints a stack trace.
     */
    private void deleteMeal() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.backend.example:8080/myprobuddy/meal/delete?meal_id=" + mealId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Delete Meal response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status")) {
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            Intent intent = new Intent(AddMeal.this, DietPlanFragment.class);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            MessageUtil.showSnackbar(parentLayout, jsonObject.getString("reason"));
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
                AppUtils.showNetworkError(AddMeal.this, error);
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves as back navigation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
        } else if (item.getItemId() == R.id.delete) {
            MessageUtil.logError("Delete", "Meal");
            // The dialog cannot be dismissed by tapping outside, so the user must pick Yes, which
            // runs deleteMeal, or No.
            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue))
                    .setMessage("Are you sure you want to Delete Meal ?");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteMeal();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        return true;
    }

    /**
     * Builds a seven-character flag string from Sunday to Saturday, '1' for a ticked day and '0'
     * otherwise; e.g. Monday and Friday ticked give "0100010".
     */
    public String getDaysString() {
        String days = "";
        days = (sundayCheckBox.isChecked()) ? (days + "1") : (days + "0");
        days = (mondayCheckBox.isChecked()) ? (days + "1") : (days + "0");
        days = (tuesdayCheckBox.isChecked()) ? (days + "1") : (days + "0");
        days = (wednesdayCheckBox.isChecked()) ? (days + "1") : (days + "0");
        days = (thursdayCheckBox.isChecked()) ? (days + "1") : (days + "0");
        days = (fridayCheckBox.isChecked()) ? (days + "1") : (days + "0");
        days = (saturdayCheckBox.isChecked()) ? (days + "1") : (days + "0");
        Log.e("Days of Travels", days);
        return days;
    }


}
