/*
 * Robolectric tests of the add car screen. setUp creates a brand and series and another owner's
 * car, logs in, grants permissions and builds the screen, and tearDown destroys it and resets
 * Matisse.pickedPaths. answerWith runs whichever screen the activity last started for a result,
 * lets the test drive it, then hands its result back; it nests, so the car picker can itself
 * answer a brand search. pickPhoto sends a generated PNG through the album option and the Matisse
 * picker. The tests check the hot brand route to a series and a full submit that lands in the
 * garage with both images uploaded.
 */
package com.privetor.yourcar.module.mine.my_garage

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.UserInfo
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.module.home.answer
import com.privetor.yourcar.module.home.row
import com.privetor.yourcar.module.home.withText
import com.privetor.yourcar.widgets.car_select.CarSelectActivity
import com.privetor.yourcar.widgets.car_select.SearchBrandActivity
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

/** Adding a car: car photo, model and licence picked as the screen lets the user, then submitted to the garage. */
@RunWith(RobolectricTestRunner::class)
class GarageAddTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var me: String
    /**
     * Built in setUp and destroyed in tearDown, so each test gets a fresh screen.
     */
    private lateinit var controller: ActivityController<MyGarageAddActivity>

    @Before
    fun setUp() {
        UserInfo.clear()
        TestBackend.start()
        ApiServer.addSeries("b9", "测试牌", "s9", "测试系")
        answer(ApiServer.login("13900000042"), "add-car", "brand_id" to "b9", "series_id" to "s9") // another owner's car: the brand is listed
        me = TestBackend.loginAs("13800000041")
        // Camera and storage permissions are granted up front so the photo picking does not stop
        // at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        controller = Robolectric.buildActivity(MyGarageAddActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        Matisse.pickedPaths = null
        controller.pause().stop().destroy()
    }

    /** Answers the screen's last started activity with what [screen] (run on that intent) sets as its result. */
    private fun answerWith(activity: Activity, screen: Class<out Activity>, work: (Activity) -> Unit = {}) {
        // Taking the intent off the queue means each call answers one started screen.
        val started = shadowOf(activity).nextStartedActivityForResult
        val screenController = Robolectric.buildActivity(screen, started.intent).setup()
        val picker = screenController.get()
        // work drives the started screen before its result is read, so the result reflects what
        // the test picked there.
        work(picker)
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The started screen is destroyed and the main looper idled, so the caller has handled the
        // result before the next step.
        screenController.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pickPhoto(activity: Activity, button: Int, name: String) {
        val photo = File(app.cacheDir, name)
        // An 8x8 PNG written to the cache directory stands as the picked file under the given
        // name.
        FileOutputStream(photo).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        Matisse.pickedPaths = listOf(photo.path)
        activity.findViewById<View>(button).performClick()
        // The button opens a choice dialog; the album option starts the Matisse picker for a
        // result.
        ShadowDialog.getLatestDialog().window!!.decorView.withText("从相册选择")!!.performClick()
        answerWith(activity, MatisseActivity::class.java)
    }

    @Test
    fun aHotBrandPickedInTheSearchGoesOnToItsSeries() {
        val activity = controller.get()
        activity.findViewById<View>(R.id.my_garage_add_model).performClick()
        answerWith(activity, CarSelectActivity::class.java) { picker ->
            val rv = picker.findViewById<RecyclerView>(R.id.rv_car_select)
            TestBackend.idleUntil { rv.adapter!!.itemCount == 1 } // the brands
            // The search button inside the car picker starts SearchBrandActivity, which the nested
            // answerWith answers back to the picker.
            picker.findViewById<View>(R.id.tv_car_search).performClick()
            answerWith(picker, SearchBrandActivity::class.java) { search ->
                val chips = search.findViewById<ViewGroup>(R.id.hot_search_container)
                // One hot chip is expected: the brand of the car added in setUp.
                TestBackend.idleUntil { chips.childCount == 1 }
                chips.getChildAt(0).performClick()
            }
            // After the searched brand comes back, the picker shows that brand's series rows.
            TestBackend.idleUntil { rv.row(0).findViewById<TextView>(R.id.tv_car_select_name).text.toString() == "测试系" }
            rv.row(0).performClick()
        }
        // The model is shown as brand and series joined by a middle dot.
        assertEquals("测试牌·测试系", activity.findViewById<TextView>(R.id.tv_model).text.toString())
    }

    @Test
    fun aCompleteCarIsSubmittedToTheGarageThenTheScreenCloses() {
        val activity = controller.get()
        val submit = activity.findViewById<View>(R.id.my_garage_add_submit)
        submit.performClick()
        // A submit with nothing picked is refused with a toast.
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast())

        pickPhoto(activity, R.id.my_garage_add_car, "car.png")
        activity.findViewById<View>(R.id.my_garage_add_model).performClick()
        answerWith(activity, CarSelectActivity::class.java) { picker ->
            val rv = picker.findViewById<RecyclerView>(R.id.rv_car_select)
            TestBackend.idleUntil { (rv.adapter?.itemCount ?: 0) == 1 }
            // The first tap picks the brand; once the series rows show, the second tap picks the
            // series.
            rv.row(0).performClick()
            TestBackend.idleUntil { rv.row(0).findViewById<TextView>(R.id.tv_car_select_name).text.toString() == "测试系" }
            rv.row(0).performClick()
        }
        assertEquals("测试牌·测试系", activity.findViewById<TextView>(R.id.tv_model).text.toString())
        activity.findViewById<View>(R.id.my_garage_add_license).performClick() // the first tap explains the licence
        // The popup's know button dismisses the explanation, so the next tap on the licence row
        // goes on to picking its photo.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.know).performClick()
        pickPhoto(activity, R.id.my_garage_add_license, "license.png")

        submit.performClick()
        // The submit waits on a confirmation dialog before sending.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "提交成功，请等待审核" }
        // The garage list's first car; its name joins brand and series with a space, unlike the
        // screen's middle dot.
        val car = answer(me, "garage").getJSONObject("data").getJSONArray("list").getJSONObject(0)
        assertEquals("测试牌 测试系", car.getString("car_name"))
        // Both the car photo and the licence must have been uploaded, since each URL starts with
        // the backend's base URL.
        assertTrue(car.getString("car_img_url").startsWith(ApiServer.baseUrl()) && car.getString("vehicle_license_uri").startsWith(ApiServer.baseUrl()))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Checked after a second of looper time, so a delayed close has run.
        assertTrue(activity.isFinishing)
    }
}
