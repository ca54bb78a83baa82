/*
 * Loads and lists the description entries for a single event. The event id and a boolean flag come
 * from the launching intent. Both go into a GET request on the shared Volley queue. Each object in
 * the returned JSON array becomes an Event. It is appended to the list that the adapter already
 * holds, and the adapter is then refreshed.
 */
package in.midaza.probuddy.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.DescriptionAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.Event;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDescription extends AppCompatActivity {
    Toolbar toolbar;
    FrameLayout emptyView;
    ListView descriptionList;
    DescriptionAdapter adapter;
    ArrayList<Event> items = new ArrayList<Event>();
    /**
     * Read from the intent's "flag" extra, default false, and sent to the server as the query's
     * flag parameter.
     */
    boolean flag = false;
    /**
     * Defaults to -1 when the intent has no "eventId" extra; that value is then sent as is.
     */
    long eventId;

    /**
     * Must run before loadDescriptions so that the adapter exists by the time a response arrives.
     * The adapter is built on the same items list that the response handler fills.
     */
    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Event Description");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyView = (FrameLayout) findViewById(R.id.no_list_found);
        descriptionList = (ListView) findViewById(R.id.event_description);
        adapter = new DescriptionAdapter(items);
        descriptionList.setAdapter(adapter);
    }

    private void loadDescriptions(boolean moreThanZero) {
        // The boolean is written as "true" or "false". For example, event 15 with the flag set
        // gives event_id=15&flag=true.
        String url = "http://prod.backend.example:8080/myprobuddy/get/event/description?event_id=" + eventId + "&flag=" + moreThanZero;
        MessageUtil.logError("Event description url", url);

        StringRequest jsonObjectRequest = new StringRequest
                (StringRequest.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MessageUtil.logError("Event description response", response);
                        try {
                            // Each element must have the keys id, event_id, creation_time and
                            // description. A missing key or wrong type throws JSONException and
                            // ends the loop.
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);

                                Event event = new Event();
                                event.setId(obj.getLong("id"));
                                event.setEventId(obj.getLong("event_id"));
                                event.setCreationTime((obj.getLong("creation_time")));
                                event.setDescription(obj.getString("description"));

                                // Results are appended, not swapped in, so entries already in the
                                // list are kept.
                                items.add(event);
                            }
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Events parsed before the failing element are already in the list, so
                            // they are still shown next to the error toast.
                            adapter.notifyDataSetChanged();
                            Toast.makeText(EventDescription.this, "Could not load event description. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                Toast.makeText(EventDescription.this, "Could not load event description. Please try again.", Toast.LENGTH_LONG).show();
                            }
                        }
                );
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_description);
        Intent intent = getIntent();
        if (intent != null) {
            flag = intent.getBooleanExtra("flag", false);
            eventId = intent.getLongExtra("eventId", -1);
        }
        setupViews();
        loadDescriptions(flag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation behaves like Back. The method returns true for every menu item, so none
        // reach the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
