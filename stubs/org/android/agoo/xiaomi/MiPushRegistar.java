// Stand-in for the Umeng/agoo Xiaomi channel registration (org.android.agoo.xiaomi): only what the app calls.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import java.util.Collections;
import java.util.UUID;

/** Registering yields a registration id, delivered to the app's Xiaomi receiver as a register command result. */
public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
        String regId = "mi" + UUID.randomUUID().toString().replace("-", "");
        MiPushCommandMessage result = new MiPushCommandMessage("register", Collections.singletonList(regId), 0L);
        context.sendBroadcast(new Intent(MiPushBroadcastReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("key_command", result));
    }
}
