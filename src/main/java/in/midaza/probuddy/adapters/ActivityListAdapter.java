/*
 * Shows the user's activity log entries in a RecyclerView and lets the user edit one through a
 * dialog that posts the change to the server. Each bound row shows the entry's key as its title
 * and loads the entry's value as an icon URL. Tapping the title opens the edit dialog for that
 * position. Saving turns the entry's message, source and value, plus the chosen time and
 * notification switch, into form parameters sent with ApiRequest. The response goes to the context
 * passed to the constructor, which must therefore implement ResponseListener.
 */
package in.midaza.probuddy.adapters;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.ApiRequest;
import in.midaza.probuddy.controller.ResponseListener;
import in.midaza.probuddy.model2.LogEntry;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Declared with the raw Adapter type, so onBindViewHolder casts each holder back to
 * ActivityViewHolder before binding.
 */
public class ActivityListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<LogEntry> items;
    /**
     * Read only for the stored userId when building the request; it uses the same "userDetails"
     * file name as AbilityOptionsAdapter.
     */
    private final SharedPreferences preferences;

    public ActivityListAdapter(Context context, List<LogEntry> suggestions) {
        super();

        this.context = context;
        this.items = suggestions;
        this.preferences = this.context.getSharedPreferences("userDetails",
                Context.MODE_PRIVATE);
    }

    /**
     * A null or empty message, source or value becomes an empty string, so the parameters built
     * from them are never null.
     */
    private void showEditDialog(final int position) {
        final String expression = (TextUtils.isEmpty(items.get(position).getMessage()))
                ? "" : items.get(position).getMessage();
        final String ratingValue = (TextUtils.isEmpty(items.get(position).getSource()))
                ? "" : items.get(position).getSource();
        final String icon = (TextUtils.isEmpty(items.get(position).getValue()))
                ? "" : items.get(position).getValue();

        final Dialog dialog = AppUtils.createAddActivityDialog(context);
        // A one-element array lets the anonymous time listener write the picked time. If no time
        // is picked it stays 0, which is midnight.
        final int[] timeOfDay = {0};

        final EditText title = (EditText) dialog.findViewById(R.id.add_newactivity_title);
        final TextView time = (TextView) dialog.findViewById(R.id.add_newactivity_pictime);
        final SwitchCompat notif = (SwitchCompat) dialog.findViewById(R.id.add_newactivity_toggle);
        TextView cancel = (TextView) dialog.findViewById(R.id.add_newactivity_cancle);
        TextView save = (TextView) dialog.findViewById(R.id.add_newactivity_save);

        // The title shows the entry's key and is disabled, so the activity name cannot be changed
        // here. The empty-title check on save therefore only rejects an entry whose key is empty.
        title.setText(items.get(position).getKey());
        title.setEnabled(false);

        // The time field is clickable only while the switch is on; the switch's starting state is
        // not set here.
        notif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) {
                    time.setEnabled(false);
                } else {
                    time.setEnabled(true);
                }
            }
        });

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog tpd = AppUtils.createTimePicker(context,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {
                                // Milliseconds since midnight. For 07:30 this is (7*60+30)*60*1000
                                // = 27,000,000; the largest value, 23:59, gives 86,340,000 and
                                // fits an int.
                                timeOfDay[0] = ((hourOfDay * 60 + minute) * 60 * 1000);
                                time.setText(AppUtils.formatTime(timeOfDay[0]));
                                MessageUtil.logError(context.getClass().getSimpleName(),
                                        "" + timeOfDay[0]);
                            }
                        });
                tpd.show();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so an empty title shows a toast and the
                // edit is lost instead of leaving the dialog open for another try.
                dialog.dismiss();
                if(title.getText().toString().isEmpty()) {
                    MessageUtil.showToast(context, "Title cannot be empty");
                } else {
                    submitActivity(icon, title.getText().toString().trim(), timeOfDay[0], notif
                            .isChecked(), expression, ratingValue);
                }
            }
        });

        dialog.show();
    }


    /**
     * Builds the form body, where every value is a string. Example: userId 42, notify true and
     * 07:30 give user_id "42", notifyMe "true" and timeOfDay "27000000". A missing userId is sent
     * as "-1", and rating is always "0".
     */
    private void submitActivity(String icon, String activityName, int timeMillis,
                                boolean notify, String expression, String ratingValue) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getLong("userId", -1) + "");
        params.put("activity", activityName);
        params.put("notifyMe", notify + "");
        params.put("timeOfDay", timeMillis + "");
        params.put("rating", "0");
        params.put("is_user_activity", "true");
        params.put("is_predefined", "true");
        params.put("parameter", expression);
        params.put("rating_value", ratingValue);
        params.put("icon", icon);

        // The progress dialog is shown here and is not dismissed anywhere in this class.
        MessageUtil.showProgressDialog(context, "Please wait....");
        MessageUtil.logError(context.getClass().getSimpleName(),
                "add activity url:http://api.example:8080/myprobuddy/add/update/user/activity");
        MessageUtil.logError(context.getClass().getSimpleName(), "add activity params:" +
                params);

        // The context is cast to ResponseListener and the number 161 is passed along unchanged. A
        // context that does not implement the interface throws ClassCastException at this cast.
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.sendRequest("http://api.example:8080/myprobuddy/add/update/user/activity", 161, params,
                (ResponseListener) context);
    }

    public ActivityViewHolder createRow(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the row's layout parameters
        // and leaves attaching to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.row_add_new_activity_list, parent, false);
        return new ActivityViewHolder(view);
    }

    public void bindRow(ActivityViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getKey());

        // A non-empty value is used as an image URL for Picasso, showing preview_loader while
        // loading and the app icon on failure. With no value, the app icon is set directly.
        if (!TextUtils.isEmpty(items.get(position).getValue())) {
            com.squareup.picasso.Picasso.with(context)
                    .load(items.get(position).getValue())
                    .placeholder(R.drawable.preview_loader)
                    .fit()
                    .error(R.drawable.probuddy_app_icon)
                    .into(holder.iconView);
        } else {
            holder.iconView.setImageDrawable(context.getResources().getDrawable(R
                    .drawable.probuddy_app_icon));
        }

        // A new listener is set on every bind, so a recycled row opens the dialog for the position
        // it was last bound to.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((ActivityViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    /**
     * Holds the icon, title and row layout found once per inflated row.
     */
    public class ActivityViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public LinearLayout rowLayout;

        public ActivityViewHolder(View v) {
            super(v);

            iconView = (ImageView) v.findViewById(R.id.activity_icon);
            titleView = (TextView) v.findViewById(R.id.activity_title);
            rowLayout = (LinearLayout) v.findViewById(R.id.add_activity_row);
        }
    }
}
