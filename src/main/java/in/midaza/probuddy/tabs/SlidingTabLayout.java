/*
 * Draws a horizontal row of tabs for a ViewPager and keeps the row in step with the pager.
 * setViewPager builds one bold, centred text tab per adapter page and registers a page listener.
 * That listener writes selectedPosition and selectionOffset, scrolls the row and invalidates the
 * inner strip, whose draw pass then paints the indicator under the current tab.
 * setDistributeEvenly must be called before setViewPager, because tab widths are fixed when the
 * tabs are created.
 */
package in.midaza.probuddy.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Tab strip of a ViewPager: one tab per page title, a click selects its page, a line marks the selected tab. */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint();
    private int[] indicatorColors = {Color.WHITE};
    private boolean distributeEvenly;
    private int selectedPosition;
    private float selectionOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's own width, so evenly weighted tabs have room
        // to share.
        setFillViewport(true);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                // The children are drawn first and the indicator after them, so the line sits on
                // top of the tab views.
                super.dispatchDraw(canvas);
                drawIndicator(canvas);
            }
        };
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Colors cycle by tab index, and at least one must be given because drawIndicator takes
        // the position modulo the array length. With two colors, for example, tab 3 gets the
        // second (3 % 2 = 1).
        indicatorColors = colors;
        strip.invalidate();
    }

    public void setViewPager(final ViewPager viewPager) {
        // Clears earlier tabs so a repeated call rebuilds the row instead of appending to it. The
        // pager must already have its adapter.
        strip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // 16 dp converted to pixels, for example 32 at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Zero width with weight 1 splits the row equally between tabs; otherwise each tab is
            // as wide as its text plus padding.
            strip.addView(tab, distributeEvenly ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        selectedPosition = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left edge, and positionOffset is how far the swipe
                // has moved toward the next page, from 0 up to just below 1.
                selectedPosition = position;
                selectionOffset = positionOffset;
                View tab = strip.getChildAt(position);
                // Scrolls the row along with the swipe. A tab at left 200 and width 150 at offset
                // 0.4 scrolls to 200 + 60 = 260.
                if (tab != null)
                    scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
                strip.invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                // A settled page has no partial offset, so the indicator snaps fully under the
                // chosen tab.
                selectionOffset = 0f;
                strip.invalidate();
            }
        });
    }

    private void drawIndicator(Canvas canvas) {
        View tab = strip.getChildAt(selectedPosition);
        // With no tab at that index, as before setViewPager or with an empty adapter, nothing is
        // drawn.
        if (tab == null)
            return;
        float left = tab.getLeft(), right = tab.getRight();
        View next = strip.getChildAt(selectedPosition + 1);
        // Slides both edges toward the next tab's edges. A tab spanning 0 to 100 with the next at
        // 100 to 250 gives 50 to 175 at offset 0.5.
        if (selectionOffset > 0f && next != null) {
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        indicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
        // A 3 dp bar along the bottom edge of the strip.
        float height = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, strip.getHeight() - height, right, strip.getHeight(), indicatorPaint);
    }
}
