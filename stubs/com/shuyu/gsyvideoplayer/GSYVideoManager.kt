// Stand-in for the GSYVideoPlayer library (com.shuyu.gsyvideoplayer): the shared player manager.
package com.shuyu.gsyvideoplayer

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class GSYVideoManager private constructor() {
    var needMute = false
        private set

    fun setNeedMute(mute: Boolean) {
        needMute = mute
    }

    companion object {
        private val manager = GSYVideoManager()
        private val players = LinkedHashSet<StandardGSYVideoPlayer>()

        @JvmStatic fun instance() = manager

        internal fun playing(player: StandardGSYVideoPlayer) {
            players.add(player)
        }

        @JvmStatic fun releaseAllVideos() {
            players.forEach { it.release() }
            players.clear()
        }

        @JvmStatic fun onPause() = players.forEach { it.onVideoPause() }

        /**
         * The seek flag is ignored in this stub; in GSYVideoPlayer it decides whether resuming
         * seeks back to the saved position.
         */
        @JvmStatic fun onResume(seek: Boolean) = players.forEach { it.onVideoResume() }
    }
}
