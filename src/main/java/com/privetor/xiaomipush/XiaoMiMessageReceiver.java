/*
 * Turns push SDK command results into an offline push token. onCommandResult logs the first two
 * command arguments and records the first one as the registration id, but only when a "register"
 * command succeeded. It then hands whatever id the instance holds to
 * XiaoMiPushConfig.setOfflinePushToken. Notification clicks are passed to the base receiver and
 * logged.
 */
package com.privetor.xiaomipush;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;
import java.util.Map;

import org.android.agoo.xiaomi.MiPushBroadcastReceiver;

public class XiaoMiMessageReceiver extends MiPushBroadcastReceiver {

    public static String TAG = "XiaoMiPushBroadcastReceiver";
    public String mRegId;
    public String mStartTime;
    public String mEndTime;
    public String mAlias;
    public String mAccount;
    public String mTopic;

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        Log.v(TAG, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing or short argument lists give null instead of an index error. For example, a
        // one-element list sets cmdArg1 and leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        Log.v(TAG, "onCommandResult is called. " + cmdArg1 + ":" + cmdArg2);
        if ("register".equals(command)) {
            // Result code 0 marks success; any other code leaves mRegId as it was.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }

        Log.d(TAG, "regId: " + mRegId);

        // This runs for every command result, not only registration. The token sent is therefore
        // the last id registered successfully in this instance, or null before one arrives.
        XiaoMiPushConfig.INSTANCE.setOfflinePushToken(context, mRegId);


    }

    /**
     * 通知点击响应接口
     *
     * @param context context
     * @param message message
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        Log.v(TAG,"onNotificationMessageClicked is called. " + message.toString());
        Map<String,String> map = message.getExtra();
        String ext = map.get("ext");
    }
}
