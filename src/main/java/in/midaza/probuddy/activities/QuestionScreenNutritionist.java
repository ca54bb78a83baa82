/*
 * Shows the nutritionist questionnaire, checks that each required answer is filled in, sends the
 * answers to the server and saves them locally so the form can be refilled later. onCreate binds
 * the views, opens two preference stores and restores earlier answers. Taps on every registered
 * view come to onClick, which opens pickers, shows or hides the two detail fields, or starts
 * validation. validateAndSubmit stops at the first missing answer with a snackbar;
 * submitQuestionnaire then calls collectAnswers, which both builds the JSON payload and saves each
 * answer to the nutrition preferences before the POST is queued. A success status marks the user
 * as answered and moves on to FeelingActivity.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the one click listener for every view registered in bindViews, telling them apart by
 * view id in onClick.
 */
public class QuestionScreenNutritionist extends AppCompatActivity implements View.OnClickListener {


    Button submitButton;
    private LinearLayout parentLayout;
    /**
     * Text inputs; the date and the five habit fields are filled through pickers opened from
     * onClick, and the medication and diet detail fields are shown only for their matching
     * answers.
     */
    private EditText dobPicker, feetInput, inchesInput, weightInput, physicalActivityInput, sleepingInput, eatingInput,
            smokingInput, alcoholInput, medicationDetailsInput, dietManagementDetailsInput;
    /**
     * Radio buttons answering gender, diet, reason for visit and medication; validation and
     * collectAnswers read isChecked on each button directly.
     */
    private RadioButton maleRadio, femaleRadio, veganRadio, vegetarianRadio, eggetarianRadio, nonVegetarianRadio, looseWeightRadio, gainWeightRadio,
            pregnantRadio, dietManagementRadio, manageHealthRadio, othersRadio, medicationYesRadio, medicationNoRadio;
    private RadioGroup questionGroup2, questionGroup5, questionGroup7, questionGroup8;
    /**
     * userPrefs ("userDetails") supplies userId and receives the isAnswered flag; nutritionPrefs
     * ("nutritionQuestionDetails") holds the answers that collectAnswers writes and
     * restoreSavedAnswers reads. Both are assigned in onCreate, after bindViews.
     */
    SharedPreferences userPrefs, nutritionPrefs;

