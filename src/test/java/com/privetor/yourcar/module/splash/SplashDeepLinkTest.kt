package com.privetor.yourcar.module.splash

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.util.putBoolean
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.data.event.DeepLinkEvent
import com.privetor.yourcar.module.MainActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashDeepLinkTest {

    /** The consents given here would else hold for the tests after this one (the store is process-wide). */
    @After
    fun forget() {
        com.blankj.utilcode.util.SPStaticUtils.clear()
    }

    @Test
    fun deepLinkIsHandedOnAsStickyEventThenMainStarts() {
        val app = RuntimeEnvironment.getApplication()
        // the app already ran: consents given and signed in, main not running
        putBoolean(app, "protocol_agree", true)
        putBoolean(app, "agree_permission", true)
        TestBackend.start()
        TestBackend.loginAs("13500000001")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("yourcar://userCard?user_id=7"))
        val activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        assertEquals("userCard?user_id=7", EventBus.getDefault().getStickyEvent(DeepLinkEvent::class.java).router)
        // Lets the splash delay run out before checking what was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(true, activity.isFinishing)
    }
}
