// Stand-in for the Tencent IM SDK (com.tencent.imsdk): only what the app calls; works in memory.
package com.tencent.imsdk;

public class TIMOfflinePushToken {
    private final long busiId;
    private final String token;

    public TIMOfflinePushToken(long busiId, String token) {
        this.busiId = busiId;
        this.token = token;
    }

    public long getBussid() {
        return busiId;
    }

    public String getToken() {
        return token;
    }
}
