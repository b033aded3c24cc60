/*
 * Paints a translucent shade over the whole view with a centered hole, either a circle or a square
 * whose side is shadeSize. onMeasure works out the hole's square bounds in rectf and hands a copy
 * to the attached ZoomImageView, and onDraw builds the hole path and fills everything outside it.
 * The rectangle hole reads rectf, so it depends on onMeasure having run before drawing.
 */
package com.privetor.yourcar.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View

import com.privetor.yourcar.R

/**
 * 阴影视图
 */
class ShadeView : View {
    private val logTag = ""

    private var shadeType: Int = 0
    private var shadeSize: Int = 0
    private var shadeColor: Int = 0x66000000

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val innerPath = Path()
    private val path = Path();
    private val rectf = RectF()
    //宿主
    private var zoomImageView: ZoomImageView? = null

    constructor(context: Context) : this(context, attrs = null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The paint color is set again after the attributes are read, so a shadeColor attribute
     * replaces the default; when attributes are missing, the hole is a circle 180dp across.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        paint.color = shadeColor
        paint.style = Paint.Style.FILL

        val a = context.obtainStyledAttributes(attrs, R.styleable.ShadeView)
        shadeType = a.getInt(R.styleable.ShadeView_shadeType, 0)
        shadeColor = a.getColor(R.styleable.ShadeView_shadeColor, 0x66000000);
        shadeSize = a.getDimensionPixelOffset(R.styleable.ShadeView_shadeSize, dpToPx(180f))
        a.recycle()
        paint.color = shadeColor
    }

    private fun dpToPx(dip: Float): Int {
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 3dp at density 1.33 gives
        // 3.99 + 0.5 = 4.49, which becomes 4.
        return (dip * context.resources.displayMetrics.density + 0.5).toInt()
    }

    /**
     * Each edge is truncated toward zero, so fractional bounds lose their fraction.
     */
    fun getShadeRect(): Rect = Rect(rectf.left.toInt(), rectf.top.toInt(), rectf.right.toInt(), rectf.bottom.toInt())

    /**
     * Returns a copy, so callers cannot change the bounds that drawing uses.
     */
    fun getShadeRectF(): RectF = RectF(rectf)

    override fun onDraw(canvas: Canvas) {
        val cx = 1f * measuredWidth / 2
        val cy = 1f * measuredHeight / 2
        val cr = 1f * shadeSize / 2

        // Reset on every draw so the hole shapes from earlier frames do not pile up; a shadeType
        // other than 0 or 1 leaves the path empty and shades the whole view.
        path.reset()
        when (shadeType) {
            0 -> path.addCircle(cx, cy, cr, Path.Direction.CW)//圆类型
            1 -> path.addRect(rectf, Path.Direction.CW)//矩形类型
        }
        innerPath.reset()
        innerPath.addRect(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), Path.Direction.CW)
        //关键代码: 从整个视图区域中去掉中间的透明区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // innerPath becomes the full view minus the hole, and filling it leaves the hole
            // unpainted.
            innerPath.op(path, Path.Op.DIFFERENCE)
        } else {
            // Here innerPath stays the full rectangle, and clipping the hole out of the canvas
            // keeps that area from being painted.
            canvas.clipPath(path, Region.Op.DIFFERENCE)
        }
        canvas.drawPath(innerPath, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Skipped only when both sides are zero.
        if (measuredHeight != 0 || measuredWidth != 0) {
            val cx = 1f * measuredWidth / 2
            val cy = 1f * measuredHeight / 2
            val cr = 1f * shadeSize / 2
            // For a 1080x1920 view with shadeSize 540, cx = 540, cy = 960 and cr = 270, giving the
            // square (270, 690, 810, 1230).
            rectf.set(cx - cr, cy - cr, cx + cr, cy + cr)
            // The host only gets these bounds if it was attached before this measure pass.
            zoomImageView?.setShadeRectF(RectF(rectf))
        }
    }

    //对外暴露接口
    fun setZoomImageView(zoomImageView: ZoomImageView) {
        this.zoomImageView = zoomImageView
    }
}
