/*
 * Loads the career counsellors for the logged-in user and shows them in a list, with a placeholder
 * layout that appears when the list ends up empty. The ServiceObject from the intent is not used
 * in the request; it is only carried on to ExpertDetail when a counsellor is tapped. The back
 * button uses the "isSubscribedCareerCounselling" preference, which CareerCounsellingOptions sets
 * after a successful subscription. Subscribed users return to CareerCounsellingActivity and
 * everyone else returns to the options list.
 */
package in.midaza.probuddy.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.CounsellorListAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model.CounsellorType;
import in.midaza.probuddy.model2.Contact;
import in.midaza.probuddy.model2.Note;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareerCounsellorList extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private Toolbar toolbar;
    private ListView counsellorListView;
    private FrameLayout noCounsellorLayout;
    CounsellorListAdapter counsellorAdapter;
    /**
     * The adapter wraps this same list, so counsellors appended by the response handler appear
     * after notifyDataSetChanged.
     */
    ArrayList<Contact> counsellors = new ArrayList<>();
    Note service;
    SharedPreferences userPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.career_counsellor_list);
        Intent i = getIntent();
        if (i != null){
            service = (Note) i.getSerializableExtra("ServiceObject");
        }
        // initViews has to run first because it loads userPrefs, and loadCounsellors reads the
        // user id from userPrefs to build the request URL.
        initViews();
        loadCounsellors();
    }

    private void initViews() {
        userPrefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Counsellor List");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        noCounsellorLayout = (FrameLayout) findViewById(R.id.no_counsellor_found);
        counsellorListView = (ListView) findViewById(R.id.counsellorList);
        counsellorAdapter = new CounsellorListAdapter(counsellors);
        counsellorListView.setAdapter(counsellorAdapter);
        counsellorListView.setOnItemClickListener(this);
    }

    /**
     * Unlike the other screens in this package, this request sets no retry policy, so it runs with
     * Volley's default timeout and retry settings.
     */
    private void loadCounsellors() {
        final ProgressDialog progressDialog = new ProgressDialog(CareerCounsellorList.this);
        progressDialog.setMessage("Loading");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The user id and expert type go in the query string. A missing stored id is sent as -1.
        StringRequest request = new StringRequest(Request.Method.GET, "http://backend.example:8080/app/expert/type/list?user_id="+userPrefs.getLong("userId", -1) +"&expert_type="+ CounsellorType.CAREER_COUNSELLOR.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                MessageUtil.logError("Expert List Response", s);
                try {
                    JSONArray experts = new JSONArray(s);
                    for (int i = 0; i < experts.length(); i++){
                        JSONObject expertJSON = experts.getJSONObject(i);
                        Contact expert = new Contact();
                        expert.setId(expertJSON.getLong("expert_id"));
                        // The display title is the first name and last name joined by a space; for
                        // example, "A" and "B" give "A B". Missing "expert_id", "firstname" or
                        // "lastname" fields throw JSONException and send parsing to the catch
                        // block.
                        expert.setTitle(expertJSON.getString("firstname") + " "+expertJSON.getString("lastname"));
                        // The optional fields are stored in unrelated Contact setters: profile_pic
                        // goes to firstName, qualification to lastName, expertise to phone,
                        // job_description to address and description to email. Each field is set
                        // only if present, so absent fields keep the Contact's defaults.
                        if (expertJSON.has("profile_pic"))expert.setFirstName(expertJSON.getString("profile_pic"));
                        if (expertJSON.has("qualification"))expert.setLastName(expertJSON.getString("qualification"));
                        if (expertJSON.has("expertise"))expert.setPhone(expertJSON.getString("expertise"));
                        if (expertJSON.has("job_description"))expert.setAddress(expertJSON.getString("job_description"));
                        if (expertJSON.has("description"))expert.setEmail(expertJSON.getString("description"));
                        counsellors.add(expert);
                    }

                    counsellorAdapter.notifyDataSetChanged();
                    // The placeholder is shown only when no counsellors were parsed. An empty JSON
                    // array gives zero rows and therefore shows it.
                    if (counsellors.size() > 0){
                        noCounsellorLayout.setVisibility(View.GONE);
                    }else {
                        noCounsellorLayout.setVisibility(View.VISIBLE);
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    counsellorAdapter.notifyDataSetChanged();
                    // When parsing fails partway, the counsellors read before the bad entry are
                    // kept and shown. The placeholder is hidden if at least one was read.
                    noCounsellorLayout.setVisibility(counsellors.size() > 0 ? View.GONE : View.VISIBLE);
                    progressDialog.dismiss();
                    Toast.makeText(CareerCounsellorList.this, "Unable to load counsellor list", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                AppUtils.showNetworkError(CareerCounsellorList.this, error);
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent i = null;
        // The flag decides the back target: subscribed users go to CareerCounsellingActivity and
        // everyone else goes to CareerCounsellingOptions. In both cases this screen finishes
        // instead of relying on the back stack.
        if (userPrefs.getBoolean("isSubscribedCareerCounselling", false)){
            i = new Intent(this, CareerCounsellingActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }else {
            i = new Intent(this, CareerCounsellingOptions.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(i);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(this, ExpertDetail.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("expert", counsellors.get(position));
        i.putExtra("ServiceObject", service);
        // The "from" value "careerCounsellor" matches the string that
        // CareerCounsellingSubscription checks to route its back button to this list. finish()
        // means this list is rebuilt, and reloaded from the network, on return.
        i.putExtra("from", "careerCounsellor");
        startActivity(i);
        finish();
    }
}
