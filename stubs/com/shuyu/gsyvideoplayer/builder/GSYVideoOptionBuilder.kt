// Stand-in for the GSYVideoPlayer library (com.shuyu.gsyvideoplayer): player options.
package com.shuyu.gsyvideoplayer.builder

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class GSYVideoOptionBuilder {
    private var url: String? = null
    private var looping = false
    private var cacheWithPlay = false
    private var callBack: VideoAllCallBack? = null
    var playTag: String? = null
        private set
    var playPosition = -1
        private set

    fun setUrl(url: String?) = apply { this.url = url }
    fun setLooping(looping: Boolean) = apply { this.looping = looping }
    fun setCacheWithPlay(cache: Boolean) = apply { cacheWithPlay = cache }
    /**
     * These touch, Wi-Fi tip and auto-full options are dropped in this stub, unlike
     * GSYVideoPlayer, whose build applies them to the player.
     */
    fun setIsTouchWiget(b: Boolean) = this
    fun setIsTouchWigetFull(b: Boolean) = this
    fun setNeedShowWifiTip(b: Boolean) = this
    fun setAutoFullWithSize(b: Boolean) = this
    fun setVideoAllCallBack(callBack: VideoAllCallBack?) = apply { this.callBack = callBack }
    fun setPlayTag(tag: String?) = apply { playTag = tag }
    fun setPlayPosition(position: Int) = apply { playPosition = position }

    fun build(player: StandardGSYVideoPlayer) {
        player.setLooping(looping)
        player.setVideoAllCallBack(callBack)
        player.setUp(url ?: "", cacheWithPlay, "")
    }
}
