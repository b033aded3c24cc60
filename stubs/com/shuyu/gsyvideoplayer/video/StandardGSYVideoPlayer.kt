// Stand-in for the GSYVideoPlayer library (com.shuyu.gsyvideoplayer): the standard player view.
package com.shuyu.gsyvideoplayer.video

import android.content.Context
import android.util.AttributeSet
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

open class StandardGSYVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        GSYBaseVideoPlayer(context, attrs) {

    enum class State { IDLE, PLAYING, PAUSED, RELEASED }

    var url: String? = null
        private set
    var looping = false
        private set
    var state = State.IDLE
        private set
    private var callback: VideoAllCallBack? = null

    fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    fun setUp(url: String, cacheWithPlay: Boolean, title: String): Boolean {
        this.url = url
        state = State.IDLE
        return url.isNotEmpty()
    }

    fun setVideoAllCallBack(callBack: VideoAllCallBack?) {
        callback = callBack
    }

    /**
     * In this stub playing starts at once and onPrepared is called synchronously, unlike
     * GSYVideoPlayer, which prepares the media asynchronously and reports onPrepared later.
     */
    open fun startPlayLogic() {
        val u = url ?: return
        state = State.PLAYING
        GSYVideoManager.playing(this)
        callback?.onPrepared(u)
    }

    fun onVideoPause() {
        if (state == State.PLAYING) state = State.PAUSED
    }

    fun onVideoResume() {
        if (state == State.PAUSED) state = State.PLAYING
    }

    fun release() {
        state = State.RELEASED
    }
}
