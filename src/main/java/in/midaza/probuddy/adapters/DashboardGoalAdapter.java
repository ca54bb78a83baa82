/*
 * Shows FitnessLog goals with a progress bar in a ListView and lets finished goals be archived on
 * the server. getView fills each row and, when progress is 100, shows an archive icon whose tap
 * calls archiveGoal. archiveGoal sends a GET through the shared Volley request queue from
 * AppController. On a success reply it passes the position and goal to the
 * DashboardGoalClickListener and leaves any change to the list to that listener. The context used
 * for the failure toast is captured in getView.
 */
package in.midaza.probuddy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.FitnessLog;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardGoalAdapter extends BaseAdapter
{
    ArrayList<FitnessLog> goals;
    /**
     * Set on every getView call. The error toast in archiveGoal reads it, and a row is always
     * drawn before its icon can be tapped.
     */
    Context context;
    /**
     * Must be set through setClickListener before an archive reply arrives, since the success path
     * calls it without a null check.
     */
    DashboardGoalClickListener listener;

    public DashboardGoalAdapter(ArrayList<FitnessLog> goals)
    {
        this.goals = goals;
    }

    /**
     * Receives the row position and the goal after the server confirms an archive. This adapter
     * does not change its own list.
     */
    public interface DashboardGoalClickListener
    {
        public void onGoalArchived(final int position, FitnessLog goal);
    }

    /**
     * The listener is called only when the reply is JSON with status "success" in any case. A
     * non-JSON body is just logged, a network error shows a toast, and the row stays as it is.
     */
    private void archiveGoal(long id, final int position, final FitnessLog goal)
    {
        // The id goes into the query string together with archive=true; nothing else is sent.
        final String ARCHIVE_GOAL_URL = "http://api.example:8080/myapp/goal/archived?goal_id=" + id + "&archive=true";

        StringRequest archiveRequest = new StringRequest(Request.Method.GET,
                ARCHIVE_GOAL_URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        MessageUtil.logError("Response,", response);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success"))
                            {
                                listener.onGoalArchived(position, goal);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        error.printStackTrace();
                        Toast.makeText(context, "Goal could not be archived. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // Queuing is asynchronous, so this method returns before any reply. Volley then runs one
        // of the two callbacks above, on the main thread by default.
        AppController.getInstance().addToRequestQueue(archiveRequest);
    }

    public void setClickListener(DashboardGoalClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return goals.size();
    }

    @Override
    public Object getItem(int position)
    {
        return goals.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        context = parent.getContext();

        GoalViewHolder holder;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_dashboard_goals, parent, false);
            holder = new GoalViewHolder(convertView);

            convertView.setTag(holder);
        }
        else
        {
            holder = (GoalViewHolder) convertView.getTag();
        }

        final FitnessLog goal = goals.get(position);

        holder.goalName.setText(goal.getName());
        holder.goalDescription.setText(goal.getEmail());
        // The start and target values are the goal's getSteps() and getWeight(), turned into text
        // by appending an empty string.
        holder.initialValue.setText(goal.getSteps() + "");
        holder.targetValue.setText(goal.getWeight() + "");
        // getGoal() is used as a percentage: 75 sets the bar's progress to 75 and prints "75%"
        // with "Progress" on a second line.
        holder.progressBar.setProgress(goal.getGoal());
        holder.progressPercentage.setText(goal.getGoal() + "%\nProgress");

        // Only an exact value of 100 shows the archive icon. Any other value, including one above
        // 100, hides it.
        if (goal.getGoal() == 100)
        {
            holder.archiveIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.archiveIcon.setVisibility(View.GONE);
        }

        // The listener is set again on every bind, so a recycled row archives its current goal and
        // position rather than earlier ones. The id sent is goal.getUserId().
        holder.archiveIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                archiveGoal(goal.getUserId(), position, goal);
            }
        });

        return convertView;
    }

    class GoalViewHolder
    {
        TextView goalName, goalDescription, initialValue, targetValue, progressPercentage;
        ProgressBar progressBar;
        ImageView archiveIcon;

        public GoalViewHolder(View convertView)
        {
            goalName = (TextView) convertView.findViewById(R.id.goal_name);
            goalDescription = (TextView) convertView.findViewById(R.id.goal_description);
            initialValue = (TextView) convertView.findViewById(R.id.initial_value);
            targetValue = (TextView) convertView.findViewById(R.id.target_value);
            progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            progressPercentage = (TextView) convertView.findViewById(R.id.progress_percentage);
            archiveIcon = (ImageView) convertView.findViewById(R.id.addToArchived);
        }
    }
}