    /**
     * Restore previously entered answers if any
     */
    private void restoreSavedAnswers() {

        // Each answer is applied only if its key exists, so on a first visit nothing is stored and
        // the layout defaults stay. Keys must match those written in collectAnswers; renaming one
        // on only one side stops that answer from being restored.
        if (nutritionPrefs.contains("nutritionistDob"))
            dobPicker.setText(nutritionPrefs.getString("nutritionistDob", ""));

        // Both gender flags are stored each time, one true and one false, so restoring both brings
        // back the one that was chosen.
        if (nutritionPrefs.contains("nutritionistMale"))
            maleRadio.setChecked(nutritionPrefs.getBoolean("nutritionistMale", false));

        if (nutritionPrefs.contains("nutritionistFemale"))
            femaleRadio.setChecked(nutritionPrefs.getBoolean("nutritionistFemale", false));

        if (nutritionPrefs.contains("nutritionistFeet"))
            feetInput.setText(nutritionPrefs.getString("nutritionistFeet", ""));

        if (nutritionPrefs.contains("nutritionistInches"))
            inchesInput.setText(nutritionPrefs.getString("nutritionistInches", ""));

        if (nutritionPrefs.contains("nutritionistWeight"))
            weightInput.setText(nutritionPrefs.getString("nutritionistWeight", ""));

        if (nutritionPrefs.contains("nutritionistVegan"))
            veganRadio.setChecked(nutritionPrefs.getBoolean("nutritionistVegan", false));

        if (nutritionPrefs.contains("nutritionistVeg"))
            vegetarianRadio.setChecked(nutritionPrefs.getBoolean("nutritionistVeg", false));

        if (nutritionPrefs.contains("nutritionistEgg"))
            eggetarianRadio.setChecked(nutritionPrefs.getBoolean("nutritionistEgg", false));

        if (nutritionPrefs.contains("nutritionistNonveg"))
            nonVegetarianRadio.setChecked(nutritionPrefs.getBoolean("nutritionistNonveg", false));

        if (nutritionPrefs.contains("nutritionistPhysicalRate"))
            physicalActivityInput.setText(nutritionPrefs.getString("nutritionistPhysicalRate", ""));

        if (nutritionPrefs.contains("nutritionistSleepingRate"))
            sleepingInput.setText(nutritionPrefs.getString("nutritionistSleepingRate", ""));

        if (nutritionPrefs.contains("nutritionistEatingRate"))
            eatingInput.setText(nutritionPrefs.getString("nutritionistEatingRate", ""));

        if (nutritionPrefs.contains("nutritionistSmokingRate"))
            smokingInput.setText(nutritionPrefs.getString("nutritionistSmokingRate", ""));

        if (nutritionPrefs.contains("nutritionistAlcoholicRate"))
            alcoholInput.setText(nutritionPrefs.getString("nutritionistAlcoholicRate", ""));

        if (nutritionPrefs.contains("nutritionistLooseWeight"))
            looseWeightRadio.setChecked(nutritionPrefs.getBoolean("nutritionistLooseWeight", false));

        if (nutritionPrefs.contains("nutritionistGainWeight"))
            gainWeightRadio.setChecked(nutritionPrefs.getBoolean("nutritionistGainWeight", false));

        if (nutritionPrefs.contains("nutritionistPregnant"))
            pregnantRadio.setChecked(nutritionPrefs.getBoolean("nutritionistPregnant", false));

        if (nutritionPrefs.contains("nutritionistDietManagement"))
            dietManagementRadio.setChecked(nutritionPrefs.getBoolean("nutritionistDietManagement", false));

        if (nutritionPrefs.contains("nutritionistHealthManagement"))
            manageHealthRadio.setChecked(nutritionPrefs.getBoolean("nutritionistHealthManagement", false));

        if (nutritionPrefs.contains("nutritionistOthers"))
            othersRadio.setChecked(nutritionPrefs.getBoolean("nutritionistOthers", false));

        // Must follow the restore of the diet-management radio, because the details text is put
        // back only when that radio ends up checked.
        if (dietManagementRadio.isChecked() && nutritionPrefs.contains("dietManagementStatus"))
            dietManagementDetailsInput.setText(nutritionPrefs.getString("dietManagementStatus", ""));

        if (nutritionPrefs.contains("nutritionistYesMedication"))
            medicationYesRadio.setChecked(nutritionPrefs.getBoolean("nutritionistYesMedication", false));

        // The yes radio is restored first so this check sees its saved state; the no radio is
        // restored after, from its own opposite flag.
        if (medicationYesRadio.isChecked() && nutritionPrefs.contains("nutritionistMedicationStatus"))
            medicationDetailsInput.setText(nutritionPrefs.getString("nutritionistMedicationStatus", ""));

        if (nutritionPrefs.contains("nutritionistNoMedication"))
            medicationNoRadio.setChecked(nutritionPrefs.getBoolean("nutritionistNoMedication", false));
    }

    /**
     * Checks one text field by its view id and, when its trimmed text is empty, shows that field's
     * own snackbar message and returns false; a non-blank field returns true. Both height fields
     * share one message, as do the physical-activity and sleeping fields.
     */
    private boolean validateField(EditText et) {
        switch (et.getId()) {

            case R.id.dob_picker:
                if (isFieldEmpty(et)) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter date of birth.");
                    return false;
                }
                break;


            case R.id.feet:
                if (isFieldEmpty(et)) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter your height.");
                    return false;
                }
                break;

