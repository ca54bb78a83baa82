/*
 * Binds a layout whose only mapped view is the root text view in slot 0 of a one-slot array, and
 * carries no data. The constructor stores that view, clears its tag and calls invalidateAll().
 * executeBindings() only clears the dirty bit.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import in.midaza.probuddy.customview.RobotoMediumTextView;

public class TextBinding extends TextBaseBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Null because no view is located by id. The single slot is filled from the root's tag.
     */
    private static final SparseIntArray viewIds = null;
    private  long dirtyFlags = -1;
    public TextBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The slot count 1 matches the single mapped view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, includes, viewIds));
    }
    private TextBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RobotoMediumTextView) bindings[0]
            );
        // Clears the tag that was used to find the root view, once the view is stored.
        this.textView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every id is reported as set and the value is ignored, as nothing is bound.
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit. executeBindings() just clears it and pushes nothing.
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
