/*
 * Maps a six-slot view tree into the base class fields and keeps the binding lifecycle running
 * without binding any data. The constructor finds five views by id and the root by tag, clears the
 * root's tag and calls invalidateAll(). executeBindings() only takes and clears the dirty bit, so
 * hasPendingBindings() turns false after the first pass. setVariable(...) accepts any id and
 * ignores the value.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.midaza.probuddy.R;
import in.midaza.probuddy.customview.RobotoMediumTextView;

public class BookSlotBinding extends BookSlotBaseBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIds;
    /**
     * The root layout in slot 0 is kept privately because the base class exposes no field for it.
     */
    private final RelativeLayout rootLayout;
    private  long dirtyFlags = -1;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.left_btn, 1);
        viewIds.put(R.id.date_tv, 2);
        viewIds.put(R.id.right_btn, 3);
        viewIds.put(R.id.textView3, 4);
        viewIds.put(R.id.vpBookSlot, 5);
    }
    
    public BookSlotBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewIds));
    }
    private BookSlotBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RobotoMediumTextView) bindings[2]
            , (ImageView) bindings[1]
            , (ImageView) bindings[3]
            , (TextView) bindings[4]
            , (RecyclerView) bindings[5]
            );
        // Slot 0 is the root, found through its tag rather than through viewIds. Its tag is
        // cleared right after, so it does not stay on the view.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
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
        // The copied flags are not used further, since no view here depends on data.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this binding uses. hasPendingBindings() reports pending until executeBindings() clears it.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