            case R.id.inches:
                if (isFieldEmpty(et)) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter your height.");
                    return false;
                }
                break;

            case R.id.weight:
                if (isFieldEmpty(et)) {
                    MessageUtil.showSnackbar(parentLayout, "Please enter your weight.");
                    return false;
                }
                break;

            case R.id.physical_activity_et:
                if (isFieldEmpty(et)) {
                    MessageUtil.showSnackbar(parentLayout, "Please rate your Current habits.");
                    return false;
                }
                break;
            case R.id.sleeping_et:
                if (isFieldEmpty(et)) {
                    MessageUtil.showSnackbar(parentLayout, "Please rate your Current habits.");
                    return false;
                }
                break;
            case R.id.eating_et:
                if (isFieldEmpty(et)) {
                    MessageUtil.showSnackbar(parentLayout, "Please rate your eating habbit.");
                    return false;
                }
                break;

            case R.id.smoking_et:
                if (isFieldEmpty(et)) {
                    MessageUtil.showSnackbar(parentLayout, "Please rate your smoking habbit.");
                    return false;
                }
                break;
            case R.id.alcohol_et:
                if (isFieldEmpty(et)) {
                    MessageUtil.showSnackbar(parentLayout, "Please rate your alcoholic habbit.");
                    return false;
                }
                break;
            case R.id.medication_yes_et:
                if (isFieldEmpty(et)) {
                    MessageUtil.showSnackbar(parentLayout, "Please provide a brief description of medication.");
                    return false;
                }
                break;
            case R.id.diet_management_yes:
                if (isFieldEmpty(et)) {
                    MessageUtil.showSnackbar(parentLayout, "Please provide a brief description of your Requirement.");
                    return false;
                }
                break;

            // An id with no case here returns false without any message, so a field newly passed
            // in from validateAndSubmit needs its own case.
            default:
                return false;
        }

        return true;
    }

    /**
     * Looks up the views in the questions_nutritionist layout and registers this activity as their
     * click listener. It must run after setContentView, since findViewById finds nothing before
     * the layout is set, and before restoreSavedAnswers, which writes into these views.
     */
    private void bindViews() {
        parentLayout = findViewById(R.id.parent);

        dobPicker = findViewById(R.id.dob_picker);
        feetInput = findViewById(R.id.feet);
        inchesInput = findViewById(R.id.inches);
        weightInput = findViewById(R.id.weight);
        physicalActivityInput = findViewById(R.id.physical_activity_et);
        sleepingInput = findViewById(R.id.sleeping_et);
        eatingInput = findViewById(R.id.eating_et);
        smokingInput = findViewById(R.id.smoking_et);
        alcoholInput = findViewById(R.id.alcohol_et);
        medicationDetailsInput = findViewById(R.id.medication_yes_et);
        dietManagementDetailsInput = findViewById(R.id.diet_management_yes);

        maleRadio = findViewById(R.id.male);
        femaleRadio = findViewById(R.id.female);
        veganRadio = findViewById(R.id.vegan);
        vegetarianRadio = findViewById(R.id.vegetarian);
        eggetarianRadio = findViewById(R.id.eggetarian);
        nonVegetarianRadio = findViewById(R.id.non_vegetarian);
        looseWeightRadio = findViewById(R.id.loose_weight);
        gainWeightRadio = findViewById(R.id.gain_weight);
        pregnantRadio = findViewById(R.id.pregnant);
        dietManagementRadio = findViewById(R.id.diet_management);
        manageHealthRadio = findViewById(R.id.manage_health);
        othersRadio = findViewById(R.id.Others);
        medicationYesRadio = findViewById(R.id.medication_yes);
        medicationNoRadio = findViewById(R.id.medication_no);

        questionGroup2 = findViewById(R.id.group2);
        questionGroup5 = findViewById(R.id.group5);
        questionGroup7 = findViewById(R.id.group7);
        questionGroup8 = findViewById(R.id.group8);

        submitButton = findViewById(R.id.btn_submit);

        dobPicker.setOnClickListener(this);
        maleRadio.setOnClickListener(this);
        femaleRadio.setOnClickListener(this);
        veganRadio.setOnClickListener(this);
        vegetarianRadio.setOnClickListener(this);
        eggetarianRadio.setOnClickListener(this);
        nonVegetarianRadio.setOnClickListener(this);
        looseWeightRadio.setOnClickListener(this);
        gainWeightRadio.setOnClickListener(this);
        pregnantRadio.setOnClickListener(this);
        dietManagementRadio.setOnClickListener(this);
        manageHealthRadio.setOnClickListener(this);
        othersRadio.setOnClickListener(this);
        medicationYesRadio.setOnClickListener(this);
        medicationNoRadio.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The habit fields are registered so onClick can open a list picker for each; the two
        // detail fields are not registered and get no picker.
        physicalActivityInput.setOnClickListener(this);
        sleepingInput.setOnClickListener(this);
        smokingInput.setOnClickListener(this);
        alcoholInput.setOnClickListener(this);
        eatingInput.setOnClickListener(this);
    }

    /**
     * Trims before testing, so text of only spaces, e.g. "   ", counts as empty and fails
     * validation.
     */
    private boolean isFieldEmpty(EditText et) {
        String str = et.getText().toString().trim();
        return TextUtils.isEmpty(str);
    }

    /**
     * Validate the input fields and submit the questionnaire to server
     */
    private void validateAndSubmit() {
        // Checks run in screen order and stop at the first failure, so one snackbar appears per
        // tap; the nine text fields are checked before any radio choice.
        if (!validateField(dobPicker)) {
            return;
        }
        if (!validateField(feetInput)) {
            return;
        }
        if (!validateField(inchesInput)) {
            return;
        }
        if (!validateField(weightInput)) {
            return;
        }
        if (!validateField(physicalActivityInput)) {
            return;
        }
        if (!validateField(sleepingInput)) {
            return;
        }
        if (!validateField(eatingInput)) {
            return;
        }
        if (!validateField(smokingInput)) {
            return;
        }
        if (!validateField(alcoholInput)) {
            return;
        }

        // Each choice is tested by looking at every radio button in it; at least one must be
        // checked.
        if (!maleRadio.isChecked() && !femaleRadio.isChecked()) {
            MessageUtil.showSnackbar(parentLayout, "Please select your gender.");
            return;
        }

        if (!veganRadio.isChecked() && !vegetarianRadio.isChecked() && !eggetarianRadio.isChecked() && !nonVegetarianRadio.isChecked()) {
            MessageUtil.showSnackbar(parentLayout, "Please select your dietary habbit.");
            return;
        }

        if (!looseWeightRadio.isChecked() && !gainWeightRadio.isChecked() && !pregnantRadio.isChecked()
                && !dietManagementRadio.isChecked() && !manageHealthRadio.isChecked() && !othersRadio.isChecked()) {
            MessageUtil.showSnackbar(parentLayout, "Please select why are you here.");
            return;
        }

        // The diet description is required only when diet management is the chosen reason, the
        // same case in which onClick makes that field visible.
        if (dietManagementRadio.isChecked()) {
            if (!validateField(dietManagementDetailsInput)) {
                return;
            }
        }

        if (!medicationYesRadio.isChecked() && !medicationNoRadio.isChecked()) {
            MessageUtil.showSnackbar(parentLayout, "Please tell, Are you under any medication?");
            return;
        }

        // Likewise the medication description is required only for a yes answer.
        if (medicationYesRadio.isChecked()) {
            if (!validateField(medicationDetailsInput)) {
                return;
            }
        }

        // Reached only when all checks pass, which collectAnswers relies on, since each of its
        // ternaries falls back to the last option when none of the earlier ones is checked.
        submitQuestionnaire();
    }

    /**
     * Submit the answers to server
     */
    private void submitQuestionnaire() {
        // Collecting also saves every answer to nutritionPrefs, so the local copy is updated
        // before the request is queued and stays even if the request fails.
        final JSONObject answers = collectAnswers();
        MessageUtil.logError("Submit questions", answers.toString());
        // A form-encoded POST; its body comes from getParams below.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "http://backend.example:8080/myprobuddy/update/user/questionaire",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError("Submit Questions Response", response);
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // A reply without a status key does nothing; a status other than
                            // success, compared ignoring case, only shows a snackbar and leaves
                            // the user on this screen.
                            if (jsonResponse.has("status")) {
                                if (jsonResponse.getString("status").equalsIgnoreCase("success")) {
                                    SharedPreferences.Editor editor = userPrefs.edit();
                                    // commit writes isAnswered synchronously, so the flag is
                                    // stored before this screen is replaced.
                                    editor.putBoolean("isAnswered", true);
                                    editor.commit();
                                    Intent loginActivity = new Intent(QuestionScreenNutritionist.this, FeelingActivity.class);
                                    // finish() below removes this questionnaire, so Back from
                                    // FeelingActivity does not come back to it.
                                    loginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(loginActivity);
                                    finish();
                                } else {
                                    MessageUtil.showSnackbar(parentLayout, "Please enter all values");
                                }
                            }
                        } catch (JSONException e1) {
                            // A reply that is not JSON is only printed; the user sees no message.
                            e1.printStackTrace();
                        }
                    }


                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Network errors are shown through AppUtils.showNetworkError; the answers saved by
                // collectAnswers stay, so reopening the screen refills the form.
                AppUtils.showNetworkError(QuestionScreenNutritionist.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so userId is read then;
                // with no stored id the default is sent as "-1", while a stored 42 is sent as
                // "42".
                long user_id = userPrefs.getLong("userId", -1);
                Map<String, String> params = new HashMap();
                // The whole answer object goes as one form field holding its JSON text, beside the
                // user id and a fixed expert type.
                params.put("questionaire", answers.toString());
                params.put("user_id", "" + user_id);
                params.put("expert_type", "NUTRITIONIST");
                MessageUtil.logError("questionsParams", params.toString());
                return params;
            }
        };
        // Queuing returns at once; the listeners above run later, when Volley delivers the reply
        // or error.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Collect answers from all input fields and arrange into a Json Object
     */
    private JSONObject collectAnswers() {
        // Each question's text comes from string resources and is paired with its answer under
        // numbered keys, question1/answer1 through question8/answer8, while the raw input is
        // written to the editor for later restoring.
        JSONObject answerObject = new JSONObject();

        try {
            SharedPreferences.Editor editor = nutritionPrefs.edit();
            answerObject.put("question1", getResources().getString(R.string.nut_question_1));
            editor.putString("nutritionistDob", dobPicker.getText().toString());
            answerObject.put("answer1", dobPicker.getText().toString());

            answerObject.put("question2", getResources().getString(R.string.nut_question_2));
            editor.putBoolean("nutritionistMale", maleRadio.isChecked());
            editor.putBoolean("nutritionistFemale", femaleRadio.isChecked());
            // Anything other than male yields FEMALE; validateAndSubmit makes sure one of the two
            // is checked first.
            answerObject.put("answer2", maleRadio.isChecked() ? "MALE" : "FEMALE");

            answerObject.put("question3", getResources().getString(R.string.nut_question_3));
            editor.putString("nutritionistFeet", feetInput.getText().toString());
            editor.putString("nutritionistInches", inchesInput.getText().toString());
            // Example: feet 5 and inches 7 give "5 Feets 7 inches"; the raw numbers are saved
            // separately so each field can be refilled.
            answerObject.put("answer3", feetInput.getText().toString() + " Feets " + inchesInput.getText().toString() + " inches");

            answerObject.put("question4", getResources().getString(R.string.nut_question_4));
            editor.putString("nutritionistWeight", weightInput.getText().toString());
            // No space is added before the unit, so 60 is sent as "60K.G.".
            answerObject.put("answer4", weightInput.getText().toString() + "K.G.");

            answerObject.put("question5", getResources().getString(R.string.nut_question_5));
            editor.putBoolean("nutritionistVegan", veganRadio.isChecked());
            editor.putBoolean("nutritionistVeg", vegetarianRadio.isChecked());
            editor.putBoolean("nutritionistEgg", eggetarianRadio.isChecked());
            editor.putBoolean("nutritionistNonveg", nonVegetarianRadio.isChecked());
            // The first checked option in the order vegan, vegetarian, eggetarian wins, and the
            // non-vegetarian label is used when none of those is checked; the value sent is the
            // radio's visible label text.
            answerObject.put("answer5", veganRadio.isChecked() ? veganRadio.getText().toString()
                    : vegetarianRadio.isChecked() ? vegetarianRadio.getText().toString()
                    : eggetarianRadio.isChecked() ? eggetarianRadio.getText().toString() : nonVegetarianRadio.getText().toString());

            answerObject.put("question6", getResources().getString(R.string.nut_question_6));
            editor.putString("nutritionistPhysicalRate", physicalActivityInput.getText().toString());
            editor.putString("nutritionistSleepingRate", sleepingInput.getText().toString());
            editor.putString("nutritionistEatingRate", eatingInput.getText().toString());
            editor.putString("nutritionistSmokingRate", smokingInput.getText().toString());
            editor.putString("nutritionistAlcoholicRate", alcoholInput.getText().toString());

            // Question 6 has five sub-answers, 6A to 6E, each prefixed with its habit name, e.g.
            // "Sleeping Activity " followed by the picked value.
            answerObject.put("answer6A", "Physical Activity " + physicalActivityInput.getText().toString());
            answerObject.put("answer6B", "Sleeping Activity " + sleepingInput.getText().toString());
            answerObject.put("answer6C", "Eating Activity " + eatingInput.getText().toString());
            answerObject.put("answer6D", "Smoking Activity " + smokingInput.getText().toString());
            answerObject.put("answer6E", "Alcohol Activity " + alcoholInput.getText().toString());


            answerObject.put("question7", getResources().getString(R.string.nut_question_7));
            editor.putBoolean("nutritionistLooseWeight", looseWeightRadio.isChecked());
            editor.putBoolean("nutritionistGainWeight", gainWeightRadio.isChecked());
            editor.putBoolean("nutritionistPregnant", pregnantRadio.isChecked());
            editor.putBoolean("nutritionistDietManagement", dietManagementRadio.isChecked());
            editor.putBoolean("nutritionistHealthManagement", manageHealthRadio.isChecked());
            editor.putBoolean("nutritionistOthers", othersRadio.isChecked());
            // Same first-checked-wins order as answer5, with the others label as the final
            // fallback.
            answerObject.put("answer7", looseWeightRadio.isChecked() ? looseWeightRadio.getText().toString() :
                    gainWeightRadio.isChecked() ? gainWeightRadio.getText().toString() :
                            pregnantRadio.isChecked() ? pregnantRadio.getText().toString() :
                                    dietManagementRadio.isChecked() ? dietManagementRadio.getText().toString() :
                                            manageHealthRadio.isChecked() ? manageHealthRadio.getText().toString() :
                                                    othersRadio.getText().toString());

            // The reason is only sent when diet management is the chosen answer
            if (!looseWeightRadio.isChecked() && !gainWeightRadio.isChecked() && !pregnantRadio.isChecked()
                    && dietManagementRadio.isChecked()) {
                // The details are saved only in this case, so an earlier saved description is left
                // in the preferences when another reason is chosen.
                editor.putString("dietManagementStatus", dietManagementDetailsInput.getText().toString());
                answerObject.put("answer7Reason", dietManagementDetailsInput.getText().toString());
            }

            answerObject.put("question8", getResources().getString(R.string.nut_question_8));
            editor.putBoolean("nutritionistYesMedication", medicationYesRadio.isChecked());
            editor.putBoolean("nutritionistNoMedication", medicationNoRadio.isChecked());
            // With yes the typed description is added as answer8Reason; otherwise the no label is
            // sent and no reason key is added.
            if (medicationYesRadio.isChecked()) {
                editor.putString("nutritionistMedicationStatus", medicationDetailsInput.getText().toString());
                answerObject.put("answer8", medicationYesRadio.getText().toString());
                answerObject.put("answer8Reason", medicationDetailsInput.getText().toString());
            } else {
                answerObject.put("answer8", medicationNoRadio.getText().toString());
            }

            // commit writes synchronously and is reached only if nothing above threw; after an
            // exception none of this call's edits are saved, yet the partly filled object is still
            // returned.
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return answerObject;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent nutritionistActivity = new Intent(QuestionScreenNutritionist.this, LookingForActivity.class);
        nutritionistActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(nutritionistActivity);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for every view registered in bindViews; ids not listed fall to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.dob_picker:
                // The date field itself is passed to AppUtils.showDatePicker; its text is what
                // validation checks and answer1 sends.
                AppUtils.showDatePicker(QuestionScreenNutritionist.this, dobPicker);
                break;

            case R.id.diet_management:
                // Only the diet-management reason shows its details field and each other reason
                // hides it, matching the case in which validateAndSubmit requires it.
                dietManagementDetailsInput.setVisibility(View.VISIBLE);
                break;
            case R.id.manage_health:
            case R.id.gain_weight:
            case R.id.loose_weight:
            case R.id.pregnant:
            case R.id.Others:
                dietManagementDetailsInput.setVisibility(View.GONE);
                break;

            case R.id.medication_yes:
                // The medication details field is shown for yes and hidden for no, matching when
                // validateAndSubmit requires it.
                medicationDetailsInput.setVisibility(View.VISIBLE);
                break;
            case R.id.medication_no:
                medicationDetailsInput.setVisibility(View.GONE);
                break;

            case R.id.btn_submit:
                validateAndSubmit();
                break;
            case R.id.physical_activity_et:
                // Each habit field is passed to AppUtils.showListPicker with its own string-array
                // resource of choices.
                AppUtils.showListPicker(this, physicalActivityInput, getResources().getStringArray(R.array.physical_activity));
                break;

            case R.id.sleeping_et:
                AppUtils.showListPicker(this, sleepingInput, getResources().getStringArray(R.array.sleeping_activity));
                break;

            case R.id.smoking_et:
                AppUtils.showListPicker(this, smokingInput, getResources().getStringArray(R.array.smoking_activity));
                break;

            case R.id.alcohol_et:
                AppUtils.showListPicker(this, alcoholInput, getResources().getStringArray(R.array.alcoholic_activity));
                break;

            case R.id.eating_et:
                AppUtils.showListPicker(this, eatingInput, getResources().getStringArray(R.array.eating_activity));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks views up, and both preference stores must
        // be opened before restoreSavedAnswers reads nutritionPrefs.
        setContentView(R.layout.questions_nutritionist);

        bindViews();
        // MODE_PRIVATE limits both preference files to this app.
        userPrefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        nutritionPrefs = getSharedPreferences("nutritionQuestionDetails", MODE_PRIVATE);
        restoreSavedAnswers();
    }
}
