// Stand-in for android.viewbinding.ViewBinding (its artifact is not served; ViewDataBinding implements it).
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
