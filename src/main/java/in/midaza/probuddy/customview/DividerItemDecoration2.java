/*
 * Subclass that adds nothing, so it draws exactly as DividerItemDecoration does.
 */
package in.midaza.probuddy.customview;

import android.content.Context;

public class DividerItemDecoration2 extends DividerItemDecoration {

    public DividerItemDecoration2(Context context, int orientation) {
        super(context, orientation);
    }
}
