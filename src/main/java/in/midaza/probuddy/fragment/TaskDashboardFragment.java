/*
 * Shows the stored user's tasks for one expert as a read-only list, with each row's weekly and
 * overall performance. onViewCreated reads the preferences, picks the expert id and starts
 * loadTasks, whose reply replaces the task list and toggles an empty-state view. The static
 * isActive flag reports whether the fragment is on screen.
 */
package in.midaza.probuddy.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.TaskAdapter2;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.Questionnaire;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDashboardFragment extends Fragment {
    ListView listView;
    SharedPreferences prefs;
    long expertId;
    private FrameLayout emptyView;
    /**
     * Static and shared by all instances: set true on view creation and resume, and false on
     * pause.
     */
    public static boolean isActive = false;

    TaskAdapter2 adapter;
    ArrayList<Questionnaire> tasks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_dashboard, null);
        isActive = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // The "isNutritionist" flag chooses which stored expert id to query; if the chosen id is
        // absent, -1 is sent.
        expertId = prefs.getBoolean("isNutritionist",false)?
                prefs.getLong("nutritionistExpertId",-1): prefs.getLong("psychologistExpertId",-1);
        emptyView = (FrameLayout) view.findViewById(R.id.no_list_found);
        // Called before the adapter is assigned. This works because Volley delivers the reply on
        // the main thread only after this method returns, and by then the adapter is set.
        loadTasks();

        adapter = new TaskAdapter2(tasks);
        listView = (ListView) view.findViewById(R.id.dashboard_task_list);
        listView.setAdapter(adapter);
    }

    private void loadTasks() {
        String url = "http://prod.backend.example:8080/myprobuddy/get/tasks/expert?user_id="+ prefs.getLong("userId", -1) + "&expert_id=" + expertId;
        MessageUtil.logError("Task URL", url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Task List Response", response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Cleared only after the reply parses as an array, so a malformed reply leaves
                    // the previous tasks in place.
                    tasks.clear();
                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Questionnaire questionnaire = new Questionnaire();
                        questionnaire.setId(jsonObject.getLong("task_id"));
                        questionnaire.setTitle(jsonObject.getString("heading"));
                        // Fields are reused across differently named keys: the formatted timeOfDay
                        // goes to description, "description" to imageUrl, this week's performance
                        // to negativeLabel and the overall performance to positiveLabel.
                        questionnaire.setDescription(AppUtils.formatTime(jsonObject.getLong("timeOfDay")));
                        questionnaire.setImageUrl(jsonObject.getString("description"));
                        questionnaire.setNegativeLabel(jsonObject.getString("performance_this_week"));
                        questionnaire.setPositiveLabel(jsonObject.getString("performance_overall"));
                        tasks.add(questionnaire);
                    }
                    adapter.notifyDataSetChanged();
                    // The placeholder shows only when the reply held no tasks.
                    if(tasks.size() > 0){
                        emptyView.setVisibility(View.GONE);
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    adapter.notifyDataSetChanged();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Skipped when the fragment has detached, since showing the error needs an
                // activity.
                if (getActivity() != null) {
                    AppUtils.showNetworkError(getActivity(), error);
                }
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }


    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }
}
