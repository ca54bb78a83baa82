/*
 * Base class for the slot booking screen's binding: it only stores the twelve views a concrete
 * subclass found, as public final fields that callers use directly instead of looking views up by
 * id. ActivitySlotBookingBinding maps them from the layout and passes them in through the
 * constructor, so each field is set once.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the slot booking screen: the expert's details, the day pager with its previous/next
 * buttons, the proceed row and the loading overlay.
 */
public abstract class SlotBookingBinding extends ViewDataBinding {
    public final ImageView btnNext;
    public final ImageView btnPrevious;
    public final TextView btnProceed;
    public final ImageView expertImage;
    public final RelativeLayout loadingLayout;
    public final ProgressBar progressBar;
    public final ViewPager slotPager;
    public final TextView tvDate;
    public final TextView tvDescription;
    public final TextView tvExpertName;
    public final TextView tvExpertise;
    public final TextView tvSlotCount;
    /**
     * Argument order must match the casts in ActivitySlotBookingBinding.
     */
    protected SlotBookingBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount
        , ImageView btnNext, ImageView btnPrevious, TextView btnProceed, ImageView expertImage, RelativeLayout loadingLayout, ProgressBar progressBar, ViewPager slotPager, TextView tvDate, TextView tvDescription, TextView tvExpertName, TextView tvExpertise, TextView tvSlotCount) {
        // localFieldCount is passed on as given; ActivitySlotBookingBinding passes 0.
        super(bindingComponent, root_, localFieldCount);
        // Parameters run alphabetically by name, unlike the slot indices, so a new view must be
        // added to the fields, here and at the matching position of the subclass's call.
        this.btnNext = btnNext;
        this.btnPrevious = btnPrevious;
        this.btnProceed = btnProceed;
        this.expertImage = expertImage;
        this.loadingLayout = loadingLayout;
        this.progressBar = progressBar;
        this.slotPager = slotPager;
        this.tvDate = tvDate;
        this.tvDescription = tvDescription;
        this.tvExpertName = tvExpertName;
        this.tvExpertise = tvExpertise;
        this.tvSlotCount = tvSlotCount;
    }
}
