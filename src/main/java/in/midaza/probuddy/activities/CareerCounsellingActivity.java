/*
 * Shows a five-row career counselling list (interests, abilities, personality, inputs, result) and
 * sends each tap to a test screen, a retake prompt or the paid result. onCreate loads the
 * "userDetails" preferences, starts an async fetch of test status and then builds the views; the
 * fetch callback writes completion flags to preferences and refreshes the list. Those preference
 * flags are the shared state: onItemClick reads them to gate the Result row, and the subscription
 * flags choose between the result screen, a subscription dialog and the counsellor chat. The
 * counsellingService note is filled by the subscription dialog and reused by onActivityResult to
 * create the subscription after payment returns.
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.TestListAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model.AptitudeType;
import in.midaza.probuddy.model.CounsellorType;
import in.midaza.probuddy.model2.Note;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that listens both for taps on the counsellor row (onClick) and for taps on list rows
 * (onItemClick), so both handlers share the same preferences and views.
 */
public class CareerCounsellingActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private final String logTag = CareerCounsellingActivity.class.getSimpleName();

    ListView testList;

    TestListAdapter testAdapter;

    Toolbar toolbar;

    /**
     * Shared between showSubscriptionDialog, which fills it from the stored "counsellingOption"
     * JSON, and onActivityResult, which posts it to createSubscription; the price is kept in its
     * author field as a string.
     */
    final Note counsellingService = new Note();

    /**
     * Row order matters: indexes 0 to 4 here are the positions onItemClick branches on, and
     * testDescriptions must stay parallel to this array.
     */
    String[] testTitles = {"Interests", "Abilities", "Personality", "Inputs", "Result"};

    String[] testDescriptions = {"Identify your Interests", "Evaluate your Abilities",
            "Assess your Personality", "Fill in a few details to help us understand you better",
            "Get your Holistic Report with suggested Career Options"};

    /**
     * Holds the user id, the per-test completion flags and the subscription flags that every
     * handler in this class reads or writes.
     */
    SharedPreferences preferences;

    RelativeLayout parentLayout;

    private LinearLayout counsellorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.career_counselling_activity);
        MessageUtil.logError(logTag, "OnCreate");
        // Must be set before fetchTestStatus, because the request URL reads the user id from these
        // preferences.
        preferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // The request is queued here but answered later, so initViews below has already created
        // testAdapter by the time the response callback calls notifyDataSetChanged on it.
        fetchTestStatus();
        initViews();
    }

    /**
     * Get Test Status
     */
    private void fetchTestStatus()
    {
        // If no "userId" is stored, -1 is sent as the user id.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.example:8080/service/get/all/test/status?user_id=" + preferences.getLong("userId", -1),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        MessageUtil.logError("Test Status", response);
                        try
                        {
                            SharedPreferences.Editor editor = preferences.edit();
                            // Response keys are the lower-cased AptitudeType strings, while the
                            // preference keys are the strings unchanged, so the same enum value
                            // names both sides of each copy.
                            JSONObject jsonObject = new JSONObject(response);
                            // Ends up true only when all seven ability tests report true.
                            // Numerical is the only branch that can set it, and each of the six
                            // later ability checks clears it when its key is missing or false. For
                            // example, numerical true, verbal true and spatial false gives false.
                            boolean abilitiesSetForTrue = false;
                            if (jsonObject.has(AptitudeType.Interests.toString().toLowerCase()))
                                editor.putBoolean(AptitudeType.Interests.toString(), jsonObject.getBoolean(AptitudeType.Interests.toString().toLowerCase()));

                            // Individual ability flags are written only when the server reports
                            // true, so a false or missing value leaves any earlier stored value in
                            // place.
                            if (jsonObject.has(AptitudeType.Numerical_Ability.toString().toLowerCase()))
                                if (jsonObject.getBoolean(AptitudeType.Numerical_Ability.toString().toLowerCase()))
                                {
                                    editor.putBoolean(AptitudeType.Numerical_Ability.toString(), jsonObject.getBoolean(AptitudeType.Numerical_Ability.toString().toLowerCase()));
                                    abilitiesSetForTrue = true;
                                }

                            if (jsonObject.has(AptitudeType.Verbal_Ability.toString().toLowerCase())
                                    && jsonObject.getBoolean(AptitudeType.Verbal_Ability.toString().toLowerCase()))
                            {
                                editor.putBoolean(AptitudeType.Verbal_Ability.toString(), jsonObject.getBoolean(AptitudeType.Verbal_Ability.toString().toLowerCase()));
                            }
                            else
                            {
                                abilitiesSetForTrue = false;
                            }

                            if (jsonObject.has(AptitudeType.Spatial_Ability.toString().toLowerCase())
                                    && jsonObject.getBoolean(AptitudeType.Spatial_Ability.toString().toLowerCase()))
                            {
                                editor.putBoolean(AptitudeType.Spatial_Ability.toString(), jsonObject.getBoolean(AptitudeType.Spatial_Ability.toString().toLowerCase()));
                            }
                            else
                            {
                                abilitiesSetForTrue = false;
                            }

                            if (jsonObject.has(AptitudeType.Mechanical_Ability.toString().toLowerCase())
                                    && jsonObject.getBoolean(AptitudeType.Mechanical_Ability.toString().toLowerCase()))
                            {
                                editor.putBoolean(AptitudeType.Mechanical_Ability.toString(), jsonObject.getBoolean(AptitudeType.Mechanical_Ability.toString().toLowerCase()));
                            }
                            else
                            {
                                abilitiesSetForTrue = false;
                            }

                            if (jsonObject.has(AptitudeType.Clerical_Ability.toString().toLowerCase())
                                    && jsonObject.getBoolean(AptitudeType.Clerical_Ability.toString().toLowerCase()))
                            {
                                editor.putBoolean(AptitudeType.Clerical_Ability.toString(), jsonObject.getBoolean(AptitudeType.Clerical_Ability.toString().toLowerCase()));
                            }
                            else
                            {
                                abilitiesSetForTrue = false;
                            }

                            if (jsonObject.has(AptitudeType.Closure_Ability.toString().toLowerCase())
                                    && jsonObject.getBoolean(AptitudeType.Closure_Ability.toString().toLowerCase()))
                            {
                                editor.putBoolean(AptitudeType.Closure_Ability.toString(), jsonObject.getBoolean(AptitudeType.Closure_Ability.toString().toLowerCase()));
                            }
                            else
                            {
                                abilitiesSetForTrue = false;
                            }

                            if (jsonObject.has(AptitudeType.Reasoning_Ability.toString().toLowerCase())
                                    && jsonObject.getBoolean(AptitudeType.Reasoning_Ability.toString().toLowerCase()))
                            {
                                editor.putBoolean(AptitudeType.Reasoning_Ability.toString(), jsonObject.getBoolean(AptitudeType.Reasoning_Ability.toString().toLowerCase()));
                            }
                            else
                            {
                                abilitiesSetForTrue = false;
                            }

                            if (jsonObject.has(AptitudeType.Personality.toString().toLowerCase()))
                                editor.putBoolean(AptitudeType.Personality.toString(), jsonObject.getBoolean(AptitudeType.Personality.toString().toLowerCase()));

                            // The academic form status is stored under "inputInfo", the key that
                            // onItemClick checks before unlocking the Result row.
                            if (jsonObject.has("user_academic_form"))
                                editor.putBoolean("inputInfo", jsonObject.getBoolean("user_academic_form"));

                            // The combined Abilities flag is written on every successful parse,
                            // unlike the per-ability flags, so it can drop back to false.
                            editor.putBoolean(AptitudeType.Abilities.toString(), abilitiesSetForTrue);
                            // commit writes synchronously, so the flags are stored before the list
                            // is refreshed.
                            editor.commit();
                            testAdapter.notifyDataSetChanged();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
        {
            // Network errors are ignored, which leaves the previously stored flags and the list
            // unchanged.
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Create Users Subscription once payment is successful
     */
    private void createSubscription(final Note note)
    {
        // Sends the subscription id, user id and package type as form parameters after a
        // successful payment.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://api.example:8080/service/create/usersubscription", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String s)
            {
                MessageUtil.logError("Create Subs response for CCing", s.toString());
                try
                {
                    JSONObject jsonObject = new JSONObject(s);
                    // A "status" key means an error reply: only "fail" is shown, using its
                    // "reason". Any other status value does nothing.
                    if (jsonObject.has("status"))
                    {
                        if (jsonObject.getString("status").equalsIgnoreCase("fail"))
                            MessageUtil.showSnackbar(parentLayout, jsonObject.getString("reason"));
                    }
                    else
                    {
                        SharedPreferences.Editor editor = preferences.edit();
                        // Only service id 1 marks the career counselling subscription and jumps to
                        // the result screen. A reply without "service_id" throws and is caught
                        // below, so nothing is saved.
                        if (jsonObject.getInt("service_id") == 1)
                        {
                            editor.putBoolean("isSubscribedCareerCounselling", true);
                            openScreen(CareerCounsellingActivity.this, ResultScreen.class);
                            finish();
                        }
                        // Runs after finish() is requested, which is still fine because finish
                        // only schedules the activity to close and the edit is committed right
                        // away.
                        editor.commit();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                // Read from the note when Volley builds the request body, so the note must already
                // hold the counselling option id.
                params.put("subscription_id", "" + note.getId());
                params.put("user_id", "" + preferences.getLong("userId", -1));
                params.put("expertType", CounsellorType.COUNSELLING_PACKAGE.toString());
                return params;
            }
        };
        // 30-second timeout with zero retries, so a slow reply is not posted a second time and
        // cannot create a duplicate subscription.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Must run after preferences is set, because the counsellor row's visibility depends on the
     * subscription flags.
     */
    private void initViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("myPURSUIT");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        counsellorLayout = (LinearLayout) findViewById(R.id.my_counsellor);
        counsellorLayout.setOnClickListener(this);
        testList = (ListView) findViewById(R.id.career_counselling_test_list);
        testAdapter = new TestListAdapter(testTitles, testDescriptions);
        testList.setAdapter(testAdapter);
        testList.setOnItemClickListener(this);
        // The counsellor row appears if the user holds either the counselling package or a
        // counsellor subscription; onClick then tells the two cases apart.
        if (preferences.getBoolean("isSubscribedCareerCounselling", false) || preferences.getBoolean("isSubscribedCareerCounsellor", false))
        {
            counsellorLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            counsellorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return true;
    }

    private void showSubscriptionDialog()
    {
        try
        {
            // Uses only the first option in the stored array. If nothing is stored, parsing ""
            // throws, and the dialog is still shown with whatever counsellingService already
            // holds.
            JSONArray jsonArray = new JSONArray(preferences.getString("counsellingOption", ""));
            JSONObject jObj = jsonArray.getJSONObject(0);

            counsellingService.setId(jObj.getLong("id"));
            counsellingService.setTitle(jObj.getString("title"));
            counsellingService.setBody(jObj.getString("description"));
            // The integer price is kept as text in the author field and read back below to build
            // the message.
            counsellingService.setAuthor("" + jObj.getInt("price"));
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
        builder.setTitle("Subscribe to myPURSUIT to view your Result");
        builder.setMessage("(Holistic Assessment of Interests, Abilities and Personality), \nyou have to pay Rs" + counsellingService.getAuthor() + "/-.");
        builder.setPositiveButton("Subscribe", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The note and the package type are passed on so the subscription screen knows
                // which service and plan to charge for.
                Intent intent = new Intent(CareerCounsellingActivity.this, MyPursuitSubscriptionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ServiceObject", counsellingService);
                intent.putExtra("expert_type", CounsellorType.COUNSELLING_PACKAGE.toString());
                intent.putExtra("planning_type", "onetime");
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // "giveTest" defaults to true, so a user with no stored value can open any of the four
        // test rows.
        if (preferences.getBoolean("giveTest", true))
        {
            if (position == 0)
            {
                // A stored true means the interest test was already submitted, so the user is
                // asked to confirm before retaking it.
                if (!preferences.getBoolean(AptitudeType.Interests.toString(), false))
                {
                    Intent intent = new Intent(CareerCounsellingActivity.this, InterestActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("testType", AptitudeType.Interests.toString());
                    startActivity(intent);
                    finish();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
                    builder.setTitle("Retake Test");
                    builder.setMessage("Are you sure you want to re-take the test, you have already submitted it once?");
                    builder.setPositiveButton("Re-take", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent(CareerCounsellingActivity.this, InterestActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("testType", AptitudeType.Interests.toString());
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            else if (position == 1)
            {
                // Abilities opens its own screen without a retake check; that screen handles the
                // individual ability tests.
                openScreen(CareerCounsellingActivity.this, CareerCounsellingAbilities.class);
                finish();
            }
            else if (position == 2)
            {
                if (!preferences.getBoolean(AptitudeType.Personality.toString(), false))
                {
                    Intent intent = new Intent(CareerCounsellingActivity.this, PersonalityActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("testType", AptitudeType.Personality.toString());
                    startActivity(intent);
                    finish();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
                    builder.setTitle("Retake Test");
                    builder.setMessage("Are you sure you want to re-take the test, you have already submitted it once?");
                    builder.setPositiveButton("Re-take", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent(CareerCounsellingActivity.this, PersonalityActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("testType", AptitudeType.Personality.toString());
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            else if (position == 3)
            {
                openScreen(CareerCounsellingActivity.this, InputInformation.class);
                finish();
            }
        }
        // Checked outside the "giveTest" block, so the Result row works even after the tests have
        // been handed in.
        if (position == 4)
        {
            // All four flags written by fetchTestStatus (or by the test screens) must be true.
            // Abilities is itself true only when all seven ability tests passed.
            if (preferences.getBoolean(AptitudeType.Interests.toString(), false) &&
                    preferences.getBoolean(AptitudeType.Personality.toString(), false) &&
                    preferences.getBoolean(AptitudeType.Abilities.toString(), false) &&
                    preferences.getBoolean("inputInfo", false))
            {
                // Users without either subscription see the payment dialog; subscribers go
                // straight to the result screen.
                if (!preferences.getBoolean("isSubscribedCareerCounselling", false) && !preferences.getBoolean("isSubscribedCareerCounsellor", false))
                    showSubscriptionDialog();
                else
                {
                    openScreen(CareerCounsellingActivity.this, ResultScreen.class);
                    finish();
                }
            }
            else
                MessageUtil.showSnackbar(parent, "Please finish the remaining tests as well as input information before being able to view your Result");
        }
        else if (!preferences.getBoolean("giveTest", true))
            MessageUtil.showSnackbar(parent, "The tests have already been submitted and you shall be receiving your myPURSUIT report shortly.");
    }

    /**
     * Every screen opened through here receives the Personality "testType" extra, whatever class
     * is passed. The caller decides whether to finish this activity afterwards.
     */
    public void openScreen(Context packageContext, Class cls)
    {
        Intent intent = new Intent(packageContext, cls);
        // CLEAR_TOP reuses an existing instance of the target further down the back stack and
        // closes the activities above it, rather than stacking a copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("testType", AptitudeType.Personality.toString());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 3 is taken as the payment result. On success, counsellingService, already
        // filled by showSubscriptionDialog, is posted to createSubscription.
        if (requestCode == 3)
        {
            if (resultCode == RESULT_OK)
            {
                Log.i("app_activity", "success");
                Log.e("paymentID", data.getStringExtra("paymentId"));

                if (data != null)
                {
                    createSubscription(counsellingService);
                    Log.e("Sucess", data.getStringExtra("result"));
                }
            }
            if (resultCode == RESULT_CANCELED)
            {
                Log.i("app_activity", "failure");
                if (data != null)
                {
                    // A cancel whose "result" extra is anything other than "cancel" is logged as a
                    // failed request rather than a user cancel.
                    if (!data.getStringExtra("result").equals("cancel"))
                    {
                        Log.i("fAIL", "Request Failed");
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back always leads to LookingForActivity and closes this screen, instead of returning to
        // whatever opened it.
        openScreen(CareerCounsellingActivity.this, LookingForActivity.class);
        finish();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.my_counsellor)
        {
            // Only a counsellor subscription opens the chat; the package-only case shown by
            // initViews gets the subscribe prompt instead.
            if (preferences.getBoolean("isSubscribedCareerCounsellor", false))
            {
                SharedPreferences.Editor editor = preferences.edit();
                // Exactly one role flag is set to true so the chat screen connects to a
                // counsellor; the key "isCoumsellor" is used as spelled here.
                editor.putBoolean("isPsychologist", false);
                editor.putBoolean("isCoumsellor", true);
                editor.putBoolean("isNutritionist", false);
                editor.commit();
                openScreen(CareerCounsellingActivity.this, ChatActivity.class);
                finish();
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
                builder.setTitle("Alert");
                builder.setMessage("Please subscribe to a Career counsellor to activate this service");
                builder.setPositiveButton("Subscribe", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        openScreen(CareerCounsellingActivity.this, CareerCounsellorList.class);
                        finish();
                    }
                });
                builder.setNegativeButton("Later", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // The message view can be found only after show(), once the dialog has built its
                // layout, so the font size is changed here.
                TextView textView = (TextView) alert.findViewById(android.R.id.message);
                textView.setTextSize(14);
            }
        }
    }
}
