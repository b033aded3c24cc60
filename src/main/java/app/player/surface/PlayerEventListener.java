/*
 * Receives player events: a playback state, an event type string, an integer extra and a logging
 * flag.
 */
package app.player.surface;

import app.video.player.media.model.PlaybackState;

public interface PlayerEventListener {
    void onPlayerEvent(PlaybackState state, String type, int extra, boolean logMessage);
}
