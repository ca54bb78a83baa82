/*
 * Builds the booking detail binding: mapBindings walks the root view and fills a slot array from
 * the include table and the id-to-slot map, and each slot is cast into the parent constructor. The
 * screen has no variables or observed fields. setVariable accepts any id, onFieldChange ignores
 * changes, and executeBindings only clears the dirty state and runs the toolbar's bindings.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.midaza.probuddy.R;

/**
 * Binds a 13-slot array: 0 is the root, which holds the toolbar include bound at 1, and 2 to 12 the
 * views in viewIds.
 */
public class ActivityBookingDetailBindingImpl extends ActivityBookingDetailBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewIds;
    private final RelativeLayout rootLayout;
    /**
     * Nonzero means bindings are pending, and executeBindings sets it back to 0.
     */
    private  long dirtyFlags = -1;

    static {
        // The size 13 must match the count given to mapBindings: the root, the include and eleven
        // views.
        includes = new ViewDataBinding.IncludedLayouts(13);
        // Root slot 0 contains the toolbar include, whose binding goes into slot 1.
        includes.setIncludes(0, new String[] { "toolbar"}, new int[] { 1}, new int[] { R.layout.toolbar});
        viewIds = new SparseIntArray();
        viewIds.put(R.id.progressBar, 2);
        viewIds.put(R.id.contentLayout, 3);
        viewIds.put(R.id.expertImage, 4);
        viewIds.put(R.id.bookingIdText, 5);
        viewIds.put(R.id.expertNameText, 6);
        viewIds.put(R.id.expertTypeText, 7);
        viewIds.put(R.id.expertDescText, 8);
        viewIds.put(R.id.appointmentTimeText, 9);
        viewIds.put(R.id.bookingDateText, 10);
        viewIds.put(R.id.bookingStatusText, 11);
        viewIds.put(R.id.startCallButton, 12);
    }

    public ActivityBookingDetailBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, includes, viewIds));
    }
    private ActivityBookingDetailBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the parent's parameter order, not slot order. For example, slot 9 is
        // the first argument, appointmentTimeText.
        super(bindingComponent, root, 1
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[5]
            , (TextView) bindings[11]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[8]
            , (ImageView) bindings[4]
            , (TextView) bindings[6]
            , (TextView) bindings[7]
            , (ProgressBar) bindings[2]
            , (Button) bindings[12]
            , (ToolbarBinding) bindings[1]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the layout tag that mapBindings read, before setRootTag attaches this binding to
        // the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty, invalidates the toolbar and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // There are no variables, so every id is reported as set and the value is ignored.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
        executeBindingsOn(toolbarLayout);
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings return true until executeBindings
                // clears it.
                dirtyFlags = 0x2L;
        }
        toolbarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // When this binding is clean, the toolbar's pending state decides the result.
        return toolbarLayout.hasPendingBindings();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
