package in.midaza.probuddy.ccavenue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import in.midaza.probuddy.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class CcaWebViewActivity extends Activity {

    //show a toast
    public void showToast(String msg) {
        Toast.makeText(this, "Toast: " + msg, Toast.LENGTH_LONG).show();
    }

    //various URLs and parameters required for the transaction
    Intent intent;
    String encRequest;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set layout
        setContentView(R.layout.cca_activity_webview);

        //get intent
        intent = getIntent();

        //encrypt the parameters and open the payment page
        new TransactionTask().execute();
    }


    private class TransactionTask extends AsyncTask<Void, Void, Void> {

        protected Void prepareRequest(Void... params) {

            //fetch the RSA key from the provided URL
            RsaKeyFetcher rsa_key_fetcher = new RsaKeyFetcher();
            //list for parameters
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            //add access_code to be used during key fetching process
            postParams.add(new BasicNameValuePair("access_code", intent.getStringExtra("access_code")));
            //add order_id to be used during key fetching process
            postParams.add(new BasicNameValuePair("order_id", intent.getStringExtra("order_id")));
            //get the RSA key
            String rsaKeyData = rsa_key_fetcher.callService(intent.getStringExtra("rsa_key_url"), 2, postParams);
            System.out.println(rsaKeyData);

            //check for empty or error data
            if (CcaUtils.nullToEmpty(rsaKeyData).equals("") || CcaUtils.nullToEmpty(rsaKeyData).toString().indexOf("ERROR") != -1)
                return null;
            else {
                //StringBuffer to store the transaction data
                StringBuffer dataStr = new StringBuffer("");
                dataStr.append(CcaUtils.toParam("amount", intent.getStringExtra("amount")));
                dataStr.append(CcaUtils.toParam("currency", intent.getStringExtra("currency")));

                //remove the last '&' and encrypt the data using the fetched RSA key
                encRequest = RsaEncryptor.encrypt(dataStr.substring(0, dataStr.length() - 1), rsaKeyData);

            }
            return null;
        }

        protected void loadPaymentPage(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            //url of the page where data is posted as POST parameters
            String vPostParams = "https://secure.ccavenue.com/transaction/initTrans";

            //get reference to the webview
            WebView webview = (WebView) findViewById(R.id.webview);
            //enable JavaScript - required for HTML form submit
            webview.getSettings().setJavaScriptEnabled(true);
            class HtmlOutputHandler {
                @JavascriptInterface
                public void processHTML(String html) {
                    String userStatus = "Status Not Known!";
                    //need to process response received only when transaction is complete
                    if (html.indexOf("Failure") != -1) {
                        userStatus = "Transaction Declined!";
                        intent.putExtra("status", userStatus);
                        setResult(RESULT_CANCELED, intent);
                    } else if (html.indexOf("Success") != -1) {
                        userStatus = "Transaction Successful!";
                        intent.putExtra("status", userStatus);
                        setResult(RESULT_OK, intent);
                    } else if (html.indexOf("Aborted") != -1) {
                        userStatus = "Transaction Cancelled!";
                        intent.putExtra("status", userStatus);
                        setResult(RESULT_CANCELED, intent);
                    } else {
                        intent.putExtra("status", userStatus);
                        setResult(RESULT_CANCELED, intent);
                    }

                    //close this activity
                    finish();
                }
            }
            //add JS interface
            webview.addJavascriptInterface(new HtmlOutputHandler(), "HTMLOUT");

            //set web view client, perform tasks on events
            webview.setWebViewClient(new WebViewClient() {
                //check for transaction complete
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(webview, url);
                    if (url.indexOf("/ccavResponseHandler.jsp") != -1) {
                        Log.e("webview", url);
                        //access html in page and load in JS handler
                        webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
                }
            });
            //make a string containing required parameters to be posted to server
            StringBuffer params = new StringBuffer();
            params.append(CcaUtils.toParam("access_code", intent.getStringExtra("access_code")));
            params.append(CcaUtils.toParam("merchant_id", intent.getStringExtra("merchant_id")));
            params.append(CcaUtils.toParam("order_id", intent.getStringExtra("order_id")));
            params.append(CcaUtils.toParam("redirect_url", intent.getStringExtra("redirect_url")));
            params.append(CcaUtils.toParam("cancel_url", intent.getStringExtra("cancel_url")));
            params.append(CcaUtils.toParam("enc_val", URLEncoder.encode(encRequest)));
            String vPostParams2 = params.substring(0, params.length() - 1);

            try {
                //post data to payment page using webView
                Log.e("webview trans", EncodingUtils.getBytes(vPostParams2, "UTF-8") + "");
                webview.postUrl(vPostParams, EncodingUtils.getBytes(vPostParams2, "UTF-8"));
            } catch (Exception e) {
                showToast("Exception occured while opening webview.");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return prepareRequest(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            loadPaymentPage(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CcaWebViewActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


    }
}
