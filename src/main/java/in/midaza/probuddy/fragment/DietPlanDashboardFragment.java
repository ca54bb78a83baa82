/*
 * Shows a read-only list of the current expert's meals for the logged-in user, with this week's
 * and overall performance for each meal. When the view is created, it reads the user id and expert
 * id from the "userDetails" preferences. It then starts an asynchronous Volley GET on the shared
 * AppController queue and binds the meals list to a MealListAdapter. The response later refills
 * that same list in place and shows or hides an empty-state view. The static isActive flag tracks
 * whether the fragment is between resume and pause.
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
import in.midaza.probuddy.adapters.MealListAdapter;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.UserProfile;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DietPlanDashboardFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares it. It is set true on view creation and on
     * resume, and false on pause.
     */
    public static boolean isActive;
    ListView mealListView;
    MealListAdapter adapter;
    SharedPreferences prefs;
    long expertId;
    FrameLayout emptyView;
    /**
     * The fragment owns this list and the adapter shares it. The response handler clears and
     * refills this same object instead of replacing it, so the adapter always sees the current
     * data.
     */
    ArrayList<UserProfile> meals = new ArrayList<>();

    /**
     * Set from the response's "instruction" field, or to a fallback text when that field is
     * absent.
     */
    private String instruction = "No General Instructions Added";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diet_plan_dashboard, null);
        isActive = true;
        return view;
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
        prefs = getActivity().getSharedPreferences("userDetails", 0);
        // Picks the expert whose plan is shown: the nutritionist id when "isNutritionist" is true,
        // otherwise the psychologist id. Either id defaults to -1 when it is not stored.
        expertId = prefs.getBoolean("isNutritionist", false) ? prefs.getLong("nutritionistExpertId", -1) : prefs.getLong("psychologistExpertId", -1);
        emptyView = (FrameLayout)view.findViewById(R.id.no_list_found);
        // loadMeals can start before the adapter exists, because Volley delivers the response
        // later on the main thread, after adapter has been assigned below. emptyView must already
        // be looked up, since the response handler uses it.
        loadMeals();
        adapter = new MealListAdapter(meals);
        mealListView = (ListView)view.findViewById(R.id.dashboard_meal_list);
        mealListView.setAdapter(adapter);
    }

    private void loadMeals() {
        // The user id and expert id both fall back to -1 when missing and are sent as query
        // parameters.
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

                    // getString accepts either an embedded array or a string holding one, because
                    // the value is parsed into a JSONArray on the next step.
                    String jsonArrayString = object.getString("meals");

                    JSONArray jsonArrayMeal = new JSONArray(jsonArrayString);

                    // The list is cleared only after the body has parsed as far as the meals
                    // array, so a malformed body leaves the previous list untouched. A failure
                    // inside the loop leaves the list partly refilled.
                    meals.clear();

                    for (int i = 0; i < jsonArrayMeal.length(); i++) {
                        JSONObject jsonObjectMeal = jsonArrayMeal.getJSONObject(i);
                        UserProfile mealObject = new UserProfile();
                        mealObject.setId(jsonObjectMeal.getLong("meal_id"));
                        mealObject.setName(jsonObjectMeal.getString("heading"));
                        // UserProfile fields are reused to hold meal data. The city field carries
                        // the time of day, formatted by AppUtils.formatTime.
                        mealObject.setCity(AppUtils.formatTime(jsonObjectMeal.getLong("timeOfDay")));
                        mealObject.setSelected(false);

                        mealObject.setMeals(jsonObjectMeal.getString("meals"));
                        mealObject.setPerformanceThisWeek(jsonObjectMeal.getString("performance_this_week"));
                        mealObject.setPerformanceOverall(jsonObjectMeal.getString("performance_overall"));

                        meals.add(mealObject);
                    }
                    adapter.notifyDataSetChanged();
                    // An empty array, for example "meals":"[]", gives size 0 and makes the
                    // empty-state view visible.
                    if (meals.size() > 0)
                        emptyView.setVisibility(View.GONE);
                    else
                        emptyView.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The list is refreshed even after a parse error, since it may already have
                    // been cleared or partly refilled.
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The request can finish after the fragment is detached, when getActivity()
                // returns null. In that case the network error is only printed.
                if (getActivity() != null)
                    AppUtils.showNetworkError(getActivity(), error);
            }
        });
        // The request is not stored anywhere, so nothing in this fragment cancels it.
        AppController.getInstance().addToRequestQueue(request);
    }
}
