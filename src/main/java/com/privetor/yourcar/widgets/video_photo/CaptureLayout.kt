/*
 * A bottom bar built in code over a FrameLayout: an album icon at bottom start, a 70 dp RecordView
 * centred at the bottom, a switch icon at bottom end and a flash checkbox at top end. Each control
 * forwards to the single CaptureListener given to setListener, and taps before that are ignored. A
 * long press on the record button stores its start time, and the press end reports the elapsed
 * milliseconds.
 */
package com.privetor.yourcar.widgets.video_photo

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import com.privetor.yourcar.R
import com.privetor.yourcar.widgets.RecordView

/**
 * YCameraView 的底部操作栏：相册、拍摄按钮、切换镜头、闪光灯
 */
class CaptureLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface CaptureListener {
        fun onAlbumClick()
        fun onRecordViewLongClick()
        fun onRecordViewClick()
        fun onSwitchClick()
        fun onFlashClick(on: Boolean)
        fun onRecordViewLongClickFinish(duration: Int)
    }

    /**
     * The exposed views let callers change icons or visibility directly.
     */
    val albumIv: View = ImageView(context)
    val recordView = RecordView(context)
    val switchIv: View = ImageView(context).apply { setImageResource(R.drawable.im_switch) }
    val flash: CompoundButton = CheckBox(context)

    private var listener: CaptureListener? = null
    /**
     * Uptime at the latest long-press start, read when the press ends.
     */
    private var recordStart = 0L

    init {
        val dp = resources.displayMetrics.density
        // Sizes are dp times density, truncated; at density 3 the icons are 108 px, 120 px in from
        // the side and 171 px up.
        addView(albumIv, LayoutParams((36 * dp).toInt(), (36 * dp).toInt(), Gravity.BOTTOM or Gravity.START).apply { setMargins((40 * dp).toInt(), 0, 0, (57 * dp).toInt()) })
        addView(recordView, LayoutParams((70 * dp).toInt(), (70 * dp).toInt(), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = (40 * dp).toInt() })
        addView(switchIv, LayoutParams((36 * dp).toInt(), (36 * dp).toInt(), Gravity.BOTTOM or Gravity.END).apply { setMargins(0, 0, (40 * dp).toInt(), (57 * dp).toInt()) })
        addView(flash, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))

        albumIv.setOnClickListener { listener?.onAlbumClick() }
        switchIv.setOnClickListener { listener?.onSwitchClick() }
        // Reports the new checked state, whether changed by a tap or by setChecked in code.
        flash.setOnCheckedChangeListener { _, on -> listener?.onFlashClick(on) }
        recordView.setOnRecordViewListener(object : RecordView.OnRecordViewListener {
            override fun onClick() {
                listener?.onRecordViewClick()
            }

            override fun onLongPressStart() {
                // uptimeMillis is unaffected by wall-clock changes, so the measured duration
                // cannot jump.
                recordStart = SystemClock.uptimeMillis()
                listener?.onRecordViewLongClick()
            }

            override fun onLongPressEnd(type: Int) {
                // For example, a start at 10000 and an end at 13500 report 3500 ms; the type
                // argument is not passed on.
                listener?.onRecordViewLongClickFinish((SystemClock.uptimeMillis() - recordStart).toInt())
            }
        })
    }

    fun setListener(listener: CaptureListener?) {
        this.listener = listener
    }
}
