// Stand-in for the Umeng/agoo oppo channel registration (org.android.agoo.oppo): only what the app calls.
package org.android.agoo.oppo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/** Registering yields a registration id, handed to the callback on the main looper. */
public class OppoRegister {
    public interface Callback {
        void onRegister(String regId);
    }

    public static void register(Context context, String appKey, String appSecret, final Callback callback) {
        final String regId = "oppo" + UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(regId);
            }
        });
    }
}
