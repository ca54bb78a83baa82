/*
 * Collects a questionnaire for a psychologist consultation, checks that it is complete, then sends
 * it to the backend and moves on. onCreate binds the views, opens two SharedPreferences stores and
 * restores any earlier answers. onClick either opens pickers, toggles the follow-up text fields,
 * or starts validateForm. Only a fully valid form reaches submitAnswers, which calls buildAnswers
 * to build the JSON and save every answer to psychologistPrefs. It then posts the result with
 * Volley, and a "success" status records completion in userPrefs and opens FeelingActivity.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every clickable view, so onClick dispatches on the view id.
 */
public class QuestionScreenPsychologist extends AppCompatActivity implements View.OnClickListener {

    /**
     * Root layout of the screen, used only as the anchor view for every validation and status
     * snackbar.
     */
    private LinearLayout parentLayout;
    /**
     * Multi-select issue boxes behind answer7; at least one must be ticked only when the "no
     * counselling" answer is chosen.
     */
    private CheckBox depressionCb, workRelatedCb, performanceCb,relationshipIssueBox, sexualIssueBox, addictionIssueBox;

    private EditText dobPicker;
    private EditText physicalActivityEt, sleepingEt, smokingEt, eatingEt, alcoholEt;

    /**
     * Options for single-answer questions, one field per option; each option is stored under its
     * own boolean key, and validation checks an "any of these checked" condition per question.
     */
    private RadioButton selfRadio, childRadio, familyRadio, friendsRadio, maleRadio, femaleRadio, singleRadio, marriedRadio, inRelationshipRadio,
            separatedRadio, divorcedRadio, widowedRadio, counsellingYesRadio, counsellingNoRadio, employedYesRadio, employedNoRadio,
            medicationYesRadio, medicationNoRadio, suicidalYesRadio, suicidalNoRadio;
    Button submitButton;

    /**
     * Free-text follow-ups for the counselling and medication questions, made visible only when
     * the matching "yes" radio is clicked.
     */
    private EditText counsellingYesEt, medicationYesEt;
    /**
     * Holds "userId", read when the form is posted, and "isAnsweredPsychologist", set to true
     * after a successful submit.
     */
    SharedPreferences userPrefs;
    /**
     * Holds this form's answers under fixed keys, written by buildAnswers and read back by
     * restoreSavedAnswers.
     */
    SharedPreferences psychologistPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindViews, since every findViewById there reads from
        // it.
        setContentView(R.layout.questions_psychologist);

        bindViews();


