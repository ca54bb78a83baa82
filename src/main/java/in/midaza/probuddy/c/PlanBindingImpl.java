/*
 * Concrete binding for the plan layout. At construction it asks ViewDataBinding.mapBindings to
 * walk the inflated tree into 36 slots, using a static id-to-slot table and one included toolbar
 * layout, then casts each slot into the parent's fields. The binding has no variables or observed
 * fields of its own, and its only dynamic work is forwarding to the included toolbar binding. A
 * long dirtyFlags, guarded by synchronizing on this, records whether a rebind is pending:
 * invalidateAll sets it, executeBindings clears it, and hasPendingBindings reports it together
 * with the toolbar's state.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.customview.RobotoLightTextView;
import in.midaza.probuddy.customview.RobotoMediumTextView;

public class PlanBindingImpl extends PlanBinding {

    // views
    private final RelativeLayout rootLayout;
    private final ToolbarBinding toolbarBinding;
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // 36 is the total slot count and must match the size passed to mapBindings. Slot 0 is the
        // root, 1 the container holding the include, 2 the toolbar binding, and 3 to 35 the
        // id-mapped views.
        sIncludes = new ViewDataBinding.IncludedLayouts(36);
        // The view in slot 1 holds one include tagged "toolbar", inflated from R.layout.toolbar,
        // whose binding goes into slot 2.
        sIncludes.setIncludes(
                1,
                new String[]{"toolbar"},
                new int[]{2},
                new int[]{R.layout.toolbar});
        // Each entry maps a view id to the slot where mapBindings stores that view, and the
        // private constructor reads those slots. A slot number changed here must also change in
        // the casts below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.weekly_plan, 3);
        sViewsWithIds.put(R.id.weekly_card, 4);
        sViewsWithIds.put(R.id.weekly_currency, 5);
        sViewsWithIds.put(R.id.weekly_pack, 6);
        sViewsWithIds.put(R.id.weekly_off, 7);
        sViewsWithIds.put(R.id.weekly_selected, 8);
        sViewsWithIds.put(R.id.monthly_plan, 9);
        sViewsWithIds.put(R.id.monthly_card, 10);
        sViewsWithIds.put(R.id.monthly_currency, 11);
        sViewsWithIds.put(R.id.monthly_pack, 12);
        sViewsWithIds.put(R.id.monthly_off, 13);
        sViewsWithIds.put(R.id.price_weekly_per_month, 14);
        sViewsWithIds.put(R.id.monthly_selected, 15);
        sViewsWithIds.put(R.id.quarterly_plan, 16);
        sViewsWithIds.put(R.id.quarterly_card, 17);
        sViewsWithIds.put(R.id.quarterly_currencyTV, 18);
        sViewsWithIds.put(R.id.quarterly_pack, 19);
        sViewsWithIds.put(R.id.quarterly_off, 20);
        sViewsWithIds.put(R.id.price_weekly_per_quarterly, 21);
        sViewsWithIds.put(R.id.quarterly_selected, 22);
        sViewsWithIds.put(R.id.annualPlanCV, 23);
        sViewsWithIds.put(R.id.annual_card, 24);
        sViewsWithIds.put(R.id.annual_currencyTV, 25);
        sViewsWithIds.put(R.id.annual_pack, 26);
        sViewsWithIds.put(R.id.annually_off, 27);
        sViewsWithIds.put(R.id.annual_per_month_plan, 28);
        sViewsWithIds.put(R.id.annual_selected, 29);
        sViewsWithIds.put(R.id.promo_code_layout, 30);
        sViewsWithIds.put(R.id.codeLayout, 31);
        sViewsWithIds.put(R.id.promo_code_ET, 32);
        sViewsWithIds.put(R.id.apply, 33);
        sViewsWithIds.put(R.id.total_price, 34);
        sViewsWithIds.put(R.id.payButton, 35);
    }
    // views end

    private long dirtyFlags = -1;

    public PlanBindingImpl(final android.databinding.DataBindingComponent bindingComponent, final View root) {
        // mapBindings builds the slot array before the chained constructor runs, which lets the
        // views be passed to super.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds));
    }

    private PlanBindingImpl(final android.databinding.DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Casts go by slot: for example annualCard is slot 24, which sViewsWithIds assigns to
        // R.id.annual_card. A slot holding a view of another class fails here with
        // ClassCastException.
        super(bindingComponent, root, 0, (RobotoMediumTextView) bindings[24], (TextView) bindings[25],
                (RobotoLightTextView) bindings[26], (RobotoLightTextView) bindings[28], (CardView) bindings[23],
                (CheckBox) bindings[29], (RobotoLightTextView) bindings[27], (Button) bindings[33], (LinearLayout) bindings[31],
                (RobotoMediumTextView) bindings[10], (TextView) bindings[11], (RobotoLightTextView) bindings[13],
                (TextView) bindings[12], (CardView) bindings[9], (CheckBox) bindings[15], (LinearLayout) bindings[1],
                (ImageButton) bindings[35], (RobotoLightTextView) bindings[14], (RobotoLightTextView) bindings[21],
                (EditText) bindings[32], (CardView) bindings[30], (RobotoMediumTextView) bindings[17],
                (TextView) bindings[18], (RobotoLightTextView) bindings[20], (RobotoLightTextView) bindings[19],
                (CardView) bindings[16], (CheckBox) bindings[22], (RobotoLightTextView) bindings[34],
                (RobotoMediumTextView) bindings[4], (TextView) bindings[5], (RobotoLightTextView) bindings[7],
                (RobotoLightTextView) bindings[6], (CardView) bindings[3], (CheckBox) bindings[8]);

        // view
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the tag that layout processing placed on the view so it could be found during
        // mapping.
        this.rootLayout.setTag(null);

        this.toolbarBinding = (ToolbarBinding) bindings[2];
        // Registering the toolbar as a contained binding makes it part of this binding's
        // rebinding.
        setContainedBinding(this.toolbarBinding);

        this.planLayout.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // endview
        invalidateAll();
    }

    @Override
    public boolean setVariable(final int variableId, final Object variable) {
        // Every variable id is accepted and nothing is stored; the method returns true for any
        // input.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and reset in one synchronized block, so an invalidateAll that runs
        // concurrently cannot be lost between the read and the clear.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // view
        executeBindingsOn(this.toolbarBinding);
        // end
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets a single dirty bit. The initial value of -1 also counts as dirty, so a rebind
            // is pending from construction.
            dirtyFlags = 1;
        }
        // The toolbar is invalidated too so a full rebind reaches the included layout. For this
        // reason toolbarBinding must be assigned before the constructor calls invalidateAll.
        this.toolbarBinding.invalidateAll();
        // Schedules executeBindings to run later instead of running it immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }

        // Example: right after executeBindings clears its own flags to 0, the answer depends only
        // on whether the toolbar still has pending work.
        if (this.toolbarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field id, since the base class was given a local field count of
        // 0.
        return false;
    }
}
