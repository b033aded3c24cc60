// Stand-in for the Router library (com.chenenyu.router): a built route, opened with go(context).
package com.chenenyu.router;

import android.content.Context;

public interface IRouter {
    /** Starts the Activity the URL matches; false when no route matches. */
    boolean go(Context context);
}
