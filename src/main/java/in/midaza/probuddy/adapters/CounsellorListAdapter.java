/*
 * Lists Contact items as expert rows in a ListView, each with a circular picture and three text
 * lines. getView inflates a row only when none is recycled, looks its views up on every call, and
 * lets Picasso fetch the picture.
 */
package in.midaza.probuddy.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.midaza.probuddy.R;
import in.midaza.probuddy.customview.CircularImageView;
import in.midaza.probuddy.model2.Contact;

import java.util.ArrayList;

public class CounsellorListAdapter extends BaseAdapter
{
    ArrayList<Contact> items;

    public CounsellorListAdapter(ArrayList<Contact> items)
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
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_expert_list, null);
        }

        CircularImageView expertPic = (CircularImageView) convertView.findViewById(R.id.expert_pic);
        TextView expertName = (TextView) convertView.findViewById(R.id.expert_name);
        TextView expertDegree = (TextView) convertView.findViewById(R.id.expert_degree);
        TextView expertSpecialty = (TextView) convertView.findViewById(R.id.expert_specility);

        Contact item = items.get(position);

        // Picasso loads from the value of getFirstName() and shows profile_icon until the image
        // arrives. fit() scales the image to the view's measured size.
        Picasso.with(parent.getContext())
                .load(item.getFirstName())
                .placeholder(R.drawable.profile_icon)
                .fit()
                .into(expertPic);

        // The name, degree and specialty lines take getTitle(), getLastName() and getPhone(), in
        // that order.
        expertName.setText(item.getTitle());
        expertDegree.setText(item.getLastName());
        expertSpecialty.setText(item.getPhone());

        return convertView;
    }
}
