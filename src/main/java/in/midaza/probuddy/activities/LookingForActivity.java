/*
 * Main hub screen shown after sign-in: it sets up a toolbar and navigation drawer, connects each
 * feature tile and info icon to the screen it opens, and keeps the "userDetails" preference store
 * in step with the server. onCreate must run setupViews first, because it assigns userPrefs, which
 * both network fetches and every listener read. The two Volley requests are asynchronous, so a
 * tile tapped before a response arrives routes on whatever the store held at that moment. Tile and
 * drawer handlers that pick an expert category write five role booleans with exactly one set true.
 * Logout clears three preference stores before returning to the splash screen.
 */
package in.midaza.probuddy.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SplashScreen;
import in.midaza.probuddy.c.LookingForBinding;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.ActivityNavigator;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"CommitPrefEdits", "CommitPrefEdits"})
public class LookingForActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    // Data-binding handle for the layout; tiles sit under binding.content and the drawer under
    // binding.drawerLayout and binding.navView, so setupViews can only run after it is assigned.
    private LookingForBinding binding;
    private Toolbar toolbar;
    // The "userDetails" store, assigned in setupViews; it is read when tiles are tapped and
    // written by fetchUserDetails, fetchCounsellingServices, the role-flag handlers and logout.
    SharedPreferences userPrefs;
    // Question-detail stores that this class only clears at logout.
    private SharedPreferences psychologistPrefs, nutritionPrefs;
    private Activity activity;


    private static final String TAG = "LookingForActivity";
    // Shared between the quotient tile and the drawer handler; drawer cases that break must set
    // it, because the common startActivity after the switch launches whatever it holds.
    private Intent navIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        binding = DataBindingUtil.setContentView(activity, R.layout.activity_lookingfor);

        // Order matters: fetchUserDetails reads userPrefs immediately, so running it before
        // setupViews would dereference a null field.
        setupViews();
        fetchUserDetails();
        fetchCounsellingServices();
        setupInfoListeners();

    }

    private void setupViews() {

        userPrefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        // Once this toolbar is the support action bar, a tap on the navigation icon arrives in
        // onOptionsItemSelected as android.R.id.home, which opens the drawer.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.menu_icon));
        setSupportActionBar(toolbar);


        binding.content.wellnessQuotient.rootLayout.setOnClickListener(createQuotientListener());
        binding.content.videoChatLayout.setOnClickListener(createPsychologistVideoListener());
        binding.navView.setNavigationItemSelectedListener(this);
        binding.content.psychologist.setOnClickListener(createTextChatListener());
        binding.content.assessmentTest.setOnClickListener(createAssessmentListener());
        binding.content.mindfulness.setOnClickListener(createMindfulnessListener());
        binding.content.projectBooster.setOnClickListener(createMyBoostUpListener());

        psychologistPrefs = getSharedPreferences("psychologistQuestionDetails", Context.MODE_PRIVATE);
        nutritionPrefs = getSharedPreferences("nutritionQuestionDetails", Context.MODE_PRIVATE);
        // apply writes asynchronously, so the open time is in memory right away but may reach disk
        // later.
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putLong("lastAppOpenTime", AppUtils.getCurrentTimeMillis());
        editor.apply();
    }

    @NonNull
    private OnClickListener createPsychologistVideoListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role flags: isPsychologist true and the other four false, the same pattern the
                // text-chat tile uses.
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.putBoolean("isPsychologist", true);
                editor.putBoolean("isNutritionist", false);
                editor.putBoolean("isCoumsellor", false);
                editor.putBoolean("isCouplesTherapy", false);
                editor.putBoolean("isMyBoostUp", false);
                editor.apply();

                // Unlike the text-chat path, this screen is not finished, so Back from the expert
                // list returns here.
                startActivity(new Intent(LookingForActivity.this, ExpertListActivity.class).putExtra("isVideo", true));
            }
        };
    }

    @NonNull
    private OnClickListener createMyBoostUpListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.putBoolean("isMyBoostUp", true);
                editor.putBoolean("isPsychologist", false);
                editor.putBoolean("isNutritionist", false);
                editor.putBoolean("isCoumsellor", false);
                editor.putBoolean("isCouplesTherapy", false);
                editor.apply();
                ActivityNavigator.startActivity(LookingForActivity.this, ProjectBooster.class);
                // Finishing removes the hub from the back stack, so Back from the booster screen
                // does not return here.
                finish();
            }
        };
    }

    @NonNull
    private OnClickListener createMindfulnessListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LookingForActivity.this, MindfullnessMusicList.class);
                // CLEAR_TOP reuses an existing music-list instance in this task and drops any
                // activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
    }

    @NonNull
    private OnClickListener createQuotientListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                navIntent = new Intent(LookingForActivity.this, MyQuotientActivity.class);
                startActivity(navIntent);
            }
        };
    }

    @NonNull
    private OnClickListener createAssessmentListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Only the key's presence counts, not its value: any stored result sends the user
                // to the result screen, otherwise to the test introduction.
                if (userPrefs.contains("assessmentResult"))
                    intent = new Intent(LookingForActivity.this, AssessmentTestResult.class);
                else
                    intent = new Intent(LookingForActivity.this, AssessmentTestInformation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        };
    }

    @NonNull
    private OnClickListener createTextChatListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.putBoolean("isPsychologist", true);
                editor.putBoolean("isNutritionist", false);
                editor.putBoolean("isCoumsellor", false);
                editor.putBoolean("isCouplesTherapy", false);
                editor.putBoolean("isMyBoostUp", false);
                editor.apply();

                // Subscribed and answered: chat or feeling check; subscribed only: questions; otherwise: expert list
                Intent intent;
                if (userPrefs.getBoolean("isPsychologistSubscribed", false) && userPrefs.getBoolean("isAnsweredPsychologist", false)) {
                    // Example: subscribed=true, answered=true, feelingStatus=true gives
                    // ChatActivity; if feelingStatus is missing or false, both the contains check
                    // and the default false lead to FeelingActivity. Subscribed=true with
                    // answered=false gives the question screen, and subscribed=false gives the
                    // expert list whatever the answered flag is.
                    if (userPrefs.contains("feelingStatus") && userPrefs.getBoolean("feelingStatus", false)) {
                        intent = new Intent(LookingForActivity.this, ChatActivity.class);
                    } else {
                        intent = new Intent(LookingForActivity.this, FeelingActivity.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (userPrefs.getBoolean("isPsychologistSubscribed", false) && !userPrefs.getBoolean("isAnsweredPsychologist", false)) {
                    intent = new Intent(LookingForActivity.this, QuestionScreenPsychologist.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent = new Intent(LookingForActivity.this, ExpertListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Only this fallback branch marks the expert list as text chat; the video tile
                    // passes isVideo instead.
                    intent.putExtra("isTextChat", true);
                }
                startActivity(intent);
                finish();
            }
        };
    }

    // Each info icon opens InfoActivity with a "title" and an "InfoText" extra, plays a slide
    // animation and finishes the hub. overridePendingTransition is called right after
    // startActivity so that it applies to that transition.
    private void setupInfoListeners() {
        binding.content.videoInfoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("InfoText", getResources().getString(R.string.videochat_info));
                bundle.putString("title", getString(R.string.online_video_counselling));
                ActivityNavigator.startActivityWithExtras(LookingForActivity.this, InfoActivity.class, bundle);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_to_right);
                finish();
            }
        });

        binding.content.wellnessQuotient.quotientInfoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("InfoText", getResources().getString(R.string.my_pursuit_info));
                // This title is a literal string rather than a resource, so it is not localised
                // with the others.
                bundle.putString("title", "myWELLNESS Quotient Info");
                ActivityNavigator.startActivityWithExtras(LookingForActivity.this, InfoActivity.class, bundle);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_to_right);
                finish();
            }
        });

        binding.content.textInfoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("InfoText", getResources().getString(R.string.textchat_info));
                bundle.putString("title", getString(R.string.online_text_counselling));
                ActivityNavigator.startActivityWithExtras(LookingForActivity.this, InfoActivity.class, bundle);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_to_right);
                finish();
            }
        });

        binding.content.meditationInfoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("InfoText", getResources().getString(R.string.my_adobe_info));
                bundle.putString("title", "myABODE Info");
                ActivityNavigator.startActivityWithExtras(LookingForActivity.this, InfoActivity.class, bundle);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_to_right);
                finish();
            }
        });

        binding.content.boosterInfoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "myBOOST-UP Info");
                // Only the booster info screen gets a "url" extra in addition to title and text.
                bundle.putString("url", "https://youtu.be/IqZWJONJCuc");
                bundle.putString("InfoText", getResources().getString(R.string.my_boostup_info));
                ActivityNavigator.startActivityWithExtras(LookingForActivity.this, InfoActivity.class, bundle);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_to_right);
                finish();
            }
        });
        binding.content.assessmentInfoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "ASSESSMENTS Info");
                bundle.putString("InfoText", getResources().getString(R.string.assessment_info));
                ActivityNavigator.startActivityWithExtras(LookingForActivity.this, InfoActivity.class, bundle);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_to_right);
                finish();
            }
        });
    }

    private void fetchCounsellingServices() {
        // Volley delivers the callback on the main thread. The raw response body is stored
        // unparsed under counsellingOption with a synchronous commit. Errors are ignored, so any
        // value stored earlier stays in place.
        StringRequest request = new StringRequest(Request.Method.GET, "http://api.backend.example:8080/myprobuddy/get/services",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError("Counselling Services", response);
                        SharedPreferences.Editor editor = userPrefs.edit();
                        editor.putString("counsellingOption", response);
                        editor.commit();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        AppController.getInstance().addToRequestQueue(request);
    }

    private void fetchUserDetails() {
        // If no id was ever stored, getLong returns -1 and the query sends "-1"; a missing gcm
        // token is sent as an empty value.
        final String userId = String.valueOf(userPrefs.getLong("userId", -1));
        String GET_by_id = "http://api.backend.example:8080/myprobuddy/get/by/id?id=" + userId + "&gcm=" + userPrefs.getString("gcm", "");
        MessageUtil.logError("get by id info", GET_by_id);
        StringRequest request = new StringRequest(Request.Method.GET, GET_by_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body carries the password hash, so it is not logged
                        MessageUtil.logError("response", "user details received");
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            // A body that has a "status" key is treated as a non-user reply and
                            // nothing is written. Any other body is taken as the user record.
                            if (!mainObject.has("status")) {
                                SharedPreferences.Editor editor = userPrefs.edit();
                                // getString, getLong and getBoolean throw JSONException when a key
                                // is absent. The catch below then skips the commit, and every edit
                                // staged in this Editor is discarded, not just the one that
                                // failed.
                                editor.putString("name", mainObject.getString("nickname"));
                                editor.putString("email", mainObject.getString("email"));
                                editor.putLong("userVideoCredits", mainObject.getLong("video_credit"));
                                if (mainObject.has("password"))
                                    editor.putString("hashPassword", mainObject.getString("password"));
                                editor.putLong("userId", mainObject.getLong("user_id"));
                                editor.putBoolean("isLoggedIn", true);
                                editor.putBoolean("isNutritionistSubscribed", mainObject.getBoolean("isSubscribedNut"));
                                editor.putBoolean("isPsychologistSubscribed", mainObject.getBoolean("isSubscribedPhy"));
                                // The nutrition-answered flag is stored under the plain key
                                // "isAnswered", beside the psychologist-specific key on the next
                                // line.
                                editor.putBoolean("isAnswered", mainObject.getBoolean("isAnsweredNut"));
                                editor.putBoolean("isAnsweredPsychologist", mainObject.getBoolean("isAnsweredPhy"));

                                // A present, non-null day count overrides the subscription flag
                                // written above. For example, isSubscribedPhy=false with
                                // days_left_for_subscription_PHY=5 stores 5 days and sets the flag
                                // to true. If the field is absent or null, any previously stored
                                // day count is left as it was.
                                if (mainObject.has("days_left_for_subscription_PHY")
                                        && !mainObject.isNull("days_left_for_subscription_PHY")) {
                                    editor.putInt("remainingDaysForPsychologist", mainObject.getInt("days_left_for_subscription_PHY"));
                                    editor.putBoolean("isPsychologistSubscribed", true);
                                }

                                if (mainObject.has("days_left_for_subscription_NUT")
                                        && !mainObject.isNull("days_left_for_subscription_NUT")) {
                                    editor.putInt("remainingDaysForNutritionist", mainObject.getInt("days_left_for_subscription_NUT"));
                                    editor.putBoolean("isNutritionistSubscribed", true);
                                }

                                // For the counselling package only the flag is set; no day count
                                // is stored.
                                if (mainObject.has("days_left_for_counsellingPackage")
                                        && !mainObject.isNull("days_left_for_counsellingPackage")) {
                                    editor.putBoolean("isSubscribedCareerCounselling", true);
                                }

                                if (mainObject.has("days_left_for_careerCounsellor")
                                        && !mainObject.isNull("days_left_for_careerCounsellor")) {
                                    editor.putInt("daysRemainingForCareerCounsellor", mainObject.getInt("days_left_for_careerCounsellor"));
                                    editor.putBoolean("isSubscribedCareerCounsellor", true);
                                }

                                if (mainObject.has("days_left_for_CouplesTharapist")
                                        && !mainObject.isNull("days_left_for_CouplesTharapist")) {
                                    editor.putInt("remainingDaysForCoupleTherapist", mainObject.getInt("days_left_for_CouplesTharapist"));
                                    editor.putBoolean("isSubscribedCouplesTherapist", true);
                                }

                                // "subscriptions" is required, since getJSONArray throws if it is
                                // missing and the whole update is dropped. The scan stops at the
                                // first PSYCHOLOGIST expert, so later ones are ignored.
                                // expert_type is compared with Object.equals, so a non-string
                                // value never matches.
                                JSONArray subscriptionsArray = mainObject.getJSONArray("subscriptions");
                                for (int i = 0; i < subscriptionsArray.length(); i++) {
                                    JSONObject subObject = subscriptionsArray.getJSONObject(i);
                                    JSONObject expObject = subObject.getJSONObject("expert");
                                    if (expObject.get("expert_type").equals("PSYCHOLOGIST")) {
                                        editor.putLong("psychologistExpertId", expObject.getLong("expert_id"));
                                        editor.putString("psychologistName", expObject.getString("firstname") + " " + expObject.getString("lastname"));
                                        break;
                                    }
                                }

                                // A separate pass over the same array takes the first NUTRITIONIST
                                // expert; without a match, the previously stored nutritionist id
                                // and name stay.
                                for (int i = 0; i < subscriptionsArray.length(); i++) {
                                    JSONObject subObject = subscriptionsArray.getJSONObject(i);
                                    JSONObject expObject = subObject.getJSONObject("expert");
                                    if (expObject.get("expert_type").equals("NUTRITIONIST")) {
                                        editor.putLong("nutritionistExpertId", expObject.getLong("expert_id"));
                                        editor.putString("nutritionName", expObject.getString("firstname") + " " + expObject.getString("lastname"));
                                        break;
                                    }
                                }

                                // Unlike the two scans above, this loop has no break, so the last
                                // entry with an expert_id wins. For example, with experts on
                                // entries 0 and 2 and a null expert on entry 1, entry 2's id and
                                // name are stored. Entries whose expert is missing or null are
                                // skipped.
                                JSONArray subscriptionArray = mainObject.getJSONArray("counseloerSubscriptions");
                                for (int i = 0; i < subscriptionArray.length(); i++) {
                                    JSONObject counselorSubObject = subscriptionArray.getJSONObject(i);
                                    if (counselorSubObject.has("expert") && !counselorSubObject.isNull("expert")) {
                                        JSONObject expObject = counselorSubObject.getJSONObject("expert");
                                        if (expObject.has("expert_id")) {
                                            editor.putLong("counsellorId", expObject.getLong("expert_id"));
                                            editor.putString("counsellorName", expObject.getString("firstname") +
                                                    " " + expObject.getString("lastname"));
                                        }
                                    }
                                }

                                editor.commit();
                            } else if (mainObject.getString("status").equalsIgnoreCase("fail")) {
                            }
                        } catch (Exception e) {
                            // Parse failures are only printed, so the store keeps its previous
                            // values.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Network failures are shown to the user here, while the services request
                        // above fails silently.
                        AppUtils.showNetworkError(LookingForActivity.this, error);
                    }
                });
        // Both requests go through the app-wide queue held by the AppController singleton.
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            binding.drawerLayout.openDrawer(GravityCompat.START);
        // Every item is reported as handled, including ids other than home.
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Cases that break launch navIntent after the switch and finish the hub. Cases that return
        // either start their target themselves while keeping the hub on the back stack, or, for
        // logout and unknown ids, start nothing.
        switch (item.getItemId()) {
            case R.id.navigation_myhub:
                binding.drawerLayout.closeDrawer(GravityCompat.START);
                // My Hub relaunches this same activity with CLEAR_TOP and then finishes the
                // current instance, which recreates the screen and refetches its data.
                navIntent = new Intent(this, LookingForActivity.class);
                navIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case R.id.navigation_profile:
                binding.drawerLayout.closeDrawer(GravityCompat.START);
                navIntent = new Intent(LookingForActivity.this, ProfileScreen.class);
                startActivity(navIntent);
                return true;
            case R.id.navigation_videoCredit:
                binding.drawerLayout.closeDrawer(GravityCompat.START);
                navIntent = new Intent(this, MyBookingsActivity.class);
                break;
            case R.id.navigation_mypursuit:
                binding.drawerLayout.closeDrawer(GravityCompat.START);
                navIntent = new Intent(this, CareerCounsellingActivity.class);
                break;
            case R.id.navigation_couples:
                binding.drawerLayout.closeDrawer(GravityCompat.START);
                // Role flags with isCouplesTherapy true and the other four false, set before
                // opening the expert list.
                userPrefs.edit().putBoolean("isPsychologist", false).putBoolean("isNutritionist", false)
                        .putBoolean("isCoumsellor", false).putBoolean("isCouplesTherapy", true).putBoolean("isMyBoostUp", false).apply();
                navIntent = new Intent(this, ExpertListActivity.class);
                break;
            case R.id.navigation_settings:
                binding.drawerLayout.closeDrawer(GravityCompat.START);
                navIntent = new Intent(LookingForActivity.this, SettingActivity.class);
                startActivity(navIntent);
                return true;
            case R.id.navigation_share:
                binding.drawerLayout.closeDrawer(GravityCompat.START);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The store link is built from the running package name, so it follows the
                // application id.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey, I came across this awesome app Calm Harbor. You should give it a try https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                return true;
            case R.id.navigation_rate_us:
                binding.drawerLayout.closeDrawer(GravityCompat.START);
                navIntent = new Intent(Intent.ACTION_VIEW);
                // The market: scheme hands the store page for this package to whichever app
                // handles that URI.
                navIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(navIntent);
                return true;
            case R.id.navigation_support:
                binding.drawerLayout.closeDrawer(GravityCompat.START);
                // SENDTO with bare mailto: data limits the chooser to email clients; the recipient
                // travels in EXTRA_EMAIL rather than in the URI.
                navIntent = new Intent(Intent.ACTION_SENDTO);
                navIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"care@helpdesk.example"});
                navIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                navIntent.putExtra(Intent.EXTRA_TEXT, "");
                navIntent.setData(Uri.parse("mailto:"));
                startActivity(Intent.createChooser(navIntent, "Send mail"));
                return true;
            case R.id.navigation_policies:
                binding.drawerLayout.closeDrawer(GravityCompat.START);
                navIntent = new Intent(this, PrivacyPolicy.class);
                startActivity(navIntent);
                return true;
            case R.id.navigation_logout:
                binding.drawerLayout.closeDrawer(GravityCompat.START);
                // Nothing is cleared here; the dialog's Yes handler does the sign-out.
                showLogoutDialog();
                return true;
            default:
                return true;
        }
        // Reached only by the cases that break, each of which has set navIntent just before.
        startActivity(navIntent);
        finish();
        return true;
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue)).setMessage("Are you sure you want to logout ?");
        // The dialog cannot be cancelled by Back or by an outside tap, so the user must choose Yes
        // or No.
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = userPrefs.edit();
                // Each store is cleared with commit, so all three are empty on disk before the
                // splash screen starts and reads them.
                editor.clear();
                editor.commit();

                SharedPreferences.Editor editor1 = psychologistPrefs.edit();
                editor1.clear();
                editor1.commit();

                SharedPreferences.Editor editor2 = nutritionPrefs.edit();
                editor2.clear();
                editor2.commit();

                Intent intent = new Intent(LookingForActivity.this, SplashScreen.class);
                // The splash screen is launched with NEW_TASK and CLEAR_TOP, and the hub finishes
                // itself.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start two user-detail requests are
        // queued. Afterwards, returning from any screen refreshes the stored subscription state.
        fetchUserDetails();
    }
}
