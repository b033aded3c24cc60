/*
 * Tests the camera capture screen opened without extras. A shot taken through the Fotoapparat test
 * hook is saved to a file and handed to ScanActivity. Refusing camera access, in the app's own
 * dialog or at the system prompt, ends in a closing dialog that finishes the screen. The
 * controller field keeps the last opened activity so tearDown can pause, stop and destroy it, and
 * nextPhoto is reset so a queued bitmap does not reach the next test.
 */
package com.privetor.yourcar.module.scan

import app.util2.UserInfo
import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.privetor.yourcar.R
import com.privetor.yourcar.component.ScanCameraView
import io.fotoapparat.Fotoapparat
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScanCaptureTest {
    private val app = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<ScanCaptureActivity>? = null

    @Before
    fun setUp() = UserInfo.clear()

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        Fotoapparat.nextPhoto = null
    }

    // as MainActivity starts it: no extras
    private fun open() = Robolectric.buildActivity(ScanCaptureActivity::class.java).also { controller = it }.setup().get()

    /**
     * Depth-first search for the first TextView whose text equals the label, used to tap dialog
     * buttons by their text; null when nothing matches.
     */
    private fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun aShotIsSavedAndHandedToTheRecogniser() {
        // All four permissions are granted before the screen opens; the other two tests grant none
        // and meet a dialog at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        val activity = open()
        // The bitmap the next capture returns. It is 30 by 20, so the saved file's size can be
        // checked.
        Fotoapparat.nextPhoto = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)
        // Child 3 of the capture layout triggers the capture here.
        activity.findViewById<ScanCameraView>(R.id.capture_view).captureLayout.getChildAt(3).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ScanActivity::class.java.name, next.component!!.className)
        // Decodes only the bounds of the file named by img_path. A size of 30x20 shows that the
        // saved file is the hooked photo at its own size.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(next.getStringExtra("img_path"), bounds)
        assertEquals(30, bounds.outWidth)
        assertEquals(20, bounds.outHeight)
    }

    @Test
    fun refusingTheCameraClosesTheScreen() {
        val activity = open()
        // Cancel in the first dialog leads to a second dialog, whose 确定 closes the screen.
        find(ShadowDialog.getLatestDialog().window!!.decorView, "取消")!!.performClick()
        find(ShadowDialog.getLatestDialog().window!!.decorView, "确定")!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusingAtTheSystemPromptLeavesOnlyTheClosingDialog() {
        val activity = open()
        // 去授权 asks the system for permission. The request is read back from the shadow so that its
        // code and permissions can be answered.
        find(ShadowDialog.getLatestDialog().window!!.decorView, "去授权")!!.performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        // the system prompt covers the screen: pause, answer, resume
        controller!!.pause()
        // Every requested permission is answered as denied.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_DENIED })
        controller!!.resume()
        // After the denial only the closing dialog is left, and its 确定 finishes the activity.
        find(ShadowDialog.getLatestDialog().window!!.decorView, "确定")!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
