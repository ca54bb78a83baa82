/*
 * Collects an intake questionnaire before an expert slot is booked, checks it, and sends it to a
 * booking endpoint. onCreate reads the expert id, slot count and appointment time from the
 * launching intent and opens the "userDetails" preferences, then setupViews wires the toolbar, the
 * date field and the radio groups that show or hide free-text fields. The confirm button checks
 * the form, asks for confirmation, and then submitBooking gathers every answer into a string map
 * sent with this activity as the ResponseListener. On a "success" reply onResponse stores the
 * returned video credit and restarts into MyBookingsActivity, while back and the toolbar home
 * button go through a cancel dialog before finishing.
 */
package `in`.com.midaza.probuddy.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner

import com.android.volley.VolleyError

import `in`.midaza.probuddy.R
import `in`.midaza.probuddy.IdConstants.ViewIds
import `in`.midaza.probuddy.activities.MyBookingsActivity
import `in`.midaza.probuddy.controller.ApiRequest
import `in`.midaza.probuddy.controller.ResponseListener
import `in`.midaza.probuddy.customview.RobotoMediumTextView
import `in`.midaza.probuddy.utils.AppUtils
import `in`.midaza.probuddy.utils.DateTimeUtil
import `in`.midaza.probuddy.utils.MessageUtil

import org.json.JSONObject

class IntakeFormActivity : AppCompatActivity(), ResponseListener {
    private lateinit var context: Context
    /**
     * Passed to sendRequest as the request id; neither callback here checks the id it gets back.
     */
    private val requestCode = 110
    private var preferences : SharedPreferences? = null
    private var expertId: Long = 0
    /**
     * Shown in the confirmation message; it defaults to 0 when the intent carries no "total_slot".
     */
    private var totalSlot: Int = 0
    private var appointmentTime : String = ""

    /**
     * Leaving needs a confirmation: "Go Back" dismisses the dialog and finishes the activity,
     * which drops the filled form, while "Dismiss" only closes the dialog and keeps the user here.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this, R.style.DialogStyle)
                .setTitle(getString(R.string.cancel_booking))
                .setMessage(getString(R.string.booking_will_be_canceled))
                .setNegativeButton("Go Back", { dialog, _ ->
                    dialog.dismiss()
                    finish()
                })
                .setPositiveButton("Dismiss", { dialog, _ -> dialog.dismiss() })
                .show()
    }

    /**
     * The reply is read through its string form, so an empty reply only closes the progress
     * dialog. A "status" of "success", in any letter case, saves data.video_credit as
     * userVideoCredits; any other status shows the reply's "reason" field in a toast.
     */
    override fun onResponse(o: Any?, requestId: Int) {
        MessageUtil.dismissProgressDialog()
        if (!o.toString().isEmpty()) {
            MessageUtil.logError("add credit with intake form", o.toString())
            val obj = JSONObject(o.toString())
            val status = obj.getString("status")
            if (status.equals("success", true)) {
                val data = obj.getJSONObject("data")
                val credit = data.getLong("video_credit")
                preferences?.edit()
                        ?.putLong("userVideoCredits", credit)
                        ?.apply()

                MessageUtil.showToast(context, "Slot booked successfully")
                val intent = Intent(context, MyBookingsActivity::class.java)
                intent.putExtra("isPostBooking", true)
                // NEW_TASK together with CLEAR_TASK clears the current task, so back from the
                // bookings screen cannot return to this form or the screens that led to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            } else {
                MessageUtil.showToast(context, obj.getString("reason"))
            }
        }
    }

    override fun onError(error: VolleyError, requestId: Int) {
        MessageUtil.dismissProgressDialog()
        AppUtils.showErrorMessage(error, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intake_form)
        context = this
        preferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE)
        // expertId falls back to -1 when the extra is missing, and it is sent as is in
        // submitBooking.
        expertId = intent.getExtras().getLong("expertId", -1)
        totalSlot = intent.getExtras().getInt("total_slot", 0)
        appointmentTime = intent.extras.getString("appointmentTime")
        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
       // The toolbar up arrow goes through the same cancel dialog as back, and true is returned
       // for every item, so each selection is treated as handled.
       if (item != null && item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }


