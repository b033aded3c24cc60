/*
 * Single shared instance that writes one-tap login steps to the Android log under the tag
 * AuthReporter.
 */
package app.login.core;

import android.util.Log;

/**
 * 一键登录各步骤的结果记录，只写日志
 */
public class Reporter {
    private static final String TAG = "AuthReporter";
    private static final Reporter INSTANCE = new Reporter();

    public static Reporter get() {
        return INSTANCE;
    }

    public void prepare() {
        Log.i(TAG, "prepare");
    }

    public void report(int type, String operator, long uptime, long wallTime) {
        // For example, report(1, "op", 5, 6) logs "report type=1 operator=op uptime=5 time=6".
        Log.i(TAG, "report type=" + type + " operator=" + operator + " uptime=" + uptime + " time=" + wallTime);
    }

    public void reportEvent(int code, int type, String step, String status, String msg, String time, long cost, long totalCost,
                            String errorCode, String errorMsg, boolean finish, boolean success) {
        Log.i(TAG, "event code=" + code + " type=" + type + " step=" + step + " msg=" + msg + " error=" + errorCode + "/" + errorMsg);
    }
}
