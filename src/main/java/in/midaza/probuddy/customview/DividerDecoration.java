/*
 * Adds nothing to DividerItemDecoration; it builds and draws the same divider.
 */
package in.midaza.probuddy.customview;

import android.content.Context;

public class DividerDecoration extends DividerItemDecoration {

    public DividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
