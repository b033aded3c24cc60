// Stand-in for the RangeSeekBar library (com.jaygoo.widget): a two-thumb range slider, with only the
// members the app calls.
package com.jaygoo.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

interface OnRangeChangedListener {
    fun onRangeChanged(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean)
    fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean)
    fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean)
}

/**
 * The stub hands attrs only to View and reads none of its own XML attributes, unlike the library,
 * which takes its range and look from them.
 */
class RangeSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * This stub's range defaults to 18 to 45, unlike the library, whose range defaults to 0 to 100
     * unless set.
     */
    var minValue = 18f
    var maxValue = 45f
    var leftValue = minValue
        private set
    var rightValue = maxValue
        private set
    private var listener: OnRangeChangedListener? = null
    private var draggingLeft: Boolean? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF6600"); strokeWidth = 6f }
    private val radius get() = height / 3f

    fun setOnRangeChangedListener(l: OnRangeChangedListener?) {
        listener = l
    }

    /** 设定区间,超出 [minValue, maxValue] 的值被收回到边界 */
    fun setValue(left: Float, right: Float) {
        leftValue = left.coerceIn(minValue, maxValue)
        rightValue = right.coerceIn(leftValue, maxValue)
        invalidate()
        listener?.onRangeChanged(this, leftValue, rightValue, false)
    }

    private fun xOf(value: Float): Float {
        val usable = width - 2 * radius
        return radius + usable * (value - minValue) / (maxValue - minValue)
    }

    private fun valueOf(x: Float): Float {
        val usable = (width - 2 * radius).coerceAtLeast(1f)
        return (minValue + (x - radius) / usable * (maxValue - minValue)).coerceIn(minValue, maxValue)
    }

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        canvas.drawLine(xOf(leftValue), y, xOf(rightValue), y, paint)
        canvas.drawCircle(xOf(leftValue), y, radius, paint)
        canvas.drawCircle(xOf(rightValue), y, radius, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val value = valueOf(event.x)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val isLeft = Math.abs(value - leftValue) <= Math.abs(value - rightValue)
                draggingLeft = isLeft
                listener?.onStartTrackingTouch(this, isLeft)
            }
            MotionEvent.ACTION_MOVE -> {
                val isLeft = draggingLeft ?: return true
                if (isLeft) leftValue = value.coerceAtMost(rightValue) else rightValue = value.coerceAtLeast(leftValue)
                invalidate()
                listener?.onRangeChanged(this, leftValue, rightValue, true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                draggingLeft?.let { listener?.onStopTrackingTouch(this, it) }
                draggingLeft = null
            }
        }
        return true
    }
}
