/*
 * Shows the events of the user's expert in a list. When the view is created, it reads the user and
 * expert ids from shared preferences and fetches the event array with Volley. It then rebuilds the
 * shared events list as Measurement objects, refreshes the adapter, and shows or hides an empty
 * placeholder according to the result.
 */
package in.midaza.probuddy.fragment;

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
import in.midaza.probuddy.adapters.EventAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.Measurement;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertEventsFragment extends Fragment {

    ListView eventListView;
    EventAdapter adapter;
    SharedPreferences prefs;
    long expertId;
    FrameLayout emptyView;
    /**
     * The adapter wraps this same list, so each response refills it in place before
     * notifyDataSetChanged.
     */
    ArrayList<Measurement> events = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_expert_events, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = getActivity().getSharedPreferences("userDetails", 0);
        // A stored nutritionist flag selects which expert id to query. If the chosen key is
        // absent, -1 is sent.
        expertId = prefs.getBoolean("isNutritionist", false) ? prefs.getLong("nutritionistExpertId", -1) : prefs.getLong("psychologistExpertId", -1);
        emptyView = (FrameLayout) view.findViewById(R.id.no_list_found);
        // Called before adapter is assigned. This works because Volley posts even a cached
        // response to the main thread, which runs it only after this method returns.
        loadEvents();
        adapter = new EventAdapter(events);
        eventListView = (ListView) view.findViewById(R.id.dashboard_event_list);
        eventListView.setAdapter(adapter);
    }

    private void loadEvents() {
        String url = "http://api.example:8080/myprobuddy/get/events/expert?user_id=" + prefs.getLong("userId", -1)
                + "&expert_id=" + expertId;
        MessageUtil.logError("Get Events", url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MessageUtil.logError("Event List", response);
                try {
                    JSONArray eventArray = new JSONArray(response);
                    // Cleared only after the array parses, so a malformed body keeps the previous
                    // events. A bad entry stops the loop, and the catch still shows the entries
                    // parsed before it.
                    events.clear();
                    for (int i = 0; i < eventArray.length(); i++) {
                        JSONObject eventObject = eventArray.getJSONObject(i);
                        Measurement event = new Measurement();
                        event.setId(eventObject.getLong("event_id"));
                        event.setLabel(eventObject.getString("heading"));
                        event.setNote(eventObject.getString("description"));
                        // optInt gives 0 when a performance value is missing or not numeric. Both
                        // values go into the Measurement threshold fields.
                        event.setLowThreshold(eventObject.optInt("performance_this_week"));
                        event.setHighThreshold(eventObject.optInt("performance_overall"));
                        events.add(event);
                    }
                    adapter.notifyDataSetChanged();
                    // The placeholder is shown exactly when the list ends up empty.
                    emptyView.setVisibility(events.size() > 0 ? View.GONE : View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(events.size() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Skipped after detach, when getActivity returns null. There is no progress dialog
                // to close here.
                if (getActivity() != null)
                    AppUtils.showNetworkError(getActivity(), error);
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }
}
