// Stand-in for the swipe helper (com.swipe.helper): binds a SwipeLayout row; with swiping off it keeps the row closed.
package com.swipe.helper;

import com.daimajia.swipe.SwipeLayout;

public class Swipe {
    private SwipeLayout bound;

    public Swipe bind(SwipeLayout layout) {
        bound = layout;
        return this;
    }
}
