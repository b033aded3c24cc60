// Stand-in for the Umeng push SDK (com.umeng.message / com.umeng.commonsdk): only what the app calls; in memory.
package com.umeng.message.inapp;

import android.content.Context;

public class InAppMessageManager {
    private static final InAppMessageManager instance = new InAppMessageManager();
    private boolean debug;

    public static InAppMessageManager getInstance(Context context) {
        return instance;
    }

    public void setInAppMsgDebugMode(boolean debug) {
        this.debug = debug;
    }
}
