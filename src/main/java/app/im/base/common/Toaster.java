/*
 * Posts a short toast to the main looper. The context is read from AppConfig at call time, so
 * calls made before AppConfig.addMessage are dropped without a message.
 */
package app.im.base.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 任意线程都可调用，提示在主线程弹出。
 */
public class Toaster {
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        final Context context = AppConfig.getContext();
        if (context == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
