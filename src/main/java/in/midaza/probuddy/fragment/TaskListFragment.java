/*
 * Lists the stored user's tasks for one expert and opens AddTask to add or edit them. Each refresh
 * first clears the task list and then calls loadTasks, whose reply appends the parsed tasks and
 * updates the adapter and empty view. Refreshes happen on view creation, when a local broadcast
 * arrives for either task action, and when AddTask returns. The receiver is registered in
 * onViewCreated and unregistered in onDestroyView, and the static isActive flag tracks whether the
 * fragment is on screen.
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
import in.midaza.probuddy.activities.AddTask;
import in.midaza.probuddy.adapters.TaskAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.Questionnaire;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListFragment extends Fragment implements View.OnClickListener, TaskAdapter.TaskListener {
    View rootView;
    ListView listView;
    TaskAdapter adapter;
    ArrayList<Questionnaire> tasks = new ArrayList<>();
    TextView addTaskButton;
    SharedPreferences prefs;
    long expertId;
    private FrameLayout emptyView;
    /**
     * Clears before reloading, because loadTasks only appends to the list.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            tasks.clear();
            loadTasks();

        }
    };
    /**
     * Static, so the value is shared across instances: true from view creation and resume, false
     * after pause.
     */
    public static boolean isActive = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task, null);
        isActive = true;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("task_Notification_to_client");
        filter.addAction("task_update_notification_to_client");
        // Registered once per view and paired with the unregister in onDestroyView, so the
        // receiver only runs while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);

        prefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // The "isNutritionist" flag selects which stored expert id is used; a missing id becomes
        // -1.
        expertId = prefs.getBoolean("isNutritionist",false)?
                prefs.getLong("nutritionistExpertId",-1): prefs.getLong("psychologistExpertId",-1);

        emptyView = (FrameLayout) view.findViewById(R.id.no_list_found);

        // Must come before loadTasks, because the reply appends rather than replaces; without it,
        // a recreated view would show every task twice.
        tasks.clear();
        // The adapter is created after this call. That works because the reply is delivered on the
        // main thread after this method returns.
        loadTasks();

        listView = (ListView) view.findViewById(R.id.task_list);
        adapter = new TaskAdapter(tasks);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        addTaskButton = (TextView) view.findViewById(R.id.addATask);
        addTaskButton.setOnClickListener(this);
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
                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Questionnaire questionnaire = new Questionnaire();
                        questionnaire.setId(jsonObject.getLong("task_id"));
                        questionnaire.setTitle(jsonObject.getString("heading"));
                        questionnaire.setDescription(AppUtils.formatTime(jsonObject.getLong("timeOfDay")));
                        questionnaire.setImageUrl(jsonObject.getString("description"));
                        // The seven weekday booleans map one to one onto Questionnaire flags, from
                        // sunday to featured through saturday to deleted. creation_time becomes
                        // createdAt and isActiveToday becomes selected. Any missing key throws
                        // JSONException and stops parsing at that task.
                        questionnaire.setFeatured(jsonObject.getBoolean("sunday"));
                        questionnaire.setHidden(jsonObject.getBoolean("monday"));
                        questionnaire.setPremium(jsonObject.getBoolean("tuesday"));
                        questionnaire.setLocked(jsonObject.getBoolean("wednesday"));
                        questionnaire.setEnabled(jsonObject.getBoolean("thursday"));
                        questionnaire.setArchived(jsonObject.getBoolean("friday"));
                        questionnaire.setDeleted(jsonObject.getBoolean("saturday"));
                        questionnaire.setCreatedAt(jsonObject.getLong("creation_time"));
                        questionnaire.setSelected(jsonObject.getBoolean("isActiveToday"));

                        tasks.add(questionnaire);
                    }
                    // The placeholder is shown only when no task was added.
                    if(tasks.size() > 0){
                        emptyView.setVisibility(View.GONE);
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // Tasks appended before the failure stay in the list and are shown.
                    adapter.notifyDataSetChanged();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getActivity() != null) {
                    AppUtils.showNetworkError(getActivity(), error);
                }
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.addATask){
            Intent intent = new Intent(getActivity(), AddTask.class);
            intent.putExtra("why", "add");
            // The whole current list goes along with the add request under "taskList", passed
            // through the Serializable overload since ArrayList is Serializable.
            intent.putExtra("taskList", tasks);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onTaskSelected(int states, Questionnaire task) {
        Intent intent = new Intent(getActivity(), AddTask.class);
        intent.putExtra("why", "update");
        intent.putExtra("task", task);
        intent.putExtra("taskList", tasks);
        startActivityForResult(intent, 100);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for request code 100 whatever the result code, so returning from AddTask without
        // saving also triggers a fresh fetch.
        if(requestCode == 100){
            tasks.clear();
            loadTasks();
        }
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

    @Override
    public void onDestroyView() {
        // Runs before super while the activity is still attached, undoing the registration made in
        // onViewCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }
}
