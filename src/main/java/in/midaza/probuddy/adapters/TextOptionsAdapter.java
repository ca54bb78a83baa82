/*
 * Shows numbered rows with text and four radio-button options, filled from Booking objects. The
 * duration gives the row number, the counsellor name fills the question view, and client name,
 * session type, status label and meeting link fill options A to D. The chosen option is stored in
 * the paid, confirmed, cancelled and reminded flags, one true per click, and its text is copied
 * into notes. Unlike ImageOptionsAdapter, all four options are always visible, even when their
 * text is empty.
 */
package in.midaza.probuddy.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.model2.Booking;

import java.util.ArrayList;

public class TextOptionsAdapter extends BaseAdapter {

    ArrayList<Booking> items;

    public TextOptionsAdapter(ArrayList<Booking> items) {
        super();
        this.items = items;
    }

    /**
     * Each click handler passes exactly one true value, so after a click only the chosen flag is
     * true.
     */
    private void selectAnswer(int position, boolean a, boolean b, boolean c, boolean d) {

        items.get(position).setPaid(a);
        items.get(position).setConfirmed(b);
        items.get(position).setCancelled(c);
        items.get(position).setReminded(d);

    }

    /**
     * Unchecks the three unchosen buttons explicitly; only the chosen one is passed as true.
     */
    private void setRadioStates(TextOptionsViewHolder holder, boolean a, boolean b, boolean c,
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
        final TextOptionsViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.single_row_text_options, parent, false);
            holder = new TextOptionsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TextOptionsViewHolder) convertView.getTag();
        }

        Booking item = items.get(position);
        // Example: a duration of 12 prints "12.".
        holder.numberView.setText(item.getDurationMinutes() + "" + ".");
        holder.questionView.setText(item.getCounsellorName());

        holder.optionA.setText(item.getClientName());
        holder.optionB.setText(item.getSessionType());
        holder.optionC.setText(item.getStatusLabel());
        holder.optionD.setText(item.getMeetingLink());

        // Restores the checked states from the model on every bind, since a recycled row still
        // carries the previous item's checks.
        setRadioStates(holder, items.get(position).isPaid(), items.get(position)
                        .isConfirmed(), items.get(position).isCancelled(),
                items.get(position).isReminded());

        // A maps to paid, B to confirmed, C to cancelled and D to reminded, and the clicked
        // option's text is copied into notes.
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
     * Caches the number, question and four option views of one row.
     */
    private class TextOptionsViewHolder {
        TextView numberView;
        TextView questionView;
        RadioButton optionA;
        RadioButton optionB;
        RadioButton optionC;
        RadioButton optionD;

        public TextOptionsViewHolder(View v) {
            numberView = (TextView) v.findViewById(R.id.question_numer);
            questionView = (TextView) v.findViewById(R.id.question);
            optionA = (RadioButton) v.findViewById(R.id.option_a);
            optionB = (RadioButton) v.findViewById(R.id.option_b);
            optionC = (RadioButton) v.findViewById(R.id.option_c);
            optionD = (RadioButton) v.findViewById(R.id.option_d);
        }

    }
}
