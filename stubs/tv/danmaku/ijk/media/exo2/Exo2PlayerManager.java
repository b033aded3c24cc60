// Stand-in for the GSY ExoPlayer2 manager (tv.danmaku.ijk.media.exo2.Exo2PlayerManager): the player manager
// class the app hands to PlayerFactory; the player stand-ins create it when a video plays.
package tv.danmaku.ijk.media.exo2;

/**
 * This has no player methods, unlike the GSY manager, which drives an ExoPlayer.
 */
public class Exo2PlayerManager {
    public Exo2PlayerManager() {
    }
}
