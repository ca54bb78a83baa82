/*
 * Applies the regular-weight font to every instance. The Typeface is read from assets once, on the
 * first construction, and then reused from the static field, which is a separate cache from the
 * medium view's.
 */
package in.midaza.probuddy.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView in Roboto Regular (assets/fonts/Roboto-Regular.ttf). */
public class RobotoRegularTextView extends TextView {
    private static Typeface typeface;

    public RobotoRegularTextView(Context context) {
        this(context, null);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        setTypeface(typeface);
    }
}
