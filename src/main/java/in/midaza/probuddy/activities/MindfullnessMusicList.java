/*
 * Lists mindfulness audio tracks fetched from a server and opens the player for the one chosen.
 * The "activities" extra picks the toolbar title, the request URL (per user when true) and the
 * back destination. onResponse parses the JSON array into CalendarEvent items, with location
 * holding the audio URL and allDay the locked flag, and refreshes the adapter. Clicking an
 * unlocked item, or any item outside activities mode, starts MindfullnessActivity with that URL; a
 * locked item in activities mode offers a subscription instead.
 */
package in.midaza.probuddy.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import in.midaza.probuddy.R;
import in.midaza.probuddy.adapters.MusicListAdapter;
import in.midaza.probuddy.controller.ApiRequest;
import in.midaza.probuddy.controller.ResponseListener;
import in.midaza.probuddy.model2.CalendarEvent;
import in.midaza.probuddy.utils.ActivityNavigator;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MindfullnessMusicList extends AppCompatActivity implements AdapterView.OnItemClickListener, ResponseListener {
    Toolbar toolbar;
    ListView listView;
    MusicListAdapter musicAdapter;
    ArrayList<CalendarEvent> musicItems = new ArrayList<>();
    SharedPreferences prefs;
    private boolean activitiesMode;

    /**
     * In activities mode the URL adds music_for and the stored userId, or -1 when none is stored.
     * The progress dialog is dismissed in onResponse or onError.
     */
    private void loadMusicList() {
        String message = "";
        String apiUrl = "";
        if (activitiesMode) {
            apiUrl = "http://api.example:8080/app/get/mindfull/music?music_for=anything&user_id=" + prefs.getLong("userId", -1L);
            message = "Loading...";

        } else {
            apiUrl = "http://api.example:8080/app/get/mindfull/music";
            message = "Loading...";
        }
        MessageUtil.showProgressDialog(this, message);
        MessageUtil.logError("music url = ", apiUrl);
        ApiRequest request = new ApiRequest();
        // The id 101 is the case that onResponse handles.
        request.sendRequest(apiUrl, 101, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mindfullness_music_list);
        activitiesMode = getIntent().getBooleanExtra("activities", false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(!activitiesMode ? "myABODE " : "Activities");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.music_list);
        // The adapter shares musicItems, so adding to the list and calling notifyDataSetChanged
        // updates the view.
        musicAdapter = new MusicListAdapter(musicItems, activitiesMode);
        listView.setAdapter(musicAdapter);
        listView.setOnItemClickListener(this);
        // prefs must be set before loadMusicList reads userId from it.
        prefs = getSharedPreferences("userDetails", MODE_PRIVATE);
        prefs.edit();
        loadMusicList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemID) {
        Intent intent = null;
        if (activitiesMode) {
            if (musicItems.get(position).isAllDay()) {
                showSubscriptionPrompt(musicItems.get(position));
                return;
            } else {
                intent = new Intent(this, MindfullnessActivity.class);
            }
        } else {
            intent = new Intent(this, MindfullnessActivity.class);
        }
        // CLEAR_TOP closes any activities above an existing MindfullnessActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("musicUrl", musicItems.get(position).getLocation());
        startActivity(intent);
    }


    /**
     * Subscribe opens SubscriptionActivity with the track id as topic, booster set to false and
     * activity set to true; Dismiss only closes the dialog.
     */
    private void showSubscriptionPrompt(final CalendarEvent event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyleBlue));
        final AlertDialog dialog = builder.create();
        builder.setMessage("Please Subscribe to get full access to content and activities on myBOOST-UP");
        builder.setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
                Intent intent = new Intent(MindfullnessMusicList.this, SubscriptionActivity.class);
                intent.putExtra("topic", event.getId());
                intent.putExtra("booster", false);
                intent.putExtra("activity", true);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }


    @Override
    public void onError(VolleyError volleyError, int id) {
        MessageUtil.dismissProgressDialog();
        volleyError.printStackTrace();
        String message;
        if (volleyError != null) {
            if (volleyError instanceof NoConnectionError) {
                message = "Unable to connect to internet";
            } else if (volleyError instanceof TimeoutError) {
                message = "Internet might be slow, please try again";
            } else {
                message = "Something went wrong, please try again";
            }
        } else {
            message = "Something went wrong, please try again";
        }
        MessageUtil.showToast(this, message);
    }

    @Override
    public void onResponse(Object response, int id) {
        MessageUtil.dismissProgressDialog();
        switch (id) {
            case 101:
                MessageUtil.logError("Music Response", response.toString());
                MessageUtil.dismissProgressDialog();
                try {
                    JSONArray musicArray = new JSONArray(response.toString());
                    for (int m = 0; m < musicArray.length(); m++) {
                        JSONObject object = musicArray.getJSONObject(m);
                        CalendarEvent event = new CalendarEvent();
                        event.setId(object.getLong("id"));
                        event.setTitle(object.getString("title"));
                        event.setDescription(object.getString("description"));
                        event.setLocation(object.getString("audio_url"));
                        event.setUrl(object.getString("thumbnail"));
                        // is_locked is stored as allDay, which onItemClick reads to decide whether
                        // to prompt.
                        event.setAllDay(object.getBoolean("is_locked"));
                        // user_id is optional and is stored only when present and not null.
                        if (object.has("user_id") && !object.isNull("user_id"))
                            event.setTimestamp(object.getLong("user_id"));
                        musicItems.add(event);
                    }
                    musicAdapter.notifyDataSetChanged();
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                    musicAdapter.notifyDataSetChanged();
                    MessageUtil.showToast(this, "Something went wrong, please try again");
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leads to a screen that depends on the mode, then this activity finishes.
        ActivityNavigator.startActivity(this, !activitiesMode ? LookingForActivity.class : ProjectBooster.class);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back; every menu item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
