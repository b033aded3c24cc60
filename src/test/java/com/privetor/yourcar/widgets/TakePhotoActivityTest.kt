package com.privetor.yourcar.widgets

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.google.gson.JsonParser
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.module.post_moment.PlateOcrResultActivity
import com.privetor.yourcar.module.post_moment.TakeCameraActivity
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.ui.MatisseActivity
import io.fotoapparat.Fotoapparat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Taking a picture from the camera stand-in: TakePhotoActivity hands back its path, TakeCameraActivity passes it on. */
@RunWith(RobolectricTestRunner::class)
class TakePhotoActivityTest {

    @After
    fun clear() {
        Fotoapparat.nextPhoto = null
        Matisse.pickedPaths = null
    }

    @Test
    fun takenPictureIsHandedBackAsAPath() {
        // An 80×40 photo is expected back as 20×10, a quarter of each side, so the activity scales
        // the picture down before saving it.
        Fotoapparat.nextPhoto = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888)
        val activity = Robolectric.buildActivity(TakePhotoActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.take_photo).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_preview).visibility)
        // Confirming from the visible preview sets RESULT_OK with the saved file's path under
        // "result" and finishes the activity.
        activity.findViewById<View>(R.id.take_photo_sure).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val saved = BitmapFactory.decodeFile(shadowOf(activity).resultIntent.getStringExtra("result"))
        assertEquals(20, saved.width)
        assertEquals(10, saved.height)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun severalAlbumPicksAreUploadedAndHandedBackAsUrls() {
        TestBackend.start()
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // Two real files are written to the cache dir so the upload has bytes to send, and max_num
        // 3 allows both picks.
        Matisse.pickedPaths = listOf("a.jpg", "b.jpg").map { name -> File(dir, name).apply { writeBytes(name.toByteArray()) }.path }
        val activity = Robolectric.buildActivity(TakePhotoActivity::class.java, android.content.Intent().putExtra("max_num", 3)).setup().get()
        activity.findViewById<View>(R.id.ic_album).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        val answer = shadowOf(Robolectric.buildActivity(MatisseActivity::class.java, picker.intent).setup().get())
        shadowOf(activity).receiveResult(picker.intent, answer.resultCode, answer.resultIntent)
        TestBackend.idleUntil { activity.isFinishing }

        // result_list holds a JSON object whose images field is itself a JSON string, so it is
        // parsed twice before the array of URLs comes out.
        val images = JsonParser.parseString(JsonParser.parseString(shadowOf(activity).resultIntent.getStringExtra("result_list"))
                .asJsonObject["images"].asString).asJsonArray.map { it.asString }
        assertEquals(2, images.size)
        assertTrue(images.toString(), images.all { it.startsWith(ApiServer.baseUrl() + "files/") })
    }

    @Test
    fun anAlbumPickWithNoFilePathStillEndsTheUpload() {
        TestBackend.start()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "a.jpg").apply { writeBytes(byteArrayOf(1)) }
        val activity = Robolectric.buildActivity(TakePhotoActivity::class.java, android.content.Intent().putExtra("max_num", 3)).setup().get()
        activity.findViewById<View>(R.id.ic_album).performClick()
        // One pick is a file URI and the other is a content URI with no file behind it. The upload
        // is still expected to finish and return a files/ URL.
        val picks = arrayListOf(Uri.fromFile(file), Uri.parse("content://media/external/images/media/7"))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                android.content.Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, picks))
        TestBackend.idleUntil { activity.isFinishing }
        assertTrue(shadowOf(activity).resultIntent.getStringExtra("result_list")!!.contains("files/"))
    }

    @Test
    fun backFromARecordedVideoStopsAndHidesIt() {
        val activity = Robolectric.buildActivity(TakeCameraActivity::class.java).setup().get()
        val button = activity.findViewById<View>(R.id.record_view)
        // The long press starts recording. Two seconds of main-looper time pass before an
        // ACTION_UP stamped with the current uptime ends it, after which the preview is expected
        // to be playing.
        button.performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val now = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val video = activity.findViewById<android.widget.VideoView>(R.id.video_preview)
        assertTrue(video.isPlaying)
        // Back with a clip in preview is expected to hide the VideoView and stop it.
        activity.onBackPressed()
        assertEquals(View.GONE, video.visibility)
        assertFalse(video.isPlaying)
    }

    @Test
    fun takeCameraPassesThePictureToTheCarSearch() {
        Fotoapparat.nextPhoto = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        val activity = Robolectric.buildActivity(TakeCameraActivity::class.java).setup().get()
        // Here a plain click on record_view takes a photo rather than recording. The 40-pixel-wide
        // photo arrives 10 wide at img_path, again a quarter.
        activity.findViewById<View>(R.id.record_view).performClick()
        activity.findViewById<View>(R.id.search_car_friend).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PlateOcrResultActivity::class.java.name, next.component!!.className)
        assertEquals(10, BitmapFactory.decodeFile(next.getStringExtra("img_path")).width)
    }
}
