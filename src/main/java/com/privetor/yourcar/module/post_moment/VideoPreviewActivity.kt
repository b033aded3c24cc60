/*
 * Plays one video from the "video_url" extra in a looping player; a missing or empty extra only
 * shows a toast. Pause, resume and destroy are forwarded to the player so that playback follows
 * the activity lifecycle.
 */
package com.privetor.yourcar.module.post_moment

import android.os.Bundle
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.layout_video_preview.*

/**
 * 视频预览页面
 */
class VideoPreviewActivity : BaseActivity() {

    companion object {
        const val EXTRA_VIDEO_URL = "video_url"
    }

    override fun getLayoutId() = R.layout.layout_video_preview

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("视频预览")

        // A missing intent or extra becomes an empty string and is handled like an empty URL.
        val videoUrl = intent?.getStringExtra(EXTRA_VIDEO_URL) ?: ""
        if (videoUrl.isEmpty()) {
            showToast("视频不存在或链接错误")
            return
        }

        video_view.setLooping(true)
        video_view.setUp(videoUrl, true, "")
        video_view.startPlayLogic()

    }

    override fun onBackPressed() {
        // Callbacks are cleared before the activity closes.
        video_view.setVideoAllCallBack(null)
        super.onBackPressed()
    }

    /**
     * 销毁播放
     */
    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
    }

    /**
     * 暂停
     */
    override fun onPause() {
        super.onPause()
        video_view.onVideoPause()
    }

    /**
     * 恢复
     */
    override fun onResume() {
        super.onResume()
        video_view.onVideoResume()
    }
}
