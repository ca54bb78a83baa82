/*
 * Shows numbered rows, each with an image and up to four radio-button options, all taken from
 * Booking objects. The duration is printed as the row number and the counsellor name is loaded as
 * an image URL. Client name, session type, status label and meeting link fill options A to D, and
 * any option with empty text is hidden. The paid, confirmed, cancelled and reminded flags record
 * which option is chosen, and notes keeps that option's text. Checked states are set by hand from
 * these flags on each bind, so the selection lives in the Booking list, not in the views.
 */
package in.midaza.probuddy.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.model2.Booking;

import java.util.ArrayList;

public class ImageOptionsAdapter extends BaseAdapter {

    ArrayList<Booking> items;

    public ImageOptionsAdapter(ArrayList<Booking> items) {
        super();
        this.items = items;
    }

    /**
     * Writes the selection into the model; each click handler passes true for exactly one flag, in
     * option order A, B, C, D.
     */
    private void selectAnswer(int position, boolean a, boolean b, boolean c, boolean d) {

        items.get(position).setPaid(a);
        items.get(position).setConfirmed(b);
        items.get(position).setCancelled(c);
        items.get(position).setReminded(d);
    }

    /**
     * Copies the same four flags onto the buttons. Because each click handler passes three false
     * values, this call also unchecks the options not chosen.
     */
    private void setRadioStates(ImageOptionsViewHolder holder, boolean a, boolean b, boolean c,
                                boolean d) {
        holder.optionA.setChecked(a);
        holder.optionB.setChecked(b);
        holder.optionC.setChecked(c);
        holder.optionD.setChecked(d);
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
        final ImageOptionsViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.single_row_image_options, parent, false);
            holder = new ImageOptionsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageOptionsViewHolder) convertView.getTag();
        }

        Booking item = items.get(position);
        // Example: a duration of 3 shows as "3.".
        holder.numberView.setText(item.getDurationMinutes() + ".");

        // The counsellor name string is the image URL, and fit() scales the image to the
        // ImageView's measured size.
        com.squareup.picasso.Picasso.with(parent.getContext()).load(item.getCounsellorName())
                .fit().into(holder.imageView);

        // Each option text must be non-null. Empty text hides the button with GONE, and non-empty
        // text sets VISIBLE again because a recycled row may have hidden it.
        if (item.getClientName().length() > 0) {
            holder.optionA.setText(item.getClientName());
            holder.optionA.setVisibility(View.VISIBLE);
        } else
            holder.optionA.setVisibility(View.GONE);

        if (item.getSessionType().length() > 0) {
            holder.optionB.setText(item.getSessionType());
            holder.optionB.setVisibility(View.VISIBLE);
        } else
            holder.optionB.setVisibility(View.GONE);

        if (item.getStatusLabel().length() > 0) {
            holder.optionC.setText(item.getStatusLabel());
            holder.optionC.setVisibility(View.VISIBLE);
        } else
            holder.optionC.setVisibility(View.GONE);

        if (item.getMeetingLink().length() > 0) {
            holder.optionD.setText(item.getMeetingLink());
            holder.optionD.setVisibility(View.VISIBLE);
        } else
            holder.optionD.setVisibility(View.GONE);

        // Restores the checked states from this item, so a recycled row does not show another
        // item's choice.
        setRadioStates(holder, items.get(position).isPaid(), items.get(position)
                        .isConfirmed(), items.get(position).isCancelled(),
                items.get(position).isReminded());

        // Choosing A sets paid true and the other three flags false, checks only A and stores A's
        // text in notes. B, C and D do the same with confirmed, cancelled and reminded.
        holder.optionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAnswer(position, true, false, false, false);
                setRadioStates(holder, true, false, false, false);
                items.get(position).setNotes(holder.optionA.getText().toString());
            }
        });

        holder.optionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAnswer(position, false, true, false, false);
                setRadioStates(holder, false, true, false, false);
                items.get(position).setNotes(holder.optionB.getText().toString());
            }
        });

        holder.optionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAnswer(position, false, false, true, false);
                setRadioStates(holder, false, false, true, false);
                items.get(position).setNotes(holder.optionC.getText().toString());
            }
        });

        holder.optionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAnswer(position, false, false, false, true);
                setRadioStates(holder, false, false, false, true);
                items.get(position).setNotes(holder.optionD.getText().toString());
            }
        });
        return convertView;
    }

    /**
     * Caches the number, image and four option views of one row.
     */
    private class ImageOptionsViewHolder {
        TextView numberView;
        ImageView imageView;
        RadioButton optionA;
        RadioButton optionB;
        RadioButton optionC;
        RadioButton optionD;

        public ImageOptionsViewHolder(View v) {
            numberView = (TextView) v.findViewById(R.id.question_numer);
            imageView = (ImageView) v.findViewById(R.id.question);
            optionA = (RadioButton) v.findViewById(R.id.option_a);
            optionB = (RadioButton) v.findViewById(R.id.option_b);
            optionC = (RadioButton) v.findViewById(R.id.option_c);
            optionD = (RadioButton) v.findViewById(R.id.option_d);
        }

    }
}
