/*
 * One Robolectric test of the notice group list. The test fetches the "msg" answer from ApiServer,
 * parses its data with Gson into MsgInfo and passes the notices as the "info_keys" parcelable
 * list; it then checks each group row's subtitle and unread count and that a tap opens MsgActivity
 * for that group. The controller is kept in a field so tearDown can take the activity through its
 * lifecycle.
 */
package com.privetor.yourcar.module.message

import android.content.Intent
import android.widget.TextView
import app.util2.UserInfo
import com.google.gson.Gson
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.data.msg.MsgInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MsgListTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Nullable so tearDown does nothing when a test never built the activity.
     */
    private var controller: ActivityController<MsgListActivity>? = null

    @Before
    fun setUp() {
        TestBackend.start()
        UserInfo.clear()
    }

    @After
    fun tearDown() {
        // Pause, stop and destroy in lifecycle order; the safe calls skip all three when
        // controller is null.
        controller?.pause()?.stop()?.destroy()
    }

    @Test
    fun noticeGroupsListWithUnreadCountsAndATapOpensTheGroup() {
        val token = TestBackend.loginAs("13800000021")
        val me = ApiServer.userOf(token)!!
        // Two "sys" notices and one "act" notice: the "sys" row must show a count of 2 and the
        // later one, 年检提醒, as its subtitle.
        ApiServer.addNotice(me, "系统通知", "sys", "标题", "保养提醒", "{}")
        ApiServer.addNotice(me, "系统通知", "sys", "标题", "年检提醒", "{}")
        ApiServer.addNotice(me, "活动", "act", "标题", "周末自驾", "{}")
        // as SessionFragment does: the notices of api/app/v1/msg go along as "info_keys"
        val info = Gson().fromJson(JSONObject(ApiServer.call(token, "msg", null)).get("data").toString(), MsgInfo::class.java)
        controller = Robolectric.buildActivity(MsgListActivity::class.java, Intent(app, MsgListActivity::class.java)
                .putParcelableArrayListExtra("info_keys", ArrayList(info.notices.orEmpty()))).setup()
        val screen = controller!!.get()
        val root = screen.window.decorView
        // The rows are read right after setup, without polling, so they must be built from the
        // intent extra alone.
        val sys = rowWith(root, "系统通知")!!
        assertEquals("年检提醒", sys.findViewById<TextView>(R.id.tv_sub_title).text.toString())
        assertEquals("2", sys.findViewById<TextView>(R.id.tv_msg_hint).text.toString())
        assertEquals("周末自驾", rowWith(root, "活动")!!.findViewById<TextView>(R.id.tv_sub_title).text.toString())
        sys.performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(MsgActivity::class.java.name, next.component?.className)
        assertEquals("系统通知", next.getStringExtra("title"))
        assertEquals("sys", next.getStringExtra("business_key"))
    }
}
