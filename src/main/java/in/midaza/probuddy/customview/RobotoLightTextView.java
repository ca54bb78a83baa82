/*
 * TextView whose typeface is loaded from assets on the first construction and reused by all later
 * instances.
 */
package in.midaza.probuddy.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView in Roboto Light (assets/fonts/Roboto-Light.ttf). */
public class RobotoLightTextView extends TextView {
    private static Typeface typeface;

    public RobotoLightTextView(Context context) {
        this(context, null);
    }

    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Cached in a static field so the font file is read once per process, not once per view.
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        setTypeface(typeface);
    }
}
