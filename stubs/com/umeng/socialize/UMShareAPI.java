// Stand-in for the Umeng share SDK (com.umeng.socialize): shares are kept in memory and reported to the callback.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** The stand-in serves every platform itself. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return platform != null;
    }
}
