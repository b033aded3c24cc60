/*
 * Video player for list rows that lays a centre-cropped cover image over the player. It also
 * reports its url as a tag, the list row being played, and whether playback has started, counting
 * pause.
 */
package com.privetor.yourcar.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 列表里的视频:GSY 播放器加一张封面图(thumbImageView)
 */
class SampleVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StandardGSYVideoPlayer(context, attrs) {

    /** 封面:播放前显示 */
    val thumbImageView: View? = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    /** 列表里以视频地址作为播放标记 */
    val playTag: String? get() = url

    /** 正在播放的列表位置,未播放时为 -1 */
    var playPosition = -1

    /** 已开始播放(含暂停) */
    val isInPlayingState: Boolean get() = state == State.PLAYING || state == State.PAUSED

    /**
     * Added last, so it is drawn above the player's existing children and fills the whole view.
     */
    init {
        addView(thumbImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
