/*
 * Draws a ring-shaped seek bar and turns touches into progress. onDraw turns the stored progress
 * and maximum into a clockwise arc from the top with a round thumb at its end, and onTouchEvent
 * maps the touch angle around the center to a value from 0 to maxProgress. The listener hears only
 * touch changes, not setProgress calls.
 */
package in.midaza.probuddy.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Seek bar drawn as a ring: the progress arc starts at the top and runs clockwise; a touch sets the progress. */
public class CircularSeekBar extends View {

    public interface SeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int maxProgress = 100;
    private int progress;
    private SeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float sweep() {
        // Progress above the maximum draws a full ring and a maximum of zero or less gives sweep
        // 0; e.g. 25 of 100 sweeps 90 degrees.
        return maxProgress > 0 ? 360f * Math.min(progress, maxProgress) / maxProgress : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 20f;
        // One stroke width of margin keeps the thumb, whose radius equals the stroke, inside the
        // view; a 200 px side gives stroke 10 and radius 90.
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        ring.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x55FFFFFF);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawArc(ring, -90, sweep(), false, paint);
        double angle = Math.toRadians(sweep() - 90);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), stroke, paint);
        // Restores the stroke style so the next draw's ring and arc are outlined again.
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Screen y grows downward, so atan2 measures clockwise from the right; adding 90 puts
            // 0 at the top, and the upper left quarter, still negative, is wrapped by adding 360.
            // A touch right of center gives 90 degrees, i.e. 25 of 100.
            double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f)) + 90;
            if (degrees < 0)
                degrees += 360;
            setProgress((int) Math.round(degrees / 360 * maxProgress));
            if (listener != null)
                listener.onProgressChanged(this, progress);
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
