// Stand-in for the Umeng/agoo vivo channel receiver (org.android.agoo.vivo): only what the app calls.
package org.android.agoo.vivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.push.model.UPSNotificationMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * A vivo channel delivery: extra "regId" is a new registration id; otherwise the intent is a
 * notification tap whose extras are its params.
 */
public class PushMessageReceiverImpl extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String regId = intent.getStringExtra("regId");
        if (regId != null) {
            onReceiveRegId(context, regId);
            return;
        }
        Map<String, String> params = new HashMap<>();
        Bundle b = intent.getExtras();
        if (b != null) for (String k : b.keySet()) params.put(k, String.valueOf(b.get(k)));
        onNotificationMessageClicked(context, new UPSNotificationMessage(params));
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
