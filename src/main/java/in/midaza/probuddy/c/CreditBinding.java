/*
 * Wires a 17-slot view tree, one slot of which is an included toolbar binding, into the base class
 * and drives that child binding alongside its own. invalidateAll() marks this binding dirty and
 * invalidates the toolbar. hasPendingBindings() reports pending if either binding has work.
 * executeBindings() clears its own flags and then runs the toolbar's pass. No data variables are
 * bound at this level.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import in.midaza.probuddy.R;
import in.midaza.probuddy.customview.RobotoLightTextView;
import in.midaza.probuddy.customview.RobotoMediumTextView;
import in.midaza.probuddy.customview.RobotoRegularTextView;

public class CreditBinding extends CreditBaseBinding {

    /**
     * The layout at slot 1 contains the layout named toolbar, and that layout's binding is placed
     * in slot 2.
     */
    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewIds;
    /**
     * The root layout in slot 0 is kept privately, since the base class has no field for it.
     */
    private final RelativeLayout rootLayout;
    private  long dirtyFlags = -1;

    static {
        // The size must stay equal to the slot count of 17 passed to mapBindings(...) in the public
        // constructor.
        includes = new ViewDataBinding.IncludedLayouts(17);
        includes.setIncludes(1, new String[] { "toolbar"}, new int[] { 2}, new int[] { R.layout.toolbar});
        viewIds = new SparseIntArray();
        viewIds.put(R.id.availableCreditCard, 3);
        viewIds.put(R.id.creditLayout, 4);
        viewIds.put(R.id.totalCreditTV, 5);
        viewIds.put(R.id.tvBookSlot, 6);
        viewIds.put(R.id.btnBookSlot, 7);
        viewIds.put(R.id.rvPlanList, 8);
        viewIds.put(R.id.promo_code_layout, 9);
        viewIds.put(R.id.codeLayout, 10);
        viewIds.put(R.id.etPromoCode, 11);
        viewIds.put(R.id.tvApplyPromoCode, 12);
        viewIds.put(R.id.tvTotalPayPrice, 13);
        viewIds.put(R.id.tvProceedPay, 14);
        viewIds.put(R.id.progressLayout, 15);
        viewIds.put(R.id.progressBar, 16);
    }
    
    public CreditBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Slots 3 to 16 come from viewIds, slot 2 from the include, and slots 0 and 1 from layout
        // tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, includes, viewIds));
    }
    private CreditBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the observable field count passed to ViewDataBinding. onFieldChange(...) still
        // returns false for every field.
        super(bindingComponent, root, 1
            , (CardView) bindings[3]
            , (RobotoMediumTextView) bindings[7]
            , (LinearLayout) bindings[10]
            , (RelativeLayout) bindings[4]
            , (EditText) bindings[11]
            , (LinearLayout) bindings[1]
            , (ProgressBar) bindings[16]
            , (LinearLayout) bindings[15]
            , (CardView) bindings[9]
            , (RecyclerView) bindings[8]
            , (ToolbarBinding) bindings[2]
            , (RobotoMediumTextView) bindings[5]
            , (Button) bindings[12]
            , (RobotoRegularTextView) bindings[6]
            , (ImageView) bindings[14]
            , (RobotoLightTextView) bindings[13]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Slot 1 is the include's parent. Its tag is cleared like the root's once mapping is done.
        this.toolbarContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id is reported as set and the value is ignored.
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Runs the toolbar's pending bindings inside this pass, which is how the child gets bound
        // when the parent executes.
        executeBindingsOn(toolbar);
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x2 is ever set. executeBindings() clears it without testing it.
                dirtyFlags = 0x2L;
        }
        // The child is invalidated as well, so the next pass also rebinds the toolbar.
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The parent counts as pending while the toolbar has work, even when its own flags are
        // zero.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
