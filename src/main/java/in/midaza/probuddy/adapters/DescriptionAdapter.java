/*
 * Feeds a list view with Event entries, showing each entry's description and its formatted
 * creation time in one row. getView reuses recycled rows through the holder kept in the view tag,
 * and it reads from the list by reference each time it is called.
 */
package in.midaza.probuddy.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.model2.Event;
import in.midaza.probuddy.utils.AppUtils;

import java.util.ArrayList;

public class DescriptionAdapter extends BaseAdapter{

    /**
     * Held by reference and never changed here, so edits made by the owner show on the next
     * redraw.
     */
    ArrayList<Event> descriptions;

    public DescriptionAdapter(ArrayList<Event> descriptions){
        this.descriptions=descriptions;
    }
    @Override
    public int getCount() {
        return descriptions.size();
    }

    @Override
    public Object getItem(int position) {
        return descriptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        DescriptionRowHolder descriptionRowHolder=null;
        // A new row is inflated and its holder cached in the tag only when no recycled view is
        // offered. Otherwise the cached holder saves repeated findViewById lookups.
        if(rowView==null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.single_row_event_description, null);
            descriptionRowHolder = new DescriptionRowHolder(rowView);
            rowView.setTag(descriptionRowHolder);
        }
        else
        {
            descriptionRowHolder = (DescriptionRowHolder)rowView.getTag();
        }
        Event description=descriptions.get(position);
        descriptionRowHolder.descriptionText.setText(description.getDescription());
        // Both texts are set on every call, so a recycled row never keeps an earlier entry's
        // values.
        descriptionRowHolder.timeText.setText(AppUtils.formatDateTime(description.getCreationTime()));
        return rowView;
    }

    class DescriptionRowHolder
    {
        TextView descriptionText, timeText;
        public DescriptionRowHolder(View view)
        {
            descriptionText=(TextView)view.findViewById(R.id.description);
            timeText=(TextView)view.findViewById(R.id.time);
        }
    }
}
