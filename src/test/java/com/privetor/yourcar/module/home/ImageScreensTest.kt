/*
 * Writes three small PNG files to the cache directory and opens ImageActivity and
 * ImageDetailActivity with them through Robolectric. open keeps the ActivityController in
 * controller, so tearDown can pause, stop and destroy whichever screen was started. The first test
 * checks the pager's page count and starting page. The second checks the title counter, that taps
 * on a page toggle the top and bottom bars, and that the back button finishes the screen.
 * picturesShown waits until each page child's ImageView has a drawable.
 */
package com.privetor.yourcar.module.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.util2.UserInfo
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.data.find.FindInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream

/** The picture viewers: the pictures their callers hand over, paged from the one tapped. */
@RunWith(RobolectricTestRunner::class)
class ImageScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds the screen opened by open, or null if none was opened, so tearDown can close it.
     */
    private var controller: ActivityController<out Activity>? = null

    @Before
    fun setUp() = UserInfo.clear()

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * Each call writes a.png, b.png and c.png as 8x8 bitmaps into the cache directory, replacing
     * earlier copies, and returns their paths in that order.
     */
    private fun photos() = arrayListOf("a", "b", "c").map { name ->
        File(app.cacheDir, "$name.png").also { f ->
            FileOutputStream(f).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.path
    }

    /**
     * Points the given intent at the requested screen class, so callers pass only extras.
     */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().also { controller = it }.get()

    /** Waits until every page the pager holds shows its picture. */
    private fun picturesShown(pager: ViewPager) = TestBackend.idleUntil {
        // Requires at least one child, because all() over an empty range is true and would end the
        // wait before the pager has any pages.
        pager.childCount > 0 && (0 until pager.childCount).all { (pager.getChildAt(it) as ImageView).drawable != null }
    }

    @Test
    fun imageActivityShowsTheGivenPicturesFromTheTappedOne() {
        val activity = open(ImageActivity::class.java, Intent().putExtra("imgs", ArrayList(photos())).putExtra("imgIndex", 1))
        val pager = activity.findViewById<ViewPager>(R.id.zvp_img)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        picturesShown(pager)
    }

    @Test
    fun imageDetailPagesTheMomentsPicturesTapsHideTheBarsAndBackCloses() {
        val moment = FindInfo.Moment().apply { id = "m1"; media = photos().map { p -> FindInfo.Moment.Media().apply { artwork = p } } }
        val activity = open(ImageDetailActivity::class.java, Intent().putExtra("info", moment).putExtra("imgIndex", 2).putExtra("from", "home_find"))
        val pager = activity.findViewById<ViewPager>(R.id.zvp_img)
        val title = activity.findViewById<TextView>(R.id.tv_title)
        // imgIndex 2 opens the third of three pictures, so the title reads 3/3; moving to page 0
        // makes it 1/3.
        assertEquals(2 to "3/3", pager.currentItem to title.text.toString())
        picturesShown(pager)
        pager.currentItem = 0
        assertEquals("1/3", title.text.toString())

        // The first tap on a page hides the top bar and the second tap shows the bars again; the
        // test checks rl_top after one tap and rl_bottom after the other.
        pager.getChildAt(0).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rl_top).visibility)
        pager.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_bottom).visibility)
        // ib_left finishes the screen; the wait lets posted work run before isFinishing is
        // checked.
        activity.findViewById<View>(R.id.ib_left).performClick()
        TestBackend.idleUntil { activity.isFinishing }
    }
}
