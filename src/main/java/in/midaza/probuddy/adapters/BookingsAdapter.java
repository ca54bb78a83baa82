/*
 * Shows booking rows in a RecyclerView from the list inside an ExpertResponse, and lets a booked
 * slot start a video call only inside a time window. onCreateViewHolder and onBindViewHolder hand
 * off to createHolder and bindHolder. Those inflate a data-binding layout and then fill it: the
 * binding receives the Expert, and bindHolder sets the time-range text, the call button's
 * visibility and two click handlers. A row tap opens BookingDetailActivity. A call-button tap
 * compares the current time with the appointment and routes to showDialog, whose confirm button
 * starts VideoCallActivity and finishes the host Activity.
 */
package in.midaza.probuddy.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.activities.BookingDetailActivity;
import in.midaza.probuddy.activities.VideoCallActivity;
import in.midaza.probuddy.model2.ExpertResponse;
import in.midaza.probuddy.utils.DateTimeUtil;

import java.util.List;

public class BookingsAdapter extends RecyclerView.Adapter<BookingsAdapter.BookingViewHolder>
{
    /**
     * Used to build dialogs and start activities. The confirm button casts it to Activity, so the
     * adapter must be built with an Activity context.
     */
    private Context context;
    private LayoutInflater inflater;

    /**
     * Holds the list returned by getData(); the item count and every lookup by position read from
     * it.
     */
    private List<ExpertResponse.Expert> appointments;

    public BookingsAdapter(Context context, ExpertResponse appointments)
    {
        this.context = context;
        this.appointments = appointments.getData();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BookingViewHolder holder, int position)
    {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount()
    {
        return appointments.size();
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user must press a button to close it. With
     * showConfirmation true it gets the title plus Start Call and Cancel buttons. Otherwise it
     * gets only an OK button and the title argument is not used.
     */
    private void showDialog(final int position, final String title, final String message, boolean showConfirmation)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setCancelable(false);
        builder.setMessage(message);
        if(showConfirmation)
        {
            builder.setTitle(title);
            builder.setPositiveButton("Start Call", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Passes the booking's room token and id to the call screen, then finishes the
                    // current Activity so it is not left behind the call.
                    context.startActivity(new Intent(context, VideoCallActivity.class)
                            .putExtra("room_name", appointments.get(position).getRoomToken())
                            .putExtra("id", appointments.get(position).getId()));
                    ((Activity) context).finish();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
        }
        else
        {
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }

    public BookingViewHolder createHolder(ViewGroup parent, int viewType)
    {
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.single_row_booking_history, parent, false);
        return new BookingViewHolder(binding);
    }

    /**
     * Each slot is treated as one hour long: endTime is the start plus 3,600,000 ms. A 10:00 start
     * therefore shows the formatDay result followed by " (10:00 - 11:00)".
     */
    public void bindHolder(BookingViewHolder holder, final int position)
    {
        // bind runs first so the bound values are in place before the date text and button
        // visibility below are set by hand.
        holder.bind(appointments.get(position));
        final long startTime = appointments.get(position).getAppointmentTime();
        final long endTime = appointments.get(position).getAppointmentTime() + (60 * 60 * 1000);
        holder.dateText.setText(DateTimeUtil.formatDay(appointments.get(position).getAppointmentTime()) +
                " (" + DateTimeUtil.formatWithPattern(startTime, "HH:mm") + " - " + DateTimeUtil.formatWithPattern(endTime, "HH:mm") + ")");

        // Only a status equal to "booked", ignoring case, shows the call button. Any other status
        // removes it from the layout with GONE.
        holder.videoCallButton.setVisibility(
                appointments.get(position).getBookingStatus().equalsIgnoreCase("booked") ?
                        View.VISIBLE :
                        View.GONE);

        holder.rowLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                context.startActivity(new Intent(context, BookingDetailActivity.class)
                        .putExtra("id", appointments.get(position).getId()));
            }
        });

        holder.videoCallButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The call window opens five minutes before the start and closes one hour after
                // it. For a 10:00 start, ENABLE_TIME is 09:55 and END_TIME is 11:00. At 09:50 the
                // dialog names 09:55 as the earliest time, at 10:30 it asks for confirmation, and
                // from exactly 11:00 on it says the time is over.
                final long START_TIME = appointments.get(position).getAppointmentTime();
                final long END_TIME = START_TIME + (60 * 60 * 1000);
                final long ENABLE_TIME = START_TIME - (5 * 60 * 1000);
                String titleMessage, display;

                if (DateTimeUtil.getCurrentTime() < ENABLE_TIME)
                {
                    display = "You cannot start video call before " + DateTimeUtil.formatWithPattern(ENABLE_TIME, "dd-MMM HH:mm");
                    showDialog(position, "", display, false);
                }
                else if (DateTimeUtil.getCurrentTime() >= ENABLE_TIME && DateTimeUtil.getCurrentTime() < END_TIME)
                {
                    display = "Do you want to start video call?";
                    titleMessage = "Confirmation";
                    showDialog(position, titleMessage, display, true);
                }
                else if (DateTimeUtil.getCurrentTime() >= END_TIME)
                {
                    display = "Sorry! Your appointment time is over.";
                    showDialog(position, "", display, false);
                }
            }
        });
    }

    class BookingViewHolder extends RecyclerView.ViewHolder
    {
        private ViewDataBinding binding;

        TextView nameText, dateText;
        TextView videoCallButton;
        RelativeLayout rowLayout;

        public BookingViewHolder(ViewDataBinding binding)
        {
            super(binding.getRoot());

            nameText = (TextView) binding.getRoot().findViewById(R.id.tv_bh_name);
            dateText = (TextView) binding.getRoot().findViewById(R.id.tv_bh_date);
            videoCallButton = (TextView) binding.getRoot().findViewById(R.id.tvStartVideoCall);
            rowLayout = (RelativeLayout) binding.getRoot().findViewById(R.id.rowLayout);

            this.binding = binding;
        }

        public void bind(ExpertResponse.Expert expert)
        {
            // executePendingBindings applies the variable at once instead of on the next frame, so
            // the row shows this expert's values right away.
            binding.setVariable(1, expert);
            binding.executePendingBindings();
        }
    }
}
