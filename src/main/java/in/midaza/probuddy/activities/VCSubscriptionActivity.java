/*
 * Loads credit plans from the server into a list, lets the user pick one, can apply a promo
 * discount, and then either opens a payment web view or, when nothing is left to pay, asks the
 * server for the credits directly. The shared state is selectedPlan and discount. selectPlan sets
 * the plan and clears the discount, fetchDiscount sets the discount, and onClick and addCredits
 * read both. After a payment succeeds, addCredits posts the purchase and stores the returned
 * balance in the userVideoCredits preference. The book-slot button either finishes back to the
 * caller or opens the expert list.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.c.CreditBinding;
import in.midaza.probuddy.ccavenue.CcaWebViewActivity;
import in.midaza.probuddy.controller.AppConstants;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Buy video-session credits: plan list, promo code, CCAvenue payment; paid credits are added on the server. */
public class VCSubscriptionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code used to start the payment screen and to recognise its result in
     * onActivityResult.
     */
    private static final int CCA_PAYMENT = 4;
    private static final String CCA_ACCESS_CODE = "TESTACCESSCODE";

    private CreditBinding binding;
    private SharedPreferences preferences;
    /**
     * Starts empty so the adapter shows no rows before the response arrives. It is replaced as a
     * whole only when a response parses.
     */
    private JSONArray plans = new JSONArray();
    private PlanAdapter adapter = new PlanAdapter();
    /**
     * Index into plans, where -1 means nothing is chosen. onClick blocks the promo and pay actions
     * until this is 0 or more.
     */
    private int selectedPlan = -1;
    /**
     * Amount subtracted from price(). selectPlan resets it to 0, so a promo must be applied again
     * after changing plans.
     */
    private int discount = 0;
    /**
     * isVideoActivity makes book-slot simply finish and adds bought credits to
     * SlotBookingActivity.videoCredits. fromNavigation makes the back press reopen
     * MyBookingsActivity.
     */
    private boolean isVideoActivity, fromNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_videocredit_subscription);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Video Credits");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These preferences hold userId, which defaults to -1 when absent, and the cached credit
        // balance.
        preferences = getSharedPreferences("userDetails", MODE_PRIVATE);
        isVideoActivity = getIntent().getBooleanExtra("isVideoActivity", false);
        fromNavigation = getIntent().getBooleanExtra("fromNavigation", false);

        // Shows the cached balance at once. Only a successful addCredits replaces it.
        binding.totalCreditText.setText(preferences.getLong("userVideoCredits", 0) + "");
        binding.planList.setLayoutManager(new LinearLayoutManager(this));
        binding.planList.setAdapter(adapter);
        binding.applyPromoButton.setOnClickListener(this);
        binding.proceedPayImage.setOnClickListener(this);
        binding.bookSlotButton.setOnClickListener(this);
        loadPlans();
    }

    /**
     * The response must be a JSON array of plan objects carrying id, credits and price.
     */
    private void loadPlans() {
        binding.progressLayout.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET, "http://api.example:8080/myprobuddy/get/credit/plans",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError("Credit plans", response);
                        binding.progressLayout.setVisibility(View.GONE);
                        try {
                            plans = new JSONArray(response);
                            // Preselecting plan 0 fills the price label. With an empty array the
                            // selection is left as it was.
                            if (plans.length() > 0) selectPlan(0);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                binding.progressLayout.setVisibility(View.GONE);
                AppUtils.showNetworkError(VCSubscriptionActivity.this, error);
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Precondition: selectedPlan must index an existing plan, because optJSONObject gives null for
     * any other index. A missing price field reads as 0.
     */
    private int price() {
        return plans.optJSONObject(selectedPlan).optInt("price");
    }

    /**
     * Redraws every row so only the new position's radio button stays checked. The promo field
     * text is left as typed.
     */
    private void selectPlan(int position) {
        selectedPlan = position;
        discount = 0;
        binding.totalPayPriceText.setText("Rs. " + price() + "/-");
        adapter.notifyDataSetChanged();
    }

    private void fetchDiscount() {
        // Held as a final local so the response handler can show this price minus the returned
        // discount.
        final int price = price();
        String promoCode;
        // URL-encodes the code for the query string. If encoding throws, the raw text is used
        // instead.
        try {
            promoCode = URLEncoder.encode(binding.promoCodeInput.getText().toString(), "UTF-8");
        } catch (Exception e) {
            promoCode = binding.promoCodeInput.getText().toString();
        }
        String url = "http://api.example:8080/myprobuddy/get/discount?user_id=" + preferences.getLong("userId", -1) +
                "&expert_type=VIDEO_CREDIT&promo_code=" + promoCode + "&amount=" + price + "&planType=onetime";
        binding.progressLayout.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                binding.progressLayout.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any body with a status key is treated as a rejection and its reason is
                    // shown. Otherwise an integer discount must be present. For example, price 500
                    // and discount 100 shows Rs. 400/-.
                    if (jsonObject.has("status")) {
                        MessageUtil.showSnackbar(binding.getRoot(), jsonObject.optString("reason"));
                    } else {
                        // onClick charges price() minus this value, and addCredits sends the promo
                        // code only while it is above 0.
                        discount = jsonObject.getInt("discount");
                        binding.totalPayPriceText.setText("Rs. " + (price - discount) + "/-");
                        MessageUtil.showToast(VCSubscriptionActivity.this, "PromoCode has been applied successfully");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                binding.progressLayout.setVisibility(View.GONE);
                AppUtils.showNetworkError(VCSubscriptionActivity.this, error);
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The result returns through onActivityResult under CCA_PAYMENT.
     */
    private void startPayment(int amount) {
        Intent intent = new Intent(this, CcaWebViewActivity.class);
        intent.putExtra("access_code", CCA_ACCESS_CODE);
        intent.putExtra("merchant_id", AppConstants.MERCHANT_ID);
        // The order id is the user id with the current millis appended as digits. For example,
        // user 42 at millis 1234 gives 421234.
        intent.putExtra("order_id", preferences.getLong("userId", -1) + "" + System.currentTimeMillis());
        intent.putExtra("amount", amount + "");
        intent.putExtra("currency", "INR");
        intent.putExtra("rsa_key_url", "http://api.example:8080/myprobuddy/get/rsa/key");
        intent.putExtra("redirect_url", "http://api.example:8080/myprobuddy/ccavResponseHandler.jsp");
        intent.putExtra("cancel_url", "http://api.example:8080/myprobuddy/ccavResponseHandler.jsp");
        startActivityForResult(intent, CCA_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CCA_PAYMENT) {
            // Only RESULT_OK with data counts as paid. The returned order_id is then sent to the
            // server as payment_id.
            if (resultCode == RESULT_OK && data != null) {
                addCredits(data.getStringExtra("order_id"));
            } else {
                // Any other outcome shows the returned status, or a default cancel message when
                // there is none.
                String status = data != null ? data.getStringExtra("status") : null;
                MessageUtil.showSnackbar(binding.getRoot(), status != null ? status : "Transaction Cancelled!");
            }
        }
    }

    /**
     * Called after a payment or for a free purchase. The server answers with the user's new total
     * credit balance.
     */
    private void addCredits(final String paymentId) {
        // Captured when the request is built, so the response and the params both use the plan
        // selected at that moment.
        final JSONObject plan = plans.optJSONObject(selectedPlan);
        binding.progressLayout.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example:8080/myprobuddy/add/video/credit",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError("Add credit response", response);
                        binding.progressLayout.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            // optString returns an empty string when status is absent, so only an
                            // explicit fail (in any case) takes the error branch. Every other body
                            // must contain data.video_credit.
                            if (object.optString("status").equalsIgnoreCase("fail")) {
                                MessageUtil.showSnackbar(binding.getRoot(), object.getString("reason"));
                            } else {
                                long credits = object.getJSONObject("data").getLong("video_credit");
                                // The server's total replaces the cached balance, and commit
                                // writes it synchronously.
                                preferences.edit().putLong("userVideoCredits", credits).commit();
                                // Only this plan's credits are added to the static count, not the
                                // new total.
                                if (isVideoActivity) SlotBookingActivity.videoCredits += plan.optLong("credits");
                                binding.totalCreditText.setText(credits + "");
                                MessageUtil.showToast(VCSubscriptionActivity.this, "Credits added successfully");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                binding.progressLayout.setVisibility(View.GONE);
                AppUtils.showNetworkError(VCSubscriptionActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", "" + preferences.getLong("userId", -1));
                params.put("credit_plan_id", "" + plan.optLong("id"));
                params.put("payment_id", paymentId == null ? "" : paymentId);
                // The promo code is read from the field when the params are built, and only while
                // a discount is applied.
                if (discount > 0) params.put("promo_code", binding.promoCodeInput.getText().toString());
                return params;
            }
        };
        // A 30-second timeout with zero retries and zero backoff, so Volley never sends the credit
        // request a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        // Tested before the plan check, so book-slot works even when no plan is selected.
        if (v == binding.bookSlotButton) {
            if (isVideoActivity) {
                finish();
            } else {
                preferences.edit().putBoolean("isPsychologist", true).apply();
                startActivity(new Intent(this, ExpertListActivity.class).putExtra("fromNavigation", true).putExtra("isVideo", true));
                finish();
            }
        } else if (selectedPlan < 0) {
            MessageUtil.showSnackbar(binding.getRoot(), "Please select a plan.");
        } else if (v == binding.applyPromoButton) {
            if (binding.promoCodeInput.getText().length() > 0) fetchDiscount();
            else MessageUtil.showSnackbar(binding.getRoot(), "Please enter promo code.");
        } else if (v == binding.proceedPayImage) {
            // When the discount covers the price, payment is skipped. For example, price 300 with
            // discount 300 calls addCredits with an empty id, while price 300 with discount 100
            // opens payment for 200.
            if (price() - discount <= 0) addCredits("");
            else startPayment(price() - discount);
        }
    }

    @Override
    public void onBackPressed() {
        // VideoCreditFragment finished MyBookingsActivity when it opened this screen
        if (fromNavigation)
            startActivity(new Intent(this, MyBookingsActivity.class).putExtra("fromSubscription", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // Finishes in every case. The restart above happens only when the screen was opened from
        // navigation.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        // Returns true for every item, whether or not it was handled.
        return true;
    }

    /**
     * Rows read the shared plans array, and tapping a row or its radio button calls selectPlan.
     */
    class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanHolder> {

        @Override
        public PlanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlanHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_credit_plan, parent, false));
        }

        @Override
        public void onBindViewHolder(PlanHolder holder, final int position) {
            JSONObject plan = plans.optJSONObject(position);
            // A count of exactly 1 reads "1 Session". Any other count, including 0, uses
            // "Sessions".
            holder.creditsText.setText(plan.optInt("credits") + (plan.optInt("credits") == 1 ? " Session" : " Sessions"));
            holder.priceText.setText("Rs. " + plan.optInt("price") + "/-");
            holder.selectedButton.setChecked(position == selectedPlan);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed at bind time. Every plan change calls
                    // notifyDataSetChanged, which rebinds the rows, so the value stays current.
                    selectPlan(position);
                }
            };
            holder.itemView.setOnClickListener(listener);
            holder.selectedButton.setOnClickListener(listener);
        }

        @Override
        public int getItemCount() {
            return plans.length();
        }

        class PlanHolder extends RecyclerView.ViewHolder {
            TextView creditsText, priceText;
            RadioButton selectedButton;

            PlanHolder(View itemView) {
                super(itemView);
                creditsText = (TextView) itemView.findViewById(R.id.plan_credits);
                priceText = (TextView) itemView.findViewById(R.id.plan_price);
                selectedButton = (RadioButton) itemView.findViewById(R.id.plan_selected);
            }
        }
    }
}
