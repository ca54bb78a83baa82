// Stand-in for AVLoadingIndicatorView 2.1.x (no served build): a loading indicator that is shown or hidden; draws nothing.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    public AVLoadingIndicatorView(Context context) { super(context); }
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) { super(context, attrs); }
    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void show() { setVisibility(VISIBLE); }
    public void hide() { setVisibility(GONE); }
}
