/*
 * Checks that DrawableTextView's top drawable keeps its own size until setDrawableSize gives one
 * in dp. It also checks that a drawable set from layout attributes stays untinted when no tint is
 * given.
 */
package com.privetor.yourcar.component

import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DrawableTextViewTest {

    private fun icon() = GradientDrawable().apply { setSize(30, 20) }

    @Test
    fun drawablesKeepTheirOwnSizeUntilOneIsSet() {
        val view = DrawableTextView(RuntimeEnvironment.getApplication())
        view.setTopDrawable(icon())
        // Index 1 of compoundDrawables is the top drawable; 30 by 20 is the icon's own size.
        assertEquals(30, view.compoundDrawables[1].bounds.width())
        assertEquals(20, view.compoundDrawables[1].bounds.height())

        view.setDrawableSize(12f, 12f)
        // The size is taken in dp, so 12 becomes 12 times the density, rounded; at density 1 that
        // is 12 pixels.
        val px = Math.round(12 * view.resources.displayMetrics.density)
        assertEquals(px, view.compoundDrawables[1].bounds.width())
    }

    @Test
    fun aLayoutsDrawableWithoutATintColourIsLeftUntinted() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.drawableLeft, "#ff0000").build()
        val view = DrawableTextView(RuntimeEnvironment.getApplication(), attrs)
        assertEquals(PixelFormat.OPAQUE, view.compoundDrawables[0].opacity) // a tint would make it translucent
    }
}
