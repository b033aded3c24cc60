// Stand-in for the Tencent IM SDK (com.tencent.imsdk): only what the app calls; works in memory.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public long getUnreadMessageNum() {
        synchronized (messages) {
            long n = 0;
            for (TIMMessage m : messages) {
                if (!m.self && !m.read && m.status != TIMMessageStatus.HasDeleted) n++;
            }
            return n;
        }
    }

    /** Newest message still in the store, or null. */
    public TIMMessage getLastMsg() {
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).status != TIMMessageStatus.HasDeleted) return messages.get(i);
            }
            return null;
        }
    }

    /**
     * Nothing leaves the process in this stub: the send succeeds unless TIMManager has a failure
     * queued, and the result is posted to the main looper, unlike the Tencent IM SDK, which sends
     * the message to the IM service.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final TIMManager manager = TIMManager.getInstance();
        final String me = manager.getLoginUser();
        msg.conversation = this;
        msg.self = true;
        msg.sender = me;
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.status = TIMMessageStatus.Sending;
        synchronized (messages) {
            if (!messages.contains(msg)) messages.add(msg);
        }
        final int failCode = manager.takeSendFailure(me);
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (failCode != 0) {
                    msg.status = TIMMessageStatus.SendFail;
                    cb.onError(failCode, failCode == 6014 ? "not logged in" : "send failed");
                } else {
                    msg.status = TIMMessageStatus.SendSucc;
                    cb.onSuccess(msg);
                }
            }
        });
    }

    void add(TIMMessage msg) {
        msg.conversation = this;
        synchronized (messages) {
            messages.add(msg);
        }
    }

    List<TIMMessage> snapshot() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
