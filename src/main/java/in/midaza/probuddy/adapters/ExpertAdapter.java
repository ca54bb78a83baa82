/*
 * Shows Contact entries as expert cards in a RecyclerView and opens the ExpertDetail screen for a
 * tapped card. onCreateViewHolder and onBindViewHolder only delegate to createExpertHolder and
 * bindExpert. The isVideoActivity flag given at construction is passed unchanged to the detail
 * screen.
 */
package in.midaza.probuddy.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.activities.ExpertDetail;
import in.midaza.probuddy.customview.CircularImageView;
import in.midaza.probuddy.model2.Contact;

import java.io.Serializable;
import java.util.ArrayList;

public class ExpertAdapter extends RecyclerView.Adapter {


    private ArrayList<Contact> experts;
    private Context context;
    private boolean isVideoActivity = false;

    public ExpertAdapter(Context context, ArrayList<Contact> experts,boolean isVideoActivity) {
        this.context = context;
        this.isVideoActivity = isVideoActivity;
        this.experts = experts;
    }

    public ExpertViewHolder createExpertHolder(ViewGroup parent, int itemViewType) {
        // Inflated with the parent but not attached, so RecyclerView measures and adds the row
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.single_row_expert_list, parent, false);
        return new ExpertViewHolder(view);
    }

    public void bindExpert(ExpertViewHolder holder, final int position) {
        final Contact tree = experts.get(position);
        // Title, last name and phone fill the name, degree and specialty texts. The first name
        // value is used as the image source for Picasso, which shows the placeholder until the
        // image loads.
        holder.expertName.setText(tree.getTitle());
        holder.expertDegree.setText(tree.getLastName());
        holder.expertSpecialty.setText(tree.getPhone());
        com.squareup.picasso.Picasso.with(context)
                .load(tree.getFirstName())
                .placeholder(R.drawable.avatar_placeholder)
                .fit()
                .into(holder.expertPic);
        // The handler reads experts.get(position) at click time, so the item at that index when
        // tapped is the one sent.
        holder.expertCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callExpDetail = new Intent(context, ExpertDetail.class);
                // The contact goes in as a Serializable extra, so the cast throws unless Contact
                // implements Serializable. After the detail screen starts, the current one is
                // finished, which requires the given context to be an Activity.
                callExpDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callExpDetail.putExtra("expert", (Serializable) experts.get(position));
                callExpDetail.putExtra("isVideoActivity",isVideoActivity);
                context.startActivity(callExpDetail);
                ((Activity) context).finish();

            }
        });

    }

    @Override
    public int getItemCount() {
        return experts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindExpert((ExpertViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createExpertHolder(parent, viewType);
    }

    class ExpertViewHolder extends RecyclerView.ViewHolder {
        CircularImageView expertPic;
        TextView expertName, expertDegree, expertSpecialty;
        CardView expertCard;

        public ExpertViewHolder(View itemView) {
            super(itemView);
            expertPic = (CircularImageView) itemView.findViewById(R.id.expert_pic);
            expertName = (TextView) itemView.findViewById(R.id.expert_name);
            expertDegree = (TextView) itemView.findViewById(R.id.expert_degree);
            expertSpecialty = (TextView) itemView.findViewById(R.id.expert_specility);
            expertCard = (CardView) itemView.findViewById(R.id.expertRowCard);
        }
    }
}
