/*
 * Exposes the views of a layout, made of linear layouts and image views, as public final fields.
 * It also carries two included layouts as child bindings: a toolbar and a QuotientBaseBinding.
 * Construction passes the binding component, root and observable-field count to ViewDataBinding,
 * stores each view and registers each child with setContainedBinding(...). The subclass
 * invalidates, queries and executes both children without null checks, so both must be non-null.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class WellnessBaseBinding extends ViewDataBinding {
    public final ImageView assessmentInfoIcon;
    public final LinearLayout assessmentTest;
    public final ImageView boosterInfoIcon;
    public final ImageView textInfoIcon;
    public final ImageView videoInfoIcon;
    public final ImageView meditationInfoIcon;
    public final LinearLayout mindfulness;
    /**
     * The field is typed as the base class, so any QuotientBaseBinding subclass can be held here.
     * The concrete instance comes from the include slot that the subclass maps.
     */
    public final QuotientBaseBinding wellnessQuotient;
    public final LinearLayout projectBooster;
    public final LinearLayout psychologist;
    public final ToolbarBinding toolbar;
    public final LinearLayout videoChatLayout;
    /**
     * Arguments are positional and many share a type, five ImageViews and five LinearLayouts. A
     * slip in the order compiles and swaps the fields.
     */
    protected WellnessBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount
        , ImageView assessmentInfoIcon, LinearLayout assessmentTest, ImageView boosterInfoIcon, ImageView textInfoIcon, ImageView videoInfoIcon, ImageView meditationInfoIcon, LinearLayout mindfulness, QuotientBaseBinding wellnessQuotient, LinearLayout projectBooster, LinearLayout psychologist, ToolbarBinding toolbar, LinearLayout videoChatLayout) {
        super(bindingComponent, root_, localFieldCount);
        this.assessmentInfoIcon = assessmentInfoIcon;
        this.assessmentTest = assessmentTest;
        this.boosterInfoIcon = boosterInfoIcon;
        this.textInfoIcon = textInfoIcon;
        this.videoInfoIcon = videoInfoIcon;
        this.meditationInfoIcon = meditationInfoIcon;
        this.mindfulness = mindfulness;
        this.wellnessQuotient = wellnessQuotient;
        // Each included binding is passed to setContainedBinding(...) right after it is assigned. Plain views are
        // not.
        setContainedBinding(this.wellnessQuotient);
        this.projectBooster = projectBooster;
        this.psychologist = psychologist;
        this.toolbar = toolbar;
        setContainedBinding(this.toolbar);
        this.videoChatLayout = videoChatLayout;
    }
}
