// Stand-in for the Tencent IM SDK (com.tencent.imsdk): only what the app calls; works in memory.
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** The profile the service keeps for a user: the backend stand-in registers it when it issues the usersig. */
    public void putProfile(String identifier, String nickName, String faceUrl) {
        profiles.put(identifier, new TIMUserProfile(identifier, nickName, faceUrl));
    }

    public void getSelfProfile(final TIMValueCallBack<TIMUserProfile> cb) {
        final String me = TIMManager.getInstance().getLoginUser();
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (me == null || me.isEmpty()) {
                    cb.onError(6014, "not logged in");
                    return;
                }
                TIMUserProfile p = profiles.get(me);
                cb.onSuccess(p != null ? p : new TIMUserProfile(me, me, ""));
            }
        });
    }
}
