/*
 * Checks how the plate-recognition screen handles a photo path passed in its intent: the photo is
 * uploaded, the backend is asked whose picture it is ("pic-user"), and on a match the result
 * screen is started with the same path. ApiServer.registerCar links a photo's bytes to a plate, so
 * each test writes a single-colour PNG and registers, or leaves out, its bytes to choose the
 * outcome. setUp starts the backend and signs in one mobile for all four cases: a full match with
 * owners, no match, a failed upload of a missing file, and a plate with no certified garage car.
 */
package com.privetor.yourcar.module.scan

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.module.home.withText
import com.privetor.yourcar.module.post_moment.PlateOcrResultActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {

    @Before
    fun setUp() {
        TestBackend.start()
        TestBackend.loginAs("13800000021")
    }

    /** A small photo (under Luban's 512 KB, so it is uploaded as it is); returns its bytes. */
    private fun photo(name: String, color: Int): Pair<String, ByteArray> {
        // Written into the app cache dir so the scan screen can read the path back. Returns the
        // path with the exact bytes written, which the tests pass to registerCar.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        // A 16x16 bitmap in one colour. Different colours give different PNG bytes, so one test's
        // photos never match each other's registrations.
        val bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path to file.readBytes()
    }

    /**
     * Starts ScanActivity with the path under IMG_PATH_KEY and takes it through setup. Nothing
     * more is called, so the upload starts from the screen itself.
     */
    private fun scan(path: String) =
            Robolectric.buildActivity(ScanActivity::class.java, Intent().putExtra(ScanActivity.IMG_PATH_KEY, path)).setup().get()

    /** A user with a 宝马3系 in the garage, certified with this plate when one is given. */
    private fun garageOwner(mobile: String, name: String, plate: String?): String {
        // Adds the user, then adds a car as that user (brand 1, series 12). When a plate is given,
        // that car is certified with it. Returns the new user's id.
        val id = ApiServer.addUser(mobile, name, 1, "1990-01-01")
        val added = JSONObject(ApiServer.call(ApiServer.login(mobile), "add-car", mapOf("brand_id" to "1", "series_id" to "12")))
        if (plate != null) ApiServer.certifyCar(added.getJSONObject("data").getString("car_id"), plate)
        return id
    }

    private fun result(scan: ScanActivity): PlateOcrResultActivity {
        // Waits until ScanActivity has started something, then takes that intent, which must
        // target PlateOcrResultActivity. The result screen is built from that same intent, so its
        // extras are exactly what the scan passed on.
        TestBackend.idleUntil { shadowOf(scan).peekNextStartedActivity() != null }
        val next = shadowOf(scan).nextStartedActivity
        assertEquals(PlateOcrResultActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(PlateOcrResultActivity::class.java, next).setup().get()
    }

    @Test
    fun recognisedPlateShowsTheCarItsOwnerAndSameSeriesOwners() {
        // Series 12 of brand 1 is named 宝马3系 and has the pair 29 and 40, which the result shows as
        // "29-40万".
        ApiServer.addSeries("1", "宝马", "12", "宝马3系", "29", "40")
        val owner = garageOwner("13900000021", "老王", "京A12345")
        // A second owner of the same series without a plate; expected among the same-series rows,
        // not as the matched owner.
        garageOwner("13900000022", "小李", null)
        val (path, bytes) = photo("car.png", Color.RED)
        ApiServer.registerCar(bytes, "京A12345")
        val activity = scan(path)
        val result = result(activity)
        assertEquals(path, result.intent.getStringExtra("img_path"))
        // The scan screen closes itself once it has handed over to the result.
        assertTrue(activity.isFinishing)

        fun text(id: Int) = result.findViewById<TextView>(id).text.toString()
        assertEquals("宝马3系", text(R.id.car_result_name))
        assertEquals("京A12345", text(R.id.tv_car_num))
        assertEquals("29-40万", text(R.id.car_result_price))
        assertEquals("老王", text(R.id.tv_name))
        assertEquals("宝马 宝马3系 · 京A12345", text(R.id.tv_car_information))
        // The recommendation list fills asynchronously. The test waits for two rows, one of which
        // must be 小李.
        TestBackend.idleUntil { result.findViewById<ViewGroup>(R.id.rv_rec).childCount == 2 }
        assertNotNull(result.findViewById<ViewGroup>(R.id.rv_rec).withText("小李"))
        // Tapping the owner block starts a screen that carries the matched owner's id as user_id.
        result.findViewById<View>(R.id.ocr_user).performClick()
        assertEquals(owner, shadowOf(result).nextStartedActivity.getStringExtra("user_id"))
    }

    @Test
    fun unregisteredPictureShowsNoMatch() {
        ApiServer.registerCar(photo("other.png", Color.BLUE).second, "京B00001")
        val activity = scan(photo("unknown.png", Color.GREEN).first)
        // A miss gives nothing to wait for, so the test waits for the pic-user request itself. It
        // then lets one more second of main-looper time pass before asserting that nothing was
        // started.
        TestBackend.idleUntil { ApiServer.posted("pic-user").isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun failedUploadToldAndClosed() {
        // Points at a file that was never written, so the upload fails.
        val activity = scan(File(RuntimeEnvironment.getApplication().cacheDir, "gone.png").path)
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "图片上传失败" }
        // The toast comes first; 500 ms more of looper time pass before checking that the screen
        // closed and that no pic-user request was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(activity.isFinishing)
        assertTrue(ApiServer.posted("pic-user").isEmpty())
    }

    @Test
    fun plateNoGarageCertifiedShowsThePlateOnly() {
        val (path, bytes) = photo("plate.png", Color.YELLOW)
        // The plate is registered but no garage car is certified with it. The plate fills the
        // car-name field, both tips say nothing was recognised, and the owner block is gone.
        ApiServer.registerCar(bytes, "沪C54321")
        val result = result(scan(path))
        assertEquals("沪C54321", result.findViewById<TextView>(R.id.car_result_name).text.toString())
        assertEquals("未能识别出车型信息", result.findViewById<TextView>(R.id.car_result_price).text.toString())
        assertEquals("未能识别出车辆信息", result.findViewById<TextView>(R.id.tv_no_result_tip).text.toString())
        assertEquals(View.GONE, result.findViewById<View>(R.id.user_info).visibility)
    }
}
