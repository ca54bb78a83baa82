/*
 * Renders TreeNode items in a RecyclerView as one HTML-styled text line plus an optional picture.
 * bindQuote rewrites the item's url, tag, name and title in place. It joins them into an HTML
 * string with the url and tag in bold orange, and loads an image from the description field when
 * that field is not empty. Any exception while binding is logged, and the row stays in the reset
 * state.
 */
package in.midaza.probuddy.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.model2.TreeNode;

import java.util.ArrayList;

/**
 * This class creates a adapter extending recyclerview adapter
 * it requires the context of activity and list of items to show in recyclerview
 */

public class FamilySourceAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<TreeNode> items;

    public FamilySourceAdapter(Context context, ArrayList<TreeNode> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * This method creates a viewholder for recyclerview and returns a viewholder
     */
    public FamilySourceViewHolder createQuoteHolder(ViewGroup parent, int itemViewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.family_source_single_row, parent, false);
        FamilySourceViewHolder holder = new FamilySourceViewHolder(view);
        return holder;
    }

    /**
     * This method sets data from list and binds to the viewholder
     */
    public void bindQuote(final FamilySourceViewHolder holder, final int position) {

        TreeNode item = items.get(position);
        // Clearing the text and hiding the image first means a recycled holder shows nothing from
        // an earlier item if binding fails part-way.
        holder.quoteText.setText("");
        holder.parentalImage.setVisibility(View.GONE);

        try {
            // Url and tag become empty when they are null, empty or the literal text null;
            // otherwise each -1 becomes a line break, so "A-1B" turns into "A<br/>B". Name and
            // title get the same replacement with no null check, so a null there ends in the
            // catch. The new values are stored back into the item.
            item.setUrl(item.getUrl() == null || item.getUrl().equalsIgnoreCase("") || item.getUrl().equalsIgnoreCase("null") ? "" : item.getUrl().replace("-1", "<br/>"));
            item.setTag(item.getTag() == null || item.getTag().equalsIgnoreCase("") || item.getTag().equalsIgnoreCase("null") ? "" : item.getTag().replace("-1", "<br/>"));
            item.setName(item.getName().replace("-1", "<br/>"));
            item.setTitle(item.getTitle().replace("-1", "<br/>"));
            // Newlines in the url also become breaks. With url "Q", name "n", tag "T" and title
            // "t", the text reads bold orange Q, then n, then bold orange T, then t.
            String link = "<b><font color=\"#f99517\">" + (item.getUrl().replace("\n", "<br/>")) + "</font></b> ";
            String parentLink = link + item.getName();
            String labelTitle = "<b><font color=\"#f99517\">" + item.getTag() + "</font></b> ";
            parentLink += labelTitle + item.getTitle();
            holder.quoteText.setText(Html.fromHtml(parentLink));

            // A non-empty description is used as the picture source; a failed load shows the
            // launcher icon.
            if (!item.getDescription().equalsIgnoreCase("")) {
                holder.parentalImage.setVisibility(View.VISIBLE);
                com.squareup.picasso.Picasso.with(context)
                        .load(item.getDescription())
                        .placeholder(R.drawable.wellness_default_img)
                        .error(R.drawable.ic_launcher)
                        .into(holder.parentalImage);

            } else {
                holder.parentalImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("exception fp adapter", e.toString());
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindQuote((FamilySourceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQuoteHolder(parent, viewType);
    }

    /**
     * This class takes view as argument and assign widgets to it
     */
    public class FamilySourceViewHolder extends RecyclerView.ViewHolder {
        public TextView quoteText;
        ImageView parentalImage;

        public FamilySourceViewHolder(View itemView) {
            super(itemView);
            quoteText = (TextView) itemView.findViewById(R.id.text_quote);
            parentalImage = (ImageView) itemView.findViewById(R.id.iv_image_parental);
        }
    }
}
