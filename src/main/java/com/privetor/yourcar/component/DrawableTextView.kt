/*
 * A text view that gives all its compound drawables (left, top, right, bottom) one size and,
 * optionally, one tint color read from XML attributes. Every path ends in setBounds for each
 * drawable, followed by the platform setCompoundDrawables. The public override also tints, while
 * setDrawableSize and the single-side setters go through setCompoundDrawablesIgnoreTint and reuse
 * the drawables already in place. mWidth, mHeight and mTintColor are the shared state, where -1
 * means keep the intrinsic size or skip tinting.
 */
package com.privetor.yourcar.component

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.DrawableCompat
import com.privetor.yourcar.R

/**
 * 一个方便给compoundDrawables设定宽高并染色的view
 */

class DrawableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) : AppCompatTextView(context, attrs, defStyleAttr) {
    //给Drawable设置的宽度,-1则按照图片原始大小处理
    private var mWidth = -1
    //给Drawable设置的高度,-1则按照图片原始大小处理
    private var mHeight = -1
    /**
     * The color applied to each drawable; -1, which is also the attribute default, turns tinting
     * off.
     */
    private var mTintColor = -1

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView)

        // Dimensions from XML come back already in pixels, so they are used as they are, unlike
        // setDrawableSize, which converts from dp.
        val height = typedArray.getDimension(R.styleable.DrawableTextView_height, mHeight.toFloat())
        val width = typedArray.getDimension(R.styleable.DrawableTextView_width, mWidth.toFloat())
        mTintColor = typedArray.getColor(R.styleable.DrawableTextView_color, mTintColor)

        // Rounds to the nearest pixel, e.g. 23.6 becomes 24. A missing attribute stays at the -1
        // default (Math.round(-1f) is -1), so the drawable keeps its own size.
        mWidth = Math.round(width)
        mHeight = Math.round(height)

        typedArray.recycle()
        val compoundDrawables = compoundDrawables
        // The super constructor already set any XML drawables while these fields still held 0,
        // which gave them 0x0 bounds and no tint; setting them again here applies the real size
        // and tint.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3])
    }

    /**
     * 给Drawable设置bounds
     */
    private fun setBounds(drawable: Drawable?) {
        if (null == drawable) {
            return
        }
        // Example: with mWidth at -1 and a 48-pixel-wide icon, the width stays 48. A set size
        // replaces each dimension separately, so the aspect ratio is not kept.
        val w = if (mWidth == -1) drawable.intrinsicWidth else mWidth
        val h = if (mHeight == -1) drawable.intrinsicHeight else mHeight
        drawable.setBounds(0, 0, w, h)
    }

    /**
     * 为所有的drawable设定尺寸
     * @param wDp 宽度 dp
     * @param hDp 高度 dp
     */
    fun setDrawableSize(wDp: Float, hDp: Float) {
        // Resizes the drawables already present; they were tinted when first set, so tinting is
        // skipped here.
        mWidth = dip(wDp)
        mHeight = dip(hDp)
        val compoundDrawables = compoundDrawables
        setCompoundDrawablesIgnoreTint(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3])
    }

    /**
     * 设置底部的drawable
     */
    fun setBottomDrawable(bottom: Drawable?) {
        val compoundDrawables = compoundDrawables
        // The new bottom drawable is sized but not tinted; the other three are kept.
        setCompoundDrawablesIgnoreTint(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], bottom)
    }

    /**
     * 先给drawable染色,再按设定的尺寸设置bounds
     */
    override fun setCompoundDrawables(leftDrawable: Drawable?, topDrawable: Drawable?, rightDrawable: Drawable?, bottomDrawable: Drawable?) {
        val left = applyTint(leftDrawable)
        val top = applyTint(topDrawable)
        val right = applyTint(rightDrawable)
        val bottom = applyTint(bottomDrawable)
        setBounds(left)
        setBounds(top)
        setBounds(right)
        setBounds(bottom)
        // The view stores the results of applyTint, so later reads of compoundDrawables return the
        // tinted drawables.
        super.setCompoundDrawables(left, top, right, bottom)
    }

    /**
     * Like setBottomDrawable, this and the next two setters change only the given side, which is
     * sized but not tinted.
     */
    fun setLeftDrawable(left: Drawable?) {
        val compoundDrawables = compoundDrawables
        setCompoundDrawablesIgnoreTint(left, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3])
    }

    fun setRightDrawable(right: Drawable?) {
        val compoundDrawables = compoundDrawables
        setCompoundDrawablesIgnoreTint(compoundDrawables[0], compoundDrawables[1], right, compoundDrawables[3])
    }

    fun setTopDrawable(top: Drawable?) {
        val compoundDrawables = compoundDrawables
        setCompoundDrawablesIgnoreTint(compoundDrawables[0], top, compoundDrawables[2], compoundDrawables[3])
    }

    private fun dip(dp: Float): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 18dp at density 2.75 is 49.5, plus 0.5 gives
        // 50.0, which truncates to 50.
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * 设置compoundDrawables,不做染色
     */
    private fun setCompoundDrawablesIgnoreTint(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        setBounds(left)
        setBounds(top)
        setBounds(right)
        setBounds(bottom)
        super.setCompoundDrawables(left, top, right, bottom)
    }

    private fun applyTint(drawable: Drawable?): Drawable? {
        var result = drawable
        // 0 is the field before init has run (the super constructor sets the XML drawables).
        if (null != result && mTintColor != -1 && mTintColor != 0) {
            // The tint is set on the drawable that wrap returns, and that drawable is the one
            // passed back to the caller.
            result = DrawableCompat.wrap(result)
            DrawableCompat.setTint(result, mTintColor)
        }
        return result
    }
}
