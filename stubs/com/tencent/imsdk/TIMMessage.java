// Stand-in for the Tencent IM SDK (com.tencent.imsdk): only what the app calls; works in memory.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private static long nextSeq = 1;
    private final List<TIMElem> elems = new ArrayList<>();
    private TIMMessageOfflinePushSettings pushSettings;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    TIMConversation conversation;
    String sender = "";
    boolean self = true;
    long timestamp = System.currentTimeMillis() / 1000;
    final long seq;
    int customInt;
    boolean read;

    /**
     * Each message, sent or received, takes its sequence number from one process-wide counter
     * starting at 1, so seq orders messages across all conversations; in the real SDK the sequence
     * number comes from the server.
     */
    public TIMMessage() {
        synchronized (TIMMessage.class) {
            seq = nextSeq++;
        }
    }

    public int addElement(TIMElem elem) {
        if (elem == null) return 1;
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMMessageOfflinePushSettings getOfflinePushSettings() {
        return pushSettings;
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        pushSettings = settings;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public boolean isSelf() {
        return self;
    }

    public String getSender() {
        return sender;
    }

    /** Seconds since the epoch. */
    public long timestamp() {
        return timestamp;
    }

    public long getSeq() {
        return seq;
    }

    public String getMsgId() {
        return String.valueOf(seq);
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public boolean isRead() {
        return read;
    }

    public int getCustomInt() {
        return customInt;
    }

    public void setCustomInt(int value) {
        customInt = value;
    }

    @Override
    public String toString() {
        return "TIMMessage{seq=" + seq + ", sender=" + sender + ", status=" + status + ", elems=" + elems.size() + "}";
    }
}
