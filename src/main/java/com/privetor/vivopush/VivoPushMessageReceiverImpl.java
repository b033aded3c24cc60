/*
 * Handles push SDK callbacks by routing them to VivoPushConfig after the base receiver has
 * processed each event. A tapped notification's "ext" parameter goes to onNotificationClicked, and
 * each registration id the SDK delivers is stored through setOfflinePushToken.
 */
package com.privetor.vivopush;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;

import java.util.Map;

import org.android.agoo.vivo.PushMessageReceiverImpl;

/**
 * 处理推送消息
 */
public class VivoPushMessageReceiverImpl extends PushMessageReceiverImpl {
    public static final String TAG = "VivoRegister";

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        super.onNotificationMessageClicked(context, upsNotificationMessage);
        // ext is the "ext" entry of the message's params map, so it is null when the notification
        // carries no such entry. The config receives it before any logging takes place.
        Map params = upsNotificationMessage.getParams();
        String ext = ((String) params.get("ext"));
        VivoPushConfig.INSTANCE.onNotificationClicked(context, ext);
        Log.i(TAG, "onNotificationMessageClicked upsNotificationMessage " + ext);
        Log.i(TAG, "onNotificationMessageClicked upsNotificationMessage " + params.toString());
        Log.i(TAG, "onNotificationMessageClicked upsNotificationMessage " + upsNotificationMessage.toString());

    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        super.onReceiveRegId(context, regId);
        VivoPushConfig.INSTANCE.setOfflinePushToken(context, regId);
        Log.i(TAG, "onReceiveRegId = " + regId);
    }
}
