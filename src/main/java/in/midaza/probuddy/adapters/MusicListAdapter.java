/*
 * Shows CalendarEvent items as rows with a title, a description, a circular image that Picasso
 * loads from the item's url, and a lock icon. A MusicViewHolder stored in each row's tag caches
 * the child views, so they are looked up only once per inflated row. The lock appears only when
 * the adapter was built with showLock and the item's isAllDay() is true.
 */
package in.midaza.probuddy.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.customview.CircularImageView;
import in.midaza.probuddy.model2.CalendarEvent;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

public class MusicListAdapter extends BaseAdapter {

    ArrayList<CalendarEvent> items;

    /**
     * Set once in the constructor. When false, no row ever shows the lock.
     */
    private boolean showLock;

    public MusicListAdapter(ArrayList<CalendarEvent> items, boolean showLock) {
        this.items = items;
        this.showLock = showLock;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final MusicViewHolder holder;

        // A new row gets its holder stored in its tag, and a recycled row reads the holder back,
        // so findViewById runs only at inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_row_music_list, null);

            holder = new MusicViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }

        final CalendarEvent item = items.get(position);

        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());

        String url = item.getUrl();
        // Logs each url as it is bound, once per getView call.
        MessageUtil.logError("image url", url);

        // load the image into the circular view
        com.squareup.picasso.Picasso.with(parent.getContext())
                .load(url)
                .fit()
                .into(holder.musicImage);

        // Every branch sets the lock's visibility, so a recycled row never keeps the icon from an
        // earlier item.
        if (showLock) {
            if (item.isAllDay()) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the four child views of one row. It is built once per inflated row view.
     */
    class MusicViewHolder {

        TextView title, description;
        CircularImageView musicImage;
        ImageView lockIcon;

        public MusicViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.title);
            description = (TextView) convertView.findViewById(R.id.description);
            musicImage = (CircularImageView) convertView.findViewById(R.id.music_image);
            lockIcon = (ImageView) convertView.findViewById(R.id.lockIV);

        }
    }
}