    private fun setupViews() {
        val toolbar = findViewById<Toolbar>(ViewIds.intakeToolbar)
        toolbar.setTitle("Intake Form")
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RobotoMediumTextView>(ViewIds.btnConfirmSlotBook)
                .setOnClickListener(createBookClickListener())

        findViewById<EditText>(ViewIds.etIntakeDoB)
                .setOnClickListener(createDateClickListener())
        // Yes shows the text field that describes earlier counselling and No hides it; any other
        // id leaves it unchanged.
        findViewById<RadioGroup>(ViewIds.rgCounsellingBefore).setOnCheckedChangeListener({ _, i ->
            when(i) {
                R.id.rbCounsellingBNo -> findViewById<EditText>(ViewIds.etCounsellingBefore)
                        .visibility = View.GONE
                R.id.rbCounsellingBYes ->findViewById<EditText>(ViewIds.etCounsellingBefore)
                        .visibility = View.VISIBLE
                else -> {}
            }
        })
        // Same show and hide rule for the medication text field, driven by the medication Yes and
        // No buttons.
        findViewById<RadioGroup>(ViewIds.rgTakingMedication).setOnCheckedChangeListener({ _, i ->
            when(i) {
                R.id.rbMedicationNo -> findViewById<EditText>(ViewIds.etTakingMedication)
                        .visibility = View.GONE
                R.id.rbMedicationYes ->findViewById<EditText>(ViewIds.etTakingMedication)
                        .visibility = View.VISIBLE
                else -> {}
            }
        })
    }

    private fun createDateClickListener(): View.OnClickListener? {
        return View.OnClickListener {
            AppUtils.showDatePicker(this, findViewById<EditText>(ViewIds.etIntakeDoB))
        }
    }

    private fun createBookClickListener(): View.OnClickListener? {
        // Checks run in a fixed order and stop at the first failure: country code, mobile number,
        // date of birth, then each free-text field, but only when its Yes button is checked. Text
        // fields get focus and an inline error, while a missing date of birth gets a toast.
        return View.OnClickListener {
            val countryCode = findViewById<EditText>(ViewIds.etIntakeCountryCode)
            if (countryCode.text.toString().trim().isEmpty()) {
                countryCode.requestFocus()
                countryCode.error = "This field cannot be empty"
                return@OnClickListener
            }

            val mobileNumber = findViewById<EditText>(ViewIds.etIntakeMobileNumber)
            if (mobileNumber.text.toString().trim().isEmpty()) {
                mobileNumber.requestFocus()
                mobileNumber.error = "This field cannot be empty"
                return@OnClickListener
            }

            val dob = findViewById<EditText>(ViewIds.etIntakeDoB)
            if (dob.text.toString().trim().isEmpty()) {
                MessageUtil.showToast(this, "Select date of birth")
                return@OnClickListener
            }

            val rgCounseling = findViewById<RadioGroup>(ViewIds.rgCounsellingBefore)
            if (rgCounseling.checkedRadioButtonId == R.id.rbCounsellingBYes) {
                val etCounseling  = findViewById<EditText>(ViewIds.etCounsellingBefore)
                if (etCounseling.text.toString().trim().isEmpty()){
                    etCounseling.requestFocus()
                    etCounseling.error = "Please describe the counselling experience briefly"
                    return@OnClickListener
                }
            }

            val medicationRg = findViewById<RadioGroup>(ViewIds.rgTakingMedication)
            if (medicationRg.checkedRadioButtonId == R.id.rbMedicationYes) {
                val etMedication = findViewById<EditText>(ViewIds.etTakingMedication)
                if (etMedication.text.toString().trim().isEmpty()) {
                    etMedication.requestFocus()
                    etMedication.error = "Please describe the counselling experience briefly"
                    return@OnClickListener
                }
            }
            // Nothing is sent until the user taps Confirm; the message uses totalSlot, so a
            // missing extra reads "0 slot".
            AlertDialog.Builder(this, R.style.DialogStyle)
                    .setTitle("Confirmation")
                    .setMessage("Continue with booking of $totalSlot slot.")
                    .setNegativeButton("Dismiss", { dialog, _ -> dialog.dismiss() })
                    .setPositiveButton("Confirm"
                    ) { _, _ -> submitBooking()}
                    .show()
        }
    }

