/*
 * Fetches the list of counselling services from the backend, shows them in a list, and turns a tap
 * on one of the first three rows into a subscription dialog or a move to another screen. onCreate
 * must call initViews before loadServices, because the response handler writes to userPrefs and
 * refreshes serviceAdapter, and both are created in initViews. Parsed services go into the shared
 * services list that the adapter renders. Choosing Subscribe records selectedService, which
 * onActivityResult later hands to createSubscription. A successful subscription sets a preference
 * flag that CareerCounsellorList reads to decide where its back button goes.
 */
package in.midaza.probuddy.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.ServiceListAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model.CounsellorType;
import in.midaza.probuddy.model2.Note;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareerCounsellingOptions extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = CareerCounsellingOptions.class.getSimpleName();
    ListView optionsList;
    /**
     * The adapter is built around this same list instance, so adding to it in place and then
     * calling notifyDataSetChanged is enough to refresh the rows.
     */
    ArrayList<Note> services = new ArrayList<>();
    ServiceListAdapter serviceAdapter;
    private Toolbar toolbar;
    private LinearLayout parentLayout;
    private SharedPreferences userPrefs;
    /**
     * Set by the Subscribe button in the row-0 dialog and read in onActivityResult, so it stays
     * null until the user has confirmed a subscription in this activity instance.
     */
    Note selectedService;

    /**
     * Shows a modal progress dialog and queues a GET for the services. Every outcome of the
     * request dismisses the dialog: the success path, the parse-failure path and the network-error
     * path.
     */
    private void loadServices() {
        final ProgressDialog progressDialog = new ProgressDialog(CareerCounsellingOptions.this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.GET, "http://backend.example:8080/app/get/services", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Counselling Services", response);
                // The raw response is written to preferences under "counsellingOption" before
                // parsing, so the stored copy is kept even if parsing fails below.
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.putString("counsellingOption", response);
                editor.commit();
                try {
                    JSONArray contacts = new JSONArray(response);

                    // Reads exactly the first three entries, which matches the three fixed row
                    // positions that onItemClick handles. If the array is shorter, getJSONObject
                    // throws JSONException partway, and the services already added stay in the
                    // list when the catch block refreshes the adapter.
                    for (int i = 0; i < 3; i++) {
                        JSONObject jobj = contacts.getJSONObject(i);
                        Note service = new Note();
                        service.setId(jobj.getLong("id"));
                        service.setTitle(jobj.getString("title"));
                        service.setBody(jobj.getString("description"));
                        // The integer price is stored as text in the author field. For example, a
                        // price of 499 becomes "499", and the dialog later shows it as "Rs499".
                        service.setAuthor("" + jobj.getInt("price"));
                        services.add(service);
                    }
                    serviceAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    serviceAdapter.notifyDataSetChanged();
                    MessageUtil.showSnackbar(parentLayout, "Unable to load services. Please try again.");
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                MessageUtil.showSnackbar(parentLayout, "Unable to load services. Please try again.");
            }
        });

        // Adding request to request queue
        int socketTimeout = 30000;//30 seconds
        // Sets a 30-second timeout, 0 retries and a backoff multiplier of 1, so a slow or failed
        // request reaches the error listener once and is not re-sent.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.career_counselling_options);
        MessageUtil.logError(TAG, "OnCreate");
        initViews();
        loadServices();
    }

    private void initViews() {
        userPrefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("myPURSUIT");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        optionsList = (ListView) findViewById(R.id.counselling_options_list);
        serviceAdapter = new ServiceListAdapter(services);
        optionsList.setAdapter(serviceAdapter);
        optionsList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Intent i = null;
        switch (position) {
            case 0:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(CareerCounsellingOptions.this, R.style.DialogStyleBlue));
                alertDialog.setTitle("Subscription");
                // The dialog text is the title, the description and the price, each on its own
                // line, all read from the service at this position.
                alertDialog.setMessage(services.get(position).getTitle() + "\n"
                        + services.get(position).getBody() + "\n"
                        + "Rs" + services.get(position).getAuthor());
                alertDialog.setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        selectedService = services.get(position);
                        Intent i = new Intent(CareerCounsellingOptions.this, MyPursuitSubscriptionActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The Note is passed as an extra together with a package expert type and a
                        // one-time plan type. The Note must therefore be Serializable or
                        // Parcelable for putExtra to accept it.
                        i.putExtra("ServiceObject", services.get(position));
                        i.putExtra("expert_type", CounsellorType.COUNSELLING_PACKAGE.toString());
                        i.putExtra("planning_type", "onetime");
                        startActivity(i);
                    }
                });
                alertDialog.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.create().show();
                break;
            case 1:
                i = new Intent(CareerCounsellingOptions.this, CareerCounsellorList.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("ServiceObject", services.get(position));
                startActivity(i);
                // finish() removes this screen after it opens the counsellor list;
                // CareerCounsellorList rebuilds it when the user goes back. Case 0 does not call
                // finish(), so this screen stays underneath the subscription flow.
                finish();
                break;

            case 2:
                i = new Intent(CareerCounsellingOptions.this, CareerCounsellingActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {

            if (resultCode == Activity.RESULT_OK) {
                Log.i("app_activity", "success");
                String paymentId = data.getStringExtra("paymentId");
                Log.e("paymentID", paymentId);
                if (data != null) {
                    String msg = data.getStringExtra("result");
                    Log.e("Sucess", msg);
                    createSubscription(selectedService);
                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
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

    /**
     * Posts the chosen service id, the stored user id and the package expert type as form
     * parameters. If no user id is stored, the default -1 is sent as the text "-1".
     */
    private void createSubscription(final Note service) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://backend.example:8080/app/create/usersubscription", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Create Subs response for CCing", response.toString());
                try {
                    JSONObject status = new JSONObject(response);
                    // A response that contains "status" is treated as a status report, and only a
                    // "fail" value shows its "reason". A response without "status" is treated as
                    // the created subscription record.
                    if (status.has("status")) {
                        String subStatus = status.getString("status");
                        if (subStatus.equalsIgnoreCase("fail")) {
                            String reason = status.getString("reason");
                            MessageUtil.showSnackbar(parentLayout, reason);
                        }
                    } else {
                        SharedPreferences.Editor editor = userPrefs.edit();
                        // Only service id 1 marks the user as subscribed to career counselling and
                        // moves on to CareerCounsellingActivity. A successful subscription to any
                        // other service leaves this screen open with no change.
                        if (status.getLong("service_id") == 1) {
                            editor.putBoolean("isSubscribedCareerCounselling", true);
                            editor.commit();
                            Intent i = new Intent(CareerCounsellingOptions.this, CareerCounsellingActivity.class);
                            // NEW_TASK together with CLEAR_TOP clears activities above an existing
                            // CareerCounsellingActivity, and finish() then removes this screen as
                            // well.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();
                        }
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("subscription_id", "" + service.getId());
                params.put("user_id", "" + userPrefs.getLong("userId", -1));
                params.put("expertType", CounsellorType.COUNSELLING_PACKAGE.toString());
                return params;
            }
        };
        // Adding request to request queue
        int socketTimeout = 30000;//30 seconds
        // Same 30-second timeout with 0 retries, so the subscription POST is never sent twice by
        // Volley.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0f);
        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow falls through to the back behaviour. Every item, including unknown ones,
        // returns true as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
