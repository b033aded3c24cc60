package com.privetor.yourcar.module.other_home_page

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.util2.UserInfo
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.module.home.answer
import com.privetor.yourcar.module.home.withText
import com.privetor.yourcar.module.im.ChatActivity
import com.privetor.yourcar.module.mine.EditProfileActivity
import com.privetor.yourcar.module.mine.MineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A user's home page: another's profile with follow / unfollow; my own page leads to the profile editor. */
@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    private lateinit var me: String

    @Before
    fun setUp() {
        TestBackend.start()
        me = TestBackend.loginAs("13800000003")
    }

    private fun page(userId: String) = Robolectric.buildActivity(HomePageActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), HomePageActivity::class.java).putExtra("user_id", userId)).setup().get()

    private fun following() = answer(me, "follow-list", "type" to "2", "page" to "1").getJSONObject("data").getInt("follow_count")

    @Test
    fun anotherUsersPageShowsTheProfileAndFollowsAndUnfollows() {
        val other = ApiServer.addUser("13900000003", "路虎哥", 1, "1988-03-03")
        val activity = page(other)
        val name = activity.findViewById<TextView>(R.id.tv_name)
        TestBackend.idleUntil { name.text.toString() == "路虎哥" }

        activity.findViewById<View>(R.id.ll_follow).performClick()
        TestBackend.idleUntil { following() == 1 }
        TestBackend.idleUntil { activity.findViewById<View>(R.id.ll_follow).visibility == View.GONE }

        activity.findViewById<View>(R.id.iv_more).performClick()
        TestBackend.idleUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.withText("取消关注") != null }
        ShadowDialog.getLatestDialog().window!!.decorView.withText("取消关注")!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        TestBackend.idleUntil { following() == 0 }
    }

    @Test
    fun theMessageButtonOpensTheChatUnlessTheOtherUserBlockedMe() {
        val other = ApiServer.addUser("13900000004", "奔驰姐", 2, "1990-04-04")
        val activity = page(other)
        activity.findViewById<View>(R.id.tv_msg).performClick()
        TestBackend.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        assertEquals(other, chat.getStringExtra("peer"))
        assertEquals("奔驰姐", chat.getStringExtra("name"))

        ApiServer.call(ApiServer.login("13900000004"), "black-add", mapOf("identify" to UserInfo.userId!!))
        Thread.sleep(650) // the button takes one tap in 600 ms
        activity.findViewById<View>(R.id.tv_msg).performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "对方已将你拉黑，无法发送消息" }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun myOwnPageOpensTheEditorWhichSavesTheProfile() {
        val activity = page(UserInfo.userId!!)
        TestBackend.idleUntil { activity.info != null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_follow).visibility) // no follow of myself
        activity.findViewById<View>(R.id.tv_edit).performClick()
        val editIntent = shadowOf(activity).nextStartedActivity
        assertEquals(EditProfileActivity::class.java.name, editIntent.component!!.className)

        val editor = Robolectric.buildActivity(EditProfileActivity::class.java, editIntent).setup().get()
        editor.findViewById<EditText>(R.id.et_nick_name).setText("新名字")
        editor.window.decorView.withText("完成")!!.performClick()
        TestBackend.idleUntil { answer(me, "user-info").getJSONObject("data").getString("nickname") == "新名字" }
        // 我的 shows the edited name; after a logout, the next user's own
        fun mine() = Robolectric.buildActivity(MineActivity::class.java).setup().get().findViewById<TextView>(R.id.tv_mine_nickname).text.toString()
        TestBackend.idleUntil { UserInfo.nickname == "新名字" }
        assertEquals("新名字", mine())
        UserInfo.clear()
        ApiServer.addUser("13900000005", "宝马哥", 1, "1990-05-05")
        TestBackend.loginAs("13900000005")
        assertEquals("宝马哥", mine())
    }
}
