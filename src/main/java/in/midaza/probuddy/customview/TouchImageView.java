/*
 * Zooms the whole view rather than its drawable. Each touch event goes to a ScaleGestureDetector,
 * whose callback multiplies a running scale, clamps it, and sets the view's pivot and scale.
 */
package in.midaza.probuddy.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** ImageView zoomed by pinching, from 1x to 4x around the fingers. */
public class TouchImageView extends ImageView {
    private final ScaleGestureDetector detector;
    private float scale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamped to the range 1 to 4. At scale 3.5, a factor of 1.2 gives 4.2, which is
                // stored as 4.
                scale = Math.max(1f, Math.min(scale * d.getScaleFactor(), 4f));
                setPivotX(d.getFocusX());
                setPivotY(d.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true keeps the gesture's later events coming. super is not called, so
        // ImageView's own click handling does not run.
        return true;
    }
}
