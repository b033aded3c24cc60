package com.privetor.yourcar.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * 拍摄按钮：轻点拍照，长按录像，松开结束（按住不足 MIN_RECORD_MS 回调 type 1 = 时间过短，否则 0）
 */
class RecordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnRecordViewListener {
        fun onClick()
        fun onLongPressStart()
        fun onLongPressEnd(type: Int)
    }

    companion object {
        const val MIN_RECORD_MS = 1500L
    }

    private var listener: OnRecordViewListener? = null
    private var recording = false
    private var recordStart = 0L
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val longPress = Runnable {
        recording = true
        recordStart = SystemClock.uptimeMillis()
        invalidate()
        listener?.onLongPressStart()
    }

    fun setOnRecordViewListener(listener: OnRecordViewListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val r = minOf(width, height) / 2f
        paint.color = Color.WHITE
        canvas.drawCircle(width / 2f, height / 2f, r, paint)
        paint.color = if (recording) Color.RED else Color.LTGRAY
        canvas.drawCircle(width / 2f, height / 2f, r * 0.7f, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(longPress)
                if (recording) {
                    recording = false
                    invalidate()
                    val held = SystemClock.uptimeMillis() - recordStart
                    listener?.onLongPressEnd(if (held < MIN_RECORD_MS) 1 else 0)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    listener?.onClick()
                }
            }
        }
        return true
    }
}
