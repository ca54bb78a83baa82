/*
 * Lists experts of one type for the signed-in user and offers a link to their bookings. onCreate
 * reads the chat mode from the launching intent. initViews then wires the views and picks the
 * expert type from the "userDetails" preferences. Next, either the one-time welcome dialog or
 * fetchExperts runs, and the dialog's button also ends in fetchExperts. The request answers
 * through onResponse or onError on this activity, where each JSON entry becomes a Contact before
 * showExperts builds the list or shows the empty-state text.
 */
package in.midaza.probuddy.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.ExpertAdapter;
import in.midaza.probuddy.controller.ApiRequest;
import in.midaza.probuddy.controller.ResponseListener;
import in.midaza.probuddy.model.CounsellorType;
import in.midaza.probuddy.model2.Contact;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertListActivity extends AppCompatActivity implements ResponseListener
{
    private RecyclerView expertListView;
    private TextView noDataText;
    private Toolbar toolbar;
    private SharedPreferences prefs;
    private TextView myBookingsText;
    /**
     * Filled only by onResponse and never cleared, so it holds the entries of the single fetch
     * made per onCreate.
     */
    private ArrayList<Contact> experts = new ArrayList<>();
    private String expertType="";
    private ImageView toolbarBackImage;
    private boolean isVideoChat = false;
    private boolean fromNavigation = false;
    private boolean isTextChat = false;

    /**
     * The dialog is not cancelable, so Continue is the only way out; it clears the current mode's
     * first-time flag before fetching, so later launches go straight to fetchExperts.
     */
    private void showWelcomeDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.DialogStyle);
        alertDialog.setTitle("Welcome");
        alertDialog.setCancelable(false);
        // onCreate calls this only when isVideoChat or isTextChat is true, so one of these two
        // messages is always set, with video checked first.
        if(isVideoChat)
            alertDialog.setMessage(Html.fromHtml(getString(R.string.videochat_info)));
        else if(isTextChat)
            alertDialog.setMessage(Html.fromHtml(getString(R.string.textchat_info)));
        alertDialog.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(isVideoChat)
                    prefs.edit().putBoolean("isFirstVideoChat",false).apply();
                else if(isTextChat)
                    prefs.edit().putBoolean("isFirstTextChat",false).apply();
                dialog.dismiss();
                fetchExperts();
            }
        });
        alertDialog.show();
    }

    private void initViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        noDataText = (TextView) findViewById(R.id.tvNoDataFount);
        expertListView = (RecyclerView) findViewById(R.id.expert_list);
        myBookingsText = (TextView) findViewById(R.id.tvMyBookings);
        toolbarBackImage = (ImageView)toolbar.findViewById(R.id.toolbarBackIV);
        prefs = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // The first flag found true wins, in this order. For example, with both isPsychologist and
        // isCouplesTherapy set the type is PSYCHOLOGIST, and with none of the three set it falls
        // back to NUTRITIONIST. This must run after prefs is assigned above.
        expertType = (prefs.getBoolean("isPsychologist",false))?"PSYCHOLOGIST":((prefs.getBoolean("isCouplesTherapy",false))? CounsellorType.COUPLES_COUNSELLOR.toString(): (prefs.getBoolean("isCoumsellor",false))?"CAREER_COUNSELLOR":"NUTRITIONIST");
        myBookingsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ExpertListActivity.this,MyBookingsActivity.class).putExtra("fromExpertList",true));
            }
        });
        toolbarBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void showExperts()
    {
        // An empty result, including a parse that failed on the first entry, hides the list and
        // shows the no-data text instead.
        if(experts.size() > 0)
        {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            expertListView.setLayoutManager(layoutManager);
            ExpertAdapter adapter = new ExpertAdapter(this, experts, isVideoChat);
            expertListView.setAdapter(adapter);
        }
        else
        {
            noDataText.setVisibility(View.VISIBLE);
            expertListView.setVisibility(View.GONE);
        }
    }

    private void fetchExperts()
    {
        // is_chat is the negation of isVideoChat, so text chat and a launch with neither flag both
        // send true; a missing userId is sent as -1.
        String url = "http://api.example:8080/myprobuddy/expert/type/list?user_id=" + prefs.getLong("userId", -1) + "&expert_type="  + expertType + "&is_chat=" + !isVideoChat;
        MessageUtil.showProgressDialog(this, "Getting experts...");
        MessageUtil.logError("url", url);
        ApiRequest mApiRequest = new ApiRequest();
        // 112 is the request code that onResponse checks before parsing.
        mApiRequest.sendRequest(url, 112, this);
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        MessageUtil.dismissProgressDialog();
        AppUtils.showErrorMessage(error, this);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        MessageUtil.dismissProgressDialog();
        if (requestCode == 112) {
            MessageUtil.logError("Expert List Response", response.toString());
            try {
                JSONArray expertListArray = new JSONArray(response.toString());
                for (int i = 0; i < expertListArray.length(); i++) {
                    JSONObject object = expertListArray.getJSONObject(i);
                    Contact contact = new Contact();
                    // expert_id, firstname and lastname are required: a missing key throws and
                    // jumps to the catch block. The optional keys below are guarded with has.
                    contact.setId(object.getLong("expert_id"));
                    contact.setTitle(object.getString("firstname") + " " + object.getString("lastname"));
                    // The Contact setters are used as slots: profile_pic goes into first name,
                    // qualification into last name, expertise into phone, job_description into
                    // address and description into email. Any code that shows these contacts has
                    // to read them by the same mapping.
                    if(object.has("profile_pic"))
                        contact.setFirstName(object.getString("profile_pic"));
                    if(object.has("qualification"))
                        contact.setLastName(object.getString("qualification"));
                    if(object.has("expertise"))
                        contact.setPhone(object.getString("expertise"));
                    // job_description is also skipped when it is JSON null, which getString would
                    // otherwise return as the text "null".
                    if(object.has("job_description") && !object.isNull("job_description"))
                        contact.setAddress(object.getString("job_description"));
                    if(object.has("description"))
                        contact.setEmail(object.getString("description"));
                    experts.add(contact);
                }
                showExperts();
            }
            catch(JSONException e){
                e.printStackTrace();
                showExperts();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only a launch flagged fromNavigation takes the normal back handling; every other launch
        // just finishes.
        if(fromNavigation)
            super.onBackPressed();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.expert_list);
        isVideoChat = getIntent().getBooleanExtra("isVideo", false);
        fromNavigation = getIntent().getBooleanExtra("fromNavigation", false);
        isTextChat = getIntent().getBooleanExtra("isTextChat",false);
        initViews();
        // The first-time flags default to true, so a mode whose flag was never written counts as
        // first use.
        if((isVideoChat && prefs.getBoolean("isFirstVideoChat",true)) || (isTextChat && prefs.getBoolean("isFirstTextChat",true)))
        {
            showWelcomeDialog();
        }
        else
        {
            fetchExperts();
        }
    }
}
