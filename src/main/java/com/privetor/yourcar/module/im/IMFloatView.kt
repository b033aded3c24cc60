/*
 * A banner that starts hidden and shows a message on a dark translucent background when show is
 * called. It hides itself 3000 ms later through a posted runnable. Calling show again restarts the
 * timer, and dismiss cancels it.
 */
package com.privetor.yourcar.module.im

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * 应用在前台时收到私信，页面顶部显示的横幅；点击由调用方处理，3 秒后自动收起。
 */
class IMFloatView(activity: Activity) : FrameLayout(activity) {
    private val tvMsg = TextView(activity)
    private val hide = Runnable { dismiss() }

    init {
        setBackgroundColor(Color.parseColor("#E6333333"))
        tvMsg.setTextColor(Color.WHITE)
        tvMsg.textSize = 15f
        tvMsg.gravity = Gravity.CENTER_VERTICAL
        // Converts 16dp to pixels, for example 48 on a screen with density 3.0.
        val p = (16 * resources.displayMetrics.density).toInt()
        tvMsg.setPadding(p, p, p, p)
        addView(tvMsg, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        visibility = View.GONE
    }

    fun setMsg(msg: String) {
        tvMsg.text = msg
    }

    fun show() {
        visibility = View.VISIBLE
        // Cancels any pending hide, so each call to show gets the full 3000 ms.
        removeCallbacks(hide)
        postDelayed(hide, 3000)
    }

    fun dismiss() {
        removeCallbacks(hide)
        visibility = View.GONE
    }
}
