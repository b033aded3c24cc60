// Stand-in for the Umeng/agoo vivo channel registration (org.android.agoo.vivo): only what the app calls.
package org.android.agoo.vivo;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/** Registering yields a registration id, delivered to the app's vivo receiver as the channel does. */
public class VivoRegister {
    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";

    public static void register(Context context) {
        String regId = "vivo" + UUID.randomUUID().toString().replace("-", "");
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtra("regId", regId));
    }
}
