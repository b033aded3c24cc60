// Stand-in for the Bugly crash reporter (com.tencent.bugly.crashreport.CrashReport): on init it chains an
// uncaught-exception handler that writes each crash with the app channel to the log (nothing is uploaded),
// then hands it on to the previous handler.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {
    private static volatile boolean initialized;

    private CrashReport() {
    }

    public static class UserStrategy {
        private String appChannel;

        public UserStrategy(Context context) {
        }

        public String getAppChannel() {
            return appChannel;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }
    }

    public static synchronized void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        if (initialized) return;
        initialized = true;
        final String channel = strategy == null ? null : strategy.getAppChannel();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Log.e("CrashReport", "crash in " + thread.getName() + " (channel " + channel + ")", error);
            if (previous != null) previous.uncaughtException(thread, error);
        });
    }
}
