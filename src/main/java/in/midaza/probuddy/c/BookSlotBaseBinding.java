/*
 * Holds five views of a layout as public final fields, which a subclass constructor sets once from
 * its mapped view array. No data is bound through this class.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.midaza.probuddy.customview.RobotoMediumTextView;

public abstract class BookSlotBaseBinding extends ViewDataBinding {
    public final RobotoMediumTextView dateText;
    public final ImageView leftButton;
    public final ImageView rightButton;
    public final TextView titleText;
    public final RecyclerView bookSlotPager;
    /**
     * localFieldCount goes straight to ViewDataBinding. The subclass passes 0 because nothing
     * observable is bound.
     */
    protected BookSlotBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount
        , RobotoMediumTextView dateText, ImageView leftButton, ImageView rightButton, TextView titleText, RecyclerView bookSlotPager) {
        super(bindingComponent, root_, localFieldCount);
        this.dateText = dateText;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.titleText = titleText;
        this.bookSlotPager = bookSlotPager;
    }
}
