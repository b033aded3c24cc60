// Stand-in for daimajia's SwipeLayout (com.daimajia.swipe): a FrameLayout holding its row; swiping is off.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    private boolean swipeEnabled = true;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        // Only stored here; the real layout also stops swipes when false.
        swipeEnabled = enabled;
    }
}
