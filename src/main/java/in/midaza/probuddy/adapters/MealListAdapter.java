/*
 * Lists UserProfile items as meal rows in a ListView, each with two rated performance buttons.
 * getView recycles rows through a MealViewHolder in the view tag. It sets the name, the city and
 * both performance strings, then colours each button's circle from its string.
 */
package in.midaza.probuddy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.model2.UserProfile;

import java.util.ArrayList;

public class MealListAdapter extends BaseAdapter
{
    ArrayList<UserProfile> items;
    Context context;

    public MealListAdapter(ArrayList<UserProfile> items)
    {
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        context = parent.getContext();

        MealViewHolder holder;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_dashboard_meal, parent, false);
            holder = new MealViewHolder(convertView);

            convertView.setTag(holder);
        }
        else
        {
            holder = (MealViewHolder) convertView.getTag();
        }

        UserProfile item = items.get(position);

        holder.mealName.setText(item.getName());
        holder.mealDescription.setText(item.getCity());
        // The performance strings are shown as they are and also drive the colours below. Each
        // must be non-null, since equalsIgnoreCase is called on it.
        holder.weekPerformance.setText(item.getPerformanceThisWeek());
        holder.overallPerformance.setText(item.getPerformanceOverall());

        // Matching ignores case: "bad" gives red, "ok" gives blue and "good" gives green. Any
        // other value sets no background, so the button keeps whatever it had, which on a recycled
        // row is the previous item's colour.
        if(item.getPerformanceThisWeek().equalsIgnoreCase("bad"))
        {
            holder.weekPerformance.setBackgroundResource(R.drawable.red_circle);
        }
        else if(item.getPerformanceThisWeek().equalsIgnoreCase("ok"))
        {
            holder.weekPerformance.setBackgroundResource(R.drawable.blue_circle);
        }
        else if(item.getPerformanceThisWeek().equalsIgnoreCase("good"))
        {
            holder.weekPerformance.setBackgroundResource(R.drawable.green_circle);
        }

        // The overall button uses the same mapping as the weekly one but is checked on its own, so
        // the two can differ, e.g. weekly "good" in green and overall "bad" in red.
        if(item.getPerformanceOverall().equalsIgnoreCase("bad"))
        {
            holder.overallPerformance.setBackgroundResource(R.drawable.red_circle);
        }
        else if(item.getPerformanceOverall().equalsIgnoreCase("ok"))
        {
            holder.overallPerformance.setBackgroundResource(R.drawable.blue_circle);
        }
        else if(item.getPerformanceOverall().equalsIgnoreCase("good"))
        {
            holder.overallPerformance.setBackgroundResource(R.drawable.green_circle);
        }

        return convertView;
    }

    class MealViewHolder
    {
        TextView mealName, mealDescription;
        /**
         * Declared as Button, so the layout's week_performance and overall_performance views must
         * be Button or a subclass, or the casts in the constructor fail.
         */
        Button weekPerformance, overallPerformance;

        public MealViewHolder(View convertView)
        {
            mealName = (TextView) convertView.findViewById(R.id.meal_name);
            mealDescription = (TextView) convertView.findViewById(R.id.meal_description);
            weekPerformance = (Button) convertView.findViewById(R.id.week_performance);
            overallPerformance = (Button) convertView.findViewById(R.id.overall_performance);
        }
    }
}
