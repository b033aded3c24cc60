/*
 * Runs EditHeadActivity on a 400 by 300 PNG passed as the pic extra, presses 确定, and checks the
 * saved crop. The expected size is ShadeView.getShadeRect, read after the picture has loaded into
 * ZoomImageView, so the saved crop must match that rectangle's width and height in pixels.
 * tearDown destroys the controller only when a test built one.
 */
package com.privetor.yourcar.module.register

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.util2.UserInfo
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.component.ShadeView
import com.privetor.yourcar.component.ZoomImageView
import com.privetor.yourcar.module.home.withText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class EditHeadActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<EditHeadActivity>? = null

    @Before
    fun setUp() {
        UserInfo.clear()
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    @Test
    fun confirmSavesTheShadeCropOfThePictureAndReturnsItsPath() {
        val pic = File(app.cacheDir, "head_src.png")
        FileOutputStream(pic).use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The callers (register, edit profile, take photo) pass the picture's path as "pic".
        controller = Robolectric.buildActivity(EditHeadActivity::class.java, Intent(app, EditHeadActivity::class.java).putExtra("pic", pic.path)).setup()
        val activity = controller!!.get()
        val zoom = activity.findViewById<ZoomImageView>(R.id.zoom_image)
        // The picture loads asynchronously, so the test waits for the drawable before reading any
        // geometry.
        TestBackend.idleUntil { zoom.drawable != null }
        // Read after the load and before confirming, so it is the rectangle the crop is cut from.
        val shade = activity.findViewById<ShadeView>(R.id.shade_view).getShadeRect()

        activity.window.decorView.withText("确定")!!.performClick()
        // Saving completes asynchronously; the activity only finishes once the file is written.
        TestBackend.idleUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result extra holds the saved file's path; !! fails the test if it is absent.
        val saved = File(shadowOf(activity).resultIntent.getStringExtra("result")!!)
        assertTrue(saved.path, saved.length() > 0)
        val crop = BitmapFactory.decodeFile(saved.path)
        // Width and height are compared as a pair, so a mismatch in either shows both in one
        // message.
        assertEquals(listOf(shade.width(), shade.height()), listOf(crop.width, crop.height))
    }
}
