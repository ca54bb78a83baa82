/*
 * Shows a single expert's profile in two tabs, info and testimonials, and leads on to subscribing
 * or hiring. onCreate reads the isVideoActivity flag and builds the views. It then loads the
 * expert from the intent and saves that expert's id and name under the preference keys for the
 * current kind of expert. The pager is set up last. The "from" extra splits the flow. When it is
 * careerCounsellor, Hire opens a plan dialog that leads to the subscription screen, and a payment
 * result with request code 3 triggers the server-side subscription. In every other case, Hire and
 * Back go to the general subscription and expert-list screens. A static FragmentManager exposes
 * this activity's manager to other code while it is alive.
 */
package in.midaza.probuddy.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model.CounsellorType;
import in.midaza.probuddy.model2.Note;
import in.midaza.probuddy.model2.Contact;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.fragment.ExpertInfoFragment;
import in.midaza.probuddy.fragment.ExpertTestimonialsFragment;
import in.midaza.probuddy.tabs.SlidingTabLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertDetail extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy, but only when it still refers to this instance's
     * manager.
     */
    public static FragmentManager fragmentManager;
    SlidingTabLayout tabLayout;
    ViewPager pager;
    Toolbar toolbar;
    Contact expert;
    TextView hireButton;
    SharedPreferences preferences;
    RelativeLayout parentLayout;
    /**
     * Taken from the "isVideoActivity" extra. It controls the slot-booking button, the Hire label,
     * the subscription screen that is opened and the flag passed back to the expert list.
     */
    private boolean isVideo = false;
    private String from;


    /**
     * The chosen career-counselling plan. It comes from the "ServiceObject" extra, or is built
     * lazily in onClick from stored preferences. Its author field holds the price as text.
     */
    private Note service;

    /**
     * Needs expert and preferences to be set, so onCreate calls it after both. It replaces the
     * toolbar's placeholder title with the expert's name.
     */
    private void saveExpertPreferences() {
        Intent intent = this.getIntent();

        if (intent != null) {
            SharedPreferences.Editor editor = preferences.edit();
            toolbar.setTitle(expert.getTitle());

            from = intent.getStringExtra("from");
            // Only the first matching branch writes: the careerCounsellor source first, then the
            // isCoumsellor, isNutritionist and isCouplesTherapy flags in that order. When none
            // match, the expert is stored as the psychologist.
            if (from != null && from.equals("careerCounsellor")) {
                service = (Note) getIntent().getSerializableExtra("ServiceObject");
                editor.putLong("counsellorId", expert.getId());
                editor.putString("counsellorName", expert.getTitle());
            } else if (preferences.getBoolean("isCoumsellor", false)) {
                editor.putLong("counsellorId", expert.getId());
                editor.putString("counsellorName", expert.getTitle());
            } else if (preferences.getBoolean("isNutritionist", false)) {
                editor.putLong("nutritionistExpertId", expert.getId());
                editor.putString("nutritionName",expert.getTitle());
            } else if (preferences.getBoolean("isCouplesTherapy", false)) {
                editor.putLong("couplesTherapistId", expert.getId());
                editor.putString("couplesTherapistName", expert.getTitle());
            } else {
                editor.putLong("psychologistExpertId", expert.getId());
                editor.putString("psychologistName", expert.getTitle());
            }

            editor.apply();
        }
    }

    /**
     * POSTs a subscription to the backend as form fields. A reply with no "status" key means
     * success: the subscription flags are set and the user is sent on to the career-counselling
     * screen. A "fail" status shows its reason in a snackbar.
     */
    private void subscribeCareerCounsellor(final Note service) {
        StringRequest request = new StringRequest(StringRequest.Method.POST,
                "http://prod.backend.example:8080/myprobuddy/create/usersubscription", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Create Subs response for CCing", response.toString());
                try {
                    JSONObject status = new JSONObject(response);
                    if (!status.has("status")) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("isSubscribedCareerCounsellor", true);
                        editor.putBoolean("careerCounsellorFeedback", false);

                        Intent intent = new Intent(ExpertDetail.this, CareerCounsellingActivity.class);
                        // Together these flags clear the activities above the career-counselling
                        // screen from the stack, and finish removes this screen too.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        // The flags are only written to storage here, after navigation has
                        // started.
                        editor.commit();
                    } else if (status.getString("status").equalsIgnoreCase("fail")) {
                        MessageUtil.showSnackbar(parentLayout, status.getString("reason"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields in the POST body. A missing user id is sent as "-1".
                Map<String, String> params = new HashMap<String, String>();
                params.put("subscription_id", service.getId() + "");
                params.put("user_id", preferences.getLong("userId", -1) + "");
                params.put("expertType", CounsellorType.CAREER_COUNSELLOR.toString());
                params.put("expert_id", expert.getId() + "");
                return params;
            }
        };
        // A 30000 ms timeout with zero retries, so the request is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The pager must already hold its adapter when setViewPager is called, because the tab strip
     * builds its tabs from that adapter.
     */
    private void setupTabs() {
            pager.setAdapter(new ExpertPagerAdapter(getSupportFragmentManager()));
            tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);

            //Make tabs widthdrawn equally
            tabLayout.setDistributeEvenly(true);
            tabLayout.setViewPager(pager);
            tabLayout.setSelectedIndicatorColors(Color.WHITE);
    }

    private void initViews() {
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        hireButton = (TextView) findViewById(R.id.hireMe);
        pager = (ViewPager) findViewById(R.id.pager);

        toolbar.setTitle("Expert Details");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hireButton.setOnClickListener(this);

        // The slot-booking button is shown and wired up only for video experts. Otherwise it keeps
        // its layout visibility.
        if (isVideo) {
            TextView slotBooking = (TextView) findViewById(R.id.expertBookSlot);
            slotBooking.setVisibility(View.VISIBLE);
            slotBooking.setOnClickListener(createBookSlotListener());
        }
    }

    private View.OnClickListener createBookSlotListener() {
        return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageUtil.logError("ExpertId", "" + expert.getId());
                    Intent intent = new Intent(ExpertDetail.this, SlotBookingActivity.class);
                    intent.putExtra("id", expert.getId());
                    startActivity(intent);
                }
            };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 is handled. The subscription is created only when the result is
        // RESULT_OK and data came back.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Log.i("app_activity", "success");
                if (data != null) {
                    Log.e("paymentID", data.getStringExtra("paymentId"));
                    Log.e("Sucess", data.getStringExtra("result"));
                    subscribeCareerCounsellor(service);
                }
            }
            if (resultCode == RESULT_CANCELED) {
                Log.i("app_activity", "failure");
                if (data != null) {
                    String result = data.getStringExtra("result");
                    if (!result.equals("cancel")) {
                        Log.i("fAIL", "Request Failed");
                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour. It opens the list the user came from: the career
        // counsellor list, or the expert list with isVideo passed along. It then finishes this
        // screen.
        Intent intent;

        if(from != null && from.equalsIgnoreCase("careerCounsellor")) {
            intent = new Intent(this, CareerCounsellorList.class);
        } else {
            intent = new Intent(ExpertDetail.this, ExpertListActivity.class);
            intent.putExtra("isVideo", isVideo);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hireMe) {
            if(from != null && from.equalsIgnoreCase("careerCounsellor")) {
                // Take User To Payment page
                if (service == null) {
                    try {
                        // When no plan came with the intent, the fourth entry (index 3) of the
                        // stored "counsellingOption" array is used. Its integer price is kept as
                        // text in the author field.
                        JSONArray serviceArray = new JSONArray(preferences.getString("counsellingOption", ""));
                        JSONObject obj = serviceArray.getJSONObject(3);

                        service = new Note();
                        service.setId(obj.getLong("id"));
                        service.setTitle(obj.getString("title"));
                        service.setBody(obj.getString("description"));
                        service.setAuthor(obj.getInt("price") + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
                if (!TextUtils.isEmpty(service.getTitle())) {
                    builder.setTitle(service.getTitle());
                }
                String message = (service.getId() == 2)? "" : "";
                // The author field supplies the price. For example, "1200" gives "Interact with
                // your mentor for 1 Year for 1200/-".
                message += "Interact with your mentor for 1 Year for " + service.getAuthor() + "/-";
                builder.setMessage(message);
                builder.setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The plan and the expert type go to the payment screen as extras, with
                        // "annually" as the planning type.
                        Intent intent = new Intent(ExpertDetail.this, MyPursuitSubscriptionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("ServiceObject", service);
                        intent.putExtra("expert_type", CounsellorType.CAREER_COUNSELLOR.toString());
                        intent.putExtra("planning_type", "annually");
                        startActivity(intent);
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            } else {
                Intent intent;
                // Non-video experts go to the general subscription screen with both the booster
                // and activity extras false. Video experts go to the video-credit screen instead.
                if (!isVideo) {
                    intent = new Intent(ExpertDetail.this, SubscriptionActivity.class);
                    intent.putExtra("booster", false);
                    intent.putExtra("activity", false);
                } else {
                    intent = new Intent(ExpertDetail.this, VCSubscriptionActivity.class);
                    intent.putExtra("isVideoActivity", isVideo);
                }
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (fragmentManager == getSupportFragmentManager()) {
            fragmentManager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_detail);
        isVideo = getIntent().getBooleanExtra("isVideoActivity", false);
        initViews();

        // Published after initViews, so other code can reach this activity's fragment manager
        // while it is alive.
        fragmentManager = getSupportFragmentManager();
        preferences = this.getSharedPreferences("userDetails", MODE_PRIVATE);
        expert = (Contact) this.getIntent().getSerializableExtra("expert");

        if(isVideo) {
            hireButton.setText(getString(R.string.buy_video_credits));
        }

        saveExpertPreferences();
        setupTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Inner class, so it can read the activity's resources and its expert field. The tab titles
     * come from the "tabs" string array, which needs at least two entries.
     */
    public class ExpertPagerAdapter extends FragmentPagerAdapter {

        String tabTitles[] = getResources().getStringArray(R.array.tabs);

        public ExpertPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two fixed pages: 0 is the info page and 1 is the testimonials page.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            tabTitles = getResources().getStringArray(R.array.tabs);
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // The info page gets the whole expert object, while the testimonials page gets only
            // the expert's id. Both read expert here, so it must be set before the pager asks for
            // its pages.
            if (position == 0) {
                ExpertInfoFragment frag = new ExpertInfoFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("expert", expert);
                frag.setArguments(bundle);
                return frag;
            } else {
                ExpertTestimonialsFragment frag = new ExpertTestimonialsFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("expertId", expert.getId());
                frag.setArguments(bundle);
                return frag;
            }
        }
    }
}
