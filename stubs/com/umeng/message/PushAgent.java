// Stand-in for the Umeng push SDK (com.umeng.message / com.umeng.commonsdk): only what the app calls; in memory.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.tag.TagManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Registering yields a device token; aliases and tags are kept in memory. */
public class PushAgent {
    private static PushAgent instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TagManager tagManager = new TagManager();
    private final Map<String, String> aliases = new HashMap<>();
    private boolean pushCheck;
    private boolean enabled;
    private boolean started;
    private String registrationId;
    private int displayNotificationNumber;
    private UmengNotificationClickHandler notificationClickHandler;
    private UmengMessageHandler messageHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public boolean getPushCheck() {
        return pushCheck;
    }

    public void setPushCheck(boolean check) {
        pushCheck = check;
    }

    public void register(final IUmengRegisterCallback cb) {
        // Umeng obtains the device token from its servers and can report onFailure; this stub
        // makes a random 32-hex-digit token once, reuses it for every later call, and always
        // answers onSuccess.
        if (registrationId == null) registrationId = UUID.randomUUID().toString().replace("-", "");
        final String token = registrationId;
        main.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(token);
            }
        });
    }

    public String getRegistrationId() {
        return registrationId == null ? "" : registrationId;
    }

    public void onAppStart() {
        started = true;
    }

    /**
     * Enabling and disabling only flip a flag here and always answer onSuccess, never onFailure,
     * unlike the network calls of the real SDK.
     */
    public void enable(final IUmengCallback cb) {
        enabled = true;
        answer(cb);
    }

    public void disable(final IUmengCallback cb) {
        enabled = false;
        answer(cb);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack cb) {
        aliases.put(type, alias);
        answer(cb, true, alias);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack cb) {
        boolean had = alias != null && alias.equals(aliases.get(type));
        if (had) aliases.remove(type);
        answer(cb, had, alias);
    }

    /** The alias bound under this type, or null. */
    public String getAlias(String type) {
        return aliases.get(type);
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public int getDisplayNotificationNumber() {
        return displayNotificationNumber;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    private void answer(final IUmengCallback cb) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onSuccess();
            }
        });
    }

    private void answer(final UTrack.ICallBack cb, final boolean ok, final String alias) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onMessage(ok, ok ? "alias:" + alias : "no such alias");
            }
        });
    }
}
