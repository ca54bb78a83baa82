/*
 * Binds FitnessLog entries to editable goal cards, each showing a name, a day count from getAge
 * and a text field prefilled from the entry's notes. A negative age marks the card overdue and
 * red; otherwise the card's own background, saved when its holder was built, is put back. When the
 * field loses focus, its text is written back into the matching entry, found through the row
 * position stored as the field's id. The push button posts the typed value as JSON through the
 * app's shared Volley queue and clears the field. Tapping the update area passes the row to the
 * GoalSelectionListener.
 */
package in.midaza.probuddy.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.FitnessLog;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoalAdapter extends BaseAdapter {

    /**
     * Held by reference, and the focus listener writes edited notes straight into these entries.
     */
    ArrayList<FitnessLog> goals;
    GoalSelectionListener listener;

    public interface GoalSelectionListener {
        void onGoalSelected(int position, FitnessLog goal);
    }

    public GoalAdapter(ArrayList<FitnessLog> goals) {
        this.goals = goals;
    }

    /**
     * Sends the value with the given id as "goal_id". The response is only logged, and an error
     * shows a toast. If the JSON body cannot be built, no request is queued.
     */
    private void updateGoalValue(final Context context, long id, final String value) {
        JSONObject paramsObject = new JSONObject();
        try {
            // The id sent under goal_id is whatever the caller passes; getView passes the entry's
            // getUserId value.
            paramsObject.put("goal_id", id);
            paramsObject.put("current_value", value);
            MessageUtil.logError("update goal params", paramsObject.toString());
            // Method code 1 is Volley's POST, with paramsObject as the JSON body.
            com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(1,
                    "http://prod.api.example:8080/api/update/goal/value", paramsObject,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject obj) {
                            MessageUtil.logError("Update goal value response", obj.toString());
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(context, "Current value could not be pushed. Please try again.", Toast.LENGTH_SHORT).show();
                }
            });
            AppController.getInstance().addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setOnGoalSelectionListener(GoalSelectionListener listener) {
        this.listener = listener;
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
    public View getView(final int position, View view, final ViewGroup parent) {
        GoalViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_goal_screen, null);
            holder = new GoalViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GoalViewHolder) view.getTag();
        }
        final FitnessLog goal = goals.get(position);
        holder.goalName.setText(goal.getName());
        // Example: an age of -3 gives the label Overdue Days, the number 3 and a red card. An age
        // of 5 gives Days left and 5, and an age of 0 counts as not overdue.
        if (goal.getAge() < 0) {
            holder.daysLeft.setText("Overdue Days");
            holder.goalDuration.setText("" + Math.abs(goal.getAge()));
            holder.cardLayout.setBackgroundColor(parent.getContext().getResources().getColor(R.color.red));
        } else {
            holder.daysLeft.setText("Days left");
            holder.goalDuration.setText(goal.getAge() + "");
            // Restores the drawable saved when the holder was built, undoing the red that a
            // recycled card may carry from an overdue goal it showed before.
            holder.cardLayout.setBackgroundDrawable(holder.defaultBackground);
        }
        holder.currentValue.setText(goals.get(position).getNotes());
        // The row position is kept as the field's id so the focus listener can find its goal
        holder.currentValue.setId(position);
        holder.currentValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Text is saved only on focus loss. v.getId() recovers the row position set above,
                // and any failure, such as a position no longer in the list, is printed and
                // ignored.
                if (!hasFocus) {
                    final int position = v.getId();
                    final EditText editText = (EditText) v;
                    try {
                        goals.get(position).setNotes(editText.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // A final copy lets the click callback reach this row's views.
        final GoalViewHolder finalHolder = holder;
        holder.pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text only shows a prompt, and no request is sent.
                if (finalHolder.currentValue.getText().length() > 0) {
                    updateGoalValue(parent.getContext(), goal.getUserId(), finalHolder.currentValue.getText().toString());
                    // This toast appears right after queuing, before the server replies; a failed
                    // request adds its own error toast later.
                    MessageUtil.showToast(parent.getContext(), "Current value pushed." + finalHolder.currentValue.getText().toString());
                    // Clearing the field does not touch the entry, but the next focus loss writes
                    // the now empty text into its notes.
                    finalHolder.currentValue.setText("");
                } else {
                    Toast.makeText(parent.getContext(), "Please enter current value", Toast.LENGTH_LONG).show();
                }
            }
        });
        holder.updateGoalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnGoalSelectionListener must have been called before any update area is
                // tapped, since the field is read here.
                listener.onGoalSelected(position, goal);
            }
        });
        return view;
    }

    class GoalViewHolder {
        TextView goalName, goalDuration, daysLeft;
        EditText currentValue;
        Button pushButton;
        LinearLayout updateGoalLayout;
        CardView cardLayout;
        Drawable defaultBackground;

        public GoalViewHolder(View row) {
            goalName = (TextView) row.findViewById(R.id.goal_name);
            goalDuration = (TextView) row.findViewById(R.id.goal_duration);
            currentValue = (EditText) row.findViewById(R.id.current_value);
            pushButton = (Button) row.findViewById(R.id.push);
            updateGoalLayout = (LinearLayout) row.findViewById(R.id.updateGoal);
            daysLeft = (TextView) row.findViewById(R.id.days_left);
            cardLayout = (CardView) row.findViewById(R.id.cardLayout);
            // Captured before any bind can recolor the card, so it holds the layout's own
            // background.
            defaultBackground = cardLayout.getBackground();
        }
    }
}
