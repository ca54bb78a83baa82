/*
 * Wires a 14-slot view tree containing two included layouts into the base class and keeps the two
 * child bindings in step with its own lifecycle. invalidateAll() sets this binding's bit and
 * invalidates the toolbar and quotient children. hasPendingBindings() checks this binding first
 * and then each child. executeBindings() clears its flags and runs each child's pass. No variables
 * are bound at this level.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import in.midaza.probuddy.R;

public class WellnessBinding extends WellnessBaseBinding {

    /**
     * Index 0, the root, includes the toolbar into slot 2. Index 1, the quotient container,
     * includes the quotient layout into slot 3.
     */
    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewIds;
    /**
     * Slots 0 and 1 are held privately because the base class has no fields for them.
     */
    private final LinearLayout rootLayout;
    private final LinearLayout wellnessQuotientLayout;
    private  long dirtyFlags = -1;

    static {
        // The size must stay equal to the slot count of 14 passed to mapBindings(...) in the public
        // constructor.
        includes = new ViewDataBinding.IncludedLayouts(14);
        includes.setIncludes(0, new String[] { "toolbar"}, new int[] { 2}, new int[] { R.layout.toolbar});
        includes.setIncludes(1, new String[] { "layout_mywellness_quotient"}, new int[] { 3}, new int[] { R.layout.layout_mywellness_quotient});
        viewIds = new SparseIntArray();
        viewIds.put(R.id.videoChatLayout, 4);
        viewIds.put(R.id.ivVideoInfo, 5);
        viewIds.put(R.id.psychologiest, 6);
        viewIds.put(R.id.ivTextInfo, 7);
        viewIds.put(R.id.mindfulness, 8);
        viewIds.put(R.id.meditation_Info_icon, 9);
        viewIds.put(R.id.project_booster, 10);
        viewIds.put(R.id.booster_Info_icon, 11);
        viewIds.put(R.id.assessment_test, 12);
        viewIds.put(R.id.assessment_Info_icon, 13);
    }
    
    public WellnessBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Slots 4 to 13 come from viewIds, slots 2 and 3 from the includes, and slots 0 and 1 from
        // tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, includes, viewIds));
    }
    private WellnessBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the observable field count passed to ViewDataBinding. onFieldChange(...) still
        // returns false for every field.
        super(bindingComponent, root, 2
            , (ImageView) bindings[13]
            , (LinearLayout) bindings[12]
            , (ImageView) bindings[11]
            , (ImageView) bindings[7]
            , (ImageView) bindings[5]
            , (ImageView) bindings[9]
            , (LinearLayout) bindings[8]
            , (QuotientBaseBinding) bindings[3]
            , (LinearLayout) bindings[10]
            , (LinearLayout) bindings[6]
            , (ToolbarBinding) bindings[2]
            , (LinearLayout) bindings[4]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.wellnessQuotientLayout = (LinearLayout) bindings[1];
        // Both include parents carried tags used for mapping, and each tag is cleared after its
        // view is stored.
        this.wellnessQuotientLayout.setTag(null);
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
        // Both includes are passed to executeBindingsOn(...) only after this binding's flags are cleared.
        executeBindingsOn(toolbar);
        executeBindingsOn(wellnessQuotient);
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x4 is ever set. executeBindings() clears it without testing it.
                dirtyFlags = 0x4L;
        }
        // Both children are invalidated after this binding's flag is set, so the next pass rebinds
        // them too.
        toolbar.invalidateAll();
        wellnessQuotient.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        // The order of the checks only decides which child is asked first. Any pending child makes
        // the parent pending.
        if (wellnessQuotient.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
