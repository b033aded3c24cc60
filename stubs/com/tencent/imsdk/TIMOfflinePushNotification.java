// Stand-in for the Tencent IM SDK (com.tencent.imsdk): only what the app calls; works in memory.
package com.tencent.imsdk;

public class TIMOfflinePushNotification {
    private final String content;
    private final byte[] ext;

    public TIMOfflinePushNotification(String content, byte[] ext) {
        this.content = content;
        this.ext = ext;
    }

    public String getContent() {
        return content;
    }

    public byte[] getExt() {
        return ext;
    }
}
