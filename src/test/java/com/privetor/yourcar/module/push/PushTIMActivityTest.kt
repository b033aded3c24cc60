/*
 * Follows a tapped push from the relay activity that receives it, through MainActivity, to the
 * screen it should open. Each next activity is built from the intent the previous one started.
 * setUp starts TestBackend, clears the stored user, logs in and marks the app verified before any
 * activity is built. IM pushes carry JSON with identifier and nick_name, which end up as the
 * chat's peer and name extras. Channel pushes carry a JSON body whose extra.url picks the screen
 * to open; without a url, MainActivity shows its msg fragment.
 */
package com.privetor.yourcar.module.push

import android.app.NotificationManager
import android.content.Intent
import app.im.login.IMLoginHelp
import app.util2.UserInfo
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.module.MainActivity
import com.privetor.yourcar.module.im.ChatActivity
import com.privetor.yourcar.module.message.MsgActivity
import com.ralrevel.crypt.Crypt
import com.ralrevel.price.push.PushChannelActivity
import com.tencent.imsdk.TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class PushTIMActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.start()
        UserInfo.clear()
        TestBackend.loginAs("13800000001")
        Crypt.setAppVerified(true)
    }

    @Test
    fun aTappedImPushOpensTheChatWithTheSender() {
        ShadowBuild.setBrand("vivo")
        ShadowBuild.setManufacturer("vivo")
        // ext is the IM payload; its identifier and nick_name must come out unchanged in the chat
        // intent.
        val relay = Robolectric.buildActivity(PushTIMActivity::class.java, Intent(app, PushTIMActivity::class.java)
                .putExtra("ext", "{\"identifier\":\"u7\",\"nick_name\":\"老王师傅\",\"conversation_type\":1}")).setup().get()
        // The relay finishes itself after forwarding to MainActivity.
        assertTrue(relay.isFinishing)
        val main = shadowOf(relay).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // MainActivity is built from the relay's intent, so it reads the same forwarded extras.
        val home = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        val chat = shadowOf(home).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        assertEquals("u7", chat.getStringExtra("peer"))
        assertEquals("老王师傅", chat.getStringExtra("name"))
    }

    @Test
    fun eachImNotificationOpensItsOwnSendersChat() {
        // IM has to be initialised before offline pushes are delivered, or no notifications would
        // be posted to check.
        IMLoginHelp.initIM(app)
        TIMManager.getInstance().deliverOfflinePush("老王:在吗", "{\"identifier\":\"u7\",\"nick_name\":\"老王\"}".toByteArray())
        TIMManager.getInstance().deliverOfflinePush("小李:你好", "{\"identifier\":\"u8\",\"nick_name\":\"小李\"}".toByteArray())
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Every posted notification carries a large icon, which requires the launcher icon to
        // decode.
        assertTrue(shown.all { it.getLargeIcon() != null }) // the launcher icon decodes
        // Sending the first sender's contentIntent starts MainActivity from the application, so
        // the next started activity is read from app.
        shown.first { shadowOf(it).contentText == "老王:在吗" }.contentIntent.send()
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The peer is u7, not u8 from the later push, so each notification keeps its own payload.
        assertEquals("u7", shadowOf(home).nextStartedActivity.getStringExtra("peer"))
    }

    @Test
    fun aTappedUmengPushOpensItsUrl() {
        val relay = Robolectric.buildActivity(PushChannelActivity::class.java, Intent(app, PushChannelActivity::class.java)
                .putExtra("body", "{\"extra\":{\"url\":\"yourcar://messageList?keys=sys\"}}")).setup().get()
        val main = shadowOf(relay).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        val home = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        val open = shadowOf(home).nextStartedActivity
        assertEquals(MsgActivity::class.java.name, open.component?.className)
        assertEquals("sys", open.getStringExtra("keys"))
    }

    @Test
    fun aTappedUmengPushWithoutUrlShowsTheMessageTab() {
        val relay = Robolectric.buildActivity(PushChannelActivity::class.java, Intent(app, PushChannelActivity::class.java)
                .putExtra("body", "{\"extra\":{\"type\":\"notice\"}}")).setup().get()
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(relay).nextStartedActivity).setup().get()
        // The message tab is identified by its fragment tag "msg".
        assertNotNull(home.supportFragmentManager.findFragmentByTag("msg"))
    }
}
