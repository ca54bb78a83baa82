/*
 * Concrete binding for the video credit screen: mapBindings collects the root, toolbar, tab layout
 * and pager into a 4-entry array, and the constructor keeps them as public fields. Nothing is
 * bound from data; the single bit 0x1, set by invalidateAll and cleared by executeBindings, only
 * marks whether a rebind is pending, which hasPendingBindings reports.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import in.midaza.probuddy.R;

/**
 * Binds a 4-slot array with no includes: 0 is the root, 1 the toolbar, 2 the tabs and 3 their pager.
 */
public class ActivityVideoCreditBinding extends ViewDataBinding {
    public final Toolbar bookingToolbar;
    public final TabLayout pagerTabLayout;
    public final ViewPager vcPager;

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIds;
    private final LinearLayout rootLayout;
    /**
     * Starts with all bits set; the constructor's invalidateAll narrows it to 0x1 before any
     * rebind runs.
     */
    private  long dirtyFlags = -1;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.bookingToolbar, 1);
        viewIds.put(R.id.pagerTabLayout, 2);
        viewIds.put(R.id.vcPager, 3);
    }

    public ActivityVideoCreditBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewIds));
    }
    private ActivityVideoCreditBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.bookingToolbar = (Toolbar) bindings[1];
        this.pagerTabLayout = (TabLayout) bindings[2];
        this.vcPager = (ViewPager) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag the root carried for mapping, then setRootTag ties this binding to the
        // root view so the binding can be found from it.
        this.rootLayout.setTag(null);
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
        // Returns false, so a field change reported here never schedules a rebind.
        return false;
    }
}
