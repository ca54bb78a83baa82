/*
 * Base class for the toolbar layout's binding, storing the Toolbar a subclass maps so callers can
 * use it without looking it up.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Holds the toolbar layout, whose root is the Toolbar itself.
 */
public abstract class ToolbarBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    protected ToolbarBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount
        , Toolbar toolbar) {
        super(bindingComponent, root_, localFieldCount);
        this.toolbar = toolbar;
    }
}
