/*
 * Lists the user's goals for their current expert in a ListView and offers a button that opens
 * ViewHistory. onViewCreated reads the userDetails preferences, chooses the expert id, queues
 * loadGoals and attaches a DashboardGoalAdapter over the goals list. When the Volley response
 * arrives, it refills that list and switches the empty-state view. The adapter reports archived
 * goals through onGoalArchived, which reloads everything. The static isActive flag is true from
 * onCreateView or onResume until onPause.
 */
package in.midaza.probuddy.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.DashboardGoalAdapter;
import in.midaza.probuddy.activities.ViewHistory;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.FitnessLog;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalsDashboardFragment extends Fragment implements View.OnClickListener, DashboardGoalAdapter.DashboardGoalClickListener {
    /**
     * Static and public, so other code can check whether this screen is currently showing; it is
     * set in onCreateView and onResume and cleared in onPause.
     */
    public static boolean isActive;
    ListView dashboardList;
    DashboardGoalAdapter adapter;
    ArrayList<FitnessLog> goals;
    TextView viewHistoryButton;

    SharedPreferences prefs;
    long expertId;
    private FrameLayout emptyView;

    public GoalsDashboardFragment() {
        goals = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_goals_dashboard, null);
        isActive = true;
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // If isNutritionist is true, nutritionistExpertId is used, otherwise psychologistExpertId;
        // a missing id becomes -1 and is sent as is.
        expertId = prefs.getBoolean("isNutritionist", false) ? prefs.getLong("nutritionistExpertId", -1) : prefs.getLong("psychologistExpertId", -1);
        viewHistoryButton = (TextView) view.findViewById(R.id.view_history);
        dashboardList = (ListView) view.findViewById(R.id.dashboard_goals_list);
        emptyView = (FrameLayout) view.findViewById(R.id.no_list_found);
        // The request is queued before the adapter exists. Volley posts the response to the main
        // thread later, after this method has set adapter and emptyView.
        loadGoals();
        adapter = new DashboardGoalAdapter(goals);
        adapter.setClickListener(GoalsDashboardFragment.this);
        dashboardList.setAdapter(adapter);
        viewHistoryButton.setOnClickListener(GoalsDashboardFragment.this);

    }

    private void loadGoals() {
        // No is_archived parameter is sent here, so the server alone decides which goals appear.
        String URL = "http://api.service.example:8080/app/get/goals/expert?user_id=" + prefs.getLong("userId", -1) + "&expert_id=" + expertId;
        MessageUtil.logError("Get Goals", URL);
        StringRequest
                request = new StringRequest(
                Request.Method.GET,
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError("Goal List", response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Cleared only after the body has parsed as an array, so a non-array
                            // body leaves the previous rows in place and a reload never duplicates
                            // them.
                            goals.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                FitnessLog goal = new FitnessLog();
                                // Each JSON field goes into the FitnessLog setter shown, and
                                // DashboardGoalAdapter reads it back from there. A missing key or
                                // a non-numeric value throws and stops the loop with the rows read
                                // so far.
                                goal.setUserId(jsonObject.getLong("goal_id"));
                                goal.setName(jsonObject.getString("heading"));
                                goal.setEmail(jsonObject.getString("description"));
                                goal.setAge(jsonObject.getInt("duration_time"));
                                goal.setSteps(jsonObject.getInt("initial_value"));
                                goal.setCurrentValue(jsonObject.getInt("current_value"));
                                goal.setWeight(jsonObject.getInt("target_value"));
                                goal.setGoal(jsonObject.getInt("progress"));
                                goals.add(goal);
                            }
                            adapter.notifyDataSetChanged();
                            // The empty view appears only when the array held no goals; on a parse
                            // failure its visibility is left unchanged.
                            if (goals.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Skipped once detached, since showing the error needs the activity.
                        if (getActivity() != null)
                            AppUtils.showNetworkError(getActivity(), error);
                    }
                });

        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onGoalArchived(int id, FitnessLog goal) {
        // Reloads the whole list from the server instead of removing one row locally; loadGoals
        // clears the list itself when the response arrives.
        loadGoals();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_history) {
            Intent intent = new Intent(getActivity(), ViewHistory.class);
            // With CLEAR_TOP, if ViewHistory is already in the task, the activities above it are
            // closed instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