        userPrefs = getSharedPreferences("userDetails",MODE_PRIVATE);
        psychologistPrefs=getSharedPreferences("psychologistQuestionDetails",MODE_PRIVATE);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // Must run after bindViews and after psychologistPrefs is assigned, because it writes into
        // the bound views using that store.
        restoreSavedAnswers();

        }

    /**
     * Each key is checked with contains first, so a field whose key was never saved keeps its
     * layout default rather than being forced unchecked or blank. Keys exist only after
     * buildAnswers has run once, which happens only for a form that passed validateForm.
     */
    private void restoreSavedAnswers(){
        if (psychologistPrefs.contains("self")){
            selfRadio.setChecked(psychologistPrefs.getBoolean("self",false));
        }
        if (psychologistPrefs.contains("child")){
            childRadio.setChecked(psychologistPrefs.getBoolean("child",false));
        }
        if (psychologistPrefs.contains("family")){
            familyRadio.setChecked(psychologistPrefs.getBoolean("family",false));
        }
        if (psychologistPrefs.contains("friends")){
            friendsRadio.setChecked(psychologistPrefs.getBoolean("friends",false));
        }
        if (psychologistPrefs.contains("male")){
            maleRadio.setChecked(psychologistPrefs.getBoolean("male",false));
        }
        if (psychologistPrefs.contains("female")){
            femaleRadio.setChecked(psychologistPrefs.getBoolean("female",false));
        }
        // Text values such as the date of birth and the habit ratings go back into the EditTexts
        // as they were stored, with no re-validation.
        if (psychologistPrefs.contains("dob")){
            dobPicker.setText(psychologistPrefs.getString("dob",""));
        }
        if (psychologistPrefs.contains("single")){
            singleRadio.setChecked(psychologistPrefs.getBoolean("single",false));
        }
        if (psychologistPrefs.contains("married")){
            marriedRadio.setChecked(psychologistPrefs.getBoolean("married",false));
        }
        if (psychologistPrefs.contains("relationship")){
            inRelationshipRadio.setChecked(psychologistPrefs.getBoolean("relationship",false));
        }
        if (psychologistPrefs.contains("separated")){
            separatedRadio.setChecked(psychologistPrefs.getBoolean("separated",false));
        }
        if (psychologistPrefs.contains("divorced")){
            divorcedRadio.setChecked(psychologistPrefs.getBoolean("divorced",false));
        }
        if (psychologistPrefs.contains("widow")){
            widowedRadio.setChecked(psychologistPrefs.getBoolean("widow",false));
        }
        if (psychologistPrefs.contains("physicalRate")){
            physicalActivityEt.setText(psychologistPrefs.getString("physicalRate",""));
        }
        if (psychologistPrefs.contains("sleepingRate")){
            sleepingEt.setText(psychologistPrefs.getString("sleepingRate",""));
        }
        if (psychologistPrefs.contains("eatingRate")){
            eatingEt.setText(psychologistPrefs.getString("eatingRate",""));
        }
        if (psychologistPrefs.contains("smokingRate")){
            smokingEt.setText(psychologistPrefs.getString("smokingRate",""));
        }
        if (psychologistPrefs.contains("alcoholicRate")){
            alcoholEt.setText(psychologistPrefs.getString("alcoholicRate",""));
        }
        // "counsellingStatus" is written only when "yes" was chosen, so it can keep text from an
        // earlier submit even if "no" was saved later.
        if (psychologistPrefs.contains("yesCounselling")){
            counsellingYesRadio.setChecked(psychologistPrefs.getBoolean("yesCounselling",false));
        }
        if (psychologistPrefs.contains("counsellingStatus")){
            counsellingYesEt.setText(psychologistPrefs.getString("counsellingStatus",""));
        }
        if (psychologistPrefs.contains("noCounselling")){
            counsellingNoRadio.setChecked(psychologistPrefs.getBoolean("noCounselling",false));
        }
        if (psychologistPrefs.contains("depressionIssue")){
            depressionCb.setChecked(psychologistPrefs.getBoolean("depressionIssue",false));
        }
        if (psychologistPrefs.contains("workRelatedIssue")){
            workRelatedCb.setChecked(psychologistPrefs.getBoolean("workRelatedIssue",false));
        }
        if (psychologistPrefs.contains("performanceIssue")){
            performanceCb.setChecked(psychologistPrefs.getBoolean("performanceIssue",false));
        }
        if (psychologistPrefs.contains("relationshipIssue")){
            relationshipIssueBox.setChecked(psychologistPrefs.getBoolean("relationshipIssue",false));
        }
        if (psychologistPrefs.contains("sexualIssue")){
            sexualIssueBox.setChecked(psychologistPrefs.getBoolean("sexualIssue",false));
        }
        if (psychologistPrefs.contains("addictionIssue")){
            addictionIssueBox.setChecked(psychologistPrefs.getBoolean("addictionIssue",false));
        }
        // Both the yes and no keys are restored independently. For buttons that share a
        // RadioGroup, a later setChecked(true) unchecks the other one.
        if (psychologistPrefs.contains("yesEmployed")){
            employedYesRadio.setChecked(psychologistPrefs.getBoolean("yesEmployed",false));
        }
        if (psychologistPrefs.contains("noEmployed")){
            employedNoRadio.setChecked(psychologistPrefs.getBoolean("noEmployed",false));
        }
        if (psychologistPrefs.contains("yesMedication")){
            medicationYesRadio.setChecked(psychologistPrefs.getBoolean("yesMedication",false));
        }
        // Like "counsellingStatus", "medicationStatus" is saved only on a "yes" answer, so stale
        // text may be restored into a hidden field.
        if (psychologistPrefs.contains("medicationStatus")){
            medicationYesEt.setText(psychologistPrefs.getString("medicationStatus",""));
        }
        if (psychologistPrefs.contains("noMedication")){
            medicationNoRadio.setChecked(psychologistPrefs.getBoolean("noMedication",false));
        }


        if (psychologistPrefs.contains("yesSuicidal")){
            suicidalYesRadio.setChecked(psychologistPrefs.getBoolean("yesSuicidal",false));
        }
        if (psychologistPrefs.contains("noSuicidal")){
            suicidalNoRadio.setChecked(psychologistPrefs.getBoolean("noSuicidal",false));
        }

    }

    /**
     * Checks one EditText, selecting its message by view id. On an empty field it shows that
     * field's snackbar and returns false, so the caller needs no message of its own. A non-empty
     * field falls through to return true.
     */
    private boolean validateField(EditText field_name) {

        switch (field_name.getId()) {

            // Each case follows the same pattern, and only its message differs; to validate a new
            // field, add a case here, otherwise it reaches default.
            case R.id.dob_picker:
                if (isFieldEmpty(field_name)) {
                    MessageUtil.showSnackbar(parentLayout,
                            "Please enter date of birth.");
                    return false;
                }
                break;

            case R.id.physical_activity_et:
                if (isFieldEmpty(field_name)) {
                    MessageUtil.showSnackbar(parentLayout,
                            "Please rate your physical activity habbit.");
                    return false;
                }
                break;

            case R.id.alcohol_et:
                if (isFieldEmpty(field_name)) {
                    MessageUtil.showSnackbar(parentLayout,
                            "Please rate your alcoholic habbit.");
                    return false;
                }
                break;

            case R.id.eating_et:
                if (isFieldEmpty(field_name)) {
                    MessageUtil.showSnackbar(parentLayout,
                            "Please rate your eating habbit.");
                    return false;
                }
                break;

            case R.id.smoking_et:
                if (isFieldEmpty(field_name)) {
                    MessageUtil.showSnackbar(parentLayout,
                            "Please rate your smoking habbit.");
                    return false;
                }
                break;

            case R.id.sleeping_et:
                if (isFieldEmpty(field_name)) {
                    MessageUtil.showSnackbar(parentLayout,
                            "Please rate your sleeping habbit.");
                    return false;
                }
                break;

            case R.id.counselling_yes_et:
                if (isFieldEmpty(field_name)) {
                    MessageUtil.showSnackbar(parentLayout,
                            "Please describe the counselling experience brifly.");
                    return false;
                }
                break;

            case R.id.medication_yes_et:
                if (isFieldEmpty(field_name)) {
                    MessageUtil.showSnackbar(parentLayout,
                            "Please provide a brief description of medication.");
                    return false;
                }
                break;

            // Any EditText not listed above always fails, and no snackbar is shown, so the form
            // would stop silently at that step.
            default:
                return false;

        }
        return true;
    }

    /**
     * Looks up every view once so the rest of the class uses fields. It must run after
     * setContentView, and a missing id in the layout would leave a null that fails at the
     * following setOnClickListener calls.
     */
    private void bindViews() {
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        dobPicker = (EditText) findViewById(R.id.dob_picker);
        physicalActivityEt = (EditText) findViewById(R.id.physical_activity_et);
        sleepingEt = (EditText) findViewById(R.id.sleeping_et);
        smokingEt = (EditText) findViewById(R.id.smoking_et);
        eatingEt = (EditText) findViewById(R.id.eating_et);
        alcoholEt = (EditText) findViewById(R.id.alcohol_et);
        counsellingYesEt = (EditText) findViewById(R.id.counselling_yes_et);
        medicationYesEt = (EditText) findViewById(R.id.medication_yes_et);
        depressionCb = (CheckBox) findViewById(R.id.depression_cb);
        workRelatedCb = (CheckBox) findViewById(R.id.work_related_cb);
        performanceCb = (CheckBox) findViewById(R.id.performance_cb);
        relationshipIssueBox = (CheckBox) findViewById(R.id.in_relationship_cb);
        sexualIssueBox = (CheckBox) findViewById(R.id.sexual_cb);
        addictionIssueBox = (CheckBox) findViewById(R.id.addiction_cb);
        selfRadio = (RadioButton) findViewById(R.id.self);
        childRadio = (RadioButton) findViewById(R.id.child);
        familyRadio = (RadioButton) findViewById(R.id.family);
        friendsRadio = (RadioButton) findViewById(R.id.friends);
        maleRadio = (RadioButton) findViewById(R.id.male);
        femaleRadio = (RadioButton) findViewById(R.id.female);
        singleRadio = (RadioButton) findViewById(R.id.single);
        marriedRadio = (RadioButton) findViewById(R.id.married);
        inRelationshipRadio = (RadioButton) findViewById(R.id.in_relationship);
        separatedRadio = (RadioButton) findViewById(R.id.separated);
        divorcedRadio = (RadioButton) findViewById(R.id.divorced);
        widowedRadio = (RadioButton) findViewById(R.id.widowed);
        counsellingYesRadio = (RadioButton) findViewById(R.id.counselling_yes);
        counsellingNoRadio = (RadioButton) findViewById(R.id.counselling_no);
        employedYesRadio = (RadioButton) findViewById(R.id.employed_yes);
        employedNoRadio = (RadioButton) findViewById(R.id.employed_no);
        medicationYesRadio = (RadioButton) findViewById(R.id.medication_yes);
        medicationNoRadio = (RadioButton) findViewById(R.id.medication_no);
        suicidalYesRadio = (RadioButton) findViewById(R.id.suicidal_yes);
        suicidalNoRadio = (RadioButton) findViewById(R.id.suicidal_no);
        submitButton = (Button) findViewById(R.id.btn_submit);

        // The date and habit fields open pickers on click instead of taking typed input; their
        // values are written by the AppUtils pickers.
        dobPicker.setOnClickListener(this);
        physicalActivityEt.setOnClickListener(this);
        sleepingEt.setOnClickListener(this);
        eatingEt.setOnClickListener(this);
        smokingEt.setOnClickListener(this);
        alcoholEt.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Only the counselling and medication radios get listeners, because they alone change the
        // visibility of a follow-up field; the other radios are read only when the form is
        // validated and built.
        counsellingYesRadio.setOnClickListener(this);
        counsellingNoRadio.setOnClickListener(this);
        medicationYesRadio.setOnClickListener(this);
        medicationNoRadio.setOnClickListener(this);
    }

    /**
     * Trims before testing, so a value of only spaces, e.g. "   ", counts as empty.
     */
    private boolean isFieldEmpty(EditText field_name) {
        return TextUtils.isEmpty(field_name.getText().toString().trim());
    }

    /**
     * Checks the questions in screen order through nested conditions: the first failing check
     * shows exactly one message and stops, and submitAnswers is reached only through the innermost
     * return statements. The counselling answer splits the path. With "yes", the description must
     * be filled and the issue boxes are not checked. With "no", at least one issue box is
     * required. After that, both paths check employment, medication and suicidal status.
     */
    private void validateForm() {
        if (selfRadio.isChecked() || childRadio.isChecked() || familyRadio.isChecked() || friendsRadio.isChecked()) {
            if (maleRadio.isChecked() || femaleRadio.isChecked()) {
                // On an empty date, validateField already shows its own snackbar before the else
                // branch below runs.
                if (validateField(dobPicker)) {

                    if (singleRadio.isChecked() || marriedRadio.isChecked() || inRelationshipRadio.isChecked()
                            || separatedRadio.isChecked() || divorcedRadio.isChecked() || widowedRadio.isChecked()) {

                        // The five habit fields are checked in this fixed order, so with sleeping
                        // and smoking both empty only the sleeping message appears.
                        if (validateField(physicalActivityEt)) {

                            if (validateField(sleepingEt)) {

                                if (validateField(eatingEt)) {

                                    if (validateField(smokingEt)) {

                                        if (validateField(alcoholEt)) {

                                            // Requires one of the two counselling answers before
                                            // looking at which one.
                                            if (counsellingYesRadio.isChecked() || counsellingNoRadio.isChecked()) {

                                                // Yes path: the counselling description must be
                                                // filled; if it is empty, validateField has shown
                                                // the message and nothing else runs.
                                                if (counsellingYesRadio.isChecked()) {

                                                    if (validateField(counsellingYesEt)) {

                                                        if (employedYesRadio.isChecked() || employedNoRadio.isChecked()) {
                                                            if (medicationYesRadio.isChecked() || medicationNoRadio.isChecked()) {
                                                                // A "yes" medication answer also needs its
                                                                // description; a "no" answer goes straight to the
                                                                // suicidal-status check.
                                                                if (medicationYesRadio.isChecked()) {
                                                                    if (validateField(medicationYesEt)) {
                                                                        if (suicidalYesRadio.isChecked() || suicidalNoRadio.isChecked()) {
                                                                            // Return leaves validateForm at once after handing
                                                                            // off to submitAnswers.
                                                                            submitAnswers();
                                                                            return;
                                                                        } else {
                                                                            MessageUtil.showSnackbar(parentLayout, "Please select are you suicial.");
                                                                        }
                                                                    }
                                                                } else {
                                                                    if (suicidalYesRadio.isChecked() || suicidalNoRadio.isChecked()) {
                                                                        submitAnswers();
                                                                        return;
                                                                    } else {
                                                                        MessageUtil.showSnackbar(parentLayout, "Please select are you suicial.");
                                                                    }
                                                                }
                                                            } else {
                                                                MessageUtil.showSnackbar(parentLayout, "Please select are you taking any medication.");
                                                            }

                                                        } else {
                                                            MessageUtil.showSnackbar(parentLayout, "Please select are you currently employed.");
                                                        }

                                                    }

                                                } else {
                                                    // No path: the counselling description is skipped,
                                                    // and instead at least one issue box must be ticked
                                                    // before the employment, medication and suicidal
                                                    // checks, which repeat the yes path.
                                                    if (depressionCb.isChecked() || workRelatedCb.isChecked() || performanceCb.isChecked()
                                                            || relationshipIssueBox.isChecked() || sexualIssueBox.isChecked() || addictionIssueBox.isChecked()) {

                                                        if (employedYesRadio.isChecked() || employedNoRadio.isChecked()) {
                                                            if (medicationYesRadio.isChecked() || medicationNoRadio.isChecked()) {
                                                                if (medicationYesRadio.isChecked()) {
                                                                    if (validateField(medicationYesEt)) {
                                                                        if (suicidalYesRadio.isChecked() || suicidalNoRadio.isChecked()) {
                                                                            submitAnswers();
                                                                            return;
                                                                        } else {
                                                                            MessageUtil.showSnackbar(parentLayout, "Please select are you suicial.");
                                                                        }
                                                                    }
                                                                } else {
                                                                    if (suicidalYesRadio.isChecked() || suicidalNoRadio.isChecked()) {
                                                                        submitAnswers();
                                                                        return;
                                                                    } else {
                                                                        MessageUtil.showSnackbar(parentLayout, "Please select are you suicial.");
                                                                    }
                                                                }
                                                            } else {
                                                                MessageUtil.showSnackbar(parentLayout, "Please select are you taking any medication.");
                                                            }

                                                        } else {
                                                            MessageUtil.showSnackbar(parentLayout, "Please select are you currently employed.");
                                                        }
                                                    } else {
                                                        MessageUtil.showSnackbar(parentLayout, "Please select what are you currently experiencing.");
                                                    }
                                                }
                                            } else {
                                                // Reached when neither counselling radio is checked.
                                                MessageUtil.showSnackbar(parentLayout, "Please select you have been counselling before.");
                                            }
                                        }

                                    }
                                }

                            }
                        }

                    } else {
                        MessageUtil.showSnackbar(parentLayout, "Please select matrial status.");
                    }

                } else {
                    MessageUtil.showSnackbar(parentLayout, "Please select Date of birth.");
                }
            } else {
                MessageUtil.showSnackbar(parentLayout, "Please select gender");
            }
        } else {
            MessageUtil.showSnackbar(parentLayout, "Please select who is the subject of counselling.");
        }
    }

    /**
     * Builds the answers (which also saves them locally) before any network call, so the answers
     * are saved locally whether or not the request later fails. The request then sends them as
     * form parameters, and the response decides whether to leave the screen.
     */
    private void submitAnswers() {
        final JSONObject jsonObject=buildAnswers();
        MessageUtil.logError("JsonObject Questions",jsonObject.toString());

        // The first constructor argument 1 is Volley's code for POST, so the getParams map below
        // is sent as a form-encoded body.
        StringRequest questinonsRequest = new StringRequest(1, "http://prod.backend.example:8080/myprobuddy/update/user/questionaire", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Submit psycho questions", response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // A response with no "status" key produces no message and no navigation; the
                    // user stays on the form.
                    if (jsonObject.has("status")) {
                        String status = jsonObject.getString("status");
                        // Any status other than "success", compared without case, shows a generic
                        // message and keeps the screen open.
                        if (status.equalsIgnoreCase("success")) {
                            // The completion flag lives in userPrefs rather than
                            // psychologistPrefs. commit writes it synchronously, before the next
                            // activity starts.
                            SharedPreferences.Editor editor=userPrefs.edit();
                            editor.putBoolean("isAnsweredPsychologist",true);
                            editor.commit();
                            Intent i = new Intent(QuestionScreenPsychologist.this, FeelingActivity.class);
                            // CLEAR_TOP with NEW_TASK clears activities above FeelingActivity if
                            // it is already in the task, and finish removes this screen so back
                            // does not return to the form.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();
                        } else {
                            MessageUtil.showSnackbar(parentLayout, "Please enter all values");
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
                // Network and HTTP failures are passed to AppUtils for display; the answers saved
                // by buildAnswers remain stored.
                AppUtils.showNetworkError(QuestionScreenPsychologist.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", userPrefs.getLong("userId", -1)+"");
                // The whole questionnaire travels as one JSON string inside a single form field,
                // next to the id and the fixed expert type.
                map.put("questionaire", jsonObject.toString());
                map.put("expert_type","PSYCHOLOGIST");

                MessageUtil.logError("Submit Questions Params",map.toString());
                return map;
            }
        };
        // The request runs asynchronously on the shared app queue, so the listeners above run
        // later, on the main thread.
        AppController.getInstance().addToRequestQueue(questinonsRequest);

        }

    /**
     * Builds the JSON as pairs of question text from string resources and answer label from the
     * checked view, keyed question1 to question10 and answer1 to answer10. Question 5 has
     * sub-answers 5A to 5E, and questions 6 and 9 add Reason keys. In the same pass it stages
     * every answer in psychologistPrefs under the keys restoreSavedAnswers reads. If anything
     * throws, the partly filled JSON is still returned.
     */
    private JSONObject buildAnswers(){
        Resources resources = getResources();
        String selected;
        JSONObject jsonObject = new JSONObject();
        try {
            // One editor collects every preference write so they are all committed together at the
            // end.
            SharedPreferences.Editor editor=psychologistPrefs.edit();

            jsonObject.put("question1", resources.getString(R.string.psy_question_1));

            editor.putBoolean("self",selfRadio.isChecked());
            editor.putBoolean("child",childRadio.isChecked());
            editor.putBoolean("family",familyRadio.isChecked());
            editor.putBoolean("friends",friendsRadio.isChecked());

            // The final else assumes one option is checked, which validateForm ensures. With
            // nothing checked it would still send the last option's label.
            if (selfRadio.isChecked()) {
                selected = selfRadio.getText().toString();
            } else if (childRadio.isChecked()) {
                selected = childRadio.getText().toString();
            } else if (familyRadio.isChecked()) {
                selected = familyRadio.getText().toString();
            } else {
                selected = friendsRadio.getText().toString();
            }
            jsonObject.put("answer1", selected);

            jsonObject.put("question2", resources.getString(R.string.psy_question_2));
            editor.putBoolean("male",maleRadio.isChecked());
            editor.putBoolean("female",femaleRadio.isChecked());

            // Same fallback as above: if male is not checked, the female label is sent.
            if (maleRadio.isChecked()) {
                selected = maleRadio.getText().toString();
            } else {
                selected = femaleRadio.getText().toString();
            }
            jsonObject.put("answer2", selected);

            jsonObject.put("question3", resources.getString(R.string.psy_question_3));
            editor.putString("dob",dobPicker.getText().toString()+"");
            jsonObject.put("answer3", dobPicker.getText().toString());

            jsonObject.put("question4", resources.getString(R.string.psy_question_4));
            editor.putBoolean("single",singleRadio.isChecked());
            editor.putBoolean("married",marriedRadio.isChecked());
            editor.putBoolean("relationship",inRelationshipRadio.isChecked());
            editor.putBoolean("separated",separatedRadio.isChecked());
            editor.putBoolean("divorced",divorcedRadio.isChecked());
            editor.putBoolean("widow",widowedRadio.isChecked());

            // The chain tests options in screen order, and the final else covers widowed.
            if (singleRadio.isChecked()) {
                selected = singleRadio.getText().toString();
            } else if (marriedRadio.isChecked()) {
                selected = marriedRadio.getText().toString();
            } else if (inRelationshipRadio.isChecked()) {
                selected = inRelationshipRadio.getText().toString();
            } else if (separatedRadio.isChecked()) {
                selected = separatedRadio.getText().toString();
            } else if (divorcedRadio.isChecked()) {
                selected = divorcedRadio.getText().toString();
            } else {
                selected = widowedRadio.getText().toString();
            }
            jsonObject.put("answer4", selected);

            jsonObject.put("question5", resources.getString(R.string.psy_question_5));
            editor.putString("physicalRate",physicalActivityEt.getText().toString());
            // Each habit answer prefixes a fixed label to the picked value, e.g. "Eating " + "X"
            // gives "Eating X"; the stored preference keeps only the bare value.
            jsonObject.put("answer5A", "Physical Activity " + physicalActivityEt.getText().toString());

            editor.putString("sleepingRate",sleepingEt.getText().toString());
            jsonObject.put("answer5B", "Sleeping  " + sleepingEt.getText().toString());

            editor.putString("eatingRate",eatingEt.getText().toString());
            jsonObject.put("answer5C", "Eating " + eatingEt.getText().toString());

            editor.putString("smokingRate",smokingEt.getText().toString());
            jsonObject.put("answer5D", "Smoking " + smokingEt.getText().toString());

            editor.putString("alcoholicRate",alcoholEt.getText().toString());
            jsonObject.put("answer5E", "Alcohol " + alcoholEt.getText().toString());

            jsonObject.put("question6", resources.getString(R.string.psy_question_6));
            editor.putBoolean("yesCounselling",counsellingYesRadio.isChecked());

            // The reason is sent and saved only for "yes", so with "no" the JSON has no
            // answer6Reason key at all.
            if (counsellingYesRadio.isChecked()) {
                editor.putString("counsellingStatus",counsellingYesEt.getText().toString());
                jsonObject.put("answer6", counsellingYesRadio.getText().toString());
                jsonObject.put("answer6Reason", counsellingYesEt.getText().toString());
            } else {
                jsonObject.put("answer6", counsellingNoRadio.getText().toString());
            }
            editor.putBoolean("noCounselling",counsellingNoRadio.isChecked());

            jsonObject.put("question7", resources.getString(R.string.psy_question_7));
            // Joins the labels of the ticked boxes with ", " and then removes the trailing
            // separator. For example, ticking the first and fourth boxes with labels "A" and "D"
            // builds "A, D, " (length 6), and substring(0, 4) gives "A, D". With no box ticked,
            // the text "N/A" is sent.
            StringBuilder issues = new StringBuilder();
            for (CheckBox issueBox : new CheckBox[]{depressionCb, workRelatedCb, performanceCb, relationshipIssueBox, sexualIssueBox, addictionIssueBox}) {
                if (issueBox.isChecked()) {
                    issues.append(issueBox.getText().toString()).append(", ");
                }
            }
            if (issues.length() > 0) {
                selected = issues.substring(0, issues.length() - 2);
            } else {
                selected = "N/A";
            }
            jsonObject.put("answer7", selected);

            editor.putBoolean("depressionIssue",depressionCb.isChecked());
            editor.putBoolean("workRelatedIssue",workRelatedCb.isChecked());
            editor.putBoolean("performanceIssue",performanceCb.isChecked());
            editor.putBoolean("relationshipIssue",relationshipIssueBox.isChecked());
            editor.putBoolean("sexualIssue",sexualIssueBox.isChecked());
            editor.putBoolean("addictionIssue",addictionIssueBox.isChecked());

            jsonObject.put("question8", resources.getString(R.string.psy_question_8));
            // Either yes or no is sent; validateForm has made sure one of them is checked.
            jsonObject.put("answer8", employedYesRadio.isChecked() ? employedYesRadio.getText().toString() :
                    employedNoRadio.getText().toString());

            editor.putBoolean("yesEmployed",employedYesRadio.isChecked());
            editor.putBoolean("noEmployed",employedNoRadio.isChecked());

            jsonObject.put("question9", resources.getString(R.string.psy_question_9));
            editor.putBoolean("yesMedication",medicationYesRadio.isChecked());
            // Mirrors question 6: the medication reason key exists only when "yes" is checked.
            if (medicationYesRadio.isChecked()) {
                editor.putString("medicationStatus",medicationYesEt.getText().toString());
                jsonObject.put("answer9", medicationYesRadio.getText().toString());
                jsonObject.put("answer9Reason", medicationYesEt.getText().toString());
            } else {
                jsonObject.put("answer9", medicationNoRadio.getText().toString());
            }
            editor.putBoolean("noMedication",medicationNoRadio.isChecked());

            jsonObject.put("question10", resources.getString(R.string.psy_question_10));
            editor.putBoolean("yesSuicidal",suicidalYesRadio.isChecked());
            editor.putBoolean("noSuicidal",suicidalNoRadio.isChecked());
            // The suicidal answer follows the same two-way choice, defaulting to the "no" label
            // when "yes" is not checked.
            jsonObject.put("answer10", suicidalYesRadio.isChecked() ? suicidalYesRadio.getText().toString()
                    : suicidalNoRadio.getText().toString());

            // commit writes synchronously and is reached only when every put above succeeded. An
            // exception skips it, so none of this call's staged preference changes are saved.
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
       return jsonObject;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(QuestionScreenPsychologist.this, LookingForActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * One dispatcher for every view registered in bindViews and onCreate. Ids not listed fall
     * through and do nothing.
     */
    @Override
    public void onClick(View view) {
        EditText editText;
        Resources resources = getResources();

        switch (view.getId()) {

            case R.id.dob_picker:
                // The date picker is given dobPicker to fill, and the stored date is whatever text
                // AppUtils.showDatePicker places there.
                AppUtils.showDatePicker(QuestionScreenPsychologist.this, dobPicker);
                break;

            case R.id.physical_activity_et:
                editText = physicalActivityEt;
                // Each habit field opens a list picker over its own string array resource and
                // receives the chosen item as text; changing the options means editing that array.
                AppUtils.showListPicker(QuestionScreenPsychologist.this, editText, resources.getStringArray(R.array.physical_activity));
                break;

            case R.id.sleeping_et:
                editText = sleepingEt;
                AppUtils.showListPicker(QuestionScreenPsychologist.this, editText, resources.getStringArray(R.array.sleeping_activity));
                break;

            case R.id.eating_et:
                editText = eatingEt;
                AppUtils.showListPicker(QuestionScreenPsychologist.this, editText, resources.getStringArray(R.array.eating_activity));
                break;

            case R.id.smoking_et:
                editText = smokingEt;
                AppUtils.showListPicker(QuestionScreenPsychologist.this, editText, resources.getStringArray(R.array.smoking_activity));
                break;

            case R.id.alcohol_et:
                editText = alcoholEt;
                AppUtils.showListPicker(QuestionScreenPsychologist.this, editText, resources.getStringArray(R.array.alcoholic_activity));
                break;

            // Hiding a description field does not clear it. buildAnswers ignores the text when
            // "no" is checked, and validateForm checks it only on "yes".
            case R.id.counselling_yes:
                counsellingYesEt.setVisibility(View.VISIBLE);
                break;

            case R.id.counselling_no:
                counsellingYesEt.setVisibility(View.GONE);
                break;

            case R.id.medication_yes:
                medicationYesEt.setVisibility(View.VISIBLE);
                break;

            case R.id.medication_no:
                medicationYesEt.setVisibility(View.GONE);
                break;

            // Every validation and the network submit start only from this button.
            case R.id.btn_submit:

                validateForm();
                break;


        }
    }
}
