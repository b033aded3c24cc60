/*
 * Builds a camera control overlay in code on a FrameLayout: a round capture button, a progress
 * bar, optional side icons, a tip line and a scanning line. A tap reports a photo. A long press
 * starts a recording that a 100 ms tick tracks until release or the duration limit, and the
 * recording is then reported as short or complete. A separate 50 ms tick sweeps the scan line down
 * the view. Both loops share one main-thread handler and use -1 as their idle marker.
 */
package com.privetor.yourcar.component

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.ui.widget.FinishListener
import lib.im.ui.camera.listener.CaptureListener
import lib.im.ui.camera.listener.ClickListener

/**
 * 拍摄栏：点按拍照，长按录像（短于 1.5 秒算过短），左右图标，提示文字，以及扫描线动画
 */
class ScanCaptureLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val tipView = TextView(context)
    private val captureButton = View(context)
    private val progress = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val leftIcon = ImageView(context)
    private val rightIcon = ImageView(context)
    private val scanLine = View(context)
    /**
     * Main-looper handler that runs the record tick, the scan tick and the tip restore; all of its
     * pending work is dropped on detach.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var captureListener: CaptureListener? = null
    private var finishListener: FinishListener? = null
    private var leftClickListener: ClickListener? = null
    private var rightClickListener: ClickListener? = null

    /**
     * Decides which gestures act: RECORD disables tap-to-shoot, CAPTURE disables long-press
     * recording, and any other value allows both.
     */
    private var buttonFeatures = ScanCameraView.BUTTON_FEATURE_BOTH
    /**
     * Longest recording in milliseconds; when it is reached, recording ends just as if the finger
     * had been lifted.
     */
    private var duration = 15000
    /**
     * Standing tip text, shown again after a temporary message and on reset.
     */
    private var tip = ""
    /**
     * Uptime at which recording began, or -1 when not recording; both endRecord and recordTick
     * treat -1 as stop.
     */
    private var recordStart = -1L
    /**
     * Current scan-line step from 0 to SCAN_STEPS, or -1 when no scan is running.
     */
    private var scanStep = -1

    init {
        val density = resources.displayMetrics.density
        // Converts dp to pixels by truncation; for example, 70 dp at density 2.75 gives 192 px.
        fun dp(v: Int) = (v * density).toInt()

        scanLine.setBackgroundColor(Color.parseColor("#8000C8FF"))
        scanLine.visibility = GONE
        // Pinned to the top edge; scanTick moves it down by setting translationY.
        addView(scanLine, LayoutParams(LayoutParams.MATCH_PARENT, dp(2), Gravity.TOP))

        tipView.setTextColor(Color.WHITE)
        tipView.gravity = Gravity.CENTER
        addView(tipView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = dp(130) })

        progress.visibility = GONE
        addView(progress, LayoutParams(LayoutParams.MATCH_PARENT, dp(4), Gravity.BOTTOM).apply { bottomMargin = dp(120) })

        captureButton.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(Color.WHITE) }
        captureButton.isClickable = true
        captureButton.isLongClickable = true
        addView(captureButton, LayoutParams(dp(70), dp(70), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = dp(40) })

        addView(leftIcon, LayoutParams(dp(36), dp(36), Gravity.BOTTOM or Gravity.START).apply { setMargins(dp(48), 0, 0, dp(57)) })
        addView(rightIcon, LayoutParams(dp(36), dp(36), Gravity.BOTTOM or Gravity.END).apply { setMargins(0, 0, dp(48), dp(57)) })
        leftIcon.visibility = GONE
        rightIcon.visibility = GONE
        leftIcon.setOnClickListener { leftClickListener?.onClick() }
        rightIcon.setOnClickListener { rightClickListener?.onClick() }

        captureButton.setOnClickListener {
            // A tap shoots a photo unless only recording is allowed; onCaptureStart fires before
            // onTakePicture.
            if (buttonFeatures != ScanCameraView.BUTTON_FEATURE_RECORD) {
                finishListener?.onCaptureStart()
                captureListener?.onTakePicture()
            }
        }
        captureButton.setOnLongClickListener {
            // Returning false in capture-only mode leaves the long press unconsumed, so no
            // recording starts.
            if (buttonFeatures == ScanCameraView.BUTTON_FEATURE_CAPTURE) return@setOnLongClickListener false
            startRecord()
            true
        }
        // Release or cancel ends recording, and endRecord returns at once when none is running, so
        // plain taps pass through. Returning false lets the view still detect the click and the
        // long click.
        captureButton.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) endRecord()
            false
        }
    }

    /**
     * Sets progress as a percentage of duration, e.g. 4500 ms elapsed of 15000 gives 30, and
     * reposts itself every 100 ms. coerceAtLeast avoids dividing by zero, and a duration of 0 or
     * less ends recording on the first tick.
     */
    private val recordTick = object : Runnable {
        override fun run() {
            if (recordStart < 0) return
            val elapsed = SystemClock.uptimeMillis() - recordStart
            progress.progress = (elapsed * 100 / duration.coerceAtLeast(1)).toInt()
            if (elapsed >= duration) endRecord() else handler.postDelayed(this, 100)
        }
    }

    /**
     * Notifies the listeners, then starts timing, resets and shows the bar, and posts the first
     * tick immediately.
     */
    private fun startRecord() {
        finishListener?.onCaptureStart()
        captureListener?.onRecordStart()
        recordStart = SystemClock.uptimeMillis()
        progress.progress = 0
        progress.visibility = VISIBLE
        handler.post(recordTick)
    }

    /** 松手或到最长时长：录制结束；短于 1.5 秒算过短 */
    private fun endRecord() {
        // Both the finger release and the timer can call this, so a second call returns here.
        if (recordStart < 0) return
        val elapsed = SystemClock.uptimeMillis() - recordStart
        // Clearing the start time before removing callbacks makes any tick still queued return
        // early.
        recordStart = -1L
        handler.removeCallbacks(recordTick)
        progress.visibility = GONE
        // For example, a release after 900 ms reports onRecordShort(900), and one after 3000 ms
        // reports onRecordEnd(3000).
        if (elapsed < MIN_RECORD_MS) captureListener?.onRecordShort(elapsed) else captureListener?.onRecordEnd(elapsed)
    }

    /**
     * Places the line at SCAN_STEPS + 1 positions, 50 ms apart, about 2 s for 40 steps, and calls
     * onTick at each. After the last position it calls onFinish.
     */
    private val scanTick = object : Runnable {
        override fun run() {
            if (scanStep < 0) return
            scanLine.translationY = (height - scanLine.height) * scanStep / SCAN_STEPS.toFloat()
            finishListener?.onTick()
            // After the bottom position, returns to idle and hides the line before calling
            // onFinish.
            if (scanStep >= SCAN_STEPS) {
                scanStep = -1
                scanLine.visibility = GONE
                finishListener?.onFinish()
            } else {
                scanStep++
                handler.postDelayed(this, SCAN_STEP_MS)
            }
        }
    }

    fun startScan() {
        // Removing pending ticks first makes a scan already running restart from step 0, so two
        // loops never run together.
        handler.removeCallbacks(scanTick)
        scanStep = 0
        scanLine.visibility = VISIBLE
        handler.post(scanTick)
    }

    /**
     * Cancels the sweep without calling onFinish.
     */
    private fun stopScan() {
        scanStep = -1
        handler.removeCallbacks(scanTick)
        scanLine.visibility = GONE
    }

    /**
     * recordTick reads duration on every run, so a change also affects a recording in progress.
     */
    fun setDuration(ms: Int) {
        duration = ms
    }

    /**
     * A resource id of 0 hides that icon and leaves its earlier image in place.
     */
    fun setIconResources(left: Int, right: Int) {
        if (left != 0) leftIcon.setImageResource(left)
        if (right != 0) rightIcon.setImageResource(right)
        leftIcon.visibility = if (left != 0) VISIBLE else GONE
        rightIcon.visibility = if (right != 0) VISIBLE else GONE
    }

    fun setCaptureLisenter(listener: CaptureListener?) {
        captureListener = listener
    }

    fun setLeftClickListener(listener: ClickListener?) {
        leftClickListener = listener
    }

    fun setRightClickListener(listener: ClickListener?) {
        rightClickListener = listener
    }

    fun setScanViewFinishListener(listener: FinishListener?) {
        finishListener = listener
    }

    /** 临时提示，2.5 秒后换回原提示 */
    fun setTextWithAnimation(text: String) {
        // Fades the text in over 300 ms. The restore reads tip when it runs, so a setTip made in
        // between is the text that comes back.
        tipView.text = text
        tipView.alpha = 0f
        tipView.animate().alpha(1f).setDuration(300).start()
        handler.postDelayed({ tipView.text = tip }, 2500)
    }

    fun setTip(text: String) {
        // Also shows the text at once, replacing any temporary message.
        tip = text
        tipView.text = text
    }

    fun setButtonFeatures(state: Int) {
        buttonFeatures = state
    }

    /** 拍完：收起按钮和提示，通知拍摄结束 */
    fun hideButtons() {
        // Stopping the scan first cancels its own onFinish, so the call below is the only one. The
        // progress bar is left as it is.
        stopScan()
        captureButton.visibility = GONE
        tipView.visibility = GONE
        leftIcon.visibility = GONE
        rightIcon.visibility = GONE
        finishListener?.onFinish()
    }

    fun hideProgress() {
        progress.visibility = GONE
    }

    fun reset() {
        // Restores the button, the tip and the progress, but not the side icons, which stay hidden
        // until setIconResources runs again.
        captureButton.visibility = VISIBLE
        tipView.visibility = VISIBLE
        tipView.text = tip
        progress.progress = 0
        progress.visibility = GONE
    }

    override fun onDetachedFromWindow() {
        // Drops every pending tick and tip restore so that none of them runs after the view has
        // left the window.
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * Recordings shorter than this are reported through onRecordShort instead of onRecordEnd.
         */
        const val MIN_RECORD_MS = 1500L
        private const val SCAN_STEPS = 40
        private const val SCAN_STEP_MS = 50L
    }
}
