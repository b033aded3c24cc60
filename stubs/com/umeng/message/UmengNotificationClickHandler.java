// Stand-in for the Umeng push SDK (com.umeng.message / com.umeng.commonsdk): only what the app calls; in memory.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Gets the tap on a push notification whose action is the app's own. */
public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
