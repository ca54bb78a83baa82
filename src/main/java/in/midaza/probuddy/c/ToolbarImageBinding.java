/*
 * Binding for a toolbar layout with a back image: mapBindings puts the root Toolbar in slot 0 and
 * the view with id toolbarBackIV in slot 1, and the constructor keeps both as public fields. A
 * single dirty bit, set by invalidateAll and cleared by executeBindings, is all it tracks, since
 * no data is bound.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import in.midaza.probuddy.R;

/**
 * Binds a 2-slot array: 0 is the root Toolbar and 1 its back image, toolbarBackIV.
 */
public class ToolbarImageBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final ImageView toolbarBackImage;

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIds;
    /**
     * All bits set until the constructor's invalidateAll replaces them with 0x1.
     */
    private  long dirtyFlags = -1;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.toolbarBackIV, 1);
    }

    public ToolbarImageBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includes, viewIds));
    }
    private ToolbarImageBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (Toolbar) bindings[0];
        this.toolbarBackImage = (ImageView) bindings[1];
        // The root is the Toolbar itself, so its mapping tag is the one cleared before setRootTag
        // ties this binding to the view.
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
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
