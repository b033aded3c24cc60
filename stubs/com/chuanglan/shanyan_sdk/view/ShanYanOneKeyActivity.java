/* Stand-in for the shanyan one-key sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ShanYanOneKeyActivity extends Activity {
    /** The auth page on screen, if any (never opened here). */
    public static WeakReference<ShanYanOneKeyActivity> E;
}
