/*
 * Robolectric tests for the message screens (the notices of one group, the moment messages and the
 * user search), each run against TestBackend and ApiServer. Every test seeds ApiServer with data,
 * builds the activity with its intent extras, polls TestBackend.idleUntil until rowWith finds the
 * expected rows, then taps a row and checks either the requests recorded by ApiServer.posted or
 * the activity started next. setUp must run in its order before each test: start the backend,
 * clear UserInfo, then log in, which fills the shared token and me.
 */
package com.privetor.yourcar.module.message

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.UserInfo
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.data.event.UpdateOrderListEvent
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus
import com.privetor.yourcar.module.comment.CommentDetailActivity
import com.privetor.yourcar.module.other_home_page.HomePageActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Finds the shown row (a RecyclerView child) holding this text, or null; lists are laid out first. */
fun rowWith(root: View, text: String): View? {
    // The list is measured and laid out at a fixed 1080x1920 on every call, so a list that has
    // just received data has row views to search; this lets a polling loop see rows that arrived
    // between its passes.
    if (root is RecyclerView || root is ListView) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }
    // A matching TextView climbs its parents until the parent is a list, and that ancestor is the
    // row; if the climb reaches a non-View parent with no list on the way, the result is null.
    // Matching text outside every list, such as a toolbar title, therefore never counts as a row.
    if (root is TextView && root.text.toString() == text) {
        var v: View = root
        while (v.parent is View && v.parent !is RecyclerView && v.parent !is ListView) v = v.parent as View
        return if (v.parent is RecyclerView || v.parent is ListView) v else null
    }
    // The search is depth first and returns the first row found, so of two rows with the same text
    // only the earlier child is returned.
    if (root is ViewGroup) for (i in 0 until root.childCount) rowWith(root.getChildAt(i), text)?.let { return it }
    return null
}

