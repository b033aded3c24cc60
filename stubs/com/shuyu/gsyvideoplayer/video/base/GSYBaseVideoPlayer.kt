// Stand-in for the GSYVideoPlayer library (com.shuyu.gsyvideoplayer): no decoder here; the player
// keeps its address, looping and play state for the app and tests to read.
package com.shuyu.gsyvideoplayer.video.base

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class GSYBaseVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs)
