/*
 * Checks that ZoomImageView keeps its image covering the shade rectangle while it is dragged, and
 * that getShadeBitmap crops to the shade's size.
 */
package com.privetor.yourcar.component

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ZoomImageViewTest {

    @Test
    fun theImageAlwaysCoversTheShadeRectAndTheCropIsItsSize() {
        val view = ZoomImageView(RuntimeEnvironment.getApplication())
        view.layout(0, 0, 200, 200)
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888))
        val shade = RectF(50f, 50f, 150f, 150f)
        view.setShadeRectF(shade)

        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        // After a 90 pixel drag to the right, the image's left edge sits at the shade's left edge,
        // 50, and goes no further.
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 190f, 100f, 0))
        val bounds = RectF(0f, 0f, 100f, 50f)
        view.imageMatrix.mapRect(bounds)
        assertTrue("$bounds covers $shade", bounds.contains(shade))
        assertEquals(50f, bounds.left, 0.01f)

        val crop = view.getShadeBitmap()
        // The crop is 100 by 100, the shade's size in view pixels.
        assertEquals(100, crop.width)
        assertEquals(100, crop.height)
    }
}
