/*
 * Lists Measurement items in a ListView and opens EventDescription for them. Each row shows the
 * label, note, low threshold and high threshold. Tapping either threshold starts EventDescription
 * with the measurement id and a boolean "flag" that is false for the low-threshold view and true
 * for the high-threshold one. Rows are recycled through a ViewHolder kept in the view tag.
 */
package in.midaza.probuddy.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.activities.EventDescription;
import in.midaza.probuddy.model2.Measurement;

import java.util.ArrayList;

public class EventAdapter extends BaseAdapter
{
    ArrayList<Measurement> measurements;
    Context context;

    public EventAdapter(ArrayList<Measurement> measurements)
    {
        this.measurements = measurements;
    }

    @Override
    public int getCount()
    {
        return measurements.size();
    }

    @Override
    public Object getItem(int position)
    {
        return measurements.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent)
    {
        context = parent.getContext();

        ViewHolder holder;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_dashboard_events, parent, false);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final Measurement measurement = measurements.get(position);

        holder.eventName.setText(measurement.getLabel());
        holder.eventDescription.setText(measurement.getNote());
        holder.weekPerformance.setText(measurement.getLowThreshold() + "");
        holder.overallPerformance.setText(measurement.getHighThreshold() + "");

        // Listeners are set again on every bind so a recycled row opens the measurement it now
        // shows. parent is final so the handlers can use its context.
        holder.weekPerformance.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent eventDescriptionIntent = new Intent(parent.getContext(), EventDescription.class);
                // If EventDescription is already in the task, the activities above it are closed
                // before it is shown.
                eventDescriptionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                eventDescriptionIntent.putExtra("flag", false);
                eventDescriptionIntent.putExtra("eventId", measurement.getId());

                parent.getContext().startActivity(eventDescriptionIntent);
            }
        });

        holder.overallPerformance.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent eventDescriptionIntent = new Intent(parent.getContext(), EventDescription.class);
                eventDescriptionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // true here marks the high-threshold tap; the low-threshold handler above sends
                // false with the same id.
                eventDescriptionIntent.putExtra("flag", true);
                eventDescriptionIntent.putExtra("eventId", measurement.getId());

                parent.getContext().startActivity(eventDescriptionIntent);
            }
        });

        return convertView;
    }

    /**
     * Caches the four text views so recycled rows skip findViewById.
     */
    class ViewHolder
    {
        TextView eventName, eventDescription, weekPerformance, overallPerformance;

        public ViewHolder(View convertView)
        {
            eventName = (TextView) convertView.findViewById(R.id.event_name);
            eventDescription = (TextView) convertView.findViewById(R.id.event_description);
            weekPerformance = (TextView) convertView.findViewById(R.id.week_performance);
            overallPerformance = (TextView) convertView.findViewById(R.id.overall_performance);
        }
    }
}
