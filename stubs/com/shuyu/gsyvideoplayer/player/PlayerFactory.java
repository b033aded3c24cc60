// Stand-in for the GSY video player (com.shuyu.gsyvideoplayer.player.PlayerFactory): remembers which player
// manager class the app chose and makes instances of it for the player views.
package com.shuyu.gsyvideoplayer.player;

public final class PlayerFactory {
    private static Class<?> playManager;

    private PlayerFactory() {
    }

    public static void setPlayManager(Class<?> manager) {
        playManager = manager;
    }

    public static Object getPlayManager() {
        if (playManager == null) return null;
        try {
            return playManager.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + playManager.getName(), e);
        }
    }
}
