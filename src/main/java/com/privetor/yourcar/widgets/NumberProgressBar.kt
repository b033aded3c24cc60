/*
 * A horizontal-style ProgressBar whose maximum is fixed at 100, so progress reads as a percentage.
 */
package com.privetor.yourcar.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * 下载进度条 (0-100)
 */
class NumberProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal) {
    init {
        max = 100
    }
}
