/*
 * Holds the views of a video layout as public final fields set once by a subclass constructor: two
 * VideoView surfaces, a status layout with its text view, and the frame containing them. No data
 * is bound through this class.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twilio.video.VideoView;

public abstract class VideoCallBaseBinding extends ViewDataBinding {
    public final VideoView primaryVideoView;
    public final LinearLayout statusLayout;
    public final VideoView thumbnailVideoView;
    public final FrameLayout videoContainer;
    public final TextView videoStatusText;
    /**
     * The two VideoView parameters share a type, so passing them in swapped order would compile
     * and swap the fields.
     */
    protected VideoCallBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount
        , VideoView primaryVideoView, LinearLayout statusLayout, VideoView thumbnailVideoView, FrameLayout videoContainer, TextView videoStatusText) {
        super(bindingComponent, root_, localFieldCount);
        this.primaryVideoView = primaryVideoView;
        this.statusLayout = statusLayout;
        this.thumbnailVideoView = thumbnailVideoView;
        this.videoContainer = videoContainer;
        this.videoStatusText = videoStatusText;
    }
}
