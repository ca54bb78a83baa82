/*
 * Presents Booking entries as multiple-choice questions, each row with a number, an optional image
 * and up to four radio options labelled from four string fields. A tapped option is stored back in
 * its entry in two ways: as four exclusive flags, where paid, confirmed, cancelled and reminded
 * stand for options a to d, and as the letter a to d in the notes. Rows are recycled, so each bind
 * redraws visibility, labels and checked state from the entry, and the list itself holds all
 * answer state.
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

public class ImageOptionAdapter extends BaseAdapter {

    ArrayList<Booking> options;

    public ImageOptionAdapter(ArrayList<Booking> options) {
        this.options = options;
    }

    /**
     * Sets the four flags as one choice. Every caller passes exactly one true, so at most one flag
     * is set per entry.
     */
    private void setOptionAnswer(int position, boolean a, boolean b, boolean c, boolean d) {
        options.get(position).setPaid(a);
        options.get(position).setConfirmed(b);
        options.get(position).setCancelled(c);
        options.get(position).setReminded(d);
    }

    /**
     * Mirrors the same four values onto the radio buttons in the same order as setOptionAnswer.
     */
    private void setRadioChecked(OptionViewHolder holder, boolean a, boolean b, boolean c, boolean d) {
        holder.optionA.setChecked(a);
        holder.optionB.setChecked(b);
        holder.optionC.setChecked(c);
        holder.optionD.setChecked(d);
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        OptionViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_image_options, parent, false);
            viewHolder = new OptionViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (OptionViewHolder) view.getTag();
        }
        final Booking option = options.get(position);
        // The question number comes from getDurationMinutes with a trailing dot, so 3 shows as
        // "3.".
        viewHolder.questionNumber.setText((option.getDurationMinutes()) + ".");
        // A non-empty getCounsellorName is loaded by Picasso as the image address, and fit()
        // scales it to the ImageView's size; empty text hides the image.
        if (option.getCounsellorName().length() > 0) {
            com.squareup.picasso.Picasso.with(parent.getContext()).load(option.getCounsellorName()).fit()
                    .into(viewHolder.questionImage);
            viewHolder.questionImage.setVisibility(View.VISIBLE);
        } else
            viewHolder.questionImage.setVisibility(View.GONE);
        // Each option shows only when its label text is non-empty, so a question may show fewer
        // than four choices.
        if (option.getClientName().length() > 0) {
            viewHolder.optionA.setText(option.getClientName());
            viewHolder.optionA.setVisibility(View.VISIBLE);
        } else
            viewHolder.optionA.setVisibility(View.GONE);
        if (option.getSessionType().length() > 0) {
            viewHolder.optionB.setText(option.getSessionType());
            viewHolder.optionB.setVisibility(View.VISIBLE);
        } else
            viewHolder.optionB.setVisibility(View.GONE);
        if (option.getStatusLabel().length() > 0) {
            viewHolder.optionC.setText(option.getStatusLabel());
            viewHolder.optionC.setVisibility(View.VISIBLE);
        } else
            viewHolder.optionC.setVisibility(View.GONE);
        if (option.getMeetingLink().length() > 0) {
            viewHolder.optionD.setText(option.getMeetingLink());
            viewHolder.optionD.setVisibility(View.VISIBLE);
        } else
            viewHolder.optionD.setVisibility(View.GONE);
        // Restores the checked state from the entry, since a recycled row still shows the previous
        // question's choice.
        setRadioChecked(viewHolder, options.get(position).isPaid(), options.get(position).isConfirmed(),
                options.get(position).isCancelled(), options.get(position).isReminded());
        final OptionViewHolder holderRef = viewHolder;
        viewHolder.optionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Model flags first, then the views, then the letter. For example, tapping B
                // leaves only confirmed true, checks only optionB and sets the notes to b.
                setOptionAnswer(position, true, false, false, false);
                setRadioChecked(holderRef, true, false, false, false);
                options.get(position).setNotes("a");
            }
        });
        viewHolder.optionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOptionAnswer(position, false, true, false, false);
                setRadioChecked(holderRef, false, true, false, false);
                options.get(position).setNotes("b");
            }
        });
        viewHolder.optionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOptionAnswer(position, false, false, true, false);
                setRadioChecked(holderRef, false, false, true, false);
                options.get(position).setNotes("c");
            }
        });
        viewHolder.optionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOptionAnswer(position, false, false, false, true);
                setRadioChecked(holderRef, false, false, false, true);
                options.get(position).setNotes("d");
            }
        });
        return view;
    }

    private class OptionViewHolder {
        TextView questionNumber;
        ImageView questionImage;
        RadioButton optionA, optionB, optionC, optionD;

        public OptionViewHolder(View view) {
            questionNumber = (TextView) view.findViewById(R.id.question_numer);
            questionImage = (ImageView) view.findViewById(R.id.question);
            optionA = (RadioButton) view.findViewById(R.id.option_a);
            optionB = (RadioButton) view.findViewById(R.id.option_b);
            optionC = (RadioButton) view.findViewById(R.id.option_c);
            optionD = (RadioButton) view.findViewById(R.id.option_d);
        }
    }
}
