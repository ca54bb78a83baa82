/*
 * Holds typed, final references to the views of a plan screen. There are four parallel groups,
 * weekly, monthly, quarterly and annual, and each has a CardView, label and price texts and a
 * CheckBox. There is also a promo-code field with an apply button, a total price text and a pay
 * button. This abstract class only declares the views and stores them. The concrete subclass finds
 * each view in the inflated layout and passes it to the constructor, so the references are fixed
 * for the binding's lifetime. Callers read the public fields directly instead of searching the
 * view tree.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.midaza.probuddy.customview.RobotoLightTextView;
import in.midaza.probuddy.customview.RobotoMediumTextView;

/**
 * Extending ViewDataBinding gives this layout the library's rebind scheduling, root tagging and
 * included-binding handling.
 */
public abstract class PlanBinding extends ViewDataBinding {
    /**
     * The annual group has a card label, currency, pack, per-month price, the card itself, its
     * selection box and discount text. The other three groups follow a similar shape, with
     * slightly different members and text types.
     */
    public final RobotoMediumTextView annualCard;
    public final TextView annualCurrency;
    public final RobotoLightTextView annualPack;
    public final RobotoLightTextView annualPerMonthPlan;
    public final CardView annualPlanCard;
    public final CheckBox annualSelected;
    public final RobotoLightTextView annuallyOff;
    /**
     * The promo-code controls are applyButton and codeLayout here, plus promoCodeField and
     * promoCodeLayout below.
     */
    public final Button applyButton;
    public final LinearLayout codeLayout;
    public final RobotoMediumTextView monthlyCard;
    public final TextView monthlyCurrency;
    public final RobotoLightTextView monthlyOff;
    public final TextView monthlyPack;
    public final CardView monthlyPlan;
    public final CheckBox monthlySelected;
    /**
     * In the subclass this is the container that hosts the included toolbar layout.
     */
    public final LinearLayout planLayout;
    public final ImageButton payButton;
    /**
     * The subclass fills pricePerMonth and pricePerQuarter from the views with ids
     * price_weekly_per_month and price_weekly_per_quarterly.
     */
    public final RobotoLightTextView pricePerMonth;
    public final RobotoLightTextView pricePerQuarter;
    public final EditText promoCodeField;
    public final CardView promoCodeLayout;
    public final RobotoMediumTextView quarterlyCard;
    public final TextView quarterlyCurrency;
    public final RobotoLightTextView quarterlyOff;
    public final RobotoLightTextView quarterlyPack;
    public final CardView quarterlyPlan;
    public final CheckBox quarterlySelected;
    public final RobotoLightTextView totalPrice;
    public final RobotoMediumTextView weeklyCard;
    public final TextView weeklyCurrency;
    public final RobotoLightTextView weeklyOff;
    public final RobotoLightTextView weeklyPack;
    public final CardView weeklyPlan;
    public final CheckBox weeklySelected;

    /**
     * Arguments are positional and many share a type such as RobotoLightTextView, so swapping two
     * still compiles but wires the wrong view. Keep the subclass's argument order in step with
     * this list. localFieldCount sizes the base class's table of observed fields; the subclass
     * passes 0.
     */
    protected PlanBinding(final android.databinding.DataBindingComponent bindingComponent, final View root, final int localFieldCount
            , final RobotoMediumTextView annualCard
            , final TextView annualCurrency
            , final RobotoLightTextView annualPack
            , final RobotoLightTextView annualPerMonthPlan
            , final CardView annualPlanCard
            , final CheckBox annualSelected
            , final RobotoLightTextView annuallyOff
            , final Button applyButton
            , final LinearLayout codeLayout
            , final RobotoMediumTextView monthlyCard
            , final TextView monthlyCurrency
            , final RobotoLightTextView monthlyOff
            , final TextView monthlyPack
            , final CardView monthlyPlan
            , final CheckBox monthlySelected
            , final LinearLayout planLayout
            , final ImageButton payButton
            , final RobotoLightTextView pricePerMonth
            , final RobotoLightTextView pricePerQuarter
            , final EditText promoCodeField
            , final CardView promoCodeLayout
            , final RobotoMediumTextView quarterlyCard
            , final TextView quarterlyCurrency
            , final RobotoLightTextView quarterlyOff
            , final RobotoLightTextView quarterlyPack
            , final CardView quarterlyPlan
            , final CheckBox quarterlySelected
            , final RobotoLightTextView totalPrice
            , final RobotoMediumTextView weeklyCard
            , final TextView weeklyCurrency
            , final RobotoLightTextView weeklyOff
            , final RobotoLightTextView weeklyPack
            , final CardView weeklyPlan
            , final CheckBox weeklySelected
    ) {
        super(bindingComponent, root, localFieldCount);
        // Each field is final, so this constructor is the only place it can be set. A null
        // argument is stored as is and only shows up when a caller uses the field.
        this.annualCard = annualCard;
        this.annualCurrency = annualCurrency;
        this.annualPack = annualPack;
        this.annualPerMonthPlan = annualPerMonthPlan;
        this.annualPlanCard = annualPlanCard;
        this.annualSelected = annualSelected;
        this.annuallyOff = annuallyOff;
        this.applyButton = applyButton;
        this.codeLayout = codeLayout;
        this.monthlyCard = monthlyCard;
        this.monthlyCurrency = monthlyCurrency;
        this.monthlyOff = monthlyOff;
        this.monthlyPack = monthlyPack;
        this.monthlyPlan = monthlyPlan;
        this.monthlySelected = monthlySelected;
        this.planLayout = planLayout;
        this.payButton = payButton;
        this.pricePerMonth = pricePerMonth;
        this.pricePerQuarter = pricePerQuarter;
        this.promoCodeField = promoCodeField;
        this.promoCodeLayout = promoCodeLayout;
        this.quarterlyCard = quarterlyCard;
        this.quarterlyCurrency = quarterlyCurrency;
        this.quarterlyOff = quarterlyOff;
        this.quarterlyPack = quarterlyPack;
        this.quarterlyPlan = quarterlyPlan;
        this.quarterlySelected = quarterlySelected;
        this.totalPrice = totalPrice;
        this.weeklyCard = weeklyCard;
        this.weeklyCurrency = weeklyCurrency;
        this.weeklyOff = weeklyOff;
        this.weeklyPack = weeklyPack;
        this.weeklyPlan = weeklyPlan;
        this.weeklySelected = weeklySelected;
    }

}
