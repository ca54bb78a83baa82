/*
 * Keeps parallel lists of values and colors plus an array of slice angles recomputed on each add.
 * onDraw sweeps those angles clockwise from the top inside the padded area, drawing the slice at
 * currentItem at full radius and the others at 85 percent.
 */
package in.midaza.probuddy.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Pie of the added items: each slice's sweep angle is its share of the values; the current item is drawn full size. */
public class PieChart extends ViewGroup {
    private final List<Float> values = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private float[] sliceAngles = new float[0];
    private int currentItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroup skips onDraw by default; this turns drawing on so the slices appear.
        setWillNotDraw(false);
    }

    public void addItem(String label, float value, int color) {
        values.add(value);
        colors.add(color);
        // Every angle is rescaled since the total changes; values 1, 1 and 2 total 4 and give 90,
        // 90 and 180 degrees, and a total of 0 makes all angles 0.
        float total = 0;
        for (float v : values)
            total += v;
        sliceAngles = new float[values.size()];
        for (int i = 0; i < sliceAngles.length; i++)
            sliceAngles[i] = total > 0 ? 360f * values.get(i) / total : 0;
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the smaller padded side; a 200 by 300 inner area gives 100, so the other slices get
        // 85.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float start = -90;
        for (int i = 0; i < sliceAngles.length; i++) {
            // An index outside the list enlarges no slice.
            float r = i == currentItem ? radius : radius * 0.85f;
            oval.set(cx - r, cy - r, cx + r, cy + r);
            paint.setColor(colors.get(i));
            // useCenter true draws a wedge back to the center rather than a bare arc.
            canvas.drawArc(oval, start, sliceAngles[i], true, paint);
            start += sliceAngles[i];
        }
    }
}
