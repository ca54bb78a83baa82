/*
 * Loads the plans for one expert type and lets the user pick one and optionally apply a promo
 * code. It then either pays through the PayU SDK or, when the net price is zero or less,
 * subscribes directly. Control runs from onCreate to loadPlans, which auto-selects the first plan
 * received, then through onClick to fetchDiscount or startPayment, then onActivityResult,
 * createSubscription and finally openSubscribed. planIds, prices and the three view arrays all
 * share PLAN_TYPES' index. The price shown, the payment amount and the subscription request all
 * read selectedPlan and discount.
 */
package in.midaza.probuddy.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.payUMoney.sdk.Session;

import in.midaza.probuddy.R;
import in.midaza.probuddy.c.PlanBinding;
import in.midaza.probuddy.controller.AppConstants;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model.CounsellorType;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Hire an expert (ExpertDetail) or subscribe to myBOOST-UP ("booster"/"activity" with "topic"): plan, promo code, PayU. */
public class SubscriptionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This order fixes which card, check box, price view, id slot and price slot each plan type
     * uses. The same strings are sent to the server as planType.
     */
    private static final String[] PLAN_TYPES = {"WEEKLY", "MONTHLY", "QUARTERLY", "ANNUALLY"};

    private PlanBinding binding;
    private SharedPreferences preferences;
    /**
     * Shared by loading, applying and subscribing; each request's response or error dismisses it.
     */
    private ProgressDialog progressDialog;
    private View[] planCards;
    private CheckBox[] planChecks;
    private TextView[] planPrices;
    /**
     * Filled only for plan types the server returns; other slots stay 0 and their cards stay
     * hidden.
     */
    private long[] planIds = new long[4];
    private int[] prices = new int[4];
    /**
     * Stays -1 until the first plan arrives; while it is negative, every action other than picking
     * a plan is refused.
     */
    private int selectedPlan = -1;
    /**
     * Subtracted from prices[selectedPlan]. It resets to 0 whenever a plan is selected, so a promo
     * applies only to the plan it was fetched for.
     */
    private int discount = 0;
    private String expertType;
    /**
     * Stays -1 in the myBOOST-UP case, which keeps expert_id out of the subscription request.
     */
    private long expertId = -1;
    private boolean isBooster, isActivity;
    /**
     * Read from the extras as an Object of any type and sent as text through string concatenation.
     */
    private Object topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.subscription_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Subscription");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = getSharedPreferences("userDetails", MODE_PRIVATE);
        progressDialog = new ProgressDialog(this);

        Intent intent = getIntent();
        isBooster = intent.getBooleanExtra("booster", false);
        isActivity = intent.getBooleanExtra("activity", false);
        topic = intent.getExtras() != null ? intent.getExtras().get("topic") : null;
        // The myBOOST-UP extras take precedence over the stored flags. Otherwise psychologist is
        // checked first, then couples, with nutritionist as the fallback, and the matching stored
        // expert id is read.
        if (isBooster || isActivity) {
            expertType = "MYBOOSTUP";
        } else if (preferences.getBoolean("isPsychologist", false)) {
            expertType = "PSYCHOLOGIST";
            expertId = preferences.getLong("psychologistExpertId", -1);
        } else if (preferences.getBoolean("isCouplesTherapy", false)) {
            expertType = CounsellorType.COUPLES_COUNSELLOR.toString();
            expertId = preferences.getLong("couplesTherapistId", -1);
        } else {
            expertType = "NUTRITIONIST";
            expertId = preferences.getLong("nutritionistExpertId", -1);
        }

        // All three arrays must follow the order of PLAN_TYPES.
        planCards = new View[]{binding.weeklyPlan, binding.monthlyPlan, binding.quarterlyPlan, binding.annualPlanCard};
        planChecks = new CheckBox[]{binding.weeklySelected, binding.monthlySelected, binding.quarterlySelected, binding.annualSelected};
        planPrices = new TextView[]{binding.weeklyPack, binding.monthlyPack, binding.quarterlyPack, binding.annualPack};
        // Every card starts hidden; loadPlans shows only the ones the server lists.
        for (int i = 0; i < 4; i++) {
            planCards[i].setVisibility(View.GONE);
            planCards[i].setOnClickListener(this);
            planChecks[i].setOnClickListener(this);
        }
        binding.applyButton.setOnClickListener(this);
        binding.payButton.setOnClickListener(this);
        loadPlans();
    }

    private void loadPlans() {
        progressDialog.setMessage("Loading ...");
        progressDialog.show();
        String url = "http://api.example:8080/myprobuddy/get/plans?expert_type=" + expertType;
        MessageUtil.logError("Plans URL", url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Plans", response);
                progressDialog.dismiss();
                try {
                    // Each plan entry is matched to PLAN_TYPES ignoring case. For example,
                    // plan_type "monthly" with id 7 and price 999 fills index 1 and shows the
                    // monthly card. The first matching entry in response order is auto-selected,
                    // unknown types are skipped, and a repeated type overwrites the id and price.
                    JSONArray plans = new JSONArray(response);
                    for (int i = 0; i < plans.length(); i++) {
                        JSONObject plan = plans.getJSONObject(i);
                        for (int p = 0; p < 4; p++) {
                            if (PLAN_TYPES[p].equalsIgnoreCase(plan.getString("plan_type"))) {
                                planIds[p] = plan.getLong("id");
                                prices[p] = plan.getInt("price");
                                planPrices[p].setText("" + prices[p]);
                                planCards[p].setVisibility(View.VISIBLE);
                                if (selectedPlan < 0) selectPlan(p);
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception stops processing at the failing entry; plans filled before it
                    // remain usable.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AppUtils.showNetworkError(SubscriptionActivity.this, error);
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Checks exactly one box, drops any applied discount and shows the undiscounted price; for
     * example, prices[plan] of 999 shows "Rs. 999/-".
     */
    private void selectPlan(int plan) {
        selectedPlan = plan;
        discount = 0;
        for (int i = 0; i < 4; i++) planChecks[i].setChecked(i == plan);
        binding.totalPrice.setText("Rs. " + prices[plan] + "/-");
    }

    private void fetchDiscount() {
        // The price is captured now so the discount is subtracted from the same price it was
        // requested for.
        final int price = prices[selectedPlan];
        String promoCode;
        try {
            // The code is URL-encoded for the query; if encoding throws, the raw text is used
            // instead.
            promoCode = URLEncoder.encode(binding.promoCodeField.getText().toString(), "UTF-8");
        } catch (Exception e) {
            promoCode = binding.promoCodeField.getText().toString();
        }
        String url = "http://api.example:8080/myprobuddy/get/discount?user_id=" + preferences.getLong("userId", -1) +
                "&expert_type=" + expertType + "&promo_code=" + promoCode + "&amount=" + price + "&planType=" + PLAN_TYPES[selectedPlan];
        MessageUtil.logError("Apply Promo code URL", url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog was shown by onClick before this request was queued.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A "status" key marks a rejection, and its reason is shown. Otherwise
                    // "discount" is applied; for example, 999 with a discount of 200 shows "Rs.
                    // 799/-".
                    if (jsonObject.has("status")) {
                        MessageUtil.showSnackbar(binding.getRoot(), jsonObject.optString("reason"));
                    } else {
                        discount = jsonObject.getInt("discount");
                        binding.totalPrice.setText("Rs. " + (price - discount) + "/-");
                        MessageUtil.showToast(SubscriptionActivity.this, "PromoCode has been applied successfully");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AppUtils.showNetworkError(SubscriptionActivity.this, error);
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    private void startPayment(String amount) {
        String firstName = preferences.getString("name", "");
        String email = preferences.getString("email", "");
        // The user id followed by the current milliseconds; for example, user 42 at 1234 ms gives
        // "421234".
        String txnId = preferences.getLong("userId", -1) + "" + System.currentTimeMillis();
        String productInfo = expertType + " " + PLAN_TYPES[selectedPlan];
        // The hash covers these exact values in this order, with empty slots between email and
        // salt. The params below must therefore carry the same txnId, amount, productInfo,
        // firstName and email.
        String hashSequence = AppConstants.MERCHANT_KEY + "|" + txnId + "|" + amount + "|" + productInfo + "|" + firstName + "|" + email + "||||||" + AppConstants.SALT;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("TxnId", txnId);
        params.put("Amount", amount);
        params.put("ProductInfo", productInfo);
        params.put("firstName", firstName);
        params.put("Email", email);
        params.put("Phone", "9999999999");
        params.put("SURL", "https://payumoney.com/mobileapp/payumoney/success.php");
        params.put("FURL", "https://payumoney.com/mobileapp/payumoney/failure.php");
        params.put("hash", MyPursuitSubscriptionActivity.hash("SHA-512", hashSequence));
        params.put("MerchantId", AppConstants.MERCHANT_ID);
        params.put("key", AppConstants.MERCHANT_KEY);
        Session.startPaymentProcess(this, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 is handled. Success needs RESULT_OK plus a "paymentId" extra;
        // otherwise a "result" extra of "cancel" selects the cancelled message over the failure
        // one.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null && data.getStringExtra("paymentId") != null) {
                createSubscription(data.getStringExtra("paymentId"));
            } else {
                boolean cancelled = data != null && "cancel".equals(data.getStringExtra("result"));
                MessageUtil.showSnackbar(binding.getRoot(), cancelled ? "Payment cancelled." : "Payment failed. You have not been charged.");
            }
        }
    }

    private void createSubscription(final String paymentId) {
        progressDialog.setMessage("Subscribing ...");
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example:8080/myprobuddy/create/usersubscription",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError("Create Subs response", response);
                        progressDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only an explicit "fail" status is an error; any other reply counts
                            // as subscribed.
                            if (object.has("status") && object.getString("status").equalsIgnoreCase("fail")) {
                                MessageUtil.showSnackbar(binding.getRoot(), object.getString("reason"));
                            } else {
                                openSubscribed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AppUtils.showNetworkError(SubscriptionActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("subscription_id", "" + planIds[selectedPlan]);
                params.put("user_id", "" + preferences.getLong("userId", -1));
                params.put("expertType", expertType);
                params.put("planType", PLAN_TYPES[selectedPlan]);
                params.put("payment_id", paymentId);
                if (expertId != -1) params.put("expert_id", "" + expertId);
                // Activity mode sends the topic as music_id; booster mode sends it as topic_id.
                if (topic != null) params.put(isActivity ? "music_id" : "topic_id", "" + topic);
                // The code is sent only when it was applied with a positive discount; a code typed
                // but never applied is not sent.
                if (binding.promoCodeField.getText().length() > 0 && discount > 0)
                    params.put("promo_code", binding.promoCodeField.getText().toString());
                return params;
            }
        };
        // A 30-second timeout with zero retries, so the POST carrying the payment id is never
        // resent automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Picks the next screen in the same precedence as onCreate: activity, then booster, then
     * expertType. Only the three expert cases store a subscribed flag, and the final else covers
     * the couples type.
     */
    private void openSubscribed() {
        SharedPreferences.Editor editor = preferences.edit();
        Intent intent;
        if (isActivity) {
            intent = new Intent(this, MindfullnessMusicList.class).putExtra("activities", true);
        } else if (isBooster) {
            intent = new Intent(this, ProjectBooster.class);
        } else if (expertType.equals("PSYCHOLOGIST")) {
            editor.putBoolean("isPsychologistSubscribed", true);
            intent = new Intent(this, QuestionScreenPsychologist.class);
        } else if (expertType.equals("NUTRITIONIST")) {
            editor.putBoolean("isNutritionistSubscribed", true);
            intent = new Intent(this, QuestionScreenNutritionist.class);
        } else {
            editor.putBoolean("isSubscribedCouplesTherapist", true);
            intent = new Intent(this, SpouseDetails.class);
        }
        // commit writes synchronously, so the flag is saved before the next screen starts.
        editor.commit();
        // Together with finish, these flags keep this screen out of back navigation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Plan taps are handled first and need no earlier selection.
        for (int i = 0; i < 4; i++) {
            if (v == planCards[i] || v == planChecks[i]) {
                selectPlan(i);
                return;
            }
        }
        // Apply and pay are refused until a plan is selected.
        if (selectedPlan < 0) {
            MessageUtil.showSnackbar(binding.getRoot(), "Please select a plan.");
        } else if (v.getId() == R.id.apply) {
            if (binding.promoCodeField.getText().length() > 0) {
                progressDialog.setMessage("Applying promo-code. . .");
                progressDialog.show();
                fetchDiscount();
            } else {
                MessageUtil.showSnackbar(binding.getRoot(), "Please enter promo code.");
            }
        } else if (v.getId() == R.id.payButton) {
            // A net price at or below zero skips PayU and subscribes with an empty payment id; for
            // example, 999 with a discount of 999 gives 0.
            if (prices[selectedPlan] - discount <= 0) {
                createSubscription("");
            } else {
                startPayment(String.valueOf(prices[selectedPlan] - discount));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every menu item, so no item ever reaches the superclass.
        return true;
    }
}
