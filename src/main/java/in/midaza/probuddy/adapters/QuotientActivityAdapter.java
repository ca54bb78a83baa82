/*
 * Shows each activity item of an ActivityResponse as a row with an icon, a title, a 0–4 rating
 * seek bar with a text label, and a more button that opens an edit dialog. Dragging the seek bar
 * writes the new rating into the shared item list. Lifting the finger averages all ratings into a
 * percentage and passes it to the hosting context through ScoreListener. The dialog's save and
 * remove actions send network requests through ApiRequest with request codes 105 and 106, and the
 * results go to the same context cast to ResponseListener. removeSelectedActivity drops the row
 * that removeActivity recorded, so it belongs after a remove request.
 */
package in.midaza.probuddy.adapters;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import in.midaza.probuddy.R;
import in.midaza.probuddy.activities.MyQuotientActivity;
import in.midaza.probuddy.controller.ApiRequest;
import in.midaza.probuddy.controller.ResponseListener;
import in.midaza.probuddy.model2.ActivityItem;
import in.midaza.probuddy.model2.ActivityResponse;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuotientActivityAdapter extends RecyclerView.Adapter {

    /**
     * Stored with each update, but only its activity list is read by this adapter.
     */
    private ActivityResponse quotient;
    /**
     * The list the rows show; rating drags and removeSelectedActivity change it in place, and
     * updateData swaps it for a new one.
     */
    public List<ActivityItem> activities;
    private Context context;
    SharedPreferences prefs;
    private LayoutInflater inflater;
    /**
     * Position of the row whose removal was last requested, or -1 when none is pending;
     * removeActivity sets it and removeSelectedActivity clears it.
     */
    private int selectedPosition = -1;
    ScoreListener listener;


    public QuotientActivityAdapter(Context context, ActivityResponse quotient) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.quotient = quotient;
        this.activities = quotient.getActivities();
        // Supplies "userId" for every request; -1 is sent when no id is stored.
        prefs = this.context.getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // The context must implement ScoreListener, otherwise this cast throws ClassCastException
        // when the adapter is built.
        listener = (ScoreListener) context;
    }

    public class ActivityViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView titleView, ratingValueView;
        public ImageView moreButton;
        public SeekBar ratingSeekBar;
        /**
         * Copy of the item's isUserActivity flag, which the more button passes to the edit dialog
         * as its removable flag.
         */
        boolean ratingEnabled = false;
        /**
         * Id of the bound item, kept so the more button acts on the row as it was last bound.
         */
        long activityId = 0;

        public ActivityViewHolder(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.activity_icon);
            moreButton = (ImageView) view.findViewById(R.id.activity_row_more);
            titleView = (TextView) view.findViewById(R.id.activity_title);
            ratingSeekBar = (SeekBar) view.findViewById(R.id.quotient_row_seekbar);
            ratingValueView = (TextView) view.findViewById(R.id.seekbar_value_tv);
        }
    }

    /**
     * Turns a rating into the label stored under keys "1" to "4" in the ratingValues JSON. Rating
     * 0 gives "Not Rated", and so does an empty or null JSON string. A missing key, a rating
     * outside 0–4 or JSON that does not parse gives "".
     */
    private String getRatingLabel(String ratingValues, int rating) {
        String ratingValue = "";
        if (!TextUtils.isEmpty(ratingValues)) {
            try {
                JSONObject ratings = new JSONObject(ratingValues);
                if (rating == 0) {
                    ratingValue = "Not Rated";
                } else if (rating == 1) {
                    ratingValue = ratings.optString("1");
                } else if (rating == 2) {
                    ratingValue = ratings.optString("2");
                } else if (rating == 3) {
                    ratingValue = ratings.optString("3");
                } else if (rating == 4) {
                    ratingValue = ratings.optString("4");
                } else {
                    return ratingValue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ratingValue = "Not Rated";
        }
        return ratingValue;
    }

    /**
     * Each rating r adds r/4*100 to the total, cut to an int after every step, and the total is
     * divided by the item count. Example: ratings 4, 1 and 0 give 100 + 25 + 0 = 125, and 125 / 3
     * = 41. The score goes out only when the context is a MyQuotientActivity.
     */
    private void updateQuotientScore(int activityPosition) {
        int totalRating = 0;
        int totalActivity = activities.size();
        for (int i = 0; i < totalActivity; i++) {
            totalRating = (int) (totalRating + activities.get(i).getRating() / 4f * 100);
        }
        int finalValue = totalRating / totalActivity;
        if (context instanceof MyQuotientActivity) {
            listener.onQuotientChanged(finalValue);
        }
    }

    public interface ScoreListener {
        void onQuotientChanged(int quotientValue);
    }

    /**
     * Records the position first, so removeSelectedActivity knows which row to drop once the reply
     * arrives. It then shows a progress dialog and sends the activity and user ids as query
     * parameters under request code 106.
     */
    private void removeActivity(int position, long id) {
        selectedPosition = position;
        MessageUtil.showProgressDialog(context, "Removing activity...");
        String url = "http://prod.backend.example:8080/myprobuddy/delete/user/activity?activity_id=" + id
                + "&user_id=" + prefs.getLong("userId", -1L);
        MessageUtil.logError("remove activity", url);
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.sendRequest(url, 106, (ResponseListener) context);
    }

    /**
     * Fills the edit dialog from the item at the given position. Null or empty parameter, rating
     * values and icon become "", so addActivity always gets strings. The label of the cancel
     * button and whether the title can be edited depend on the removable and predefined flags.
     */
    private void showEditDialog(final int position, CharSequence activity, final boolean removable,
                                final long id) {
        String parameter = "";
        String ratingValues = "";
        String icon = "";
        if (!TextUtils.isEmpty(activities.get(position).getParameter())) {
            parameter = activities.get(position).getParameter();
        }
        if (!TextUtils.isEmpty(activities.get(position).getRatingValue())) {
            ratingValues = activities.get(position).getRatingValue();
        }
        if (!TextUtils.isEmpty(activities.get(position).getIcon())) {
            icon = activities.get(position).getIcon();
        }
        final String parameterTemp = parameter;
        final String ratingValuesTemp = ratingValues;
        final String iconTemp = icon;
        final Dialog dialog = AppUtils.createAddActivityDialog(context);
        dialog.setCancelable(true);
        // One-element array so the time picker callback can change the time the save button later
        // reads; it starts at the item's stored time of day.
        final int[] selectedOffset = {(int) activities.get(position).getTimeOfDay()};
        final boolean isPredefined = activities.get(position).isPredefined();

        final EditText titleInput = (EditText) dialog.findViewById(R.id.add_newactivity_title);
        final TextView timeView = (TextView) dialog.findViewById(R.id.add_newactivity_pictime);
        SwitchCompat toggle = (SwitchCompat) dialog.findViewById(R.id.add_newactivity_toggle);
        TextView cancel = (TextView) dialog.findViewById(R.id.add_newactivity_cancle);
        TextView save = (TextView) dialog.findViewById(R.id.add_newactivity_save);

        final SwitchCompat compat = toggle;

        titleInput.setText(activity);

        // A time of 0 or less leaves the time view with its layout text.
        long time = activities.get(position).getTimeOfDay();
        if (time > 0) {
            timeView.setText(AppUtils.formatTime(time));
        }

        // Removable items get a REMOVE button, but only those that are not predefined may be
        // renamed; every other item gets CANCEL with a locked title.
        if (removable && !isPredefined) {
            cancel.setText("REMOVE");
            titleInput.setEnabled(true);
        } else if (isPredefined && removable) {
            cancel.setText("REMOVE");
            titleInput.setEnabled(false);
        } else {
            cancel.setText("CANCEL");
            titleInput.setEnabled(false);
        }

        // The time view can be tapped only while the notify switch is on, and the switch listener
        // below keeps the two in step.
        if (activities.get(position).isNotifyMe()) {
            compat.setChecked(true);
            timeView.setEnabled(true);
        } else {
            compat.setChecked(false);
            timeView.setEnabled(false);
        }

        compat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                timeView.setEnabled(isChecked ? true : false);

            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.createTimePicker(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Stores the time as milliseconds since midnight; for example 7:30 gives
                        // (7*60+30)*60*1000 = 27,000,000.
                        selectedOffset[0] = (hourOfDay * 60 + minute) * 60 * 1000;

                        timeView.setText(AppUtils.formatTime(selectedOffset[0]));

                        MessageUtil.logError(context.getClass().getSimpleName(), "" + selectedOffset[0]);
                    }
                }).show();


            }
        });


        // For removable items this sends the delete request; the dialog closes either way.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removable) {
                    removeActivity(position, id);
                }
                dialog.dismiss();
            }
        });

        // A blank or whitespace-only title shows a toast and keeps the dialog open; otherwise the
        // trimmed title is saved and the dialog closes.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = "";
                if (titleInput.getText().toString().trim().isEmpty()) {
                    MessageUtil.showToast(context, "Title cannot be empty");

                } else {
                    title = titleInput.getText().toString().trim();
                    addActivity(title, selectedOffset[0], compat.isChecked(), removable, id, iconTemp, parameterTemp,
                            ratingValuesTemp);
                    dialog.dismiss();

                }

            }
        });
        dialog.show();
    }

    /**
     * With no parameter, ratings 1–4 map to fixed words. With a parameter, the JSON label comes
     * first and the parameter follows, so rating 2, JSON {"2":"3"} and parameter "hours" give "3
     * hours". Any text containing "Not Rated" is cut down to just "Not Rated". A rating outside
     * 0–4 with no parameter leaves the label as it was.
     */
    private void setRatingText(ActivityViewHolder holder, String parameter, int rating, String ratingValues) {
        String rating_value = "Not Rated";
        if (TextUtils.isEmpty(parameter)) {

            if (rating == 0) {
                rating_value = "Not Rated";
            } else if (rating == 1) {
                rating_value = "Poor";
            } else if (rating == 2) {
                rating_value = "Ok";
            } else if (rating == 3) {
                rating_value = "Good";
            } else if (rating == 4) {
                rating_value = "Very Good";
            } else {
                return;
            }
            holder.ratingValueView.setText(rating_value);
        } else {
            rating_value = getRatingLabel(ratingValues, rating) + " " + parameter;
            if (rating_value.contains("Not Rated")) {
                rating_value = "Not Rated";
            }
            holder.ratingValueView.setText(rating_value);
        }
    }

    /**
     * Posts the dialog values as form parameters under request code 105, with id naming the item
     * to update. The rating is always sent as "0" and is_predefined as "true"; the removable flag
     * goes out as is_user_activity.
     */
    private void addActivity(String activity, int selectedOffset, boolean notifyMe,
                             boolean isUserActivity, long id, String icon, String parameter, String ratingValues) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", "" + prefs.getLong("userId", -1L));
        params.put("activity", activity);
        params.put("notifyMe", "" + notifyMe);
        params.put("timeOfDay", "" + selectedOffset);
        params.put("rating", "0");
        params.put("is_user_activity", "" + isUserActivity);
        params.put("is_predefined", "true");
        params.put("parameter", parameter);
        params.put("rating_value", ratingValues);
        params.put("icon", icon);
        params.put("id", "" + id);

        MessageUtil.showProgressDialog(context, "Please wait....");
        MessageUtil.logError(context.getClass().getSimpleName(),
                "add activity url:http://prod.backend.example:8080/myprobuddy/add/update/user/activity");
        MessageUtil.logError(context.getClass().getSimpleName(), "add activity params:" + params);
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.sendRequest("http://prod.backend.example:8080/myprobuddy/add/update/user/activity",
                105, params, (ResponseListener) context);
    }

    public ActivityViewHolder createRow(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.myquotient_activity_row, parent, false);
        return new ActivityViewHolder(view);
    }

    /**
     * Does nothing while no removal is pending. Otherwise it drops the recorded row, resets the
     * marker and redraws every row.
     */
    public void removeSelectedActivity() {
        if (selectedPosition != -1) {
            activities.remove(activities.get(selectedPosition));
            selectedPosition = -1;
            notifyDataSetChanged();
        }

    }

    public void bindRow(final ActivityViewHolder holder, final int position) {

        // The thumb drawable shows whether the item has a rating at all (0 or not).
        if (activities.get(position).getRating() == 0) {
            holder.ratingSeekBar.setThumb(context.getResources().getDrawable(R.drawable.inactive_thumb));
        } else {
            holder.ratingSeekBar.setThumb(context.getResources().getDrawable(R.drawable.active_thumb));
        }

        // Activities created before today consume touches, so their rating is locked
        if (activities.get(position).getCreationTime() < AppUtils.getTodayAtTime(0L)) {
            holder.ratingSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        } else {
            holder.ratingSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });

        }


        // Cached on the holder so the more button later uses this row's id and removable flag.
        holder.activityId = activities.get(position).getId();
        holder.ratingEnabled = activities.get(position).isUserActivity();
        holder.titleView.setText(activities.get(position).getActivityName());

        // A seek bar listener left from an earlier binding of this holder may fire here, but with
        // fromUser false it only swaps the thumb.
        holder.ratingSeekBar.setProgress((int) activities.get(position).getRating());
        setRatingText(holder, activities.get(position).getParameter(), (int) activities.get(position)
                .getRating(), activities.get(position).getRatingValue());


        String icon = activities.get(position).getIcon();
        final ActivityItem item = activities.get(position);


        if (!TextUtils.isEmpty(icon)) {

            // Picasso loads the icon URL into the row; on success the bitmap is also stored on the
            // item, which assumes Picasso set a BitmapDrawable.
            com.squareup.picasso.Picasso.with(context).load(icon)
                    .placeholder(R.drawable.preview_loader)
                    .fit()
                    .error(R.drawable.probuddy_app_icon)
                    .into(holder.icon, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            item.setImage(((BitmapDrawable) holder.icon.getDrawable())
                                    .getBitmap());
                        }

                        @Override
                        public void onError() {

                        }
                    });

        } else {
            holder.icon.setImageResource(R.drawable.probuddy_app_icon);
        }

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time and the title currently shown in the
                // row.
                showEditDialog(position, holder.titleView.getText(), holder.ratingEnabled, holder.activityId);
            }
        });

        holder.ratingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (progress == 0) {
                    seekBar.setThumb(context.getResources().getDrawable(R.drawable.inactive_thumb));
                } else {
                    seekBar.setThumb(context.getResources().getDrawable(R.drawable.active_thumb));
                }
                // Only changes made by the user's finger update the item's rating and the label;
                // changes made in code only swap the thumb.
                if (b) {
                    activities.get(position).setRating(progress);
                    String ratingValues = activities.get(position).getRatingValue();
                    String parameter = activities.get(position).getParameter();
                    setRatingText(holder, parameter, progress, ratingValues);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The score is computed once per drag, when the finger lifts, and not on every
                // progress step.
                updateQuotientScore(position);
            }
        });
    }

    /**
     * Replaces the shown list and redraws all rows; selectedPosition is left as it was.
     */
    public void updateData(ActivityResponse quotient) {
        this.quotient = quotient;
        this.activities = quotient.getActivities();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((ActivityViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }
}
