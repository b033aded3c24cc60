// Stand-in for the Baidu map SDK initializer (com.baidu.mapapi.SDKInitializer): keeps the application
// context the other map/location stand-ins use.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private static Context appContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
