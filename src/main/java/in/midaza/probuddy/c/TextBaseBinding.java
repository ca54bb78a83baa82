/*
 * Exposes a single text view as a public final field that a subclass constructor sets once. No
 * data is bound through it.
 */
package in.midaza.probuddy.c;

import android.databinding.ViewDataBinding;
import android.view.View;

import in.midaza.probuddy.customview.RobotoMediumTextView;

public abstract class TextBaseBinding extends ViewDataBinding {
    public final RobotoMediumTextView textView;
    protected TextBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root_, int localFieldCount
        , RobotoMediumTextView textView) {
        super(bindingComponent, root_, localFieldCount);
        this.textView = textView;
    }
}
