/*
 * Loads the medium-weight font from assets on the first construction only, keeps it in a static
 * shared by every instance of this class, and applies it to each new view.
 */
package in.midaza.probuddy.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView in Roboto Medium (assets/fonts/Roboto-Medium.ttf). */
public class RobotoMediumTextView extends TextView {
    private static Typeface typeface;

    public RobotoMediumTextView(Context context) {
        this(context, null);
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        setTypeface(typeface);
    }
}
