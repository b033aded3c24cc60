/*
 * Feeds pushes into the app the way the Umeng and vivo channels would, then follows where they
 * lead. Each test first starts the backend, clears the stored user and signs in. The Umeng case
 * starts the services and opens the moments message screen. A handled message must make that
 * screen fetch its list again and post a notification, and a tap on it must open MsgActivity with
 * the keys taken from the message url. The vivo case calls the receiver's click callback directly
 * and expects PushTIMActivity to get the ext JSON unchanged.
 */
package app.im.event

import android.app.NotificationManager
import app.util2.UserInfo
import com.privetor.vivopush.VivoPushMessageReceiverImpl
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.YourCarApp
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.module.message.MsgActivity
import com.privetor.yourcar.module.message.MsgMomentActivity
import com.privetor.yourcar.module.push.PushTIMActivity
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import com.vivo.push.model.UPSNotificationMessage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pushes as the channels hand them to the handlers and receivers that the app declares. */
@RunWith(RobolectricTestRunner::class)
class PushControllerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.start()
        UserInfo.clear()
        TestBackend.loginAs("13800000001")
    }

    @Test
    fun aUmengMessageReloadsTheOpenMessageListAndItsTappedNotificationOpensItsUrl() {
        YourCarApp.initServices()
        val moments = Robolectric.buildActivity(MsgMomentActivity::class.java).setup()
        // The first msg-moments request comes from opening the screen. The second one, awaited
        // after the push, is the reload the message triggers.
        TestBackend.idleUntil { ApiServer.posted("msg-moments").size == 1 }
        val agent = PushAgent.getInstance(app)
        agent.messageHandler.handleMessage(app, UMessage().apply { text = "保养提醒"; extra["url"] = "yourcar://messageList?keys=sys" })
        TestBackend.idleUntil { ApiServer.posted("msg-moments").size == 2 }
        // The screen is torn down before the tap, so the next started activity can only come from
        // the notification's intent.
        moments.pause().stop().destroy()

        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("保养提醒", shadowOf(shown).contentText)
        // Sending the content intent acts as the tap; the url's query keys=sys should arrive as
        // the keys extra.
        shown.contentIntent.send()
        TestBackend.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MsgActivity::class.java.name, open.component?.className)
        assertEquals("sys", open.getStringExtra("keys"))
    }

    @Test
    fun aTappedVivoNotificationReachesTheImPushScreenWithItsExt() {
        VivoPushMessageReceiverImpl().onNotificationMessageClicked(app, UPSNotificationMessage(mapOf("ext" to "{\"identifier\":\"u7\"}")))
        val open = shadowOf(app).nextStartedActivity
        assertEquals(PushTIMActivity::class.java.name, open.component?.className)
        assertEquals("{\"identifier\":\"u7\"}", open.getStringExtra("ext"))
    }
}
