/*
 * Builds the looking-for screen's binding: mapBindings fills a slot array from the include table
 * and the id map, and the slots are cast into the LookingForBinding constructor. There are no
 * variables to bind. The binding's only work is to keep its own dirty value and pass invalidation,
 * pending checks and binding execution on to the included content binding.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.View;

import in.midaza.probuddy.R;

/**
 * Binds a 3-slot array: 0 is the DrawerLayout root, which holds the content_lookingfor include
 * bound at 1, and 2 the NavigationView.
 */
public class ActivityLookingforBinding extends LookingForBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewIds;
    private  long dirtyFlags = -1;

    static {
        includes = new ViewDataBinding.IncludedLayouts(3);
        includes.setIncludes(0, new String[] { "content_lookingfor"}, new int[] { 1}, new int[] { R.layout.content_lookingfor});
        viewIds = new SparseIntArray();
        viewIds.put(R.id.navView, 2);
    }

    public ActivityLookingforBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewIds));
    }
    private ActivityLookingforBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the parent's parameter order: include binding first, then the root drawer,
        // then the nav view. localFieldCount is 1.
        super(bindingComponent, root, 1
            , (WellnessBaseBinding) bindings[1]
            , (DrawerLayout) bindings[0]
            , (NavigationView) bindings[2]
            );
        // drawerLayout is the parent's field, set from slot 0. Its layout tag is cleared before
        // setRootTag attaches this binding.
        this.drawerLayout.setTag(null);
        setRootTag(root);
        // Marks this binding and the content binding dirty and schedules the first rebind.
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
        // Only the included content binding has bindings to run.
        executeBindingsOn(content);
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x2L;
        }
        content.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // When this binding is clean, the content binding's pending state decides the result.
        return content.hasPendingBindings();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
