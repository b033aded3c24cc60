/*
 * Image view whose picture can be pinched and dragged but is kept covering a crop frame set by
 * setShadeRectF. Every transform goes into one working matrix. fitImage seeds it with a centred
 * cover fit whenever the drawable, the view size or the frame changes, and gestures post scales or
 * translations onto it. applyMatrix then clamps it to the frame before showing it, and
 * getShadeBitmap renders only the framed area.
 */
package com.privetor.yourcar.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * 可缩放、拖动的图片；图片始终盖满 ShadeView 给出的框，getShadeBitmap 裁出框内的部分
 */
class ZoomImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Crop frame in view coordinates. While it is empty, no clamping happens and the whole view
     * counts as the frame.
     */
    private val shadeRect = RectF()
    /**
     * Working copy of the image transform; each change ends in applyMatrix, which clamps it and
     * hands it to the view.
     */
    private val imageMatrix2 = Matrix()
    /**
     * Last pointer position, used to turn single-finger moves into drag offsets.
     */
    private var lastX = 0f
    private var lastY = 0f
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Scales about the pinch centre; applyMatrix then undoes any shrink below the frame.
            imageMatrix2.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    init {
        // ImageView applies imageMatrix only with the MATRIX scale type.
        scaleType = ScaleType.MATRIX
    }

    fun setShadeRectF(rectF: RectF) {
        shadeRect.set(rectF)
        fitImage()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        fitImage()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitImage()
    }

    /** Centres the image and scales it so it just covers the shade rect (or the view before one is known). */
    private fun fitImage() {
        val d = drawable ?: return
        // Waits until both the drawable and the view have real sizes; the later calls from
        // setImageDrawable, onSizeChanged and setShadeRectF retry the fit.
        if (d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0 || width == 0 || height == 0) return
        val target = if (shadeRect.isEmpty) RectF(0f, 0f, width.toFloat(), height.toFloat()) else shadeRect
        // The larger ratio makes both sides fill the target; for example, a 1000×500 image in a
        // 600×600 frame scales by 1.2 to 1200×600.
        val scale = maxOf(target.width() / d.intrinsicWidth, target.height() / d.intrinsicHeight)
        imageMatrix2.reset()
        imageMatrix2.postScale(scale, scale)
        // Centres the scaled image on the target, so in that example 300 px hangs past each side
        // of the frame.
        imageMatrix2.postTranslate(target.centerX() - d.intrinsicWidth * scale / 2, target.centerY() - d.intrinsicHeight * scale / 2)
        applyMatrix()
    }

    /**
     * Image rectangle in view coordinates under the current matrix; empty when there is no
     * drawable.
     */
    private fun imageBounds(): RectF {
        val d = drawable ?: return RectF()
        val r = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        imageMatrix2.mapRect(r)
        return r
    }

    /** Keeps the image covering the shade rect: grows it when too small, then pulls its edges over the rect. */
    private fun applyMatrix() {
        if (!shadeRect.isEmpty && drawable != null) {
            var b = imageBounds()
            // For example, 400×300 bounds over a 600×600 frame give a factor of 2.0, applied about
            // the frame centre.
            val grow = maxOf(shadeRect.width() / b.width(), shadeRect.height() / b.height())
            if (grow > 1f) {
                imageMatrix2.postScale(grow, grow, shadeRect.centerX(), shadeRect.centerY())
                b = imageBounds()
            }
            // After growing, the image is at least as wide and as tall as the frame, so on each
            // axis at most one edge needs pulling in.
            val dx = when {
                b.left > shadeRect.left -> shadeRect.left - b.left
                b.right < shadeRect.right -> shadeRect.right - b.right
                else -> 0f
            }
            val dy = when {
                b.top > shadeRect.top -> shadeRect.top - b.top
                b.bottom < shadeRect.bottom -> shadeRect.bottom - b.bottom
                else -> 0f
            }
            imageMatrix2.postTranslate(dx, dy)
        }
        // Assigned even without a frame, so fits and drags still show before setShadeRectF.
        imageMatrix = imageMatrix2
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            // Pans only with one finger and no pinch in progress, so a pinch does not also drag
            // the image.
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                imageMatrix2.postTranslate(event.x - lastX, event.y - lastY)
                applyMatrix()
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // When a finger lifts, re-anchors on the other of the first two pointers so that
                // the next move does not jump.
                val rest = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(rest)
                lastY = event.getY(rest)
            }
        }
        // Consumes every event so that the rest of the gesture keeps arriving here.
        return true
    }

    /** What is drawn inside the shade rect (the whole view before one is set). */
    fun getShadeBitmap(): Bitmap {
        val rect = if (shadeRect.isEmpty) RectF(0f, 0f, width.toFloat(), height.toFloat()) else shadeRect
        // Sized to the frame with a 1×1 minimum; shifting the canvas by the frame origin draws
        // only the framed region into it.
        val bitmap = Bitmap.createBitmap(maxOf(1, rect.width().toInt()), maxOf(1, rect.height().toInt()), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.translate(-rect.left, -rect.top)
        draw(canvas)
        return bitmap
    }
}
