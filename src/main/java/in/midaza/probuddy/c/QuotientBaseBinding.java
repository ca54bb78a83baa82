/*
 * Holds a root layout and two image views as public final fields set by a subclass. The wellness
 * binding also embeds this binding as an included child and holds it through this base type.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public abstract class QuotientBaseBinding extends ViewDataBinding {
    public final RelativeLayout rootLayout;
    public final ImageView quotientInfoIcon;
    public final ImageView quotientIcon;
    protected QuotientBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount
        , RelativeLayout rootLayout, ImageView quotientInfoIcon, ImageView quotientIcon) {
        super(bindingComponent, root_, localFieldCount);
        this.rootLayout = rootLayout;
        this.quotientInfoIcon = quotientInfoIcon;
        this.quotientIcon = quotientIcon;
    }
}
