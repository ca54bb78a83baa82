/*
 * Shows FitnessLog entries as read-only goal progress rows. Each row shows the name, the email
 * text as the description, steps as the initial value, weight as the target value, and getGoal as
 * the progress. No listeners are attached, and the list is never changed here.
 */
package in.midaza.probuddy.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.model2.FitnessLog;

import java.util.ArrayList;

public class GoalHistoryAdapter extends BaseAdapter {

    ArrayList<FitnessLog> goals;

    public GoalHistoryAdapter(ArrayList<FitnessLog> goals) {
        this.goals = goals;
    }

    @Override
    public int getCount() {
        return goals.size();
    }

    @Override
    public Object getItem(int position) {
        return goals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DashboardGoalViewHolder holder;
        if (view == null) {
            // Inflating against the parent with attachToRoot false gives the row layout params
            // from the ListView without adding it to the parent.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_dashboard_goals, parent, false);
            holder = new DashboardGoalViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (DashboardGoalViewHolder) view.getTag();
        }
        final FitnessLog goal = goals.get(position);
        holder.goalName.setText(goal.getName());
        holder.goalDescription.setText(goal.getEmail());
        holder.initialValue.setText(goal.getSteps() + "");
        holder.targetValue.setText(goal.getWeight() + "");
        // getGoal drives both the bar and the text. For example, 40 sets the bar's progress to 40
        // and shows 40% with Progress on the next line.
        holder.progressBar.setProgress(goal.getGoal());
        holder.progressPercentage.setText(goal.getGoal() + "%\nProgress");
        return view;
    }

    class DashboardGoalViewHolder {
        TextView goalName, goalDescription, initialValue, targetValue, progressPercentage;
        ProgressBar progressBar;
        ImageView addToArchivedImage;

        public DashboardGoalViewHolder(View v) {
            goalName = (TextView) v.findViewById(R.id.goal_name);
            goalDescription = (TextView) v.findViewById(R.id.goal_description);
            initialValue = (TextView) v.findViewById(R.id.initial_value);
            targetValue = (TextView) v.findViewById(R.id.target_value);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            progressPercentage = (TextView) v.findViewById(R.id.progress_percentage);
            addToArchivedImage = (ImageView) v.findViewById(R.id.addToArchived);
            // The row layout has an archive icon, and this list always hides it.
            addToArchivedImage.setVisibility(View.GONE);
        }
    }
}
