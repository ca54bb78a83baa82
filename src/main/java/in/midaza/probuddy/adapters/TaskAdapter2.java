/*
 * Shows Questionnaire items as task rows, each with a name, a description and two performance
 * badges. The badge text comes from the negative and positive labels. Each badge's circle color is
 * picked from its label.
 */
package in.midaza.probuddy.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.model2.Questionnaire;

import java.util.ArrayList;

public class TaskAdapter2 extends BaseAdapter{

    ArrayList<Questionnaire> tasks;
    /**
     * Refreshed from the parent on every getView call.
     */
    Context context;

    public TaskAdapter2(ArrayList<Questionnaire> tasks){
        this.tasks=tasks;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(int position, View convertView, ViewGroup parent) {
        context=parent.getContext();
        View rowView = convertView;
        TaskRowHolder taskRowHolder=null;
        if(rowView==null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated against the parent without attaching, so the row keeps the layout
            // parameters from its XML.
            rowView = inflater.inflate(R.layout.single_row_dashboard_task, parent, false);
            taskRowHolder = new TaskRowHolder(rowView);
            rowView.setTag(taskRowHolder);
        }
        else
        {
            taskRowHolder = (TaskRowHolder)rowView.getTag();
        }
        Questionnaire mTask=tasks.get(position);
        taskRowHolder.taskName.setText(mTask.getTitle());
        // The description line shows the image url value. The week badge shows the negative label,
        // and the overall badge shows the positive label.
        taskRowHolder.taskDescription.setText(mTask.getImageUrl());
        taskRowHolder.weekPerformance.setText(mTask.getNegativeLabel());
        taskRowHolder.overallPerformance.setText(mTask.getPositiveLabel());
        // Labels match Bad, Ok or Good ignoring case and map to red, blue or green circles, so
        // "GOOD" gives green. Any other label sets no background, and the view keeps whatever
        // background it already had.
        if (mTask.getNegativeLabel().equalsIgnoreCase("Bad"))
            taskRowHolder.weekPerformance.setBackgroundResource(R.drawable.red_circle);
        else if(mTask.getNegativeLabel().equalsIgnoreCase("Ok"))
            taskRowHolder.weekPerformance.setBackgroundResource(R.drawable.blue_circle);
        else if(mTask.getNegativeLabel().equalsIgnoreCase("Good"))
            taskRowHolder.weekPerformance.setBackgroundResource(R.drawable.green_circle);
        // The overall badge uses the same mapping on the positive label.
        if (mTask.getPositiveLabel().equalsIgnoreCase("Bad"))
            taskRowHolder.overallPerformance.setBackgroundResource(R.drawable.red_circle);
        else if(mTask.getPositiveLabel().equalsIgnoreCase("Ok"))
            taskRowHolder.overallPerformance.setBackgroundResource(R.drawable.blue_circle);
        else if(mTask.getPositiveLabel().equalsIgnoreCase("Good"))
            taskRowHolder.overallPerformance.setBackgroundResource(R.drawable.green_circle);
        return rowView;
    }

    class TaskRowHolder
    {
        TextView taskName, taskDescription;
        Button   weekPerformance, overallPerformance;
        public TaskRowHolder(View view)
        {
            taskName=(TextView)view.findViewById(R.id.task_name);
            taskDescription=(TextView)view.findViewById(R.id.task_description);
            weekPerformance=(Button)view.findViewById(R.id.week_performance);
            overallPerformance=(Button)view.findViewById(R.id.overall_performance);
        }
    }
}
