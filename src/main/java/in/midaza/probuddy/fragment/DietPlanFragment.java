/*
 * Lets the user view, add and edit the meals in the current expert's diet plan, and read the
 * expert's general instructions. After the activity is created, the fragment registers for two
 * local broadcasts, reads ids from the "userDetails" preferences and fetches the plan with a
 * Volley GET. The same loadMeals runs again when either broadcast arrives or when the AddMeal
 * screen, started with request code 100, returns. Each fetch refills the shared meals list in
 * place, notifies the DietPlanAdapter and shows or hides the empty-state view. It also stores the
 * instruction text that showInstructions later shows in a dialog.
 */
package in.midaza.probuddy.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import in.midaza.probuddy.activities.AddMeal;
import in.midaza.probuddy.adapters.DietPlanAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.UserProfile;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for both buttons and also the adapter's MealUpdateListener,
 * so an edit chosen in a row comes back through onMealUpdate.
 */
public class DietPlanFragment extends Fragment implements View.OnClickListener, DietPlanAdapter.MealUpdateListener {
    View rootView;
    ListView mealListView;
    DietPlanAdapter mealAdapter;
    TextView addMealButton;
    SharedPreferences prefs;
    long expertId;
    TextView instructionsButton;
    private FrameLayout emptyView;
    /**
     * The fragment owns this list and DietPlanAdapter shares it. Each load clears and refills it
     * in place, and onMealUpdate indexes into it by row position.
     */
    ArrayList<UserProfile> meals = new ArrayList<>();
    /**
     * Shown by showInstructions. It keeps this default until a response arrives, then holds the
     * server's text or the fallback.
     */
    String instruction = "No General Instructions";
	/**
	 * Static, so every instance shares it. It is true from view creation or resume until pause.
	 */
	public static boolean isActive = false;

    /**
     * Any registered broadcast triggers a full refetch. The intent's contents are not read.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMeals();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_diet_plan, null);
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
        // Unregistering here matches the registration in onActivityCreated, so broadcasts stop
        // triggering loadMeals once the view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addMeal:
                Intent intent = new Intent(getActivity(), AddMeal.class);
                // "why" tells AddMeal whether to create or edit a meal. Request code 100 makes
                // onActivityResult reload the list.
                intent.putExtra("why", "add");
                startActivityForResult(intent, 100);
                break;
            case R.id.view_instructions:
                showInstructions();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefs = getActivity().getSharedPreferences("userDetails", 0);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("meal_Notification_to_client");
        intentFilter.addAction("meal_update_notification_to_client");
        // Either action refreshes the list through refreshReceiver. Registration happens before
        // the first fetch.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, intentFilter);

        // Uses the nutritionist expert id when "isNutritionist" is true, otherwise the
        // psychologist id. Both default to -1.
        expertId = prefs.getBoolean("isNutritionist", false) ? prefs.getLong("nutritionistExpertId", -1) : prefs.getLong("psychologistExpertId", -1);
        instructionsButton = (TextView) rootView.findViewById(R.id.view_instructions);
        addMealButton = (TextView) rootView.findViewById(R.id.addMeal);
        addMealButton.setOnClickListener(this);
        emptyView = (FrameLayout)rootView.findViewById(R.id.no_list_found);
        // The fetch starts before mealAdapter is assigned. Volley delivers the response later on
        // the main thread, after the adapter has been created and attached below.
        loadMeals();
        mealListView = (ListView) rootView.findViewById(R.id.mealList);
        mealAdapter = new DietPlanAdapter(meals);
        mealAdapter.setMealUpdateListener(this);
        mealListView.setAdapter(mealAdapter);
        instructionsButton.setOnClickListener(this);
    }

    private void loadMeals() {
        // The user id and expert id are sent as query parameters, each -1 when not stored.
        String url = "http://api.server.example:8080/myprobuddy/get/meals/expert?user_id=" + prefs.getLong("userId", -1)
                + "&expert_id=" + expertId;
        MessageUtil.logError("Get Meal", url);
        StringRequest request = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                MessageUtil.logError("Meal List", response);

                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("instruction"))
                        instruction = object.getString("instruction");
                    else
                        instruction = "No General Instructions";

                    // getString returns either an embedded array or a string form of one, and both
                    // are parsed into a JSONArray next.
                    String jsonArrayString = object.getString("meals");

                    JSONArray jsonArrayMeal = new JSONArray(jsonArrayString);

                    // The list is cleared only after the top-level fields have parsed, so a body
                    // without "meals" keeps the old list.
                    meals.clear();

                    for (int i = 0; i < jsonArrayMeal.length(); i++) {
                        JSONObject jsonObjectMeal = jsonArrayMeal.getJSONObject(i);
                        UserProfile mealObject = new UserProfile();
                        mealObject.setId(jsonObjectMeal.getLong("meal_id"));
                        mealObject.setName(jsonObjectMeal.getString("heading"));
                        mealObject.setCity(AppUtils.formatTime(jsonObjectMeal.getLong("timeOfDay")));
                        mealObject.setSelected(false);
                        // Each of the seven weekday flags is required. A missing key throws
                        // JSONException, which stops the refill at this meal and leaves the
                        // earlier meals in the list.
                        mealObject.setSunday(jsonObjectMeal.getBoolean("sunday"));
                        mealObject.setMonday(jsonObjectMeal.getBoolean("monday"));
                        mealObject.setTuesday(jsonObjectMeal.getBoolean("tuesday"));
                        mealObject.setWednesday(jsonObjectMeal.getBoolean("wednesday"));
                        mealObject.setThursday(jsonObjectMeal.getBoolean("thursday"));
                        mealObject.setFriday(jsonObjectMeal.getBoolean("friday"));
                        mealObject.setSaturday(jsonObjectMeal.getBoolean("saturday"));
                        // Meal data is stored in reused UserProfile fields: creation_time goes
                        // into lastLogin, the heading into name and the formatted time of day into
                        // city.
                        mealObject.setLastLogin(jsonObjectMeal.getLong("creation_time"));
                        mealObject.setMeals(jsonObjectMeal.getString("meals"));
                        mealObject.setActiveToday(jsonObjectMeal.getBoolean("isActiveToday"));
                        meals.add(mealObject);
                    }
                    mealAdapter.notifyDataSetChanged();
                    // For example, an empty meals array gives size 0, which shows the empty-state
                    // view. One or more meals hide it.
                    if (meals.size() > 0)
                        emptyView.setVisibility(View.GONE);
                    else
                        emptyView.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Notifies the adapter even after a parse error, since the list may already be
                    // cleared or partly refilled.
                    mealAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The response can arrive after the fragment is detached, when getActivity() is
                // null. In that case no error dialog is shown.
                if (getActivity() != null)
                    AppUtils.showNetworkError(getActivity(), error);
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    private void showInstructions() {
        // Shows the instruction stored by the latest fetch. Before any response arrives, it shows
        // the field's initial default text.
        AlertDialog.Builder mA = new AlertDialog.Builder(getActivity(), R.style.DialogStyle)
                .setMessage(instruction);
        mA.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mA.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whenever AddMeal returns with code 100, whatever the resultCode.
        if (requestCode == 100) {
            loadMeals();
        }
    }

    @Override
    public void onMealUpdate(int position, UserProfile meal) {
        Intent intent = new Intent(getActivity(), AddMeal.class);
        intent.putExtra("why", "update");
        // The meal sent for editing is read from the fragment's own list at the given position.
        // That is the same list the adapter displays.
        intent.putExtra("meal", meals.get(position));
        startActivityForResult(intent, 100);
    }
}
