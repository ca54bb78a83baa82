/*
 * Shows Measurement items as editable rows and pushes a typed description for one item to a remote
 * endpoint. Each row shows the item's label, an edit field filled from its unit, a push button and
 * an update area. When the field loses focus, its text is written back into the item's unit. The
 * push button posts the text through sendDescriptionUpdate, and tapping the update area hands the
 * row to the registered OnEventRequestListener.
 */
package in.midaza.probuddy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.Measurement;
import in.midaza.probuddy.utils.AppUtils;
import in.midaza.probuddy.utils.MessageUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventAdapter2 extends BaseAdapter {
    ArrayList<Measurement> events;
    OnEventRequestListener listener;

    /**
     * Builds a JSON body with event_id and description, logs it, and queues the request on the
     * shared AppController queue. The reply is only logged, and a network failure shows an error
     * through the given context. If building the JSON fails, the stack trace is printed and
     * nothing is sent.
     */
    private void sendDescriptionUpdate(final long eventId, String description, final Context context) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_id", eventId);
            jsonObject.put("description", description);
            MessageUtil.logError("update event params", jsonObject.toString());
            // method 1 is a POST request
            com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(1,
                    "http://api.service.example:8080/myprobuddy/update/event/description", jsonObject,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                           MessageUtil.logError("Update description", response.toString());
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    error.printStackTrace();
                    AppUtils.showNetworkError(context, error);
                }
            });
            AppController.getInstance().addToRequestQueue(jsonObjectRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Implemented by the owning screen, which receives the tapped row's index and its item.
     */
    public interface OnEventRequestListener {
        void onEventRequested(int position, Measurement mEvent);
    }

    /**
     * Must be called before any update area is tapped, because the click handler calls the
     * listener directly.
     */
    public void setListener(OnEventRequestListener listener) {
        this.listener = listener;
    }

    public EventAdapter2(ArrayList<Measurement> events) {
        this.events = events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        final EventRowHolder eventRowHolder;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.single_row_event_screen, null);
            eventRowHolder = new EventRowHolder(rowView);
            rowView.setTag(eventRowHolder);
        } else {
            eventRowHolder = (EventRowHolder) rowView.getTag();
        }
        eventRowHolder.eventName.setText(events.get(position).getLabel());
        eventRowHolder.pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows a prompt. Otherwise the request is queued, the
                // confirmation toast appears at once without waiting for the reply, and the field
                // is cleared.
                if (eventRowHolder.eventDescription.getText().toString().length() > 0) {

                    sendDescriptionUpdate(events.get(position).getId(), eventRowHolder.eventDescription.getText().toString(), parent.getContext());
                    MessageUtil.showToast(parent.getContext(), "Your Event is Recorded");
                    eventRowHolder.eventDescription.setText("");
                } else {
                    MessageUtil.showToast(parent.getContext(), "Please enter description first");
                }
            }
        });
        // The field is reset from the item's unit on each bind, so text saved by the focus handler
        // below reappears when the row is drawn again.
        eventRowHolder.eventDescription.setText(events.get(position).getUnit());
        // The view id is replaced by the row index so the focus handler, which receives only the
        // view, can find its item. For row 3 the id becomes 3 and the unit of events.get(3) is
        // updated.
        eventRowHolder.eventDescription.setId(position);
        eventRowHolder.eventDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    final int position = v.getId();
                    final EditText Caption = (EditText) v;
                    // Guards only against an empty list; the index comes from the view id set
                    // above.
                    if (events.size() > 0)
                        (events.get(position)).setUnit(Caption.getText().toString());
                }
            }
        });
        eventRowHolder.updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEventRequested(position, events.get(position));
            }
        });

        return rowView;
    }

    class EventRowHolder {
        TextView eventName;
        EditText eventDescription;
        Button pushButton;
        LinearLayout updateLayout;

        public EventRowHolder(View view) {
            eventName = (TextView) view.findViewById(R.id.event_name);
            eventDescription = (EditText) view.findViewById(R.id.event_description);
            pushButton = (Button) view.findViewById(R.id.push_event);
            updateLayout = (LinearLayout) view.findViewById(R.id.updateEvent);
        }
    }
}
