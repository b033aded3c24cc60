/*
 * Posts 21 moments as another user, signs in a viewer, starts MainActivity, and finds the
 * discovery FindFragment among all nested fragments. It checks that the first page holds 20 items
 * with the newest first and the poster's name on the first row. It then loads more and expects the
 * oldest moment as the 21st item.
 */
package com.privetor.yourcar.module.home

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.branerio.library.RefreshLayout
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.data.find.FindInfo
import com.privetor.yourcar.module.MainActivity
import com.ralrevel.crypt.Crypt
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The discovery feed on the home tab: moments other users posted, paged by 20. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {

    @Before
    fun setUp() {
        TestBackend.start()
        Crypt.setAppVerified(true)
    }

    /**
     * Walks the fragment tree depth first, listing each fragment before its children, so
     * FindFragments nested inside other fragments are found too.
     */
    private fun allFragments(f: List<Fragment>): List<Fragment> = f.flatMap { listOf(it) + allFragments(it.childFragmentManager.fragments) }

    @Test
    fun theDiscoveryFeedShowsOthersMomentsAndPages() {
        ApiServer.addUser("13900000001", "老王的车", 1, "1990-01-01")
        val other = ApiServer.login("13900000001")
        for (i in 1..21) ApiServer.call(other, "post-moment", mapOf("content" to "第${i}条吐槽"))
        TestBackend.loginAs("13800000000")

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // More than one FindFragment can be present; the discovery feed is the one whose arguments
        // carry no type string.
        val find = allFragments(activity.supportFragmentManager.fragments)
            .first { it is FindFragment && it.arguments?.getString("type") == null } as FindFragment
        val list = find.requireView().findViewById<RefreshLayout>(R.id.find_list)
        TestBackend.idleUntil { list.list.size == 20 }
        val first = list.list[0] as FindInfo.Moment
        assertEquals("第21条吐槽", first.content)
        // The recycler is measured and laid out by hand so that getChildAt(0) returns a bound row.
        list.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.recyclerView.layout(0, 0, 1080, 1920)
        val row = list.recyclerView.getChildAt(0)
        assertEquals("老王的车", row.findViewById<TextView>(R.id.tv_name).text.toString())

        // The second page holds the one moment left: 21 posted minus 20 shown leaves 第1条吐槽 at
        // index 20.
        list.loadMore()
        TestBackend.idleUntil { list.list.size == 21 }
        assertEquals("第1条吐槽", (list.list[20] as FindInfo.Moment).content)
    }
}
