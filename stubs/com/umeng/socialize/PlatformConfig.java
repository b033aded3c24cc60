// Stand-in for the Umeng share platform keys (com.umeng.socialize.PlatformConfig): only what the app calls; kept in memory.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String[]> keys = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        keys.put("WEIXIN", new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        keys.put("QQ", new String[]{appId, appKey});
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        keys.put("SINA", new String[]{appKey, appSecret, redirectUrl});
    }

    /** The keys set for a platform (WEIXIN, QQ, SINA), or null. */
    public static String[] getKeys(String platform) {
        return keys.get(platform);
    }
}
