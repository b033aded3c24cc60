// Stand-in for the Tencent IM SDK (com.tencent.imsdk): only what the app calls; works in memory.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMMessage;

public class TIMMessageLocator {
    private final TIMMessage message;

    public TIMMessageLocator(TIMMessage message) {
        this.message = message;
    }

    public long getSeq() {
        return message.getSeq();
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public String getConversationId() {
        return message.getConversation() == null ? "" : message.getConversation().getPeer();
    }
}
