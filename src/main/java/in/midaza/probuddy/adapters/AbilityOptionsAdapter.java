/*
 * Feeds a list of ability rows from three parallel arrays indexed by list position: titles,
 * descriptions and icon resource ids. getCount uses only titles, so descriptions and icons must be
 * at least as long or getView throws ArrayIndexOutOfBoundsException. On each getView call the
 * adapter reads the "userDetails" shared preferences. For positions 0 through 6 it colors the row
 * green when the boolean stored under the matching AptitudeType name is true, and uses the default
 * text and primary colors otherwise. Rows are recycled through a view holder kept in each row's
 * tag.
 */
package in.midaza.probuddy.adapters;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.model.AptitudeType;

public class AbilityOptionsAdapter extends BaseAdapter {

    /**
     * Parallel arrays where entry i of each describes row i; the constructor stores the caller's
     * arrays as they are.
     */
    String[] titles;
    String[] descriptions;
    int[] icons;

    /**
     * Assigned on every getView call from the parent's context, because the constructor receives
     * no Context.
     */
    private SharedPreferences preferences;

    public AbilityOptionsAdapter(String[] titles, String[] descriptions, int[] icons) {
        super();
        this.titles = titles;
        this.descriptions = descriptions;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // The item for a position is its title string itself, not a composite row object.
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position; rows have no other identifier.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Mode 0 is Context.MODE_PRIVATE; this file holds the per-ability boolean flags read
        // below.
        preferences = parent.getContext().getSharedPreferences("userDetails",
                0);

        final AbilityViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are cached in a holder on the tag. Otherwise the cached holder is reused, which is
        // why every setter below must overwrite the previous row's content.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.single_row_abilities_options, null);
            holder = new AbilityViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AbilityViewHolder) convertView.getTag();
        }

        holder.titleView.setText(titles[position]);
        holder.descriptionView.setText(descriptions[position]);
        // The description is hidden on every bind, whatever a recycled row showed before.
        holder.descriptionView.setVisibility(View.GONE);
        holder.iconView.setImageResource(icons[position]);
        // Default icon tint; positions 0 to 6 then set it again to green or the same primary
        // color.
        holder.iconView.setColorFilter(parent.getContext().getResources().getColor(R.color
                .colorPrimary));
        final Resources resources = parent.getContext().getResources();

        // Position 0 is tied to the Numerical_Ability key, and a missing key reads as false.
        // Example: with Numerical_Ability stored as true, the title, description and icon all turn
        // green.
        if (position == 0){
            if (preferences.getBoolean(AptitudeType.Numerical_Ability.toString(), false)){
                holder.titleView.setTextColor(resources.getColor(R.color.green));
                holder.descriptionView.setTextColor(resources.getColor(R.color.green));
                holder.iconView.setColorFilter(parent.getContext().getResources().getColor(R
                        .color.green));
            }
            else{
                // The explicit reset matters because a recycled row may still carry green from
                // another position.
                holder.titleView.setTextColor(resources.getColor(R.color.text_color));
                holder.descriptionView.setTextColor(resources.getColor(R.color.text_color));
                holder.iconView.setColorFilter(parent.getContext().getResources().getColor(R
                        .color.colorPrimary));
            }
        }

        // Positions 1 through 6 repeat the same check, each with its own AptitudeType key. The
        // row's color therefore depends on its position, not its title, so the titles array must
        // be passed in this same order.
        if (position == 1){
            if (preferences.getBoolean(AptitudeType.Verbal_Ability.toString(), false)){
                holder.titleView.setTextColor(resources.getColor(R.color.green));
                holder.descriptionView.setTextColor(resources.getColor(R.color.green));
                holder.iconView.setColorFilter(parent.getContext().getResources().getColor(R
                        .color.green));
            }
            else{
                holder.titleView.setTextColor(resources.getColor(R.color.text_color));
                holder.descriptionView.setTextColor(resources.getColor(R.color.text_color));
                holder.iconView.setColorFilter(parent.getContext().getResources().getColor(R
                        .color.colorPrimary));
            }
        }

        if (position == 2){
            if (preferences.getBoolean(AptitudeType.Spatial_Ability.toString(), false)){
                holder.titleView.setTextColor(resources.getColor(R.color.green));
                holder.descriptionView.setTextColor(resources.getColor(R.color.green));
                holder.iconView.setColorFilter(parent.getContext().getResources().getColor(R
                        .color.green));
            }
            else{
                holder.titleView.setTextColor(resources.getColor(R.color.text_color));
                holder.descriptionView.setTextColor(resources.getColor(R.color.text_color));
                holder.iconView.setColorFilter(parent.getContext().getResources().getColor(R
                        .color.colorPrimary));
            }
        }

        if (position == 3){
            if (preferences.getBoolean(AptitudeType.Mechanical_Ability.toString(), false)){
                holder.titleView.setTextColor(resources.getColor(R.color.green));
                holder.descriptionView.setTextColor(resources.getColor(R.color.green));
                holder.iconView.setColorFilter(parent.getContext().getResources().getColor(R
                        .color.green));
            }
            else{
                holder.titleView.setTextColor(resources.getColor(R.color.text_color));
                holder.descriptionView.setTextColor(resources.getColor(R.color.text_color));
                holder.iconView.setColorFilter(parent.getContext().getResources().getColor(R
                        .color.colorPrimary));
            }
        }

        if (position == 4){
            if (preferences.getBoolean(AptitudeType.Clerical_Ability.toString(), false)){
                holder.titleView.setTextColor(resources.getColor(R.color.green));
                holder.descriptionView.setTextColor(resources.getColor(R.color.green));
                holder.iconView.setColorFilter(parent.getContext().getResources().getColor(R
                        .color.green));
            }
            else{
                holder.titleView.setTextColor(resources.getColor(R.color.text_color));
                holder.descriptionView.setTextColor(resources.getColor(R.color.text_color));
                holder.iconView.setColorFilter(parent.getContext().getResources().getColor(R
                        .color.colorPrimary));
            }
        }

        if (position == 5){
            if (preferences.getBoolean(AptitudeType.Closure_Ability.toString(), false)){
                holder.titleView.setTextColor(resources.getColor(R.color.green));
                holder.descriptionView.setTextColor(resources.getColor(R.color.green));
                holder.iconView.setColorFilter(parent.getContext().getResources().getColor(R
                        .color.green));
            }
            else{
                holder.titleView.setTextColor(resources.getColor(R.color.text_color));
                holder.descriptionView.setTextColor(resources.getColor(R.color.text_color));
                holder.iconView.setColorFilter(parent.getContext().getResources().getColor(R
                        .color.colorPrimary));
            }
        }

        if (position == 6){
            if (preferences.getBoolean(AptitudeType.Reasoning_Ability.toString(), false)){
                holder.titleView.setTextColor(resources.getColor(R.color.green));
                holder.descriptionView.setTextColor(resources.getColor(R.color.green));
                holder.iconView.setColorFilter(parent.getContext().getResources().getColor(R
                        .color.green));
            }
            else{
                holder.titleView.setTextColor(resources.getColor(R.color.text_color));
                holder.descriptionView.setTextColor(resources.getColor(R.color.text_color));
                holder.iconView.setColorFilter(parent.getContext().getResources().getColor(R
                        .color.colorPrimary));
            }
        }

        return convertView;
    }
    /**
     * Looks up the title, description, layout and icon views once per inflated row, so later binds
     * skip findViewById.
     */
    public class AbilityViewHolder{
        TextView titleView;
        TextView descriptionView;
        LinearLayout rowLayout;
        ImageView iconView;

        public AbilityViewHolder(View v) {
            rowLayout = (LinearLayout)v
                    .findViewById(R.id.abilities_options);
            titleView = (TextView)v
                    .findViewById(R.id.abilities_titles);
            descriptionView = (TextView)v
                    .findViewById(R.id.abilities_description);
            iconView = (ImageView) v.findViewById(R.id.abilites_image);
        }
    }
}
