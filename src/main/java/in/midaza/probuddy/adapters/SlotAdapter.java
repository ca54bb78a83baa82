/*
 * Shows bookable time slots in a RecyclerView and lets the user select or release them against a
 * credit count held in the static SlotBookingActivity.videoCredits. Selecting an available slot
 * spends one credit and releasing it refunds one. Each change is reported to the hosting context
 * through OnSlotSelectionListener. When no credits remain, selecting opens a dialog that offers to
 * buy sessions instead.
 */
package in.midaza.probuddy.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.activities.SlotBookingActivity;
import in.midaza.probuddy.activities.VCSubscriptionActivity;
import in.midaza.probuddy.model2.TimeSlot;
import in.midaza.probuddy.utils.DateTimeUtil;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.List;

public class SlotAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private List<TimeSlot> slots;
    /**
     * Number of slots selected through this adapter. It starts at 0, changes only in the click
     * handler, and decides whether the dialog offers Buy Later.
     */
    private int selectedCount = 0;

    private OnSlotSelectionListener listener;

    public interface OnSlotSelectionListener {
        void onSlotToggled(long expertId, boolean isSelected);
    }

    public SlotAdapter(Context context, List<TimeSlot> slots, int selectedCount) {
        this.context = context;
        // The context must implement OnSlotSelectionListener, or this cast throws when the adapter
        // is built.
        this.listener = (OnSlotSelectionListener) context;
        inflater = LayoutInflater.from(context);
        this.slots = slots;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSlotHolder(parent, viewType);
    }

    public SlotViewHolder createSlotHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.single_view_slot_view, parent, false);
        SlotViewHolder holder = new SlotViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSlot((SlotViewHolder) holder, position);
    }

    public void bindSlot(SlotViewHolder holder, final int position) {

        final SlotViewHolder holder1 = holder;

        // Selected and enabled states are set in both branches so recycled holders never keep an
        // earlier slot's state.
        if (slots.get(position).isSelected()) {
            holder.timeText.setSelected(true);
        } else {
            holder.timeText.setSelected(false);
        }

        if (slots.get(position).isAvailable()) {
            holder1.timeText.setEnabled(true);
        } else {
            holder1.timeText.setEnabled(false);
        }

        // The slot's event timestamp is shown as a time and is also the value handed to the
        // listener.
        holder1.timeText.setText(DateTimeUtil.formatTime(slots.get(position).getEventTimestamp()));
        holder.timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unavailable slots only show a toast; for available ones the state is toggled and
                // the list redrawn.
                boolean isSelected = slots.get(position).isSelected();

                if (slots.get(position).isAvailable()) {
                    // Releasing: with 1 credit and 2 selected, the count drops to 1, credits rise
                    // to 2, and the listener gets false.
                    if (isSelected) {
                        selectedCount -= 1;
                        SlotBookingActivity.videoCredits = SlotBookingActivity.videoCredits + 1;
                        slots.get(position).setSelected(false);
                        listener.onSlotToggled(slots.get(position).getEventTimestamp(), false);
                        MessageUtil.logError("click count", selectedCount + "");
                    } else {

                        // At 0 or fewer credits, selection is blocked; the slot stays unselected
                        // and the dialog opens. Buy Session opens VCSubscriptionActivity marked as
                        // a video purchase.
                        if (SlotBookingActivity.videoCredits <= 0) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.DialogStyle);
                            dialog.setTitle("No More Sessions");
                            dialog.setMessage(context.getString(R.string.no_more_credits));
                            dialog.setPositiveButton("Buy Session", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    context.startActivity(new Intent(context, VCSubscriptionActivity.class).putExtra("isVideoActivity", true));
                                }
                            });
                            // Buy Later appears only when at least one slot is already selected,
                            // so with none selected the dialog offers only buying.
                            if (selectedCount > 0) {
                                dialog.setNegativeButton("Buy Later", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                            dialog.show();

                        } else {

                            // Selecting: with 2 credits, credits fall to 1, the count rises by
                            // one, and the listener gets true.
                            selectedCount += 1;
                            SlotBookingActivity.videoCredits = SlotBookingActivity.videoCredits - 1;
                            slots.get(position).setSelected(true);
                            listener.onSlotToggled(slots.get(position).getEventTimestamp(), true);
                            MessageUtil.logError("click count", selectedCount + "");
                        }
                    }
                    // Runs after every toggle attempt on an available slot, including the case
                    // where the dialog was shown.
                    notifyDataSetChanged();
                } else {
                    MessageUtil.showToast(context, context.getString(R.string.slot_not_available));
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    class SlotViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;

        public SlotViewHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.time_text);
        }
    }
}
