/*
 * Exercises the message tab's conversation list with the SDK's TIMManager and the test backend.
 * The first case signs in, receives two texts from one peer and seeds one system notice. It then
 * expects one row showing the last text, an unread count of 2 and the peer's name, plus a notice
 * badge of 1. Tapping the row opens ChatActivity, and opening the chat clears the unread count and
 * hides the row's badge. In the second case the peer has blocked the user, so the row keeps the
 * raw peer id, with no toast or loading dialog, even after the block is lifted.
 */
package app.im.login

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.base.ui.LoadingDialog
import app.im.ui.RealMsg
import app.util2.UserInfo
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.module.MainActivity
import com.privetor.yourcar.module.im.ChatActivity
import com.ralrevel.crypt.Crypt
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SessionFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.start()
        TIMManager.getInstance().reset()
        UserInfo.clear()
        IMLoginHelp.clearInfo(app)
        // RealMsg.peers is shared across tests, so it is cleared to stop one case's looked-up
        // peers from carrying into the next.
        RealMsg.peers.clear()
        Crypt.setAppVerified(true)
    }

    /**
     * Builds a one-element text message whose text the rows are expected to show as their
     * subtitle.
     */
    private fun text(peer: String) = TIMMessage().apply { addElement(TIMTextElem().apply { text = "在吗" }) }

    @Test
    fun theMessageTabListsConversationsWithUnreadCountsAndOpeningOneReadsIt() {
        val peer = ApiServer.addUser("13800000002", "老王师傅", 1, "")
        val me = ApiServer.userOf(TestBackend.loginAs("13800000001"))!!
        ApiServer.addNotice(me, "系统通知", "sys", "标题", "保养提醒", null)
        IMLoginHelp.initIM(app)
        TestBackend.idleUntil { TIMManager.getInstance().loginUser == me }
        TIMManager.getInstance().receive(peer, text(peer))
        TIMManager.getInstance().receive(peer, text(peer))
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        main.findViewById<View>(R.id.rl_msg).performClick()
        // A lambda, so the list is looked up again on every poll. It is null until the tab's
        // fragment has its view.
        val sessions = { main.findViewById<LinearLayout>(R.id.ll_sessions) }
        TestBackend.idleUntil { sessions() != null && sessions().childCount == 1 }
        val row = sessions().getChildAt(0)
        assertEquals("在吗", row.findViewById<TextView>(R.id.tv_sub_title).text.toString())
        assertEquals("2", row.findViewById<TextView>(R.id.tv_msg_hint).text.toString())
        // The title is polled separately because the peer's name can arrive after the row first
        // appears.
        TestBackend.idleUntil { row.findViewById<TextView>(R.id.tv_title).text.toString() == "老王师傅" }
        val notice = main.findViewById<View>(R.id.row_notice)
        TestBackend.idleUntil { notice.findViewById<TextView>(R.id.tv_msg_hint).visibility == View.VISIBLE }
        assertEquals("1", notice.findViewById<TextView>(R.id.tv_msg_hint).text.toString())

        row.performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, open.component?.className)
        assertEquals(peer, open.getStringExtra("peer"))
        assertEquals("老王师傅", open.getStringExtra("name"))
        // Opening the chat with the very intent the row sent marks the conversation read, and the
        // list must then hide the row's badge.
        Robolectric.buildActivity(ChatActivity::class.java, open).setup()
        TestBackend.idleUntil { TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).unreadMessageNum == 0L }
        TestBackend.idleUntil { sessions().getChildAt(0).findViewById<TextView>(R.id.tv_msg_hint).visibility == View.GONE }
    }

    @Test
    fun aPeerWhoBlockedMeIsLookedUpQuietlyAndNotAskedAgainOnReload() {
        val peer = ApiServer.addUser("13800000003", "拉黑我的人", 1, "")
        val me = ApiServer.userOf(TestBackend.loginAs("13800000001"))!!
        val peerToken = ApiServer.login("13800000003")
        // The peer, signed in on its own token, blocks the current user before any message
        // arrives.
        ApiServer.call(peerToken, "black-add", mapOf("identify" to me))
        IMLoginHelp.initIM(app)
        TestBackend.idleUntil { TIMManager.getInstance().loginUser == me }
        TIMManager.getInstance().receive(peer, text(peer))
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        main.findViewById<View>(R.id.rl_msg).performClick()
        val sessions = { main.findViewById<LinearLayout>(R.id.ll_sessions) }
        TestBackend.idleUntil { sessions() != null && sessions().childCount == 1 }
        // Idles the main looper 25 times with 40 ms pauses, about a second, so any lookup still
        // running can finish and show its effects.
        val settle = { repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(40) } }
        settle()
        // the peer lets me write again: a lookup on a later reload would now give the name
        ApiServer.call(peerToken, "black-remove", mapOf("identify" to me))
        repeat(3) { TIMManager.getInstance().receive(peer, text(peer)) }
        // Three more texts on top of the first make the count 4, which shows the row was reloaded.
        TestBackend.idleUntil { sessions().childCount == 1 && sessions().getChildAt(0).findViewById<TextView>(R.id.tv_msg_hint).text.toString() == "4" }
        settle()
        // The title is still the raw peer id: the failed lookup was remembered and not made again,
        // though it would now succeed.
        assertEquals(peer, sessions().getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())
        // Quietly means the failed lookup showed no toast and no loading dialog.
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals(emptyList<Any>(), ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>())
    }
}
