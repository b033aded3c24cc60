// Stand-in for the Umeng/agoo Huawei channel registration (org.android.agoo.huawei): only what the app calls.
package org.android.agoo.huawei;

import android.app.Application;
import android.content.Intent;

import java.util.UUID;

/** Registering yields a device token, delivered to the app's Huawei receiver as the channel does. */
public class HuaWeiRegister {
    public static void register(Application app) {
        String token = "hw" + UUID.randomUUID().toString().replace("-", "");
        app.sendBroadcast(new Intent(HuaweiPushReceiver.ACTION_TOKEN).setPackage(app.getPackageName())
                .putExtra("device_token", token));
    }
}
