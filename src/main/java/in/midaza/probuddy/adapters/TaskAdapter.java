/*
 * ListView adapter for Questionnaire tasks; each row shows the task's text and three buttons that
 * post a BAD, OK or GOOD rating to the server through a Volley JSON request. A tap on a row's
 * update area is passed to the TaskListener, and rows of selected tasks show the rating buttons on
 * a white background. The context is taken from the parent in getView and is used later by the
 * toasts in the request callbacks.
 */
package in.midaza.probuddy.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.Questionnaire;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class TaskAdapter extends BaseAdapter {

    ArrayList<Questionnaire> tasks;
    /**
     * Set on every getView call, so it stays null until the first row is drawn.
     */
    Context context;
    /**
     * Set through setListener; it must be set before a row's update area is tapped, or the tap
     * throws NullPointerException.
     */
    TaskListener listener;


    public TaskAdapter(ArrayList<Questionnaire> tasks) {
        this.tasks = tasks;
    }


    class TaskViewHolder {
        TextView nameView, timeView, descriptionView;
        Button badButton, okButton, goodButton;
        LinearLayout updateLayout, ratingLayout;

        public TaskViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.task_name);
            timeView = (TextView) convertView.findViewById(R.id.task_time);
            descriptionView = (TextView) convertView.findViewById(R.id.task_description);
            badButton = (Button) convertView.findViewById(R.id.bad_progress);
            okButton = (Button) convertView.findViewById(R.id.ok_progress);
            goodButton = (Button) convertView.findViewById(R.id.good_progress);
            updateLayout = (LinearLayout) convertView.findViewById(R.id.updateTask);
            ratingLayout = (LinearLayout) convertView.findViewById(R.id.rate_progress_layout);
        }
    }

    public interface TaskListener {
        void onTaskSelected(int position, Questionnaire task);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Sends a JSON body with task_id and rating as a POST (Volley method 1) on the app-wide
     * request queue. A toast reports success or failure, using the context captured in getView.
     * Errors while building the request are only logged.
     */
    public void submitTaskRating(long taskId, String rating) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("task_id", taskId);
            obj.put("rating", rating);
            MessageUtil.logError("Upadte task params", obj.toString());
            com.android.volley.toolbox.JsonObjectRequest taskUpdateRequrest = new com.android.volley.toolbox.JsonObjectRequest(1,
                    "http://prod.backend.example:8080/myprobuddy/create/task/rating", obj,
                    new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonResponse) {
                    MessageUtil.logError("Update task rating", jsonResponse.toString());
                    Toast.makeText(context, "Rated Successfully.", Toast.LENGTH_SHORT).show();
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError errorResult) {
                    errorResult.printStackTrace();
                    Toast.makeText(context, "Rating could not be submitted. Please try again.", Toast.LENGTH_SHORT).show();
                }
            });
            AppController.getInstance().addToRequestQueue(taskUpdateRequrest);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        // The row id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        context = parent.getContext();
        TaskViewHolder holder = null;
        // A new row is inflated only when there is no view to reuse; its holder is stored as the
        // tag so reused rows skip the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_task_screen, null);
            holder = new TaskViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder) convertView.getTag();
        }


        final Questionnaire task = tasks.get(position);
        holder.nameView.setText(task.getTitle());
        holder.timeView.setText(task.getDescription());
        holder.descriptionView.setText(task.getImageUrl());

        // Listeners are replaced on every bind, so a reused row rates the task currently shown and
        // not the one it held before.
        holder.badButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTaskRating(task.getId(), "BAD");
            }
        });

        holder.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTaskRating(task.getId(), "OK");
            }
        });

        holder.goodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTaskRating(task.getId(), "GOOD");
            }
        });

        holder.updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTaskSelected(position, task);
            }
        });

        // Rating buttons are shown only for the selected task; other rows hide them and use the
        // border color as background.
        if (task.isSelected()) {
            holder.ratingLayout.setVisibility(View.VISIBLE);
            holder.updateLayout.setBackgroundColor(Color.WHITE);
        } else {
            holder.ratingLayout.setVisibility(View.GONE);
            holder.updateLayout.setBackgroundColor(context.getResources().getColor(R.color.borderColor));
        }

        return convertView;
    }
}
