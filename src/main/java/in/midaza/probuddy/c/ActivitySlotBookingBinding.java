/*
 * Concrete binding for the slot booking layout: the public constructor has mapBindings walk the
 * inflated view tree into a 13-entry array, and the private constructor hands those entries to
 * SlotBookingBinding, tags the root and marks the binding dirty. One dirty bit drives the cycle:
 * invalidateAll sets it and requests a rebind, executeBindings clears it, and hasPendingBindings
 * reports whether it is set. No data is bound, so a rebind only clears the flag.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.midaza.probuddy.R;

/**
 * Binds a 13-slot array with no includes: 0 is the root, and 1 to 12 are the views in viewIds.
 */
public class ActivitySlotBookingBinding extends SlotBookingBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIds;
    private final LinearLayout rootLayout;
    /**
     * Starts with all bits set, so the binding counts as pending until the constructor's
     * invalidateAll narrows it to the single bit 0x1.
     */
    private  long dirtyFlags = -1;

    static {
        viewIds = new SparseIntArray();
        // Each id maps to its slot in the bindings array, and that slot is what the casts in the
        // private constructor read, e.g. btnNext is read from slot 7.
        viewIds.put(R.id.expertImage, 1);
        viewIds.put(R.id.tvExpertName, 2);
        viewIds.put(R.id.tvExpertise, 3);
        viewIds.put(R.id.tvDescription, 4);
        viewIds.put(R.id.btnPrevious, 5);
        viewIds.put(R.id.tvDate, 6);
        viewIds.put(R.id.btnNext, 7);
        viewIds.put(R.id.slotPager, 8);
        viewIds.put(R.id.tvSlotCount, 9);
        viewIds.put(R.id.btnProceed, 10);
        viewIds.put(R.id.loadingLayout, 11);
        viewIds.put(R.id.progressBar, 12);
    }

    public ActivitySlotBookingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, includes, viewIds));
    }
    private ActivitySlotBookingBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow SlotBookingBinding's parameter order, not the slot order, so each
        // cast must use the index viewIds gives that view.
        super(bindingComponent, root, 0
            , (ImageView) bindings[7]
            , (ImageView) bindings[5]
            , (TextView) bindings[10]
            , (ImageView) bindings[1]
            , (RelativeLayout) bindings[11]
            , (ProgressBar) bindings[12]
            , (ViewPager) bindings[8]
            , (TextView) bindings[6]
            , (TextView) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[9]
            );
        // The root is slot 0; its tag, which mapping needed, is cleared once the view is mapped,
        // and setRootTag then ties this binding to the root view.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ignores the variable and reports true for any id.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
