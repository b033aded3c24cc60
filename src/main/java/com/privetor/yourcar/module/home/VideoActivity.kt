/*
 * Plays the first media item of a moment passed in the intent, in a looping full-screen GSY
 * player. It ties the player's global manager to the activity lifecycle, so playback pauses,
 * resumes and is released along with this screen.
 */
package com.privetor.yourcar.module.home

import android.os.Bundle
import android.widget.ImageView
import app.base.ui.BaseActivity
import app.base.ui.ToolbarView
import app.util2.findLoad
import com.privetor.yourcar.R
import com.privetor.yourcar.data.find.FindInfo
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.activity_video.*

/**
 * 全屏播放动态里的视频(extra "info" = FindInfo.Moment)
 */
class VideoActivity : BaseActivity() {

    private val moment by lazy { intent.getSerializableExtra("info") as FindInfo.Moment? }

    override fun getLayoutId() = R.layout.activity_video

    override fun createTitle(): ToolbarView? = null

    override fun initView(savedInstanceState: Bundle?) {
        iv_video_back.setOnClickListener { finish() }
        // With no moment or no media item, only the back button works and nothing is played.
        val media = moment?.media?.firstOrNull() ?: return
        (video_view.thumbImageView as? ImageView)?.findLoad(media.thumbnail)
        video_view.setLooping(true)
        // The artwork field is used as the video source here. A null source or null content
        // becomes an empty string.
        video_view.setUp(media.artwork ?: "", true, moment?.content ?: "")
        video_view.startPlayLogic()
    }

    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume(false)
    }

    override fun onDestroy() {
        GSYVideoManager.releaseAllVideos()
        super.onDestroy()
    }
}
