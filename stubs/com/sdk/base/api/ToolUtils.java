/* Stand-in for the China Unicom sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package com.sdk.base.api;

import android.content.Context;

public class ToolUtils {
    public static void clearCache(Context context) {
    }
}
