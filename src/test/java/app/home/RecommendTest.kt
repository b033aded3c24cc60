/*
 * Drives the home screen against the test backend. It seeds two users with different gender
 * values, signs in a third, switches the home pager to the recommend page and waits for its list
 * to fill. It then opens the filter popup, picks the woman option and confirms. After the reload
 * only the second user should remain, and the test checks her row's name and where a tap on it
 * leads. Every wait goes through TestBackend.idleUntil, so each list check passes only once the
 * asynchronous load has landed.
 */
package app.home

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.branerio.library.RefreshLayout
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.data.recommend.RecommendInfo
import com.privetor.yourcar.module.MainActivity
import com.privetor.yourcar.module.home.row
import com.privetor.yourcar.module.other_home_page.HomePageActivity
import com.ralrevel.crypt.Crypt
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** 推荐: people from `friends`, narrowed by the filter popup; a row opens the user's page. */
@RunWith(RobolectricTestRunner::class)
class RecommendTest {

    @Test
    fun theFilterNarrowsThePeopleAndARowOpensTheirPage() {
        TestBackend.start()
        Crypt.setAppVerified(true)
        ApiServer.addUser("13900000011", "男车友", 1, "1990-01-01")
        val her = ApiServer.addUser("13900000012", "女车友", 2, "1995-01-01")
        TestBackend.loginAs("13800000006")
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist for the lookups that follow.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        // Page index 1 is selected before RecommendFragment is looked up among the home fragment's
        // child fragments.
        home.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        val recommend = home.childFragmentManager.fragments.first { it is RecommendFragment }
        val list = recommend.requireView().findViewById<RefreshLayout>(R.id.recommend_list)
        // At least two rows are awaited before filtering, so the later drop to exactly one shows
        // the filter at work.
        TestBackend.idleUntil { list.list.size >= 2 }

        home.requireView().findViewById<View>(R.id.iv_recommend_filter).performClick()
        // The filter opens as a popup window, reached through Robolectric's record of the latest
        // popup shown by the application.
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        pop.findViewById<View>(R.id.rb_woman).performClick()
        pop.findViewById<View>(R.id.confirm).performClick()
        TestBackend.idleUntil { list.list.size == 1 }
        assertEquals(her, (list.list[0] as RecommendInfo.User).id)
        val row = list.recyclerView.row(0)
        assertEquals("女车友", row.findViewById<TextView>(R.id.name).text.toString())
        row.performClick()
        val next = shadowOf(main).nextStartedActivity
        // The row click must start HomePageActivity with the chosen user's id under the user_id
        // extra.
        assertEquals(HomePageActivity::class.java.name, next.component!!.className)
        assertEquals(her, next.getStringExtra("user_id"))
    }
}
