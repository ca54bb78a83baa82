/*
 * Shows each Booking as a question row. The number comes from getDurationMinutes and the question
 * text from getCounsellorName. Four labels come from getClientName, getSessionType, getStatusLabel
 * and getMeetingLink. Four EditText answers are filled from getAvatarUrl, getPhone, getEmail and
 * getAddress. Each bind builds a list of the positions "1" to "4" minus the answers already
 * present, and every answer's click listener passes that list, its slot letter, the items, the row
 * position and its current answer to AppUtils.showOptionPicker.
 */
package in.midaza.probuddy.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.model2.Booking;
import in.midaza.probuddy.utils.AppUtils;

import java.util.ArrayList;

public class OptionsAdapter extends BaseAdapter {

    ArrayList<Booking> items;

    public OptionsAdapter(ArrayList<Booking> items) {
        this.items = items;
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
        final OptionsViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_row_edittext_options, null);

            holder = new OptionsViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (OptionsViewHolder) convertView.getTag();
        }

        final Booking item = items.get(position);
        // answer positions still free; the ones already given are removed below
        ArrayList<String> optionPosition = new ArrayList<>();
        optionPosition.add("1");
        optionPosition.add("2");
        optionPosition.add("3");
        optionPosition.add("4");
        // The number is written with a trailing dot; for example, 3 shows as "3.".
        holder.questionNumber.setText(item.getDurationMinutes()+".");
        holder.questionText.setText(item.getCounsellorName());
        holder.optionA.setText(item.getClientName());
        holder.optionB.setText(item.getSessionType());
        holder.optionC.setText(item.getStatusLabel());
        holder.optionD.setText(item.getMeetingLink());

        holder.answerA.setText(items.get(position).getAvatarUrl());
        // remove(Object) drops the first equal string. An answer of "2" leaves ["1", "3", "4"], a
        // null or unmatched answer leaves the list unchanged, and two equal answers remove only
        // one entry.
        optionPosition.remove(items.get(position).getAvatarUrl());
        holder.answerB.setText(items.get(position).getPhone());
        optionPosition.remove(items.get(position).getPhone());
        holder.answerC.setText(items.get(position).getEmail());
        optionPosition.remove(items.get(position).getEmail());
        holder.answerD.setText(items.get(position).getAddress());

        optionPosition.remove(items.get(position).getAddress());
        // Final aliases, so the anonymous listeners can capture the holder and the list.
        final OptionsViewHolder holderRef = holder;

        // The same list object, not a copy. All four listeners of this row share it, and the next
        // bind builds a fresh one.
        final ArrayList<String> finalOptionPosition = optionPosition;
        // Listeners are replaced on every bind, so a recycled EditText acts for its current
        // position.
        holder.answerA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is read when the click happens, not when the row was bound.
                String ans = items.get(position).getAvatarUrl();
                // "a" tells the picker which answer slot it fills. The other listeners pass "b",
                // "c" and "d".
                AppUtils.showOptionPicker(parent.getContext(), holderRef.answerA, "a", finalOptionPosition, items, position, ans);
            }
        });
        holder.answerB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ans = items.get(position).getPhone();
                AppUtils.showOptionPicker(parent.getContext(), holderRef.answerB, "b", finalOptionPosition, items, position, ans);
            }
        });
        holder.answerC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ans = items.get(position).getEmail();
                AppUtils.showOptionPicker(parent.getContext(), holderRef.answerC, "c", finalOptionPosition, items, position, ans);
            }
        });
        holder.answerD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ans = items.get(position).getAddress();
                AppUtils.showOptionPicker(parent.getContext(), holderRef.answerD, "d", finalOptionPosition, items, position, ans);
            }
        });
        return convertView;
    }

    /**
     * Caches one row's two question views, four option labels and four answer fields.
     */
    class OptionsViewHolder {

        private EditText answerA, answerB, answerC, answerD;
        private TextView questionNumber, questionText;
        private TextView optionA, optionB, optionC, optionD;

        public OptionsViewHolder(View convertView) {
            answerA = (EditText) convertView.findViewById(R.id.answer_a);
            answerB = (EditText) convertView.findViewById(R.id.answer_b);
            answerC = (EditText) convertView.findViewById(R.id.answer_c);
            answerD = (EditText) convertView.findViewById(R.id.answer_d);

            optionA = (TextView) convertView.findViewById(R.id.option_a);
            optionB = (TextView) convertView.findViewById(R.id.option_b);
            optionC = (TextView) convertView.findViewById(R.id.option_c);
            optionD = (TextView) convertView.findViewById(R.id.option_d);
            questionNumber = (TextView) convertView.findViewById(R.id.question_numer);
            questionText = (TextView) convertView.findViewById(R.id.question);
        }
    }
}
