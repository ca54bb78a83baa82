/*
 * Lets a user buy the subscription plan passed in the launch intent, optionally lower its price
 * with a promo code, pay through the PayUMoney SDK and then register the subscription on the
 * server. onCreate reads the plan, shows its price and stores the expert and plan types. The apply
 * button fetches a discount that updates discount, finalPrice and isFree. The pay button checks
 * two phone permissions, then registers the subscription directly when the discounted price is
 * zero, or starts payment otherwise. A successful payment result in onActivityResult triggers the
 * same registration, which on success stores a subscribed flag and opens the counselling screen.
 */
package in.midaza.probuddy.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.payUMoney.sdk.Session;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppConstants;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model.CounsellorType;
import in.midaza.probuddy.model2.Note;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPursuitSubscriptionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Plan chosen by the caller; its getAuthor value is parsed as the integer price in rupees, and
     * its id is sent as the subscription id.
     */
    Note service;
    //views
    private TextView titleText;
    private TextView descriptionText;
    private TextView priceText;

    private TextView totalPriceText;
    private EditText promoCodeEdit;
    private Button applyButton;

    private ImageButton payButton;

    private RelativeLayout parentLayout;
    private Toolbar toolbar;
    private Intent intent;
    private SharedPreferences preferences;
    private ProgressDialog progressDialog;

    /**
     * Rupees taken off the plan price; stays 0 until a promo code is applied, and each later
     * successful code replaces it.
     */
    private int discount = 0;

    /**
     * Becomes true when a promo brings the price to exactly 0; while true, paying skips the
     * payment SDK and registers the subscription directly.
     */
    private boolean isFree = false;

    /**
     * Price after the last applied discount; fetchDiscount writes it, but the pay paths recompute
     * the amount as price minus discount.
     */
    private int finalPrice;

    private String expertType;
    private String planType;

    /**
     * Hex-encodes the digest of str under the named algorithm; SHA-512, for example, gives 64
     * bytes and so 128 lowercase hex characters. getBytes uses the platform default charset. An
     * unknown algorithm name is caught silently and yields an empty string.
     */
    public static String hash(String type, String str) {
        byte[] hashBytes = str.getBytes();

        String HashType = type;
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest algorithm = MessageDigest.getInstance(HashType);
            algorithm.reset();
            algorithm.update(hashBytes);
            byte messageDigest[] = algorithm.digest();

            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255, so negative bytes do not
                // give sign-extended hex; a one-digit result such as "a" gets a leading 0 so that
                // every byte is two characters wide.
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                if (hex.length() == 1)
                    sb.append("0");
                sb.append(hex);
            }
        } catch (NoSuchAlgorithmException nsae) {
        }
        return sb.toString();
    }

    private void setClickListeners() {
        payButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    /**
     * Sends a POST (Volley method 1) whose form fields come from getParams. A reply with a status
     * key is not a success, and only "fail" is shown, with its reason, in a snackbar. A reply
     * without status is a success, but only service_id 1 stores the flag and moves to the
     * counselling screen. Network errors are ignored and JSON problems are printed.
     */
    private void createSubscription(final Note service) {
        StringRequest request = new StringRequest(1, "http://prod.api.example:8080/myprobuddy/create/usersubscription"

                , new Response.Listener<String>() {
            @Override
            public void onResponse(String strResponse) {
                MessageUtil.logError("Create Subs response for CCing", strResponse.toString());
                try {
                    JSONObject response = new JSONObject(strResponse);
                    if (response.has("status")) {
                        if (response.getString("status").equalsIgnoreCase("fail")) {
                            MessageUtil.showSnackbar(parentLayout, response.getString("reason"));
                        }
                    } else {
                        SharedPreferences.Editor editor = preferences.edit();
                        if (response.getLong("service_id") == 1) {
                            editor.putBoolean("isSubscribedCareerCounselling", true);
                            // commit writes synchronously, so the flag is saved before this
                            // activity finishes.
                            editor.commit();
                            Intent intent = new Intent(MyPursuitSubscriptionActivity.this, CareerCounsellingActivity.class);
                            // CLEAR_TOP removes any activities above an existing counselling
                            // screen before it is shown.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error
                    ) {
                    }
                }

        ) {
            // key-value pairs sent with the request
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("subscription_id", "" + service.getId());
                // Sends -1 when no user id has been saved.
                headers.put("user_id", "" + preferences.getLong("userId", -1));
                headers.put("expertType", CounsellorType.COUNSELLING_PACKAGE.toString());
                return headers;
            }
        };
        // Uses a 30-second timeout and zero retries, so Volley does not resend the request after a
        // timeout.
        request.setRetryPolicy(
                new com.android.volley.DefaultRetryPolicy(
                        30000,
                        0,                // 0 means no retry
                        0.0F));
        // add the request object to the queue to be executed
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * Builds a pipe-joined sequence of merchant key, transaction id, amount, product info, name,
     * email, five empty fields and salt. It hashes the sequence with SHA-512 and hands the same
     * values, with the hash, to the payment SDK, which reports back through onActivityResult. Name
     * and email come from saved preferences and default to empty strings.
     */
    private void startPayment(String payAmount) {

        String firstName = preferences.getString("name", "");
        String email = preferences.getString("email", "");
        String amount = payAmount;
        Log.e("Pay Amount", amount);
        // Each value here must match the one put into params below, since the hash is sent
        // alongside them; changing one side alone makes them disagree.
        String hashSequence = AppConstants.MERCHANT_KEY + "|" + "0nf7" + "|" + amount + "|" + "Example Shop" + "|" + firstName + "|" + email + "|" + "" + "|" + "" + "|" + "" + "|" + "" + "|" + "" + "|" + AppConstants.SALT;

        String sHash = hash("SHA-512", hashSequence);
        Log.e("hash", sHash);

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("TxnId", "0nf7");
        params.put("Amount", "" + amount);
        params.put("ProductInfo", "Example Shop");
        params.put("firstName", firstName);
        params.put("Email", email);
        params.put("Phone", "9999999999".substring(("9999999999").length() - 10));
        params.put("SURL", "https://payumoney.com/mobileapp/payumoney/success.php");
        params.put("FURL", "https://payumoney.com/mobileapp/payumoney/failure.php");
        params.put("hash", sHash);
        // key
        params.put("MerchantId", AppConstants.MERCHANT_ID);
        params.put("key", AppConstants.MERCHANT_KEY);
        Session.startPaymentProcess(this, params);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Subscription");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = getSharedPreferences("userDetails", MODE_PRIVATE);
        progressDialog = new ProgressDialog(this);

        titleText = (TextView) findViewById(R.id.subscriptionTitleTV);
        descriptionText = (TextView) findViewById(R.id.subscriptionDescriptionTV);
        priceText = (TextView) findViewById(R.id.subscriptionPriceTV);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);

        payButton = (ImageButton) findViewById(R.id.payButton);

        promoCodeEdit = (EditText) findViewById(R.id.promo_code_ET);
        applyButton = (Button) findViewById(R.id.apply);

        totalPriceText = (TextView) findViewById(R.id.total_price);
    }

    /**
     * An empty field dismisses the dialog that onClick already showed and prompts the user,
     * without calling the server.
     */
    private void validateAndApplyPromo() {
        if (promoCodeEdit.getText().length() > 0) {
            fetchDiscount();
        } else {
            progressDialog.dismiss();
            MessageUtil.showSnackbar(parentLayout, "Please enter promo code.");
        }
    }

    private void fetchDiscount() {

        // getAuthor must hold a plain integer, or parseInt throws before any request is made.
        final int price = Integer.parseInt(service.getAuthor());
        Log.e("planType", planType);

        String promoCode;
        try {
            // Encoding keeps characters such as spaces or & from breaking the query string. Java
            // guarantees UTF-8 support, so the raw-text fallback is not expected to run.
            promoCode = URLEncoder.encode(promoCodeEdit.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            promoCode = promoCodeEdit.getText().toString();
        }

        // Sends the user id, the expert and plan types from the intent, the encoded code and the
        // undiscounted price as query parameters of a GET (method 0).
        String getDiscountUrl = "http://prod.api.example:8080/myprobuddy/get/discount?user_id=" + preferences.getLong("userId", -1) +
                "&expert_type=" + expertType + "&promo_code=" + promoCode + "&amount=" + service.getAuthor() + "&planType=" + planType;

        MessageUtil.logError("Apply Promo code URL", getDiscountUrl);
        StringRequest request = new StringRequest(0, getDiscountUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                MessageUtil.logError("apply code response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply with a status key applies no discount. The dialog is dismissed on
                    // every path, including JSON parse errors and network errors.
                    if (jsonObject.has("status")) {
                        if (jsonObject.getString("status").equalsIgnoreCase("fail")) {
                            MessageUtil.showSnackbar(parentLayout, jsonObject.getString("reason"));
                            progressDialog.dismiss();
                        }
                        progressDialog.dismiss();
                    } else {
                        // With a price of 500, a discount of 100 shows "Rs. 400/-" and sets
                        // finalPrice to 400; a discount of 500 gives 0 and marks the plan free.
                        discount = jsonObject.getInt("discount");
                        totalPriceText.setText("Rs. " + (price - discount) + "/-");
                        finalPrice = (price - discount);
                        if (finalPrice == 0) {
                            isFree = true;
                        }
                        MessageUtil.showToast(MyPursuitSubscriptionActivity.this, "PromoCode has been applied successfully");
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                AppUtils.showNetworkError(MyPursuitSubscriptionActivity.this, error);
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. On success with data
        // present, the subscription is registered. On cancel only a log is written, and a result
        // extra of "cancel" marks a cancellation by the user.
        if (requestCode == 3) {

                if (resultCode == -1) {
                    Log.i("app_activity", "success");

                    if (data != null) {
                        Log.e("paymentID", data.getStringExtra("paymentId"));
                        Log.e("Sucess", data.getStringExtra("result"));
                        createSubscription(service);
                    }
                }
                if (resultCode == 0) {
                    Log.i("app_activity", "failure");
                    if (data != null) {
                        if (!data.getStringExtra("result").equals("cancel")) {
                            Log.i("fAIL", "Request Failed");
                        }
                    }
                }

        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.payButton:
                // READ_PHONE_STATE is requested first, then READ_CONTACTS; each request answers in
                // onRequestPermissionsResult with code 101 or 111, which resumes the flow. The
                // payment amount is the plan price minus the discount, for example "400" for 500
                // and 100.
                if (!AppUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                    AppUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE, 101);
                } else if (!AppUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
                    AppUtils.requestPermission(this, Manifest.permission.READ_CONTACTS, 111);
                } else {
                    if (isFree) {
                        createSubscription(service);
                    } else {
                        startPayment(String.valueOf(Integer.parseInt(service.getAuthor()) - discount));
                    }
                }
                break;

            case R.id.apply:
                // The dialog is shown before validation, so validateAndApplyPromo and
                // fetchDiscount must dismiss it on every path.
                progressDialog.setMessage("Applying promo-code. . .");
                progressDialog.show();
                validateAndApplyPromo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mypursuit_subscription);
        initViews();
        setClickListeners();

        intent = getIntent();
        // A missing "ServiceObject" extra leaves service null, and the setText calls below then
        // throw.
        if (intent != null) {
            service = (Note) intent.getSerializableExtra("ServiceObject");
            titleText.setText(service.getTitle());
            descriptionText.setText(service.getBody());
            priceText.setText("Rs " + service.getAuthor() + "/-");
            totalPriceText.setText("Rs. " + service.getAuthor() + "/-");

            expertType = intent.getStringExtra("expert_type");
            planType = intent.getStringExtra("planning_type");


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 101 follows the phone-state request. Once it is granted, a missing contacts
        // permission is requested by replaying the pay click; otherwise payment or free
        // registration starts. Code 111 follows the contacts request. A denied or empty result
        // under either code reaches the toast at the end, and other codes return silently.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults.length == permissions.length) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //perform action
                        if (!AppUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
                            payButton.performClick();
                        } else {

                            if (isFree) {
                                createSubscription(service);
                            } else {
                                startPayment(String.valueOf(Integer.parseInt(service.getAuthor()) - discount));
                            }

                        }
                        return;
                    }
                }


            case 111:
                if (grantResults.length > 0 && grantResults.length == permissions.length) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //perform action

                        if (isFree) {
                            createSubscription(service);
                        } else {
                            startPayment(String.valueOf(Integer.parseInt(service.getAuthor()) - discount));
                        }
                        return;
                    }
                }
                break;

            default:
                return;
        }

        // permission was not granted
        MessageUtil.showToast(this, "Please grant permission to proceed");
    }


}
