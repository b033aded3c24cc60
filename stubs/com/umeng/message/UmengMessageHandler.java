// Stand-in for the Umeng push SDK (com.umeng.message / com.umeng.commonsdk): only what the app calls; in memory.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Gets every push message that reaches the app (a test's own call delivers one). */
public class UmengMessageHandler {
    public void handleMessage(Context context, UMessage msg) {
    }
}
