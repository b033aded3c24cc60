/*
 * Robolectric tests of the feedback screen and the who viewed me list, both against TestBackend.
 * setUp starts the backend and logs in; the feedback test checks the empty-text toast, the success
 * toast, the screen closing and the posted content, and the visitor test creates a visit by having
 * another user fetch my info, then checks the row and that a tap opens the visitor's home page.
 */
package com.privetor.yourcar.module.mine

import android.widget.EditText
import android.widget.TextView
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.module.home.answer
import com.privetor.yourcar.module.home.row
import com.privetor.yourcar.module.other_home_page.HomePageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The mine screens that talk to the backend: feedback and who viewed me. */
@RunWith(RobolectricTestRunner::class)
class MineScreensTest {
    /**
     * Holds what loginAs returns; this file does not read it.
     */
    private lateinit var me: String

    @Before
    fun setUp() {
        TestBackend.start()
        me = TestBackend.loginAs("13800000008")
    }

    @Test
    fun feedbackIsSentThenTheScreenCloses() {
        val activity = Robolectric.buildActivity(SuggestionActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.submit_suggestion).performClick()
        // An empty feedback is refused with a toast before any request.
        assertEquals("反馈意见不可为空", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.suggestion_content).setText("希望加夜间模式")
        activity.findViewById<TextView>(R.id.submit_suggestion).performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "感谢您的反馈" }
        // Advancing the main looper by a second lets the delayed close run before isFinishing is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
        // last takes the most recent suggest request.
        assertEquals("希望加夜间模式", ApiServer.posted("suggest").last()["content"])
    }

    @Test
    fun whoViewedMeListsTheVisitorAndOpensTheirPage() {
        // My user id, read from UserInfo after the login in setUp.
        val myId = app.util2.UserInfo.userId!!
        val visitor = ApiServer.addUser("13900000031", "来访车友", 1, "1990-01-01")
        // The visitor asks for my user-info, which is the visit the review list is expected to
        // show.
        answer(ApiServer.login("13900000031"), "user-info", "user_id" to myId)
        val activity = Robolectric.buildActivity(ReviewActivity::class.java).setup().get()
        val list = activity.findViewById<com.branerio.library.RefreshLayout>(R.id.review_list)
        // Waits until the list holds exactly the one visitor.
        TestBackend.idleUntil { list.list.size == 1 }
        val row = list.recyclerView.row(0)
        assertEquals("来访车友", row.findViewById<TextView>(R.id.tv_review_name).text.toString())
        row.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertTrue(next.component!!.className == HomePageActivity::class.java.name && next.getStringExtra("user_id") == visitor)
    }
}