    /**
     * Every value is sent as a string: answers are read straight from the views at send time, and
     * the yes/no answers become "true" or "false".
     */
    private fun submitBooking() {
        MessageUtil.showProgressDialog(this, "Please hold on while we book your slot...")
        val url = "http://prod.booking.example:8080/app/confirm-book-slot-of-expert"
        val params = HashMap<String, String>()
        params["expertId"] = expertId.toString()
        // "-1" is sent when no userId is stored in the preferences.
        params["userId"] = "" + preferences?.getLong("userId", -1)
        params["appointmentTime"] = appointmentTime
        params["timeZoneId"] = DateTimeUtil.getTimeZoneId()

        // The date of birth is sent untrimmed, while both phone fields are trimmed.
        params["date_of_birth"] = findViewById<EditText>(ViewIds.etIntakeDoB)
                .text.toString()
        params["phoneCode"] = findViewById<EditText>(ViewIds.etIntakeCountryCode)
                .text.toString().trim()
        params["phoneNo"] = findViewById<EditText>(ViewIds.etIntakeMobileNumber)
                .text.toString().trim()

        // The subject and the gender are taken from the label of the checked RadioButton, so each
        // of these groups needs a checked button when this runs.
        val counselRb = findViewById<RadioGroup>(ViewIds.rgCounsellingSubject)
        params["subjectOfCounselling"] = findViewById<RadioButton>(counselRb.checkedRadioButtonId)
                .text.toString()

        val genderRb = findViewById<RadioGroup>(ViewIds.rgGender)
        params["gender"] = findViewById<RadioButton>(genderRb.checkedRadioButtonId)
                .text.toString()

        val maritalStatus = findViewById<Spinner>(ViewIds.spMatiralStatus)
        params["maritalStatus"] = maritalStatus.selectedItem.toString()

        // Each rating spinner goes through getRatingValue, so a selected "3/5" is sent as "3".
        params["physicalActivityRating"] = getRatingValue(findViewById(ViewIds.spActivityPhysical))
        params["sleepingRating"] = getRatingValue(findViewById(ViewIds.spActivitySleep))
        params["eatingRating"] = getRatingValue(findViewById(ViewIds.spActivityEating))
        params["smokingRating"] = getRatingValue(findViewById(ViewIds.spActivitySmocking))
        params["alcoholRating"] = getRatingValue(findViewById(ViewIds.spActivityAlcohol))

        // currentExperience is sent empty on every booking.
        params["currentExperience"] = ""
        val counsellingRb = findViewById<RadioGroup>(ViewIds.rgCounsellingBefore)
        // The counselling text is sent only when Yes is checked; otherwise an empty string goes
        // with "false".
        if (counsellingRb.checkedRadioButtonId == R.id.rbCounsellingBYes) {
            params["counselledBefore"] = true.toString()
            params["counsellingExperience"] = findViewById<EditText>(ViewIds.etCounsellingBefore)
                    .text.toString()
        } else {
            params["counselledBefore"] = false.toString()
            params["counsellingExperience"] = ""
        }

        val isEmployedRb = findViewById<RadioGroup>(ViewIds.rgIsEmployed)
        // Anything other than the Yes button, including no selection, sends "false".
        params["currentlyEmployed"] = if (isEmployedRb.checkedRadioButtonId == R.id.rbEmployedYes)
            true.toString() else false.toString()

        val medicationRb = findViewById<RadioGroup>(ViewIds.rgTakingMedication)
        // The medication text is sent only when Yes is checked, matching the check in the click
        // listener.
        if (medicationRb.checkedRadioButtonId == R.id.rbMedicationYes) {
            params["takingMedication"] = true.toString()
            params["medication"] = findViewById<EditText>(ViewIds.etTakingMedication).text.toString()
        } else {
            params["takingMedication"] = false.toString()
            params["medication"] = ""
        }
        val isSuicidalRb = findViewById<RadioGroup>(ViewIds.rgIsSuicidal)
        // As with employment, only the Yes button yields "true".
        params["isSuicidal"] = if (isSuicidalRb.checkedRadioButtonId == R.id.rbSuicidalYes)
            true.toString() else false.toString()
        MessageUtil.logError("url", url + "\n Params: " + params.toString())
        // This activity is passed as the listener, and its onResponse and onError close the
        // progress dialog opened above.
        ApiRequest().sendRequest(url, requestCode, params, this)
    }

    // Selected item text, cut before the first "/" when longer than one character
    private fun getRatingValue(spinner : Spinner?) : String {
        // With no spinner or no selection, Kotlin's nullable toString gives "null", which has no
        // "/" and comes back whole. "4/5" gives "4", a lone "4" is returned as is, and longer text
        // without "/" is also returned whole.
        val str = spinner?.selectedItem.toString()
        return if (str.length > 1) {
            str.split("/")[0]
        } else {
            str
        }
    }
}
