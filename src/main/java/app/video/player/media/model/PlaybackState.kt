package app.video.player.media.model

/**
 * 播放状态
 */
enum class PlaybackState { IDLE, PREPARING, PLAYING, PAUSED, COMPLETED, ERROR }