@RunWith(RobolectricTestRunner::class)
class MessageScreensTest {
    /**
     * Session token from loginAs, used when calling ApiServer as this user; me is the user id
     * ApiServer resolves from it and is the owner the notices are added for.
     */
    private lateinit var token: String
    private lateinit var me: String
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Order matters: the backend is started before the login that needs it, and UserInfo is
        // cleared so no earlier test's session remains.
        TestBackend.start()
        UserInfo.clear()
        token = TestBackend.loginAs("13800000001")
        me = ApiServer.userOf(token)!!
    }

    @Test
    fun noticesListByKeyAndATapMarksTheRecordRead() {
        // Payload attached to the notices; the fourth notice passes null so a notice without one
        // is listed as well.
        val payload = "{\"t\":\"URL\",\"b\":\"sys\",\"u\":\"yourcar://garage\"}"
        // first keeps the record id returned for this notice, which the tap below must send back.
        val first = ApiServer.addNotice(me, "系统通知", "sys", "标题", "保养提醒", payload)
        ApiServer.addNotice(me, "系统通知", "sys", "标题", "年检提醒", payload)
        // Same title text but business key "act", so it belongs to another group and must not
        // appear in the "sys" list (checked at the assertion after the wait).
        ApiServer.addNotice(me, "活动", "act", "标题", "别的分组", payload)
        ApiServer.addNotice(me, "系统通知", "sys", "标题", "没有附带内容的通知", null)
        val screen = Robolectric.buildActivity(MsgActivity::class.java, Intent(app, MsgActivity::class.java)
                .putExtra("title", "系统通知").putExtra("business_key", "sys")).setup().get()
        val root = screen.window.decorView
        // Waits for all three "sys" rows, including the one whose payload is null.
        TestBackend.idleUntil { rowWith(root, "保养提醒") != null && rowWith(root, "年检提醒") != null && rowWith(root, "没有附带内容的通知") != null }
        assertEquals(null, rowWith(root, "别的分组"))
        rowWith(root, "保养提醒")!!.performClick()
        // The tap is expected to post msg-update-status for the tapped record with status "2".
        TestBackend.idleUntil { ApiServer.posted("msg-update-status").isNotEmpty() }
        val update = ApiServer.posted("msg-update-status")[0]
        assertEquals(first, update["record_id"])
        assertEquals("2", update["status"])
    }

    @Test
    fun anOrderUpdateWhileTheNoticesAreOnTheBackStackLoadsNothing() {
        val screen = Robolectric.buildActivity(MsgActivity::class.java, Intent(app, MsgActivity::class.java)
                .putExtra("business_key", "sys")).setup().get()
        // Waits for the first msg-records request so loads is a fixed baseline before the fragment
        // is covered.
        TestBackend.idleUntil { ApiServer.posted("msg-records").isNotEmpty() }
        val loads = ApiServer.posted("msg-records").size
        // Replacing the fl_container fragment and adding the transaction to the back stack takes
        // the notices list off screen; executePendingTransactions applies it at once, before the
        // event is posted.
        screen.supportFragmentManager.beginTransaction().replace(R.id.fl_container, Fragment()).addToBackStack(null).commit()
        screen.supportFragmentManager.executePendingTransactions()
        EventBus.getDefault().post(UpdateOrderListEvent())
        // Each pass runs idleUntil with a condition that holds at once and then sleeps 50 ms, so
        // 20 passes leave about a second for any reload to reach the backend before the count is
        // compared.
        repeat(20) { TestBackend.idleUntil { true }; Thread.sleep(50) }
        assertEquals(loads, ApiServer.posted("msg-records").size)
    }

    @Test
    fun momentMessagesListAndATapOpensTheMoment() {
        ApiServer.addUser("13800000002", "老王师傅", 1, "")
        // The moment id comes from data.moment_id of the post-moment response.
        val momentId = JSONObject(ApiServer.call(token, "post-moment", mapOf("content" to "新车到手"))).getJSONObject("data").getString("moment_id")
        // The second user likes my moment (target_type 1, opt_type 1), which creates the message
        // the list should show.
        ApiServer.call(ApiServer.login("13800000002"), "like-unlike", mapOf("target_type" to "1", "target_id" to momentId, "opt_type" to "1"))
        val screen = Robolectric.buildActivity(MsgMomentActivity::class.java, Intent(app, MsgMomentActivity::class.java)).setup().get()
        val root = screen.window.decorView
        TestBackend.idleUntil { rowWith(root, "老王师傅 赞了你的动态") != null }
        rowWith(root, "老王师傅 赞了你的动态")!!.performClick()
        TestBackend.idleUntil { ApiServer.posted("msg-update-status").isNotEmpty() }
        assertEquals("2", ApiServer.posted("msg-update-status")[0]["status"])
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(CommentDetailActivity::class.java.name, next.component?.className)
        // The moment id is accepted either as a moment_id query parameter of the intent data or,
        // failing that, as a string extra.
        assertEquals(momentId, next.data?.getQueryParameter("moment_id") ?: next.getStringExtra("moment_id"))
    }

    @Test
    fun searchFindsUsersByNameAndOpensTheirPage() {
        // found is the id addUser returns; the started home page must receive it as user_id.
        val found = ApiServer.addUser("13800000002", "老王师傅", 1, "")
        // The avatar points at the test backend's port, so this user's row shows an image.
        ApiServer.call(ApiServer.login("13800000002"), "edit-user", mapOf("avatar" to "http://127.0.0.1:${TestBackend.PORT}/a.png"))
        ApiServer.addUser("13800000003", "小李", 2, "")
        val screen = Robolectric.buildActivity(SearchUserActivity::class.java, Intent(app, SearchUserActivity::class.java)).setup().get()
        val search = screen.findViewById<EditText>(R.id.et_search)
        // The text is padded with spaces; the posted search must carry the trimmed name, as
        // asserted below.
        search.setText(" 老王 ")
        // Calling onEditorAction with IME_ACTION_SEARCH stands in for pressing the keyboard's
        // search key.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val root = screen.window.decorView
        TestBackend.idleUntil { rowWith(root, "老王师傅") != null }
        assertEquals("老王", ApiServer.posted("search-user")[0]["name"])
        // The other user's name does not contain the query, so no row shows it.
        assertEquals(null, rowWith(root, "小李"))
        rowWith(root, "老王师傅")!!.performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(HomePageActivity::class.java.name, next.component?.className)
        assertEquals(found, next.getStringExtra("user_id"))
        // the row that showed 老王师傅's avatar now shows 小李, who has none: the initials are back
        search.setText("小李")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestBackend.idleUntil { rowWith(root, "小李") != null }
        // tv_head must be visible again for a user without an avatar, even in a row that earlier
        // showed an avatar.
        assertEquals(View.VISIBLE, rowWith(root, "小李")!!.findViewById<View>(R.id.tv_head).visibility)
    }
}
