/*
 * Turns a list of Link objects into testimonial rows. A row is inflated only when no recycled view
 * is offered, and its three TextViews are kept in a holder stored as the view's tag.
 */
package in.midaza.probuddy.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.model2.Link;

import java.util.ArrayList;

/** One row per testimonial: Link carries the user name (url), the "As said on" date (iconUrl) and the text (name). */
public class TestimonialAdapter extends BaseAdapter {

    /**
     * The caller's list, stored by reference without copying.
     */
    ArrayList<Link> testimonials;

    public TestimonialAdapter(ArrayList<Link> testimonials) {
        this.testimonials = testimonials;
    }

    @Override
    public int getCount() {
        return testimonials.size();
    }

    @Override
    public Object getItem(int position) {
        return testimonials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids follow list order and are not stable when
        // items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows are inflated and tagged. Recycled rows reuse the holder from their tag, so
        // the view lookups run once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_testimonial, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Link testimonial = testimonials.get(position);
        // All three fields are set on every bind, so a recycled row never keeps text from an
        // earlier testimonial.
        holder.userName.setText(testimonial.getUrl());
        holder.date.setText(testimonial.getIconUrl());
        holder.description.setText(testimonial.getName());
        return convertView;
    }

    class ViewHolder {
        TextView userName, date, description;

        public ViewHolder(View convertView) {
            userName = (TextView) convertView.findViewById(R.id.testimonial_user);
            date = (TextView) convertView.findViewById(R.id.testimonial_date);
            description = (TextView) convertView.findViewById(R.id.testimonial_text);
        }
    }
}
