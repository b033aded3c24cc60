/*
 * A round capture button. A short tap fires onClick, and a long press records its start time and
 * fires onLongPressStart. The release or cancel that follows fires onLongPressEnd with 1 when held
 * under 1500 ms from the long-press moment, otherwise 0.
 */
package com.privetor.yourcar.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 拍摄按钮：点按拍照，长按开始录制，松手结束（按住不足 1.5 秒时 type 为 1，即过短）
 */
class RecordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnRecordViewListener {
        fun onClick()
        fun onLongPressStart()
        fun onLongPressEnd(type: Int)
    }

    private var listener: OnRecordViewListener? = null
    /**
     * -1 means no long press is active; any other value is the uptime in ms when it was
     * recognised.
     */
    private var pressStart = -1L
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    init {
        isClickable = true
        isLongClickable = true
        setOnClickListener { listener?.onClick() }
        setOnLongClickListener {
            pressStart = SystemClock.uptimeMillis()
            listener?.onLongPressStart()
            true
        }
    }

    fun setOnRecordViewListener(l: OnRecordViewListener?) {
        listener = l
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // super runs first so the platform's click and long-press detection still see every event.
        val handled = super.onTouchEvent(event)
        if ((event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) && pressStart >= 0) {
            // Measured from when the long press was recognised, not from touch down. For example,
            // recognised at 10000 and released at 11000 gives 1000, so type 1.
            val held = SystemClock.uptimeMillis() - pressStart
            pressStart = -1L
            listener?.onLongPressEnd(if (held < MIN_RECORD_MS) 1 else 0)
        }
        return handled
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius is half the shorter side, so the circle fits inside non-square bounds.
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
    }

    companion object {
        const val MIN_RECORD_MS = 1500L
    }
}
