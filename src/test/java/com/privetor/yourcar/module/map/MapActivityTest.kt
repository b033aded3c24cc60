/*
 * Starts MapActivity with latitude and longitude strings and checks that the map is centred on
 * that point with one marker at the centre. The controller is kept so tearDown can pause, stop and
 * destroy the screen.
 */
package com.privetor.yourcar.module.map

import app.util2.UserInfo
import com.baidu.mapapi.map.MapView
import com.privetor.yourcar.R
import org.jetbrains.anko.intentFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MapActivityTest {
    private var controller: ActivityController<MapActivity>? = null

    @Before
    fun setUp() = UserInfo.clear()

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    @Test
    fun theMomentsPlaceIsCentredAndMarked() {
        // as FindFragment and CommentDetailActivity start it: the moment's lat/lng strings
        val intent = RuntimeEnvironment.getApplication().intentFor<MapActivity>("lat" to "31.2304", "lng" to "121.4737")
        controller = Robolectric.buildActivity(MapActivity::class.java, intent).setup()
        val map = controller!!.get().findViewById<MapView>(R.id.map_view).map
        // The coordinates travel as strings and are compared within 1e-9 rather than exactly.
        assertEquals(31.2304, map.center!!.latitude, 1e-9)
        assertEquals(121.4737, map.center!!.longitude, 1e-9)
        // single() fails unless there is exactly one marker, and that marker must sit on the map's
        // centre.
        assertEquals(map.center, map.markers.single().position)
    }
}
