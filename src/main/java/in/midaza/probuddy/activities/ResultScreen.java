/*
 * Fetches the signed-in user's test result and shows it: onCreate sets up the toolbar, text view
 * and WebView, then requestResult posts the stored user id. The "reason" field of the response is
 * either a PDF link, rendered in the WebView through the Google Docs viewer, or a message shown as
 * text. A "giveTest" flag in the "userDetails" preferences records which of the two came back.
 * Both the back button and the toolbar home button return to CareerCounsellingActivity.
 */
package in.midaza.probuddy.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultScreen extends AppCompatActivity {
    SharedPreferences prefs;
    WebView webView;
    TextView resultText;
    Toolbar toolbar;

    /**
     * Sends a form-encoded POST whose single parameter comes from getParams, which Volley calls
     * when it builds the body.
     */
    private void requestResult() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading ...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://prod.backend.example:8080/myprobuddy/generate/result",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError("Generate Result response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws if "reason" is missing, which goes to the catch and
                            // leaves giveTest unchanged.
                            String reason = jsonObject.getString("reason");
                            SharedPreferences.Editor editor = prefs.edit();
                            // Any reason containing ".pdf" anywhere is treated as a document link:
                            // a URL ending in result.pdf loads in the viewer, while a text such as
                            // "No test taken" is shown as plain text.
                            if (reason.contains(".pdf")) {
                                webView.setVisibility(View.VISIBLE);
                                // The PDF URL is encoded as a single query value, so its own ? and
                                // & characters reach the viewer intact.
                                webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(jsonObject.getString("reason")));
                                // giveTest is true when a result document came back and false
                                // otherwise; the commit below writes it synchronously.
                                editor.putBoolean("giveTest", true);
                            } else {
                                webView.setVisibility(View.GONE);
                                resultText.setText(reason);
                                resultText.setTextColor(Color.BLACK);
                                editor.putBoolean("giveTest", false);
                            }
                            editor.commit();
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            resultText.setText("Unable to load result. Please try again.");
                            resultText.setTextColor(Color.BLACK);
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MessageUtil.logError("Generate Result error", String.valueOf(error));
                resultText.setText("Unable to load result. Please check your connection and try again.");
                resultText.setTextColor(Color.BLACK);
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<String, String>();
                // The id is sent as text; with no stored userId it becomes "-1".
                hashMap.put("user_id", prefs.getLong("userId", -1) + "");
                MessageUtil.logError("Generate result params", hashMap.toString());
                return hashMap;
            }
        };
        // One attempt with a 30-second timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ResultScreen.this, CareerCounsellingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_screen);
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Result");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        resultText = (TextView) findViewById(R.id.result);
        webView = (WebView) findViewById(R.id.webview);
        // The viewer page loaded into this WebView runs with JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        // Called last because the callbacks and getParams use the prefs and views assigned above.
        requestResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled.
        return true;
    }
}
