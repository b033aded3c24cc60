/*
 * One Robolectric test of the 我的 screen: after creating and logging in a user it checks the
 * nickname and clicks each of seven rows, expecting the mapped activity to be started.
 * nextStartedActivity removes the intent it returns, so each loop pass sees only the intent its
 * own click started.
 */
package com.privetor.yourcar.module.mine

import android.widget.TextView
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.module.follow.FollowActivity
import com.privetor.yourcar.module.mine.my_debunk.MyDebunkActivity
import com.privetor.yourcar.module.mine.my_garage.MyGarageActivity
import com.privetor.yourcar.module.other_home_page.HomePageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** 我的: the nickname, and each row starts its screen. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

    @Test
    fun eachRowStartsItsScreen() {
        // No @Before here: the backend is started and the user created and logged in inside the
        // test.
        TestBackend.start()
        ApiServer.addUser("13800000005", "小王", 1, "1990-01-01")
        TestBackend.loginAs("13800000005")
        val activity = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        assertEquals("小王", activity.findViewById<TextView>(R.id.tv_mine_nickname).text.toString())
        val rows = mapOf(R.id.tv_mine_nickname to HomePageActivity::class.java, R.id.mine_debunk to MyDebunkActivity::class.java,
            R.id.mine_visitor to ReviewActivity::class.java, R.id.mine_suggestion to SuggestionActivity::class.java,
            R.id.mine_about to AboutUsActivity::class.java, R.id.mine_follow to FollowActivity::class.java,
            R.id.mine_garage to MyGarageActivity::class.java)
        // mapOf keeps insertion order, so the rows are clicked in the order listed.
        for ((id, screen) in rows) {
            activity.findViewById<android.view.View>(id).performClick()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
