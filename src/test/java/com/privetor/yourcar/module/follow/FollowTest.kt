/*
 * Seeds one mutual follow and one fan through the test backend, opens FollowActivity, and checks
 * the tab counters and the first tab's list. The signed-in user follows the first seeded user, who
 * follows back; the second seeded user follows only the signed-in user. So the expected counts are
 * one friend, one follow and two fans, and the first tab lists only the mutual follow.
 */
package com.privetor.yourcar.module.follow

import android.view.View
import android.widget.TextView
import com.branerio.library.RefreshLayout
import com.google.android.material.tabs.TabLayout
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.data.msg.MsgUser
import com.privetor.yourcar.module.home.answer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** 我的关注: the three tabs count friends, follows and fans from `follow-list`; the first lists the friends. */
@RunWith(RobolectricTestRunner::class)
class FollowTest {

    @Test
    fun theTabsCountAndListWhoFollows() {
        TestBackend.start()
        val friend = ApiServer.addUser("13900000021", "互关车友", 1, "1990-01-01")
        ApiServer.addUser("13900000022", "粉丝车友", 2, "1991-01-01")
        val me = TestBackend.loginAs("13800000007")
        // The signed-in user's id comes from UserInfo after loginAs; the other users' follow calls
        // need it as their target.
        val myId = app.util2.UserInfo.userId!!
        answer(me, "follow", "user_id" to friend, "type" to "1")
        answer(ApiServer.login("13900000021"), "follow", "user_id" to myId, "type" to "1")
        answer(ApiServer.login("13900000022"), "follow", "user_id" to myId, "type" to "1")

        val activity = Robolectric.buildActivity(FollowActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        fun num(i: Int) = tabs.getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.tv_num).text.toString()
        val root = activity.window.decorView
        // Measure and layout run inside the wait, so the tabs' custom views are laid out on every
        // pass; the wait ends once the third tab shows 2.
        TestBackend.idleUntil {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            num(2) == "2"
        }
        assertEquals(listOf("1", "1", "2"), (0..2).map { num(it) })
        val list = activity.findViewById<RefreshLayout>(R.id.follow_list)
        TestBackend.idleUntil { list.list.size == 1 }
        // Only the mutual follow, not the fan, appears in the first tab's list.
        assertEquals("互关车友", (list.list[0] as MsgUser).nickname)
    }
}
