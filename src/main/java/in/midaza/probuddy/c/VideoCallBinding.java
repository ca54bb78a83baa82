/*
 * Maps a five-slot view tree into the base class. The FrameLayout root is found in slot 0 by tag,
 * and the two video views, the status layout and its text view are found by id. It binds no data,
 * so its lifecycle reduces to invalidateAll() setting bit 0x1, executeBindings() clearing it and
 * hasPendingBindings() reporting it in between.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twilio.video.VideoView;

import in.midaza.probuddy.R;

public class VideoCallBinding extends VideoCallBaseBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Ids map to slots 1 to 4. Slot 0 is the root and is not listed.
     */
    private static final SparseIntArray viewIds;
    private  long dirtyFlags = -1;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.primary_video_view, 1);
        viewIds.put(R.id.thumbnail_video_view, 2);
        viewIds.put(R.id.status, 3);
        viewIds.put(R.id.video_status_textview, 4);
    }
    
    public VideoCallBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewIds));
    }
    private VideoCallBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (VideoView) bindings[1]
            , (LinearLayout) bindings[3]
            , (VideoView) bindings[2]
            , (FrameLayout) bindings[0]
            , (TextView) bindings[4]
            );
        // The root frame is the only view located by tag, and its tag is cleared once the view is
        // stored.
        this.videoContainer.setTag(null);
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
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit. executeBindings() clears it without pushing anything.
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
