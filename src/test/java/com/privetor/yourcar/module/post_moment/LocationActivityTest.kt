/*
 * Drives LocationActivity under Robolectric and checks what a tap on the first list row hands
 * back. Each test starts with location permission granted, a last-known GPS fix, and a shadow
 * Geocoder that names the fix's place. setUp also seeds two PoiSearch places. tearDown must clear
 * those places and LocationHelper.latestLocation, because both are static and would carry over
 * into the next test. open keeps the controller so tearDown can destroy the activity. pick asserts
 * that the first row shows the expected name, clicks it, and returns the "address" extra of the
 * RESULT_OK result.
 */
package com.privetor.yourcar.module.post_moment

import android.Manifest
import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import app.util2.LocationHelper
import app.util2.UserInfo
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.poi.PoiSearch
import com.branerio.library.RefreshLayout
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.module.home.row
import com.privetor.yourcar.module.home.withText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration
import java.util.Locale

/** The geocoder names the fix's place: 杭州市西湖区环城北路, at 西湖文化广场 (Robolectric's own one answers nothing). */
@Implements(Geocoder::class)
class FixGeocoder {
    /**
     * Ignores the coordinates and the max count and always returns this one address, so any fix
     * resolves to 西湖文化广场, the name the first test expects to pick.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> = listOf(Address(Locale.CHINA).apply {
        adminArea = "浙江省"; locality = "杭州市"; subLocality = "西湖区"; thoroughfare = "环城北路"; featureName = "西湖文化广场"; setAddressLine(0, "西湖区环城北路")
    })

    companion object {
        // Shadows the static Geocoder.isPresent, so code that checks for a geocoder before calling
        // getFromLocation finds one.
        @JvmStatic @Implementation
        fun isPresent() = true
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FixGeocoder::class])
class LocationActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Nullable so that tearDown's safe calls skip destroying when a test failed before open
     * assigned it.
     */
    private var controller: ActivityController<LocationActivity>? = null

    @Before
    fun setUp() {
        UserInfo.clear()
        // Granted before any activity is built, so the activity's start already sees the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The device's fix (FixGeocoder names the place).
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.27; longitude = 120.16; time = System.currentTimeMillis() }
        // Registered as the GPS provider's last known location; FixGeocoder supplies the place
        // name for it.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        // Both names contain 断桥, but only the first is in 杭州市, the fix's city. The typed-text test
        // expects exactly one row for 断桥, which is the city filter at work.
        PoiSearch.places.addAll(listOf(PoiInfo("断桥残雪", "北山街", "杭州市"), PoiInfo("断桥小区", "长宁路", "上海市")))
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        PoiSearch.places.clear()
        LocationHelper.latestLocation = null
    }

    private fun open(): Activity {
        controller = Robolectric.buildActivity(LocationActivity::class.java).setup()
        return controller!!.get()
    }

    private fun pick(activity: Activity, name: String): String? {
        // row and withText are shared helpers from the home module's tests; withText must find the
        // name inside row 0 before it is clicked.
        val row = activity.findViewById<RefreshLayout>(R.id.location_refresh_layout).recyclerView.row(0)
        assertNotNull(row.withText(name))
        row.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent.getStringExtra("address")
    }

    @Test
    fun picksANearbyPlaceOfTheFix() {
        val activity = open()
        // Runs the main-looper work that setup posted, so the geocoded place is in the list before
        // pick reads row 0.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("西湖文化广场", pick(activity, "西湖文化广场"))
    }

    @Test
    fun picksAPlaceFoundByTypedTextInTheFixCity() {
        val activity = open()
        shadowOf(Looper.getMainLooper()).idle()
        val layout = activity.findViewById<RefreshLayout>(R.id.location_refresh_layout)
        activity.findViewById<EditText>(R.id.location_search).setText("雷峰塔")
        // Advances the main looper's clock by one second, so any delayed search work posted by the
        // text change runs before the views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // 雷峰塔 matches neither seeded place, so the empty view shows with its 暂无附近位置 text.
        assertEquals(View.VISIBLE, layout.emptyView.visibility)
        assertNotNull(layout.emptyView.withText("暂无附近位置"))
        activity.findViewById<EditText>(R.id.location_search).setText("断桥")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Of the two 断桥 places only the 杭州市 one remains, so the list holds one entry and the empty
        // view is hidden.
        assertEquals(View.GONE, layout.emptyView.visibility)
        val list = layout.list
        assertEquals(1, list.size)
        assertEquals("断桥残雪", pick(activity, "断桥残雪"))
    }
}
