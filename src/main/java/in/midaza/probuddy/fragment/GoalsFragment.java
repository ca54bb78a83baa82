/*
 * Lists the user's unarchived goals for their current expert and opens AddGoal to add a goal or
 * edit a tapped one. onViewCreated registers a local broadcast receiver, reads the userDetails
 * preferences, reloads goals and attaches a GoalAdapter over the goals list; onDestroyView
 * unregisters the receiver. The list is refreshed on three paths: view creation, a goal broadcast
 * and a return from AddGoal. Each of them clears goals before calling loadGoals, because loadGoals
 * only appends what the server returns.
 */
package in.midaza.probuddy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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
import in.midaza.probuddy.adapters.GoalAdapter;
import in.midaza.probuddy.activities.AddGoal;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.FitnessLog;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoalsFragment extends Fragment implements View.OnClickListener, GoalAdapter.GoalSelectionListener {
    /**
     * Static and public; true from onCreateView or onResume until onPause.
     */
    public static boolean isActive;

    View rootView;
    ListView goalList;
    GoalAdapter adapter;

    TextView addGoalButton;

    SharedPreferences prefs;

    ArrayList<FitnessLog> goals;
    long expertId;
    private FrameLayout emptyView;

    public GoalsFragment() {
        goals = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_goals, null);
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
    public void onDestroyView() {
        // Matches the registration in onViewCreated, so after this point a broadcast no longer
        // reloads into a destroyed view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(goalUpdateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        // Both actions lead to the same full reload in goalUpdateReceiver.
        intentFilter.addAction("goal_Notification_to_client");
        intentFilter.addAction("goal_update_notification_to_client");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(goalUpdateReceiver, intentFilter);
        prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // If isNutritionist is true, nutritionistExpertId is used, otherwise psychologistExpertId;
        // a missing id becomes -1.
        expertId = prefs.getBoolean("isNutritionist", false) ? prefs.getLong("nutritionistExpertId", -1) : prefs.getLong("psychologistExpertId", -1);
        emptyView = (FrameLayout) view.findViewById(R.id.no_list_found);
        // The list belongs to the fragment, not the view, so without this clear the rows left from
        // an earlier view would be appended to again.
        goals.clear();
        // Queued before the adapter exists. The response comes later on the main thread, after
        // adapter and emptyView have been set below.
        loadGoals();
        goalList = (ListView) view.findViewById(R.id.goalList);
        adapter = new GoalAdapter(goals);
        adapter.setOnGoalSelectionListener(GoalsFragment.this);
        goalList.setAdapter(adapter);
        addGoalButton = (TextView) view.findViewById(R.id.addGoal);
        addGoalButton.setOnClickListener(GoalsFragment.this);
    }

    /**
     * Clears and redraws before reloading, so the screen is empty while the request runs and old
     * goals never sit next to new ones.
     */
    BroadcastReceiver goalUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            goals.clear();
            adapter.notifyDataSetChanged();
            loadGoals();
        }
    };

    private void loadGoals() {
        // is_archived=false asks the server only for goals that are not archived.
        String URL = "http://api.service.example:8080/app/get/goals/expert?user_id=" + prefs.getLong("userId", -1) + "&expert_id=" + expertId + "&is_archived=false";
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
                            // Appends without clearing, so callers must empty goals first. A
                            // missing key or a wrong type throws JSONException and ends the loop
                            // with the goals read so far.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                FitnessLog goal = new FitnessLog();
                                goal.setUserId(jsonObject.getLong("goal_id"));
                                goal.setName(jsonObject.getString("heading"));
                                goal.setEmail(jsonObject.getString("description"));
                                goal.setAge(jsonObject.getInt("duration_time"));
                                goal.setSteps(jsonObject.getInt("initial_value"));
                                goal.setCurrentValue(jsonObject.getInt("current_value"));
                                goal.setWeight(jsonObject.getInt("target_value"));
                                // creation_time and target_date are required here as well, so an
                                // entry missing either one throws and ends parsing.
                                goal.setCreationTime(jsonObject.getLong("creation_time"));
                                goal.setTargetDate(jsonObject.getString("target_date"));
                                goals.add(goal);
                            }
                            adapter.notifyDataSetChanged();
                            // Shows the empty view when the response held no goals; on a parse
                            // failure its visibility is left as it was.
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
                        // Skipped once the fragment is detached, since showing the error needs the
                        // activity.
                        if (getActivity() != null)
                            AppUtils.showNetworkError(getActivity(), error);
                    }
                });

        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onGoalSelected(int id, FitnessLog goal) {
        Intent intent = new Intent(getActivity(), AddGoal.class);
        intent.putExtra("why", "update");
        intent.putExtra("goal", goal);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any result code, including a cancelled edit, so the list matches the server
        // each time AddGoal closes.
        if (requestCode == 100) {
            goals.clear();
            adapter.notifyDataSetChanged();
            loadGoals();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Add mode passes only why set to add and no goal; the same request code 100 reloads
            // the list on return.
            case R.id.addGoal:
                Intent intent = new Intent(getActivity(), AddGoal.class);
                intent.putExtra("why", "add");
                startActivityForResult(intent, 100);
                break;

        }
    }


}
