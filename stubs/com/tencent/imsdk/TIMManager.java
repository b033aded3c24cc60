// Stand-in for the Tencent IM SDK (com.tencent.imsdk): only what the app calls; works in memory.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IM service in memory: one login at a time, conversations per logged-in user, unread counts,
 * listeners told of new and revoked messages. Callbacks arrive on the main looper. The stand-in
 * hooks (receive, revoke, deliverOfflinePush, failNextSend, invalidateUserSig) are what a test's
 * own call uses to play the other side of the service.
 */
public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private boolean initialized;
    private String loginUser = "";
    private TIMOfflinePushSettings offlinePushSettings;
    private TIMOfflinePushListener offlinePushListener;
    private TIMOfflinePushToken offlinePushToken;
    private final Map<String, Map<String, TIMConversation>> store = new LinkedHashMap<>();
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    private final List<TIMMessageRevokedListener> revokedListeners = new ArrayList<>();
    private final Set<String> invalidSigs = new HashSet<>();
    private int nextSendFailure;

    public static TIMManager getInstance() {
        return instance;
    }

    static void post(Runnable r) {
        main.post(r);
    }

    public boolean init(Context context, TIMSdkConfig config) {
        initialized = context != null && config != null;
        return initialized;
    }

    public boolean isInited() {
        return initialized;
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    public void setOfflinePushToken(TIMOfflinePushToken token, final TIMCallBack cb) {
        final boolean ok = token != null && !loginUser.isEmpty();
        if (ok) offlinePushToken = token;
        post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) return;
                if (ok) cb.onSuccess();
                else cb.onError(6014, "not logged in");
            }
        });
    }

    public TIMOfflinePushToken getOfflinePushToken() {
        return offlinePushToken;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void login(final String identifier, final String userSig, final TIMCallBack cb) {
        final int code;
        if (!initialized) code = 6013;
        else if (identifier == null || identifier.trim().isEmpty() || userSig == null || userSig.trim().isEmpty()
                || invalidSigs.contains(userSig) || !issuedByBackend(identifier, userSig)) code = 70001;
        else code = 0;
        if (code == 0) loginUser = identifier;
        post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) cb.onSuccess();
                else cb.onError(code, code == 6013 ? "sdk not initialized" : "usersig invalid");
            }
        });
    }

    /**
     * The sig must be the one api/app/v1/usersig issued: asked of the backend stand-in when it runs in
     * this process; otherwise (backend elsewhere) any non-blank sig passes.
     */
    private static boolean issuedByBackend(String identifier, String userSig) {
        // Unlike the IM service, which checks each sig on its servers, this stub accepts any
        // non-blank sig when that backend class is not loaded.
        try {
            Class<?> server = Class.forName("com.privetor.yourcar.backend.ApiServer");
            return (Boolean) server.getMethod("userSigValid", String.class, String.class).invoke(null, identifier, userSig);
        } catch (Exception notRunningHere) {
            return true;
        }
    }

    public void logout(final TIMCallBack cb) {
        final boolean was = !loginUser.isEmpty();
        loginUser = "";
        post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) return;
                if (was) cb.onSuccess();
                else cb.onError(6014, "not logged in");
            }
        });
    }

    private Map<String, TIMConversation> mine() {
        Map<String, TIMConversation> m = store.get(loginUser);
        if (m == null) {
            m = new LinkedHashMap<>();
            store.put(loginUser, m);
        }
        return m;
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        Map<String, TIMConversation> m = mine();
        String key = type + "/" + peer;
        TIMConversation c = m.get(key);
        if (c == null) {
            c = new TIMConversation(type, peer);
            m.put(key, c);
        }
        return c;
    }

    /** Conversations of the logged-in user (empty when logged out), newest activity first. */
    public synchronized List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        if (loginUser.isEmpty()) return list;
        list.addAll(mine().values());
        java.util.Collections.sort(list, new java.util.Comparator<TIMConversation>() {
            @Override
            public int compare(TIMConversation a, TIMConversation b) {
                TIMMessage x = a.getLastMsg(), y = b.getLastMsg();
                long tx = x == null ? 0 : x.getSeq(), ty = y == null ? 0 : y.getSeq();
                return Long.compare(ty, tx);
            }
        });
        return list;
    }

    public synchronized void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) messageListeners.add(listener);
    }

    public synchronized void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public synchronized void addMessageRevokedListener(TIMMessageRevokedListener listener) {
        if (!revokedListeners.contains(listener)) revokedListeners.add(listener);
    }

    public synchronized void removeMessageRevokedListener(TIMMessageRevokedListener listener) {
        revokedListeners.remove(listener);
    }

    // ---- stand-in hooks (the other side of the service) ----

    /** A message from user {@code sender} to the logged-in user arrives in their C2C conversation. */
    public void receive(String sender, final TIMMessage msg) {
        msg.self = false;
        msg.sender = sender;
        msg.status = TIMMessageStatus.SendSucc;
        msg.timestamp = System.currentTimeMillis() / 1000;
        getConversation(TIMConversationType.C2C, sender).add(msg);
        final List<TIMMessageListener> ls;
        synchronized (this) {
            ls = new ArrayList<>(messageListeners);
        }
        post(new Runnable() {
            @Override
            public void run() {
                List<TIMMessage> one = new ArrayList<>();
                one.add(msg);
                for (TIMMessageListener l : ls) {
                    if (l.onNewMessages(one)) break;
                }
            }
        });
    }

    /** The sender takes a message back: it is marked revoked and the revoked listeners are told. */
    public void revoke(final TIMMessage msg) {
        msg.status = TIMMessageStatus.HasRevoked;
        final TIMMessageLocator locator = new TIMMessageLocator(msg);
        final List<TIMMessageRevokedListener> ls;
        synchronized (this) {
            ls = new ArrayList<>(revokedListeners);
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (TIMMessageRevokedListener l : ls) l.onMessageRevoked(locator);
            }
        });
    }

    /** The service hands an offline push (app in background) to the app's offline listener. */
    public void deliverOfflinePush(String content, byte[] ext) {
        if (offlinePushListener != null && (offlinePushSettings == null || offlinePushSettings.isEnabled())) {
            offlinePushListener.handleNotification(new TIMOfflinePushNotification(content, ext));
        }
    }

    /** A fresh service for the next test: logged out, no conversations, no pending failure. */
    public synchronized void reset() {
        loginUser = "";
        store.clear();
        invalidSigs.clear();
        nextSendFailure = 0;
    }

    /** The next send of the logged-in user fails with this code (for example 20012, muted). */
    public void failNextSend(int code) {
        nextSendFailure = code;
    }

    /** The service refuses this user sig from now on (an expired sig). */
    public void invalidateUserSig(String sig) {
        invalidSigs.add(sig);
    }

    int takeSendFailure(String me) {
        if (me == null || me.isEmpty()) return 6014;
        int c = nextSendFailure;
        nextSendFailure = 0;
        return c;
    }
}
