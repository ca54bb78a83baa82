/*
 * Lets the user create an event for their expert or edit and delete an existing one. onCreate
 * calls initViews, then checks the launching intent's "why" extra. For "update" it fills the form
 * from the serialized event and renames the done button to "Update". That button text then acts as
 * the mode flag read by saveEvent and onCreateOptionsMenu. Saving and deleting send Volley
 * requests through AppController's queue, and a successful reply sets RESULT_OK and finishes the
 * screen. Failures show a network error or a snackbar instead.
 */
package in.midaza.probuddy.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.SplashScreen;
import in.midaza.probuddy.controller.AppConstants;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.fragment.EventsFragment;
import in.midaza.probuddy.model2.Measurement;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEvent extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    EditText eventNameInput, eventDescriptionInput;
    TextView doneView;
    LinearLayout parentLayout;

    private ImageView feelingImage;
    SharedPreferences preferences;

    /**
     * expertId is chosen in initViews. eventId and creationTime are filled only by fillFromEvent
     * in update mode, so a new event leaves them at 0.
     */
    long expertId, eventId, creationTime;

    /**
     * Must run before anything reads preferences or the views, since it assigns both.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Add an event");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        feelingImage = (ImageView) findViewById(R.id.feeling);

        preferences = getSharedPreferences("userDetails", MODE_PRIVATE);
        if (preferences.contains("feelings")) {
            String feeling = preferences.getString("feelings", "");
            if (feeling.equalsIgnoreCase("good")) {
                feelingImage.setImageResource(R.drawable.top_smile_good);
            } else if (feeling.equalsIgnoreCase("ok")) {
                feelingImage.setImageResource(R.drawable.top_smile_ok);
            } else {
                feelingImage.setImageResource(R.drawable.top_smile_sad);
            }
        }

        // The isNutritionist flag decides which stored expert id is used; a missing id key yields
        // -1.
        if(preferences.getBoolean("isNutritionist", false)) {
            expertId = preferences.getLong("nutritionistExpertId", -1);
        } else {
            expertId = preferences.getLong("psychologistExpertId", -1);
        }
        eventNameInput = (EditText)findViewById(R.id.event_name);
        eventDescriptionInput = (EditText)findViewById(R.id.event_description);
        doneView = (TextView) findViewById(R.id.done);
        doneView.setOnClickListener(this);
        parentLayout = (LinearLayout)findViewById(R.id.parent);
    }

    /**
     * Keeps the event's id and creation time so a later update or delete refers to the same server
     * record.
     */
    private void fillFromEvent(Measurement event) {
        eventId = event.getId();
        eventNameInput.setText(event.getLabel());
        eventDescriptionInput.setText(event.getNote());
        creationTime = event.getCreationTime();
    }

    /**
     * Builds the JSON body from the expert id, the stored user id and the two inputs, always
     * marking the event as not from the expert. The done button's text picks the endpoint:
     * "Update" (any case) posts to the update address, and any other text posts to the create
     * address. Method code 1 is Volley's POST.
     */
    private void saveEvent(String name, String description) {
        JSONObject params = new JSONObject();
        try {
            params.put("expert_id", expertId);
            params.put("user_id", preferences.getLong("userId", -1));
            params.put("heading", name);
            params.put("description", description);
            params.put("from_expert", false);
            JsonObjectRequest eventRequest;
            if (doneView.getText().toString().equalsIgnoreCase("update")) {
                // Only updates carry the event id and original creation time, both taken from the
                // event loaded in onCreate.
                params.put("event_id", eventId);
                params.put("creation_time", creationTime);
                MessageUtil.logError("update event params", params.toString());
                eventRequest = new JsonObjectRequest(1,
                        "http://prod.service-host.example:8080/myprobuddy/update/event", params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MessageUtil.logError("Update event response", response.toString());
                        Toast.makeText(AddEvent.this, "Event is updated Successfully", Toast.LENGTH_LONG).show();
                        // The intent only carries the result back; the caller receives RESULT_OK
                        // and this screen closes.
                        Intent intent = new Intent(AddEvent.this, EventsFragment.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        AppUtils.showNetworkError(AddEvent.this, error);
                    }
                });
            } else {
                MessageUtil.logError("add EVENT params", params.toString());
                eventRequest = new JsonObjectRequest(1,
                        "http://prod.service-host.example:8080/myprobuddy/create/event", params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MessageUtil.logError("Add EVENT response", response.toString());
                        Toast.makeText(AddEvent.this, "Event Added Successfully", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(AddEvent.this, EventsFragment.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        AppUtils.showNetworkError(AddEvent.this, error);
                    }
                });
            }

            // The request runs asynchronously, so the screen stays open until a callback fires. If
            // building the body throws JSONException, nothing is queued and only the stack trace
            // is printed.
            AppController.getInstance().addToRequestQueue(eventRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts with the event id in the query string and reads the plain-text reply as JSON. A
     * "status" of "success" (any case) closes the screen with RESULT_OK, and any other status
     * shows the server's "reason" in a snackbar. A reply with no status key changes nothing, and
     * an unparsable reply is only printed.
     */
    private void deleteEvent() {
        StringRequest deleteEventRequest = new StringRequest(1,
                "http://prod.service-host.example:8080/myprobuddy/event/delete?event_id=" + eventId, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                MessageUtil.logError("delete event response", response);
                try {
                    JSONObject responseJsonObject = new JSONObject(response);
                    if (responseJsonObject.has("status")) {

                        if (responseJsonObject.getString("status").equalsIgnoreCase("success")) {
                            Intent intent = new Intent(AddEvent.this, EventsFragment.class);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        else {

                            MessageUtil.showSnackbar(parentLayout,responseJsonObject.getString("reason"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                AppUtils.showNetworkError(AddEvent.this, error);
            }
        });
        AppController.getInstance().addToRequestQueue(deleteEventRequest);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done) {
            // Check a input box is provided or not.
            if (eventNameInput.getText().toString().length() > 0 &&
                    eventDescriptionInput.getText().toString().length() > 0) {
                // Both inputs are non-empty here, though text made only of spaces still passes the
                // length check.
                saveEvent(eventNameInput.getText().toString(), eventDescriptionInput.getText().toString());
            } else {
                MessageUtil.showSnackbar(parentLayout,"Add event name and description.");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_event);

        initViews();

        Intent intent = getIntent();
        if (intent != null) {
            // The launching intent must supply a "why" extra, since equalsIgnoreCase is called on
            // it directly.
            String why = intent.getStringExtra("why");
            if (why.equalsIgnoreCase("update")) { // Update an existing event. Also need to prepare
                // for it's deletion if requested.
                Measurement event = (Measurement) intent.getSerializableExtra("event");
                doneView.setText("Update");
                // The mood icon is hidden while editing an existing event.
                feelingImage.setVisibility(View.GONE);
                fillFromEvent(event);
            }
            invalidateOptionsMenu(); // Push delete menu to the actionbar if doneView btn text is Update
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reads the button text set in onCreate, so the delete item appears only in update mode.
        if (doneView.getText().toString().equalsIgnoreCase("update")) {
            getMenuInflater().inflate(R.menu.delete_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Runs the default back handling, then finishes explicitly as well.
            onBackPressed();
            finish();
        } else if (item.getItemId() == R.id.delete) {
            MessageUtil.logError("Delete", "Event");
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue))
                    .setMessage("Are you sure you want to Delete Event ?");
            // Not cancelable, so the dialog closes only through Yes or No; only Yes sends the
            // delete request.
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteEvent();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same session check as the other screens; preferences was assigned by initViews during
        // onCreate, before any resume.
        if (AppUtils.getTimeDifference(AppUtils.getCurrentTimeMillis(), preferences.getLong("lastAppOpenTime", -1)) >= AppConstants.SESSION_TIMEOUT) {
            Intent intent = new Intent(AddEvent.this, SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
