/*
 * Lists the events for the user's current expert, fetched from the server into the events list
 * that EventAdapter2 displays. The list is cleared and fetched again whenever a local broadcast
 * with one of two event actions arrives or AddEvent returns. The receiver is registered in
 * onViewCreated and removed in onDestroyView. Tapping the add button or an event opens AddEvent,
 * in add or update mode, with request code 100.
 */
package in.midaza.probuddy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import in.midaza.probuddy.activities.AddEvent;
import in.midaza.probuddy.adapters.EventAdapter2;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.Measurement;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragment extends Fragment implements View.OnClickListener, EventAdapter2.OnEventRequestListener {
    ListView eventsList;

    ArrayList<Measurement> events = new ArrayList<>();
    EventAdapter2 adapter;
    SharedPreferences userPrefs;
    long expertId;

    /**
     * Public and static, so other code can check it; it is true from onCreateView and onResume
     * until onPause.
     */
    public static boolean isVisible = false;
    private FrameLayout noListLayout;

    TextView addEventButton;

    /**
     * Clears the list before reloading, because loadEvents only appends.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.clear();
            adapter.notifyDataSetChanged();
            loadEvents();
        }
    };

    /**
     * Appends each returned event to events without clearing the list, so every caller empties it
     * first; the empty-state layout is shown when the server returns no events.
     */
    private void loadEvents() {
        String url = "http://api.backend.example:8080/app/get/events/expert?user_id=" +
                userPrefs.getLong("userId", -1) + "&expert_id=" + expertId;

        MessageUtil.logError("Get Events", url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError("Event List", response);
                        try {
                            JSONArray eventArray = new JSONArray(response);

                            for (int i = 0; i < eventArray.length(); i++) {
                                JSONObject eventObject = eventArray.getJSONObject(i);
                                // Measurement is reused for events: the label holds the heading
                                // and the note holds the description.
                                Measurement measurement = new Measurement();
                                measurement.setId(eventObject.getLong("event_id"));
                                measurement.setLabel(eventObject.getString("heading"));
                                measurement.setNote(eventObject.getString("description"));
                                measurement.setCreationTime(eventObject.getLong("creation_time"));
                                events.add(measurement);
                            }

                            adapter.notifyDataSetChanged();

                            if (events.size() > 0) {
                                noListLayout.setVisibility(View.GONE);
                            } else {
                                noListLayout.setVisibility(View.VISIBLE);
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
                        // Skipped once the fragment is detached, because showing the network error
                        // needs an activity.
                        if (getActivity() != null)
                            AppUtils.showNetworkError(getActivity(), error);
                    }
                });

        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onEventRequested(int position, Measurement measurement) {
        Intent addEvent = new Intent(getActivity(), AddEvent.class);
        addEvent.putExtra("why", "update");
        addEvent.putExtra("event", measurement);
        // Both add and update use request code 100, so onActivityResult treats them the same way.
        startActivityForResult(addEvent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads for any result code, including a cancelled AddEvent.
        if (requestCode == 100) {
            events.clear();
            adapter.notifyDataSetChanged();
            loadEvents();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addEvent) {
            Intent addEvent = new Intent(getActivity(), AddEvent.class);
            addEvent.putExtra("why", "add");
            startActivityForResult(addEvent, 100);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_events, null);
        isVisible = true;
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view is destroyed, pairing with the registration in
        // onViewCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        IntentFilter eventFilter = new IntentFilter();
        eventFilter.addAction("event_Notification_to_client");
        eventFilter.addAction("event_update_notification_to_client");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, eventFilter);

        addEventButton = (TextView) view.findViewById(R.id.addEvent);
        addEventButton.setOnClickListener(this);

        userPrefs = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // Users marked as nutritionist users get the nutritionist expert id and everyone else gets
        // the psychologist id, with -1 when the value is missing.
        if (userPrefs.getBoolean("isNutritionist", false)) {
            expertId = userPrefs.getLong("nutritionistExpertId", -1);
        } else {
            expertId = userPrefs.getLong("psychologistExpertId", -1);
        }

        noListLayout = (FrameLayout) view.findViewById(R.id.no_list_found);

        events.clear();
        // The Volley request is queued and answered asynchronously, so the adapter created just
        // below is assigned before the listener calls notifyDataSetChanged.
        loadEvents();

        eventsList = (ListView) view.findViewById(R.id.events_list);
        adapter = new EventAdapter2(events);
        adapter.setListener(this);
        eventsList.setAdapter(adapter);
    }
}
