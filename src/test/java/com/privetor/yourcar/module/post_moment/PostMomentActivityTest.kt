/*
 * Exercises PostMomentActivity end to end against TestBackend with a logged-in user, the
 * post_moment_show_guide flag off, and storage and camera granted. Tests fill the text, add a
 * photo or a topic tag, press 发布, and inspect the form that ApiServer recorded for post-moment.
 * pickFromAlbum takes the user's path: the first image cell, the dialog entry 从相册选择, then a real
 * MatisseActivity run whose result is fed back, so Matisse.pickedPaths must be set before it.
 * tearDown resets Matisse.pickedPaths and LocationHelper.latestLocation, both static.
 */
package com.privetor.yourcar.module.post_moment

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.util.putBoolean
import app.util2.LocationHelper
import com.google.gson.JsonParser
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.widgets.moment_view.MomentView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.ui.MatisseActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PostMomentActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.start()
        TestBackend.loginAs("13800000011")
        putBoolean(app, "post_moment_show_guide", false)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        Matisse.pickedPaths = null
        LocationHelper.latestLocation = null
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text. Children are visited
     * in index order and the first hit returns at once, so with duplicate labels the earliest in
     * tree order wins; null when nothing matches.
     */
    private fun find(root: View, text: String): TextView? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun open(): Activity = Robolectric.buildActivity(PostMomentActivity::class.java).setup().get()

    private fun pickFromAlbum(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<MomentView>(R.id.post_moment_images).cellAt(0)!!.performClick()
        // Searches the latest dialog's decor view, so the dialog opened by the cell click must be
        // the most recent one shown.
        find(ShadowDialog.getLatestDialog().window!!.decorView, "从相册选择")!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Builds MatisseActivity from the very intent the post screen started, so it sees the same
        // extras, and reads its result through its shadow.
        val answer = shadowOf(Robolectric.buildActivity(MatisseActivity::class.java, picker.intent).setup().get())
        // Delivers that result to the post screen as the answer to the captured start.
        shadowOf(activity).receiveResult(picker.intent, answer.resultCode, answer.resultIntent)
    }

    private fun post(activity: Activity) {
        find(activity.window.decorView, "发布")!!.performClick()
        // Waits for both the recorded request and the 发布成功 toast, so the form and the success path
        // are both done before the test reads them.
        TestBackend.idleUntil { ApiServer.posted("post-moment").isNotEmpty() && ShadowToast.getTextOfLatestToast() == "发布成功" }
    }

    @Test
    fun postsTextWithPickedPhotoAfterUploadingIt() {
        val photo = File(app.cacheDir, "pick.png")
        // A real 8 by 8 PNG, so the picked file decodes as an image.
        FileOutputStream(photo).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        Matisse.pickedPaths = listOf(photo.path)
        val activity = open()
        val images = activity.findViewById<MomentView>(R.id.post_moment_images)
        activity.findViewById<EditText>(R.id.post_moment_content).setText("周末去自驾")
        pickFromAlbum(activity)
        // The upload completes asynchronously; the list only gains its entry once it returns.
        TestBackend.idleUntil { images.list.size == 1 }
        val url = images.list[0]
        // The entry is a backend URL, not the local path; the URL itself is the failure message.
        assertTrue(url, url.startsWith(ApiServer.baseUrl()))

        post(activity)
        val sent = ApiServer.posted("post-moment").single()
        assertEquals("周末去自驾", sent["content"])
        // With one picked photo the form sends media_type as the string "1".
        assertEquals("1", sent["media_type"])
        // media_urls is sent as a JSON array string; its first element must be the uploaded URL.
        assertEquals(url, JsonParser.parseString(sent["media_urls"]).asJsonArray[0].asString)
        // After a one-second advance of the main looper, a successful post has finished the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPickedFileWithoutADotInItsNameIsUploadedToo() {
        // no dot anywhere in the path, as in /storage/emulated/0/DCIM/IMG_1234
        val dir = java.nio.file.Files.createTempDirectory("album").toFile().apply { deleteOnExit() }
        // A one-byte file in a fresh temp directory named just "pick", so the path has no
        // extension to read a type from.
        Matisse.pickedPaths = listOf(File(dir, "pick").apply { writeBytes(byteArrayOf(1)); deleteOnExit() }.path)
        val activity = open()
        pickFromAlbum(activity)
        TestBackend.idleUntil { activity.findViewById<MomentView>(R.id.post_moment_images).list.size == 1 }
    }

    @Test
    @Config(shadows = [FixGeocoder::class])
    fun postsTextWithTopicTagAtTheFixPlace() {
        // Only this test needs location, so the permission and fix are set here rather than in
        // setUp.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.27; longitude = 120.16; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        val activity = open()
        activity.findViewById<EditText>(R.id.post_moment_content).setText("新车提了")
        // The tag adds #点赞# to the content, as the sent form shows: 新车提了 becomes 新车提了#点赞#.
        activity.findViewById<View>(R.id.tag_vote).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The label joins FixGeocoder's locality and thoroughfare with " · ", and the same string
        // is sent as location.
        assertEquals("杭州市 · 环城北路", activity.findViewById<TextView>(R.id.post_moment_location_content).text.toString())
        post(activity)
        val sent = ApiServer.posted("post-moment").single()
        assertEquals("新车提了#点赞#", sent["content"])
        // With no media, media_urls is an empty JSON array string.
        assertEquals("[]", sent["media_urls"])
        assertEquals("杭州市 · 环城北路", sent["location"])
    }
}
