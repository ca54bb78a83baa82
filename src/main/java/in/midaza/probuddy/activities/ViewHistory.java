/*
 * Lists the archived goals between the signed-in user and their expert. onCreate reads both ids
 * from the "userDetails" preferences, sets up the toolbar, starts a Volley GET and binds the
 * adapter to the shared goals list; the response callback fills that list and switches the empty
 * view. onResume sends the user to SplashScreen once the time since "lastAppOpenTime" reaches the
 * session timeout.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SplashScreen;
import in.midaza.probuddy.adapters.GoalHistoryAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.controller.AppConstants;
import in.midaza.probuddy.model2.FitnessLog;
import in.midaza.probuddy.utils.MessageUtil;
import in.midaza.probuddy.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewHistory extends AppCompatActivity {

    Toolbar toolbar;
    ListView goalList;
    /**
     * Shared with the adapter and appended in place, so notifyDataSetChanged shows new entries; it
     * is never cleared, so each load adds to it.
     */
    ArrayList<FitnessLog> goals = new ArrayList<>();
    GoalHistoryAdapter adapter;
    FrameLayout emptyView;
    SharedPreferences prefs;
    private long expertId;
    private long userId;


    private void loadGoalHistory(){
        // is_archived=true asks for archived goals only; either id is -1 when its preference is
        // missing.
        String url = "http://prod.health-portal.example:8080/myprobuddy/get/goals/expert/history?"+
                "user_id="+userId+
                "&expert_id="+expertId+
                "&is_archived="+true;
        MessageUtil.logError("View Goals history", url);
        // Method 0 is GET in Volley's method codes.
        StringRequest stringRequest = new StringRequest(0,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError("View Goals history response", response);
                        try {
                            JSONArray array = new JSONArray(response);
                            for(int i=0;i<array.length();i++){
                                JSONObject jsonObject = array.getJSONObject(i);
                                FitnessLog goal = new FitnessLog();
                                // Goal fields are stored in FitnessLog setters: goal_id as user
                                // id, heading as name, description as email, duration_time as age,
                                // initial_value as steps, target_value as weight.
                                goal.setUserId(jsonObject.getLong("goal_id"));
                                goal.setName(jsonObject.getString("heading"));
                                goal.setEmail(jsonObject.getString("description"));
                                goal.setAge(jsonObject.getInt("duration_time"));
                                goal.setSteps(jsonObject.getInt("initial_value"));
                                goal.setCurrentValue(jsonObject.getInt("current_value"));
                                goal.setWeight(jsonObject.getInt("target_value"));
                                // Progress defaults to 100 when absent; any other missing key
                                // throws, ending the loop with earlier goals already added.
                                if (jsonObject.has("progress")) {
                                    goal.setGoal(jsonObject.getInt("progress"));
                                } else {
                                    goal.setGoal(100);
                                }
                                goals.add(goal);
                            }
                            adapter.notifyDataSetChanged();
                            if(goals.size() >0){
                                emptyView.setVisibility(View.GONE);
                            }
                            else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // Goals parsed before the bad entry are still shown, and the empty
                            // view appears only if none were added.
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(goals.size() > 0 ? View.GONE : View.VISIBLE);
                            Toast.makeText(ViewHistory.this, "Unable to load goal history", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // The error is only reported; the list and empty view keep their current
                        // state.
                        AppUtils.showNetworkError(ViewHistory.this,error);
                    }
                });

        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_history);
        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        // The isNutritionist flag picks which stored expert id is used, with -1 when that id is
        // missing.
        expertId = prefs.getBoolean("isNutritionist", false) ? prefs.getLong("nutritionistExpertId",-1) :   prefs.getLong("psychologistExpertId",-1);
        userId = prefs.getLong("userId",-1);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Goal History");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The request starts before adapter and emptyView are assigned; Volley runs its callbacks
        // later on the main thread, after onCreate has set them.
        loadGoalHistory();

        goalList = (ListView)findViewById(R.id.goal_history);
        adapter = new GoalHistoryAdapter(goals);
        goalList.setAdapter(adapter);
        emptyView = (FrameLayout)findViewById(R.id.no_list_found);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                onBackPressed();
                break;
        }
        // Returns true for every item, so all menu selections count as handled.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing "lastAppOpenTime" reads as -1. Once the session timeout is reached,
        // SplashScreen opens with CLEAR_TOP and this screen finishes.
        if (AppUtils.getTimeDifference(AppUtils.getCurrentTimeMillis(), prefs.getLong("lastAppOpenTime", -1)) >= AppConstants.SESSION_TIMEOUT) {
            Intent intent = new Intent(this, SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
