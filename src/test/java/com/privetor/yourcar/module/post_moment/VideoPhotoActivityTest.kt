/*
 * Runs VideoPhotoActivity with the extras PostMomentActivity passes for an empty moment, with
 * camera, storage and audio granted. Results are file paths returned as a JSON string array under
 * capture_result. Fotoapparat.nextPhoto and VideoCapture.nextBytes decide what a shot or a
 * recording yields; tearDown nulls them because they are static. button takes child 3 of the
 * capture layout as the capture control, so every capture test depends on that child order.
 * confirm taps tv_confirm and asserts a finishing, RESULT_OK activity before decoding the array.
 */
package com.privetor.yourcar.module.post_moment

import app.util2.UserInfo
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.google.gson.Gson
import com.privetor.yourcar.R
import com.privetor.yourcar.component.ScanCameraView
import com.zhihu.matisse.Matisse
import io.fotoapparat.Fotoapparat
import lib.camera.video.capture.VideoCapture
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoPhotoActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built in setUp for every test, and replaced by the permission test after it destroys the
     * first one.
     */
    private lateinit var controller: ActivityController<VideoPhotoActivity>
    // as PostMomentActivity starts it for an empty moment
    private val intent = Intent(app, VideoPhotoActivity::class.java).putExtra("max_num", 9).putExtra("opt_type", 259)

    @Before
    fun setUp() {
        UserInfo.clear()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        controller = Robolectric.buildActivity(VideoPhotoActivity::class.java, intent).setup()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        Fotoapparat.nextPhoto = null
        VideoCapture.nextBytes = null
    }

    private fun button() = controller.get().findViewById<ScanCameraView>(R.id.capture_view).captureLayout.getChildAt(3)

    /** Confirms the capture and returns the paths handed back as PostMomentActivity reads them. */
    private fun confirm(): List<String> {
        val activity = controller.get()
        activity.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return Gson().fromJson(shadowOf(activity).resultIntent.getStringExtra("capture_result"), Array<String>::class.java).toList()
    }

    @Test
    fun aPhotoIsSavedAndHandedBack() {
        // A 30 by 20 bitmap; the click must save it as exactly one non-empty file.
        Fotoapparat.nextPhoto = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)
        button().performClick()
        assertTrue(File(confirm().single()).length() > 0)
    }

    @Test
    fun theAuthDialogAsksForEveryPermissionTheStartChecks() {
        // The first activity is torn down before the denial, so the rebuilt activity's start is
        // the one that meets the missing permission.
        controller.pause().stop().destroy()
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        controller = Robolectric.buildActivity(VideoPhotoActivity::class.java, intent).setup()
        // tv_positive is the positive button of the authorization dialog raised by that start.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        // The request made from the dialog must include READ_EXTERNAL_STORAGE, the one permission
        // that was denied.
        assertTrue(shadowOf(controller.get()).lastRequestedPermission.requestedPermissions
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE))
    }

    @Test
    fun anAlbumPickWithNoFilePathHandsBackTheOthers() {
        val file = File(app.cacheDir, "a.jpg").apply { writeBytes(byteArrayOf(1)) }
        val activity = controller.get()
        activity.findViewById<View>(R.id.iv_album).performClick()
        // A file URI with a real path next to a content URI with no file path; only the file's
        // path is expected back, and the content URI is dropped without failing the pick.
        val picks = arrayListOf(Uri.fromFile(file), Uri.parse("content://media/external/images/media/7"))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, picks))
        assertEquals(listOf(file.path), Gson().fromJson(shadowOf(activity).resultIntent.getStringExtra("capture_result"), Array<String>::class.java).toList())
    }

    @Test
    fun aHeldRecordingIsHandedBack() {
        VideoCapture.nextBytes = byteArrayOf(1, 2, 3)
        // A long click starts recording; two seconds of main-looper time let it run before the
        // release.
        button().performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val now = SystemClock.uptimeMillis()
        // An ACTION_UP on the control ends the hold and stops the recording.
        button().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // The returned file must hold exactly the bytes VideoCapture was primed with, 1, 2, 3.
        assertArrayEquals(byteArrayOf(1, 2, 3), File(confirm().single()).readBytes())
    }
}
