/*
 * Lists four test options from parallel title and description arrays and marks the completed ones
 * in green. Completion is read from the "userDetails" shared preferences on each getView call.
 * Positions 0 to 2 use the string forms of AptitudeType.Interests, Abilities and Personality as
 * boolean keys, and position 3 uses "inputInfo". A true value colours both texts green; false or
 * absent gives text_color.
 */
package in.midaza.probuddy.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.model.AptitudeType;

public class TestListAdapter extends BaseAdapter
{
    /**
     * The two arrays are paired by index. getCount uses titles.length, so descriptions needs at
     * least as many entries.
     */
    String[] titles, descriptions;
    SharedPreferences preferences;

    public TestListAdapter(String[] titles, String[] descriptions)
    {
        this.titles = titles;
        this.descriptions = descriptions;
    }

    @Override
    public int getCount()
    {
        return titles.length;
    }

    @Override
    public Object getItem(int position)
    {
        return titles[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Fetched again on each call because getView is the only place with a Context here.
        preferences = parent.getContext().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        if (convertView == null)
        {
            // Rows are reused without a holder, so the views are looked up on each call and the
            // colours below must be reset on every bind.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_counselling_services, null);
        }

        TextView titleText = (TextView) convertView.findViewById(R.id.option_titles);
        TextView descriptionText = (TextView) convertView.findViewById(R.id.option_description);

        titleText.setText(titles[position]);
        descriptionText.setText(descriptions[position]);
        Resources resources = parent.getContext().getResources();

        // Each of the first four positions sets both colours in either branch, which overwrites
        // the colour a recycled row carried. Positions from 4 up set no colour and keep whatever
        // the reused view had.
        if (position == 0)
        {
            // An absent key reads as false, so an option never recorded as done shows in
            // text_color.
            if (preferences.getBoolean(AptitudeType.Interests.toString(), false))
            {
                titleText.setTextColor(resources.getColor(R.color.green));
                descriptionText.setTextColor(resources.getColor(R.color.green));

            }
            else
            {
                titleText.setTextColor(resources.getColor(R.color.text_color));
                descriptionText.setTextColor(resources.getColor(R.color.text_color));

            }
        }
        if (position == 1)
        {
            if (preferences.getBoolean(AptitudeType.Abilities.toString(), false))
            {
                titleText.setTextColor(resources.getColor(R.color.green));
                descriptionText.setTextColor(resources.getColor(R.color.green));

            }
            else
            {
                titleText.setTextColor(resources.getColor(R.color.text_color));
                descriptionText.setTextColor(resources.getColor(R.color.text_color));

            }
        }
        if (position == 2)
        {
            if (preferences.getBoolean(AptitudeType.Personality.toString(), false))
            {
                titleText.setTextColor(resources.getColor(R.color.green));
                descriptionText.setTextColor(resources.getColor(R.color.green));

            }
            else
            {
                titleText.setTextColor(resources.getColor(R.color.text_color));
                descriptionText.setTextColor(resources.getColor(R.color.text_color));

            }
        }
        if (position == 3)
        {
            // Unlike the first three positions, this key is a fixed string rather than an
            // AptitudeType value.
            if (preferences.getBoolean("inputInfo", false))
            {
                titleText.setTextColor(resources.getColor(R.color.green));
                descriptionText.setTextColor(resources.getColor(R.color.green));

            }
            else
            {
                titleText.setTextColor(resources.getColor(R.color.text_color));
                descriptionText.setTextColor(resources.getColor(R.color.text_color));

            }
        }

        return convertView;
    }
}
