/*
 * Robolectric tests of my garage and the car picker. setUp creates a brand and series, logs in and
 * adds one car of that series with empty image URLs. The first test checks the garage row's name
 * and status and that a tap opens MyGarageAddActivity with the car as a serializable extra; the
 * second goes brand then series in CarSelectActivity and checks the four strings of the result.
 */
package com.privetor.yourcar.module.mine.my_garage

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.module.home.answer
import com.privetor.yourcar.module.home.row
import com.privetor.yourcar.widgets.car_select.CarSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** My garage lists my cars and opens one for editing; the car picker goes brand then series. */
@RunWith(RobolectricTestRunner::class)
class GarageTest {
    private lateinit var me: String

    @Before
    fun setUp() {
        TestBackend.start()
        ApiServer.addSeries("b9", "测试牌", "s9", "测试系")
        me = TestBackend.loginAs("13800000004")
        // Empty image URLs, so the row shows no car photo.
        answer(me, "add-car", "brand_id" to "b9", "series_id" to "s9", "car_img_url" to "", "vehicle_license_url" to "")
    }

    @Test
    fun theGarageListsMyCarsAndATapOpensTheCar() {
        val activity = Robolectric.buildActivity(MyGarageActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_garage)
        TestBackend.idleUntil { (rv.adapter?.itemCount ?: 0) == 1 }
        val row = rv.row(0)
        assertEquals("测试牌 测试系", row.findViewById<TextView>(R.id.tv_garage_car_name).text.toString())
        // A car added this way is expected to show the in-review status.
        assertEquals("认证中", row.findViewById<TextView>(R.id.tv_garage_status).text.toString())
        row.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MyGarageAddActivity::class.java.name, next.component!!.className)
        // The car travels as a GarageItem serializable extra whose series_id must be the added
        // series.
        assertEquals("s9", (next.getSerializableExtra(MyGarageAddActivity.EXTRA_GARAGE_INFO) as com.privetor.yourcar.module.mine.my_garage.data.GarageItem).series_id)
    }

    @Test
    fun theCarPickerReturnsTheBrandAndSeriesPicked() {
        val activity = Robolectric.buildActivity(CarSelectActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_car_select)
        val step = activity.findViewById<TextView>(R.id.tv_car_step)
        TestBackend.idleUntil { (rv.adapter?.itemCount ?: 0) == 1 }
        rv.row(0).performClick()
        // After the brand tap, the step label shows the brand and the rows list its series.
        TestBackend.idleUntil { step.text.toString() == "测试牌" && rv.row(0).findViewById<TextView>(R.id.tv_car_select_name).text.toString() == "测试系" }
        rv.row(0).performClick()
        // The series tap sets RESULT_OK with brand and series ids and names as string extras.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(listOf("b9", "测试牌", "s9", "测试系"), listOf("brand_id", "brand_name", "series_id", "series_name").map { result.getStringExtra(it) })
    }
}
