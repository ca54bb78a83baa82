/*
 * Lists a user's favourites in a RecyclerView and lets each one be opened or deleted on the
 * server. Tapping a card opens FavDescriptionActivity with the item's children. Tapping the remove
 * icon sends a delete request for that favourite; on a success status, it drops the matching item
 * from the shared list and refreshes. The user id given at construction goes with every delete,
 * and each item's icon url field serves as its favourite id.
 */
package in.midaza.probuddy.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.midaza.probuddy.R;
import in.midaza.probuddy.activities.FavDescriptionActivity;
import in.midaza.probuddy.controller.AppController;
import in.midaza.probuddy.model2.TreeNode;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavoritesAdapter extends RecyclerView.Adapter {

    private ArrayList<TreeNode> items;
    private Context context;
    /**
     * Sent as user_id in each delete request.
     */
    private long userId;

    public FavoritesAdapter(Context context, ArrayList<TreeNode> items,long userId) {
        this.items = items;
        this.context = context;
        this.userId =userId;
    }

    /**
     * This method creates a viewholder for recyclerview and returns a viewholder
     */
    public FavoritesViewHolder createFavoriteHolder(ViewGroup parent, int itemViewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorites_single_row, parent, false);
        FavoritesViewHolder holder = new FavoritesViewHolder(view);
        return holder;
    }

    /**
     * This method sets data from list and binds to the viewholder
     */
    public void bindFavorite(final FavoritesViewHolder holder, final int position) {

        TreeNode item = items.get(position);

        // The name goes to the title text and the description to the topic text.
        holder.favouriteTitle.setText(item.getName());
        holder.favouriteTopic.setText(item.getDescription());

        holder.favouriteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent favInternal = new Intent(context, FavDescriptionActivity.class);
                // The children are read when the card is tapped and passed under the key array.
                favInternal.putExtra("array", items.get(position).getChildren());
                context.startActivity(favInternal);
            }
        });

        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog ignores outside touches and stays up until the request succeeds or
                // fails; both paths dismiss it first.
                final ProgressDialog loading;
                loading = new ProgressDialog(context);
                loading.setMessage("Loading ...");
                loading.setCanceledOnTouchOutside(false);
                loading.show();

                // Captured before the request so the success handler can find the item by id even
                // if positions shift while the request is pending.
                final String  mId = items.get(position).getIconUrl();

                // Both the user id and the favourite id travel in the query string.
                String url = "http://api.service.example:8080/myprobuddy/delete/favourite/myboostup/titles?user_id="
                        + userId + "&favourite_id=" + items.get(position).getIconUrl();

                // method 3 is a DELETE request
                com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(3, url, new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            loading.dismiss();
                            // The reply must be JSON with a status field. A success status removes
                            // the item; any other status shows the reason field as a toast. Parse
                            // errors are only logged, after the dialog has closed.
                            JSONObject job = new JSONObject(response);
                            String status = job.getString("status");

                            if (status.equalsIgnoreCase("success")) {
                                // Only the first item whose id matches, ignoring case, is removed,
                                // and then the whole list is redrawn. If nothing matches, the list
                                // is unchanged.
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).getIconUrl().equalsIgnoreCase(mId)) {
                                        items.remove(i);
                                        notifyDataSetChanged();
                                        break;
                                    }
                                }
                            } else {
                                Toast.makeText(context, job.getString("reason"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e("exception = ", e.toString());
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // A network failure leaves the list as it is.
                        loading.dismiss();
                        Toast.makeText(context, "Something went wrong, please check your connection", Toast.LENGTH_SHORT).show();
                    }
                });
                AppController.getInstance().addToRequestQueue(stringRequest);
            }
        });
    }


    @Override
    public int getItemCount() {
            // Assumes the list given to the constructor is not null.
            return items.size();
        }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFavorite((FavoritesViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFavoriteHolder(parent, viewType);
    }
    /**
     * This class takes view as argument and assign widgets to it
     */
    public class FavoritesViewHolder extends RecyclerView.ViewHolder {

        private TextView favouriteTitle;
        private TextView favouriteTopic;
        private CardView favouriteCard;
        private ImageView removeIcon;

        public FavoritesViewHolder(final View itemView) {
            super(itemView);
            favouriteTitle =(TextView)itemView.findViewById(R.id.tv_title);
            favouriteTopic =(TextView)itemView.findViewById(R.id.tv_topic);
            favouriteCard =(CardView)itemView.findViewById(R.id.cardView);
            removeIcon = (ImageView)itemView.findViewById(R.id.removeIV);
        }
    }
}
