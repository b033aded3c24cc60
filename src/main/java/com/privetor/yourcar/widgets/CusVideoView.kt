package com.privetor.yourcar.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * 铺满父布局的 VideoView（系统 VideoView 会按视频比例缩小）
 */
class CusVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VideoView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
    }
}
