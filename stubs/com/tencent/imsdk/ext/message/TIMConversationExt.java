// Stand-in for the Tencent IM SDK (com.tencent.imsdk): only what the app calls; works in memory.
package com.tencent.imsdk.ext.message;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TIMConversationExt {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /** Up to count messages older than lastMsg (all when null), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> cb) {
        // This reads only the in-memory list and always answers onSuccess on the main thread; the
        // real SDK can fetch history from its servers and report onError.
        List<TIMMessage> all = store(conversation);
        final List<TIMMessage> page = new ArrayList<>();
        synchronized (all) {
            for (int i = all.size() - 1; i >= 0 && page.size() < count; i--) {
                TIMMessage m = all.get(i);
                if (lastMsg == null || m.getSeq() < lastMsg.getSeq()) page.add(m);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(page);
            }
        });
    }

    /** Marks every message up to lastRead (all when null) as read. */
    public void setReadMessage(TIMMessage lastRead, final TIMCallBack cb) {
        List<TIMMessage> all = store(conversation);
        synchronized (all) {
            for (TIMMessage m : all) {
                if (lastRead == null || m.getSeq() <= lastRead.getSeq()) markRead(m);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onSuccess();
            }
        });
    }

    static boolean removeMessage(TIMMessage msg) {
        if (msg.getConversation() == null) return false;
        List<TIMMessage> all = store(msg.getConversation());
        synchronized (all) {
            return all.remove(msg);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<TIMMessage> store(TIMConversation c) {
        try {
            Field f = TIMConversation.class.getDeclaredField("messages");
            f.setAccessible(true);
            return (List<TIMMessage>) f.get(c);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void markRead(TIMMessage m) {
        try {
            Field f = TIMMessage.class.getDeclaredField("read");
            f.setAccessible(true);
            f.setBoolean(m, true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
