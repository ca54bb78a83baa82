/*
 * Lists Note items as counselling options in a ListView, each with a title, a description and a
 * price line. getView recycles rows through a ServiceViewHolder stored in the view tag.
 */
package in.midaza.probuddy.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.model2.Note;

import java.util.ArrayList;

public class ServiceListAdapter extends BaseAdapter
{
    ArrayList<Note> items;

    public ServiceListAdapter(ArrayList<Note> items)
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
        ServiceViewHolder holder;

        if (convertView == null)
        {
            // The row is inflated without a parent, so the layout_ attributes on the XML root are
            // not applied as layout params.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_counselling_options, null);
            holder = new ServiceViewHolder(convertView);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ServiceViewHolder) convertView.getTag();
        }

        Note item = items.get(position);

        holder.titleText.setText(item.getTitle());
        holder.descriptionText.setText(item.getBody());
        // The price line wraps getAuthor() between "Rs" and "/-", so a value of 500 shows as
        // "Rs500/-".
        holder.priceText.setText("Rs" + item.getAuthor() + "/-");

        return convertView;
    }

    /**
     * Holds the row's views, found once when the row is inflated.
     */
    public class ServiceViewHolder
    {
        TextView titleText, descriptionText, priceText;
        LinearLayout optionsLayout;

        public ServiceViewHolder(View v)
        {
            optionsLayout = (LinearLayout) v.findViewById(R.id.counselling_options);
            titleText = (TextView) v.findViewById(R.id.option_titles);
            descriptionText = (TextView) v.findViewById(R.id.option_description);
            priceText = (TextView) v.findViewById(R.id.option_price);
        }
    }
}
