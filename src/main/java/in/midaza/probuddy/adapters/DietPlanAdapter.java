/*
 * Binds a list of UserProfile entries to meal rows, each with name, time and description text,
 * three rating buttons and a tappable update area. Tapping a rating button posts the row's id and
 * a rating word through the app's shared Volley queue. Tapping the update area hands the row's
 * position and entry to the registered MealUpdateListener. The Context used for toasts is captured
 * from the parent in getView, so ratings can be sent only after at least one row has been bound.
 * Entries whose isActiveToday is false hide the rating controls and get the border color as
 * background.
 */
package in.midaza.probuddy.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.UserProfile;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

public class DietPlanAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    ArrayList<UserProfile> meals;
    MealUpdateListener listener;
    /**
     * Set on every getView call and read later by the rating callbacks when they show toasts.
     */
    Context context;

    public interface MealUpdateListener {
        void onMealUpdate(int position, UserProfile meal);
    }

    public DietPlanAdapter(ArrayList<UserProfile> mealsFilled) {
        this.meals = mealsFilled;
    }

    /**
     * The id and rating are appended to the query string as they are. Ratings sent from this
     * adapter are BAD, OK and GOOD. Success and errors each show a toast.
     */
    private void rateMeal(long id, String rating) {
        final String url = "http://prod.api.example:8080/api/update/meal/rating?meal_id=" + id + "&rating=" + rating;
        MessageUtil.logError("URLS", url);
        // Method code 1 is Volley's POST, and no body is sent: both parameters travel only in the
        // URL built above.
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(1, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String obj) {
                MessageUtil.logError("Update meal response", obj);
                Toast.makeText(context, "Rated Successfully.", Toast.LENGTH_SHORT).show();

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, "Rating could not be submitted. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
        // Only queues the request; the callbacks run later on the main thread, after this method
        // has returned.
        AppController.getInstance().addToRequestQueue(request);
    }

    public void setMealUpdateListener(MealUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return meals.size();
    }

    @Override
    public Object getItem(int position) {
        return meals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an entry's id shifts when entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Refreshed on each bind so that rateMeal and the inactive-row color lookup below have a
        // Context to use.
        context = parent.getContext();
        MealViewHolder holder;
        // A row is inflated, and its child lookups cached in a MealViewHolder, only when the
        // ListView offers no recycled row to reuse.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_diet_plan, null);
            holder = new MealViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MealViewHolder) view.getTag();
        }
        final UserProfile meal = meals.get(position);
        holder.mealName.setText(meal.getName());
        holder.mealTime.setText(meal.getCity());
        holder.mealDescription.setText(meal.getMeals());
        // Listeners are replaced on every bind, so a recycled row always rates the entry now at
        // its position, not the one it first showed.
        holder.badButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateMeal(meal.getId(), "BAD");
            }
        });
        holder.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateMeal(meal.getId(), "OK");
            }
        });
        holder.goodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateMeal(meal.getId(), "GOOD");
            }
        });
        holder.updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at tap time, so setMealUpdateListener must have been
                // called before any update area is tapped.
                listener.onMealUpdate(position, meal);
            }
        });
        // Both branches set visibility and color because a recycled row keeps whatever the
        // previous entry left on it.
        if (meal.isActiveToday()) {
            holder.rateProgressLayout.setVisibility(View.VISIBLE);
            holder.updateLayout.setBackgroundColor(Color.WHITE);
        } else {
            holder.rateProgressLayout.setVisibility(View.GONE);
            holder.updateLayout.setBackgroundColor(context.getResources().getColor(R.color.borderColor));
        }
        return view;
    }

    class MealViewHolder {
        TextView mealName, mealTime, mealDescription;
        Button badButton, okButton, goodButton;
        LinearLayout updateLayout, rateProgressLayout;

        public MealViewHolder(View row) {
            mealName = (TextView) row.findViewById(R.id.meal_name);
            mealTime = (TextView) row.findViewById(R.id.meal_time);
            mealDescription = (TextView) row.findViewById(R.id.meal_description);
            badButton = (Button) row.findViewById(R.id.bad_button);
            okButton = (Button) row.findViewById(R.id.ok_button);
            goodButton = (Button) row.findViewById(R.id.good_button);
            updateLayout = (LinearLayout) row.findViewById(R.id.update);
            rateProgressLayout = (LinearLayout) row.findViewById(R.id.rate_progress_layout);
        }
    }
}
