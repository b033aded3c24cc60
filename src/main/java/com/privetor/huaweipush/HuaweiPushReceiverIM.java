/*
 * Receives Huawei push callbacks by extending the agoo Huawei receiver, passing each one to the
 * parent handler and logging it with the same tag. Only the Bundle-carrying token callback also
 * hands the token to the HuaWeiPushConfig singleton for offline push.
 */
package com.privetor.huaweipush;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;

import java.io.UnsupportedEncodingException;

import org.android.agoo.huawei.HuaweiPushReceiver;

public class HuaweiPushReceiverIM extends HuaweiPushReceiver {
    public static final String TAG = "HuaweiPushReceiverIM";

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        Log.w(TAG, "onEvent event:" + event);
        // Button-click events return before reaching the parent, so the parent never handles them
        // and nothing more is logged.
        if (PushReceiver.Event.NOTIFICATION_CLICK_BTN == event) {
            return;
        }
        super.onEvent(context, event, extras);
        // The "pushMsg" extra is read only for the log line below.
        String pushMsg = extras.getString("pushMsg");
        Log.w(TAG, "onEvent pushMsg:" + pushMsg);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        Log.w(TAG, "onPushMsg Bundle:" + extras);
        try {
            // Every Java platform must support UTF-8, so the catch block below is not expected to
            // run.
            Log.w(TAG, "onPushMsg" + new String(msg, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The parent's boolean result is returned unchanged.
        return super.onPushMsg(context, msg, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
        Log.w(TAG, "onPushState pushState:" + pushState);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        // This runs after the parent's handler. The two-argument onToken below does not store the
        // token here.
        HuaWeiPushConfig.INSTANCE.setOfflinePushToken(context,token);
        Log.w(TAG, "onToken Bundle:" + extras);
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        Log.w(TAG, "onToken2 Bundle:" + token);
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        super.onPushMsg(context, msg, token);
        Log.w(TAG, "onPushMsg2");
        try {
            Log.w(TAG, "onPushMsg2" + new String(msg, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
