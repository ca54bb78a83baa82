/*
 * Concrete binding for the video call screen: mapBindings fills a 5-entry array whose slot 1
 * already holds the binding of the included content layout, and the constructor stores the three
 * action buttons and that child binding. Each lifecycle method forwards to the child:
 * invalidateAll marks both dirty, executeBindings clears this binding's bit and then runs the
 * child's bindings, and hasPendingBindings stays true while either side has work.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.SparseIntArray;
import android.view.View;

import in.midaza.probuddy.R;

/**
 * Binds a 5-slot array: 0 is the root, which holds the content_activity_videocall include bound at
 * 1, and 2 to 4 the call buttons.
 */
public class ActivityVideoCallBinding extends ViewDataBinding {
    public final FloatingActionButton connectActionFab;
    public final VideoCallBaseBinding content;
    public final FloatingActionButton localVideoActionFab;
    public final FloatingActionButton muteActionFab;

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewIds;
    private final CoordinatorLayout rootLayout;
    private  long dirtyFlags = -1;

    static {
        includes = new ViewDataBinding.IncludedLayouts(5);
        includes.setIncludes(0, new String[] { "content_activity_videocall"}, new int[] { 1}, new int[] { R.layout.content_activity_videocall});
        viewIds = new SparseIntArray();
        viewIds.put(R.id.connect_action_fab, 2);
        viewIds.put(R.id.local_video_action_fab, 3);
        viewIds.put(R.id.mute_action_fab, 4);
    }

    public ActivityVideoCallBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewIds));
    }
    private ActivityVideoCallBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1);
        this.connectActionFab = (FloatingActionButton) bindings[2];
        this.content = (VideoCallBaseBinding) bindings[1];
        // Registers content as a child binding, so a rebind the child requests is routed through
        // this binding.
        setContainedBinding(this.content);
        this.localVideoActionFab = (FloatingActionButton) bindings[3];
        this.muteActionFab = (FloatingActionButton) bindings[4];
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Must run after content is assigned, because invalidateAll calls content.invalidateAll.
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
        // This binding's flags are already cleared here; the child then runs its own pending
        // bindings.
        executeBindingsOn(content);
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the only flag this binding sets, and executeBindings clears it again.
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
        // This binding's own flags are zero here, so the answer rests on whether the included
        // binding still has pending work.
        return content.hasPendingBindings();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
