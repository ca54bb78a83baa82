/*
 * Lists assessment tests as question-and-answer rows, taking the question from each test name and
 * the answer from its stored comment. Tapping an answer passes the row's TextView, its position
 * and the whole list to AppUtils.showAssessmentPicker.
 */
package in.midaza.probuddy.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.model2.TestResult;
import in.midaza.probuddy.utils.AppUtils;

import java.util.ArrayList;

public class AssessmentTestAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so changes made to these TestResult objects show up on the
     * next getView.
     */
    ArrayList<TestResult> items;

    public AssessmentTestAdapter(ArrayList<TestResult> items) {
        super();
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
        final AssessmentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.single_row_assessment_test, null);
            holder = new AssessmentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AssessmentViewHolder) convertView.getTag();
        }

        holder.questionView.setText(items.get(position).getTestName());

        // The listener is set again on every bind so it carries the row's current position and
        // holder.
        holder.answerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.showAssessmentPicker(parent.getContext(), holder.answerView, position,
                        items);
            }
        });

        // getComment must not return null, because length() is called on it. The empty-text branch
        // clears an answer left over in a recycled row.
        if (items.get(position).getComment().length() > 0)
            holder.answerView.setText(items.get(position).getComment());
        else
            holder.answerView.setText("");
        return convertView;
    }

    class AssessmentViewHolder {
        TextView questionView;
        TextView answerView;

        public AssessmentViewHolder(View v) {
            questionView = (TextView) v.findViewById(R.id.question);
            answerView = (TextView) v.findViewById(R.id.answer);
        }

    }
}
