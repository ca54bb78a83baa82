/*
 * Declares the typed view fields of the booking detail binding. A subclass looks up the views, and
 * its constructor stores each one and registers the toolbar's binding as contained in this one.
 * The fields are final, so these references never change after construction.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds the booking detail views and the included toolbar binding, toolbarLayout.
 */
public abstract class ActivityBookingDetailBinding extends ViewDataBinding {
    public final TextView appointmentTimeText;
    public final TextView bookingDateText;
    public final TextView bookingIdText;
    public final TextView bookingStatusText;
    public final LinearLayout contentLayout;
    public final TextView expertDescText;
    public final ImageView expertImage;
    public final TextView expertNameText;
    public final TextView expertTypeText;
    public final ProgressBar progressBar;
    public final Button startCallButton;
    /**
     * A nested binding rather than a View; the toolbar's own views are reached through it.
     */
    public final ToolbarBinding toolbarLayout;
    /**
     * Argument order must match the casts in ActivityBookingDetailBindingImpl.
     */
    protected ActivityBookingDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount
        , TextView appointmentTimeText, TextView bookingDateText, TextView bookingIdText, TextView bookingStatusText, LinearLayout contentLayout, TextView expertDescText, ImageView expertImage, TextView expertNameText, TextView expertTypeText, ProgressBar progressBar, Button startCallButton, ToolbarBinding toolbarLayout) {
        // localFieldCount passes straight to ViewDataBinding; the subclass passes 1.
        super(bindingComponent, root_, localFieldCount);
        this.appointmentTimeText = appointmentTimeText;
        this.bookingDateText = bookingDateText;
        this.bookingIdText = bookingIdText;
        this.bookingStatusText = bookingStatusText;
        this.contentLayout = contentLayout;
        this.expertDescText = expertDescText;
        this.expertImage = expertImage;
        this.expertNameText = expertNameText;
        this.expertTypeText = expertTypeText;
        this.progressBar = progressBar;
        this.startCallButton = startCallButton;
        this.toolbarLayout = toolbarLayout;
        // Must come after toolbarLayout is assigned, because it registers that nested binding as
        // contained in this one.
        setContainedBinding(this.toolbarLayout);
    }
}
