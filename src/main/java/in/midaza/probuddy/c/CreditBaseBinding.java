/*
 * Exposes the views of a layout as public final fields, one of which is an included toolbar layout
 * carried as its own ToolbarBinding. Construction passes the binding component, root and
 * observable-field count to ViewDataBinding and stores each view. It then registers the toolbar
 * binding as a child, tying the child's lifecycle to this one. The subclass relies on the
 * constructor's parameter order when it casts each mapped slot.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import in.midaza.probuddy.customview.RobotoLightTextView;
import in.midaza.probuddy.customview.RobotoMediumTextView;
import in.midaza.probuddy.customview.RobotoRegularTextView;

public abstract class CreditBaseBinding extends ViewDataBinding {
    public final CardView availableCreditCard;
    public final RobotoMediumTextView bookSlotButton;
    public final LinearLayout codeLayout;
    public final RelativeLayout creditLayout;
    public final EditText promoCodeInput;
    public final LinearLayout toolbarContainer;
    public final ProgressBar progressBar;
    public final LinearLayout progressLayout;
    public final CardView promoCodeLayout;
    public final RecyclerView planList;
    /**
     * This field holds a nested binding, not a view. The subclass calls invalidateAll() and
     * hasPendingBindings() on it without a null check, so it must be set.
     */
    public final ToolbarBinding toolbar;
    public final RobotoMediumTextView totalCreditText;
    public final Button applyPromoButton;
    public final RobotoRegularTextView bookSlotText;
    public final ImageView proceedPayImage;
    public final RobotoLightTextView totalPayPriceText;
    /**
     * The subclass passes sixteen casts by position. Swapping two parameters of the same type
     * would compile and silently swap the fields.
     */
    protected CreditBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount
        , CardView availableCreditCard, RobotoMediumTextView bookSlotButton, LinearLayout codeLayout
        , RelativeLayout creditLayout, EditText promoCodeInput, LinearLayout toolbarContainer, ProgressBar progressBar, LinearLayout progressLayout, CardView promoCodeLayout, RecyclerView planList, ToolbarBinding toolbar, RobotoMediumTextView totalCreditText, Button applyPromoButton, RobotoRegularTextView bookSlotText, ImageView proceedPayImage, RobotoLightTextView totalPayPriceText) {
        super(bindingComponent, root_, localFieldCount);
        this.availableCreditCard = availableCreditCard;
        this.bookSlotButton = bookSlotButton;
        this.codeLayout = codeLayout;
        this.creditLayout = creditLayout;
        this.promoCodeInput = promoCodeInput;
        this.toolbarContainer = toolbarContainer;
        this.progressBar = progressBar;
        this.progressLayout = progressLayout;
        this.promoCodeLayout = promoCodeLayout;
        this.planList = planList;
        this.toolbar = toolbar;
        // Only the included toolbar binding is passed to setContainedBinding(...). Plain views are just stored.
        setContainedBinding(this.toolbar);
        this.totalCreditText = totalCreditText;
        this.applyPromoButton = applyPromoButton;
        this.bookSlotText = bookSlotText;
        this.proceedPayImage = proceedPayImage;
        this.totalPayPriceText = totalPayPriceText;
    }
}
