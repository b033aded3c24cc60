/* Stand-in for the China Unicom sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package com.sdk.base.module.manager;

import android.content.Context;

public class SDKManager {
    public static void init(Context context, String appKey, String appId) {
    }
}
