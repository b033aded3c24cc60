/*
 * Drives ScanCameraView with a Fotoapparat whose next photo and rotation the test sets, and with a
 * Recorder callback whose onPhotoPreview answer decides whether the view keeps its own preview. It
 * checks the rotated shot, the preview and confirm steps, pinch zoom, and how setFlashMode values
 * map to flash modes. clear resets the shared next-photo fields after each test.
 */
package com.privetor.yourcar.component

import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import io.fotoapparat.Fotoapparat
import io.fotoapparat.parameter.Flash
import lib.im.ui.camera.listener.CaptureCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScanCameraViewTest {

    /**
     * onPhotoPreview returns consume; true tells the view that the callback has taken the photo.
     */
    private class Recorder(private val consume: Boolean) : CaptureCallback {
        var previewed: Bitmap? = null
        var confirmed: Bitmap? = null
        override fun onPhotoPreview(bitmap: Bitmap?): Boolean {
            previewed = bitmap
            return consume
        }
        override fun onVideoPreview(path: String?, firstFrame: Bitmap?, durationMs: Long) = false
        override fun onPhotoConfirmed(bitmap: Bitmap?) {
            confirmed = bitmap
        }
        override fun onVideoConfirmed(path: String?, firstFrame: Bitmap?, durationMs: Long) {}
    }

    /**
     * The tests click the capture layout's fourth child to take a shot.
     */
    private fun shoot(view: ScanCameraView) = view.captureLayout.getChildAt(3).performClick()

    @After
    fun clear() {
        Fotoapparat.nextPhoto = null
        Fotoapparat.nextRotation = 0
    }

    @Test
    fun aShotIsTurnedUprightShownAndHandedOverOnConfirm() {
        val view = ScanCameraView(RuntimeEnvironment.getApplication())
        val callback = Recorder(consume = false)
        view.setJCameraLisenter(callback)
        Fotoapparat.nextPhoto = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        Fotoapparat.nextRotation = 90
        view.onResume()

        shoot(view)

        // A 40 by 20 shot turned by 90 degrees comes out 20 wide and 40 high.
        assertEquals(20, callback.previewed!!.width)
        assertEquals(40, callback.previewed!!.height)
        assertEquals(View.VISIBLE, view.previewContainer.visibility)
        // The camera stops while the preview shows, and confirm hands the same bitmap on to
        // onPhotoConfirmed.
        assertFalse(view.fotoapparat.isStarted)
        view.confirm()
        assertSame(callback.previewed, callback.confirmed)
    }

    @Test
    fun aShotTheCallbackConsumedLeavesNoPreviewBehind() {
        val view = ScanCameraView(RuntimeEnvironment.getApplication())
        view.setJCameraLisenter(Recorder(consume = true))
        Fotoapparat.nextPhoto = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        view.onResume()

        shoot(view)

        // Once the callback consumes the shot, no preview is shown and the shot button stays
        // visible for the next one.
        assertEquals(View.GONE, view.previewContainer.visibility)
        assertEquals(View.VISIBLE, view.captureLayout.getChildAt(3).visibility)
    }

    @Test
    fun aPinchToTwiceTheSpanZoomsByAtMostTwice() {
        val view = ScanCameraView(RuntimeEnvironment.getApplication())
        fun touch(action: Int, half: Float) {
            val props = Array(2) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            // The two fingers sit at 500 minus and 500 plus half, so the span is twice half: 200
            // when the second finger goes down and 400 after the last move.
            val coords = Array(2) { i -> MotionEvent.PointerCoords().apply { x = 500f + (2 * i - 1) * half; y = 500f } }
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        // POINTER_DOWN with index 1 in its index bits means the second finger goes down.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f)
        for (half in 110..200 step 10) touch(MotionEvent.ACTION_MOVE, half.toFloat())
        // from one step (1/60) the level grows by the span's ratio, under 2 since scaling starts past 200
        assertTrue(view.zoomLevel.toString(), view.zoomLevel > 1f / 60 && view.zoomLevel < 2f / 60)
    }

    @Test
    fun theCheckedFlashBoxValueMeansAutoAndTheUncheckedOneOff() {
        val view = ScanCameraView(RuntimeEnvironment.getApplication())
        view.setFlashMode(33)
        assertEquals(Flash.Auto, view.fotoapparat.flash)
        view.setFlashMode(35)
        assertEquals(Flash.Off, view.fotoapparat.flash)
    }
}
