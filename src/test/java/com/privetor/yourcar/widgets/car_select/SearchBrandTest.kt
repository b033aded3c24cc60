/*
 * Tests SearchBrandActivity against TestBackend seeded with two brand/series pairs, giving each
 * test a fresh activity after UserInfo is cleared. tearDown() takes the activity through pause,
 * stop and destroy and resets RxJavaPlugins, so a scheduler swapped in by one test does not reach
 * the next. The tests cover three cases: a newer query replacing a pending one, a search with no
 * match, which shows a toast, and a match, which opens a popup list whose picked row is returned
 * to the caller.
 */
package com.privetor.yourcar.widgets.car_select

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.UserInfo
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.module.home.row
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
import org.robolectric.shadows.ShadowToast
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.time.Duration

/** Searching the car catalog by brand or series: the matches drop down and the one picked goes back to the caller. */
@RunWith(RobolectricTestRunner::class)
class SearchBrandTest {
    private lateinit var controller: ActivityController<SearchBrandActivity>

    @Before
    fun setUp() {
        UserInfo.clear()
        TestBackend.start()
        ApiServer.addSeries("b1", "奥迪", "s1", "A4L")
        ApiServer.addSeries("b2", "宝马", "s2", "X5")
        controller = Robolectric.buildActivity(SearchBrandActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        RxJavaPlugins.reset()
    }

    @Test
    fun aQueryTypedWhileTheLastIsPendingCancelsIt() {
        // A TestScheduler stands in for io, so queued requests wait until triggerActions. By then
        // the "a4" request must already be dropped, and only "x5" is posted.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        val input = controller.get().findViewById<EditText>(R.id.cet_brand_or_series)
        for (query in listOf("a4", "x5")) {
            input.setText(query)
            Thread.sleep(600) // the input rests 500 ms: the query's request waits on io
            shadowOf(Looper.getMainLooper()).idle()
        }
        io.triggerActions()
        assertEquals(listOf("x5"), ApiServer.posted("brand-or-series").map { it["name"] })
    }

    @Test
    fun typingShowsTheMatchesAndThePickedOneIsReturned() {
        val activity = controller.get()
        val input = activity.findViewById<EditText>(R.id.cet_brand_or_series)
        input.setText("奔驰")
        // This query matches neither seeded brand, so the wait ends on the no-result toast.
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "未搜索到相关品牌" }

        input.setText("a4")
        // Each pass also moves the main looper on by 200 ms, letting the input's rest period run
        // out before the popup is checked.
        TestBackend.idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true
        }
        val rv = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_search_result)
        // "a4" matches only the A4L series, so one row is shown, with brand and series joined by a
        // space.
        assertEquals(1, rv.adapter!!.itemCount)
        val row = rv.row(0)
        assertEquals("奥迪 A4L", row.findViewById<TextView>(R.id.tv_search_result).text.toString())
        row.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        // The four extras carry the ids and names seeded for b1 and s1.
        assertEquals(listOf("b1", "奥迪", "s1", "A4L"), listOf("brand_id", "brand_name", "series_id", "series_name").map { result.getStringExtra(it) })
        assertTrue(activity.isFinishing)
    }
}
