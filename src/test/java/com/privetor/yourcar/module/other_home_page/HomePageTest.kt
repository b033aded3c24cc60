/*
 * Robolectric tests of a user's home page and the profile editor against TestBackend. page builds
 * HomePageActivity for a user_id extra, and following reads my follow count from the backend. The
 * tests cover following and unfollowing another user, a missing user and a profile reload, the
 * hometown picker with a malformed and a missing city file, the message button with and without a
 * block, and editing my own profile as it shows on 我的 across a change of login.
 */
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
import app.util2.CityInfoHelp
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.android.material.tabs.TabLayout
import com.privetor.yourcar.data.event.RefreshUserInfo
import com.privetor.yourcar.widgets.pick_address.PickerAddress
import org.greenrobot.eventbus.EventBus
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    /**
     * The user shown is chosen only by the user_id extra.
     */
    private fun page(userId: String) = Robolectric.buildActivity(HomePageActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), HomePageActivity::class.java).putExtra("user_id", userId)).setup().get()

    /**
     * My following count, taken from follow-list with type 2 and page 1.
     */
    private fun following() = answer(me, "follow-list", "type" to "2", "page" to "1").getJSONObject("data").getInt("follow_count")

    @Test
    fun anotherUsersPageShowsTheProfileAndFollowsAndUnfollows() {
        val other = ApiServer.addUser("13900000003", "路虎哥", 1, "1988-03-03")
        val activity = page(other)
        val name = activity.findViewById<TextView>(R.id.tv_name)
        TestBackend.idleUntil { name.text.toString() == "路虎哥" }

        // Following hides the follow button once the backend counts one follow.
        activity.findViewById<View>(R.id.ll_follow).performClick()
        TestBackend.idleUntil { following() == 1 }
        TestBackend.idleUntil { activity.findViewById<View>(R.id.ll_follow).visibility == View.GONE }

        activity.findViewById<View>(R.id.iv_more).performClick()
        // The more menu is a dialog whose unfollow item may appear only after the page's data
        // loads, so the wait polls for it.
        TestBackend.idleUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.withText("取消关注") != null }
        ShadowDialog.getLatestDialog().window!!.decorView.withText("取消关注")!!.performClick()
        // The unfollow needs the confirmation dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        TestBackend.idleUntil { following() == 0 }
    }

    @Test
    fun aMissingUsersPageStopsLoadingAndAProfileReloadKeepsTwoTabs() {
        val missing = page("no-such-user")
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "用户不存在" }
        // After the not-found toast, the loading dialog must not be left showing.
        assertFalse(missing.loadingDialog.isShowing)

        val activity = page(ApiServer.addUser("13900000006", "大众哥", 1, "1991-06-06"))
        TestBackend.idleUntil { activity.info != null }
        // The reload event is posted once the first load has filled info; the page must then still
        // have exactly two tabs.
        EventBus.getDefault().post(RefreshUserInfo())
        TestBackend.idleUntil { !activity.loadingDialog.isShowing }
        val tabs = activity.findViewById<TabLayout>(R.id.tablayout)
        assertEquals(listOf("吐槽", "资料"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun theHometownPickerParsesAHalfReadCityFileAgainAndWithoutAFileUsesTheBundledOne() {
        val file = File(CityInfoHelp.CITY_INFO_PATH).apply { parentFile!!.mkdirs() }
        // The city file's second entry has the string "无" where the first has a list of cities.
        file.writeText("""[{"label":"北京","value":"1","children":[{"label":"东城","value":"2"}]},{"label":"天津","value":"3","children":"无"}]""")
        // Clears PickerAddress's private static jsonStr through reflection, so the next tap reads
        // the city data again instead of reusing what was read before.
        fun newProcess() = PickerAddress::class.java.getDeclaredField("jsonStr").apply { isAccessible = true }.set(null, "")
        newProcess()
        // Reset so only a picker shown after this line is seen.
        OptionsPickerView.shown = null
        val editor = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        val hometown = editor.findViewById<View>(R.id.profile_hometown)
        repeat(2) { hometown.performClick() } // 天津's cities are no list: no picker, the second time either
        assertNull(OptionsPickerView.shown)

        // With the file deleted and the cache cleared, the picker falls back to the bundled data.
        file.delete()
        newProcess()
        hometown.performClick()
        // select(0, 0) picks the first province and its first city, and the row must then show 北京.
        OptionsPickerView.shown!!.select(0, 0)
        assertEquals("北京", hometown.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun theMessageButtonOpensTheChatUnlessTheOtherUserBlockedMe() {
        val other = ApiServer.addUser("13900000004", "奔驰姐", 2, "1990-04-04")
        val activity = page(other)
        activity.findViewById<View>(R.id.tv_msg).performClick()
        // The chat start comes after a backend check, so the wait polls for it.
        TestBackend.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        assertEquals(other, chat.getStringExtra("peer"))
        assertEquals("奔驰姐", chat.getStringExtra("name"))

        // The other user blocks me through black-add with my user id as identify.
        ApiServer.call(ApiServer.login("13900000004"), "black-add", mapOf("identify" to UserInfo.userId!!))
        Thread.sleep(650) // the button takes one tap in 600 ms
        activity.findViewById<View>(R.id.tv_msg).performClick()
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() == "对方已将你拉黑，无法发送消息" }
        // Null means the blocked tap started no chat.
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
        // The editor's 完成 button saves the profile.
        editor.window.decorView.withText("完成")!!.performClick()
        TestBackend.idleUntil { answer(me, "user-info").getJSONObject("data").getString("nickname") == "新名字" }
        // 我的 shows the edited name; after a logout, the next user's own
        fun mine() = Robolectric.buildActivity(MineActivity::class.java).setup().get().findViewById<TextView>(R.id.tv_mine_nickname).text.toString()
        // Waits until the saved name has also reached UserInfo, which 我的 reads.
        TestBackend.idleUntil { UserInfo.nickname == "新名字" }
        assertEquals("新名字", mine())
        // After clearing UserInfo and logging in as a new user, 我的 must show that user's name, not
        // the edited one.
        UserInfo.clear()
        ApiServer.addUser("13900000005", "宝马哥", 1, "1990-05-05")
        TestBackend.loginAs("13900000005")
        assertEquals("宝马哥", mine())
    }
}
