package com.privetor.yourcar.component

import android.content.Context
import android.util.AttributeSet
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 列表/详情里的视频播放器（封面、播放标记与位置、开始播放都来自 StandardGSYVideoPlayer）
 */
class SampleVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StandardGSYVideoPlayer(context, attrs)
