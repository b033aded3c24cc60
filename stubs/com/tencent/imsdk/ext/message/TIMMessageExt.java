// Stand-in for the Tencent IM SDK (com.tencent.imsdk): only what the app calls; works in memory.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {
    private final TIMMessage message;

    public TIMMessageExt(TIMMessage message) {
        this.message = message;
    }

    /** Drops the message from the local store; false when it is in none. */
    public boolean remove() {
        return TIMConversationExt.removeMessage(message);
    }

    public void setCustomInt(int value) {
        message.setCustomInt(value);
    }

    public int getCustomInt() {
        return message.getCustomInt();
    }
}
