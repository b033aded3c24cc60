// Stand-in for the GSYVideoPlayer library (com.shuyu.gsyvideoplayer): player callbacks.
package com.shuyu.gsyvideoplayer.listener

interface VideoAllCallBack {
    fun onPrepared(url: String?, vararg objects: Any?)
}

open class GSYSampleCallBack : VideoAllCallBack {
    override fun onPrepared(url: String?, vararg objects: Any?) {}
}
