/*
 * Renders Reminder items as chat bubbles in a ListView. getView reuses rows through a
 * ChatViewHolder kept in the view's tag, then picks the side and bubble from isRepeating(): true
 * gives the outgoing bubble on the right, false the incoming bubble on the left. Both sides show
 * the message and a time that formatDateTime builds from getInterval() plus a fixed offset.
 */
package in.midaza.probuddy.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.model2.Reminder;
import in.midaza.probuddy.utils.AppUtils;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter
{
    ArrayList<Reminder> messages;
    Context context;
    long startTime, endTime;

    public ChatAdapter(ArrayList<Reminder> messages, Context context, long startTime, long endTime)
    {

        this.messages = messages;
        this.context = context;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public int getCount()
    {
        return messages.size();
    }

    @Override
    public Object getItem(int position)
    {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ChatViewHolder holder;

        // A new row is inflated only when the list offers none to recycle. The holder is stored as
        // the tag so later calls skip findViewById.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.single_row_chat_screen, parent, false);
            holder = new ChatViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChatViewHolder) convertView.getTag();
        }

        Reminder item = messages.get(position);
        // A fresh LayoutParams is made on every call and set on chatLayout below. Both branches
        // set gravity and margins, so a recycled row never keeps the placement of its previous
        // side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (item.isRepeating())
        {
            holder.messageText.setText(item.getMessage());
            holder.messageText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            holder.chatLayout.setBackgroundResource(R.drawable.chat_bubble_outgoing);
            // The added offset is 5 × 3,600,000 + 30 × 60,000 = 19,800,000 ms, five and a half
            // hours. An interval of 0 is therefore formatted as 19,800,000.
            holder.timeText.setText(AppUtils.formatDateTime(item.getInterval() + (5 * 60 * 60 * 1000 + (30 * 60 * 1000))));
            layoutParams.gravity = Gravity.RIGHT;
            // Margins are in pixels. Outgoing bubbles get 100 on the left, pushing them away from
            // the left edge, while incoming ones get 100 on the right.
            layoutParams.setMargins(100, 10, 10, 10);
        }
        else
        {
            holder.messageText.setText(item.getMessage());
            holder.messageText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            holder.chatLayout.setBackgroundResource(R.drawable.chat_bubble_incoming);
            holder.timeText.setText(AppUtils.formatDateTime(item.getInterval() + (5 * 60 * 60 * 1000 + (30 * 60 * 1000))));
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.setMargins(10, 10, 100, 10);
        }
        holder.chatLayout.setLayoutParams(layoutParams);

        return convertView;
    }

    class ChatViewHolder
    {
        TextView messageText, timeText;
        LinearLayout chatLayout;

        public ChatViewHolder(View v)
        {
            messageText = (TextView) v.findViewById(R.id.messageTV);
            timeText = (TextView) v.findViewById(R.id.time);
            chatLayout = (LinearLayout) v.findViewById(R.id.chat_layout);
        }
    }
}
