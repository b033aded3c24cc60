/*
 * Robolectric tests of the anonymous report screen and the about page. open builds an activity
 * with string extras and records its controller in built, and tearDown destroys every recorded one
 * and resets the static Matisse.pickedPaths and UrlConfig.commonParams the tests set. The report
 * test goes through an empty submit, a photo picked through MatisseActivity and a text, then
 * checks the single posted report and that the screen finishes; the about test checks the version,
 * the agreement links built from commonParams and the dial confirmation.
 */
package com.privetor.yourcar.module.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.util2.UrlConfig
import app.util2.UserInfo
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonParser
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.module.home.answer
import com.privetor.yourcar.module.home.withText
import com.privetor.yourcar.module.webview.SimpleWebViewActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** The anonymous report and the about page. */
@RunWith(RobolectricTestRunner::class)
class MineJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Controllers of all activities opened through open, so tearDown can destroy each.
     */
    private val built = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        UserInfo.clear()
        TestBackend.start()
    }

    @After
    fun tearDown() {
        built.forEach { it.pause().stop().destroy() }
        // Both are static values set by the tests; they are reset here so a later test does not
        // start with them.
        Matisse.pickedPaths = null
        UrlConfig.commonParams = ""
    }

    /**
     * Extras are string pairs only, each put on the intent under its key.
     */
    private fun <T : Activity> open(screen: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = Intent(app, screen).apply { extras.forEach { putExtra(it.first, it.second) } }
        return Robolectric.buildActivity(screen, intent).setup().also { built.add(it) }.get()
    }

    @Test
    fun aReportWithTextAndAPhotoIsSentAboutTheUserThenTheScreenCloses() {
        TestBackend.loginAs("13800000043")
        val target = ApiServer.addUser("13900000044", "被举报人", 1, "1990-01-01")
        // Camera and storage permissions are granted up front so picking a photo does not stop at
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = open(AnonymousReportActivity::class.java, "target_type" to "1", "target_id" to target)
        val submit = activity.findViewById<View>(R.id.report_submit)
        submit.performClick()
        // A submit with neither text nor image is refused with a toast.
        assertEquals("未输入任何内容", ShadowToast.getTextOfLatestToast())

        val photo = File(app.cacheDir, "proof.png")
        // An 8x8 PNG written to the cache directory serves as the picked photo.
        FileOutputStream(photo).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Set before the picker runs; the MatisseActivity built below reports its result, which is
        // handed back to the report screen.
        Matisse.pickedPaths = listOf(photo.path)
        val images = activity.findViewById<MomentView>(R.id.report_images)
        images.cellAt(0)!!.performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.withText("从相册选择")!!.performClick()
        // The intent the report screen started for a result is taken off the queue, and
        // MatisseActivity is run on it; its result code and intent are then delivered back with
        // receiveResult.
        val picker = shadowOf(activity).nextStartedActivityForResult
        val answer = shadowOf(Robolectric.buildActivity(MatisseActivity::class.java, picker.intent).setup().get())
        shadowOf(activity).receiveResult(picker.intent, answer.resultCode, answer.resultIntent)
        // The image list reaches one entry once the photo is handled; the entry is later expected
        // to start with the backend's base URL.
        TestBackend.idleUntil { images.list.size == 1 }
        activity.findViewById<EditText>(R.id.report_content).setText("发布虚假信息")

        submit.performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "举报成功~" }
        // single fails if the report was posted zero times or more than once.
        val sent = ApiServer.posted("report").single()
        assertEquals(listOf("发布虚假信息", target, "1"), listOf(sent["content"], sent["target_id"], sent["target_type"]))
        // img_urls is a JSON array string whose first element must be the image URL the screen
        // holds.
        assertEquals(images.list[0], JsonParser.parseString(sent["img_urls"]).asJsonArray[0].asString)
        assertTrue(images.list[0].startsWith(ApiServer.baseUrl()))
        // Advancing the main looper by a second lets a delayed close run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aReportWithoutItsTargetIsRefusedAndCloses() {
        TestBackend.loginAs("13800000045")
        val activity = open(AnonymousReportActivity::class.java)
        // Without target_type and target_id the screen shows a toast at once and closes after the
        // delay.
        assertEquals("举报类型或举报用户未传递", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aboutShowsTheVersionOpensTheAgreementsAndDialsTheServicePhone() {
        UrlConfig.commonParams = answer(null, "common-params").getJSONObject("data").toString() // as the app keeps it at start
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        Utils.init(app) // what the library's start-up provider does for each app (the suite has had earlier apps)
        val activity = open(AboutUsActivity::class.java)
        // The app name line carries the version.
        assertEquals("Your车 v1.1.2", activity.findViewById<TextView>(R.id.about_us_app_name).text.toString())
        val contact = activity.findViewById<View>(R.id.about_contact_us)
        assertEquals("400-000-0000", contact.findViewById<TextView>(R.id.tv_content).text.toString())
        // Each agreement row opens SimpleWebViewActivity with the base URL followed by its page,
        // agreement or privacy.
        for ((row, page) in listOf(R.id.about_user_protocol to "agreement", R.id.about_privacy_protocol to "privacy")) {
            activity.findViewById<View>(row).performClick()
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(SimpleWebViewActivity::class.java.name, next.component!!.className)
            assertEquals(ApiServer.baseUrl() + page, next.getStringExtra("url"))
        }
        contact.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确定拨打400-000-0000吗？", dialog.findViewById<TextView>(R.id.tv_message).text.toString())
        // Confirming is expected to start ACTION_DIAL with a tel: URI; the intent is read from the
        // application's shadow.
        dialog.findViewById<View>(R.id.tv_positive).performClick()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:400-000-0000", dial.action to dial.data.toString())

        UrlConfig.commonParams = "" // the links are not known yet
        activity.findViewById<View>(R.id.about_user_protocol).performClick()
        // With commonParams empty, the agreement tap shows a network error toast instead of
        // opening a page.
        assertEquals("网络开小差儿", ShadowToast.getTextOfLatestToast())
    }
}
