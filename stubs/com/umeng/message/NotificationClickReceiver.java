// Stand-in for the Umeng push SDK (com.umeng.message / com.umeng.commonsdk): only what the app calls; in memory.
package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

/** Gets the tap on a notification that UmengMessageHandler posted and hands its message to the app's click handler. */
public class NotificationClickReceiver extends BroadcastReceiver {
    static final String ACTION = "com.umeng.message.NOTIFICATION_CLICK";

    static Intent intentFor(Context context, UMessage msg) {
        return new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("title", msg.title).putExtra("text", msg.text).putExtra("extra", new HashMap<>(msg.extra));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        UmengNotificationClickHandler handler = PushAgent.getInstance(context).getNotificationClickHandler();
        if (handler == null) return;
        UMessage msg = new UMessage();
        msg.title = intent.getStringExtra("title");
        msg.text = intent.getStringExtra("text");
        msg.extra = (Map<String, String>) intent.getSerializableExtra("extra");
        handler.dealWithCustomAction(context, msg);
    }
}
