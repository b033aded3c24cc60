// Stand-in for the Router library (com.chenenyu.router.matcher): decides whether a URI opens a given route;
// matchers with a higher priority are asked first.
package com.chenenyu.router.matcher;

import android.content.Context;
import android.net.Uri;

import com.chenenyu.router.RouteRequest;

public abstract class AbsMatcher {
    private final int priority;

    public AbsMatcher(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public abstract boolean match(Context context, Uri uri, String route, RouteRequest routeRequest);

    protected boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
